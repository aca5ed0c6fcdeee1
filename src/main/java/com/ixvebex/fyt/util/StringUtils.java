/*
 * Holds string helpers: null-or-empty checks for strings, lists and maps, an MD5 hex digest, and a
 * builder for a static map image URL on the configured server. The map URL reuses
 * ServerConfig.getServerHome(), so it follows the same base address as every other request.
 */
package com.ixvebex.fyt.util;

import com.ixvebex.fyt.core.ServerConfig;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

/**
 * 字符串相关的方法
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * md5加密，小写十六进制
     */
    public static String md5(String str) {
        try {
            // A 16-byte MD5 digest becomes 32 lowercase hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops sign extension, so byte -1 prints as "ff" and byte 10 as
                // "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns "" instead of throwing, so callers must treat "" as no digest.
            return "";
        }
    }

    /**
     * 静态地图图片地址（由服务器生成），x为经度、y为纬度，以楼盘名标注
     */
    public static String jointStatic(String x, String y, String name) {
        String label = name;
        try {
            // A null name becomes an empty label; if encoding throws, the raw name is kept as the
            // label.
            label = URLEncoder.encode(name == null ? "" : name, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The center is written latitude first: x=120.1, y=30.2 gives "center=30.2,120.1".
        return ServerConfig.getInstance().getServerHome() + "img/staticmap.png?center=" + y + "," + x
                + "&zoom=15&size=600x300&markers=" + label;
    }
}
