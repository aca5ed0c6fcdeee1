/*
 * Plain stand-in for ShareSDK (cn.sharesdk), an outside share service that is not to be had here:
 * a share target by name. Nothing is posted anywhere.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_SHARE = 9;

    public abstract String getName();

    public static class ShareParams extends HashMap<String, Object> {
        private static final long serialVersionUID = 1L;

        public void setTitle(String title) {
            put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setSite(String site) {
            put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            put("siteUrl", siteUrl);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }
    }
}
