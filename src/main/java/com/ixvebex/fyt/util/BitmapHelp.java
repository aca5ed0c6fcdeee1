/*
 * Builds a new xUtils BitmapUtils on each call, caching in memory and in the image folder from
 * ConstantUtils, and decoding as RGB_565 to halve pixel memory compared with ARGB_8888.
 */
package com.ixvebex.fyt.util;

import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;

/**
 * 网络图片异步加载
 */
public class BitmapHelp {

    public static BitmapUtils getBitmapUtils() {
        BitmapUtils bitmapUtils = new BitmapUtils(AppUtils.getActivity(), ConstantUtils.FYT_IMAGE_PATH);
        //开启内存缓存
        bitmapUtils.configMemoryCacheEnabled(true);
        //缓存到磁盘
        bitmapUtils.configDiskCacheEnabled(true);
        //使用RGB_565格式解码图片
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        return bitmapUtils;
    }
}
