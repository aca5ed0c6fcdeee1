/*
 * Plain stand-in for ShareSDK (cn.sharesdk), an outside share service that is not to be had here:
 * a share target by name. Nothing is posted anywhere.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
    public abstract String getName();

    public static class ShareParams extends HashMap<String, Object> {
        private static final long serialVersionUID = 1L;

        public void setTitle(String title) {
            put("title", title);
        }

        public void setText(String text) {
            put("text", text);
        }
    }
}
