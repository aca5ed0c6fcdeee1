/*
 * Resource lookups that all go through the activity stored by AppUtils.setActivity, so they throw
 * NullPointerException if called before it is set. Most helpers are thin wrappers on Resources or
 * AnimationUtils. getResBitmap decodes a raw resource stream with memory-saving options and closes
 * the stream itself.
 */
package com.ixvebex.fyt.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 资源相关的方法
 */
public class ResourcesUtils {
    /**
     * 获取资源
     *
     * @return
     */
    public static Resources getResources() {
        return AppUtils.getActivity().getResources();
    }

    /**
     * 获取字符串资源
     *
     * @param id
     * @return
     */
    public static String getString(int id) {
        return getResources().getString(id);
    }

    /**
     * 获取字符串资源
     *
     * @param id
     * @param args 字符串参数
     * @return
     */
    public static String getString(int id, Object... args) {
        // args fill the format specifiers in the string; for example, "%1$d items" with 3 gives "3
        // items".
        return getResources().getString(id, args);
    }

    /**
     * 获取颜色资源
     *
     * @param id
     * @return
     */
    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    /**
     * 获取图片资源
     *
     * @param id
     * @return
     */
    public static Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    /**
     * 获取string-array
     *
     * @param id
     * @return
     */
    public static String[] getStringArray(int id) {
        return getResources().getStringArray(id);
    }

    /**
     * 获取dimen尺寸
     *
     * @param id
     * @return
     */
    public static int getDimen(int id) {
        // getDimensionPixelOffset truncates the pixel value toward zero; for example, 10.7px
        // becomes 10.
        return getResources().getDimensionPixelOffset(id);
    }

    /**
     * 加载动画
     *
     * @param id
     * @return
     */
    public static Animation getAnim(int id) {
        return AnimationUtils.loadAnimation(AppUtils.getActivity(), id);
    }

    /**
     * 获取资源中的图片
     *
     * @return Bitmap 一张图片
     */
    public static Bitmap getResBitmap(int id) {
        // RGB_565 uses two bytes per pixel instead of four, and inPurgeable with inInputShareable
        // lets older Android versions reclaim the pixel memory.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = getResources().openRawResource(id);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            // The stream is closed after decoding; a failed close only logs, and the bitmap is
            // still returned.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
