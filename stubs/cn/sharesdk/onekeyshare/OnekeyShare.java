/*
 * Plain stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare): show() lists the
 * platforms in a dialog; a pick builds the share parameters from the fields that were set, runs
 * the customize callback and reports the share as complete. Nothing is posted anywhere.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Collects a title and text and lets the user pick a platform; setTitleUrl, setUrl, setSite,
 * setSiteUrl, setImageUrl and setSilent ignore their values and setDialogMode does nothing, unlike
 * ShareSDK's OnekeyShare, which uses each of them.
 */
public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setUrl(String url) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setSilent(boolean silent) {
    }

    public void setDialogMode() {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void show(Context context) {
        final Platform[] platforms = {new WechatMoments(), new SinaWeibo()};
        String[] names = {"微信朋友圈", "新浪微博"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("分享到");
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Platform platform = platforms[which];
                Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.putAll(params);
                if (customizeCallback != null) {
                    customizeCallback.onShare(platform, shareParams);
                }
                if (callback != null) {
                    callback.onComplete(platform, 9, new HashMap<String, Object>(shareParams)); // 9: share
                }
            }
        });
        builder.create().show();
    }
}
