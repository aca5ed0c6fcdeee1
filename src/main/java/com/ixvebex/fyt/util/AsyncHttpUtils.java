/*
 * Sends POST requests through one shared xUtils HttpUtils client, whose user agent is set once in
 * a static block. The map overload builds a URL-encoded query string and hands it to the string
 * overload. That overload wraps the string with DesUtils.encrypt into a single "param" body field
 * and picks a path prefix from the number of boolean flags. The file overload sends a file under
 * the member prefix. Every URL is appended to ServerConfig's server home, and exceptions while
 * building or sending are only printed.
 */
package com.ixvebex.fyt.util;

import android.net.Uri;

import com.ixvebex.fyt.core.ServerConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Map;

/**
 * 异步网络请求
 */
public class AsyncHttpUtils {
    public static HttpUtils http = new HttpUtils();

    static {
        http.configUserAgent("Android");
    }

    public static void post(String url, Map<String, Object> params,
                            RequestCallBack<String> callBack,
                            boolean... mTypes) {
        // Stays empty when StringUtils.isEmpty reports the map as empty, so the empty string is
        // still encrypted and sent.
        String paramStr = "";
        if (!StringUtils.isEmpty(params)) {
            StringBuilder param = new StringBuilder();
            for (String key : params.keySet()) {
                param.append(key);
                param.append("=");
                // Only values are encoded and keys go in raw; for example, key a with value "1 2"
                // gives "a=1%202&".
                param.append(Uri.encode(String.valueOf(params.get(key))));
                param.append("&");
            }
            // Drops the trailing '&' that the loop leaves after the last pair.
            param.deleteCharAt(param.length() - 1);
            paramStr = param.toString();
        }
        post(url, paramStr, callBack, mTypes);
    }

    public static void post(String url, String paramStr,
                            RequestCallBack<String> callBack,
                            boolean... mTypes) {
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("param", DesUtils.encrypt(paramStr));
            // The number of flags, not their values, selects the prefix. No flags gives
            // ec/member/, one gives system/, and two or more use the url unchanged. For example,
            // post(u, p, cb, false) still goes to system/u.
            if (mTypes.length == 0) {
                http.send(HttpRequest.HttpMethod.POST,
                        getAbsoluteUrl("ec/member/" + url),
                        params,
                        callBack);
            } else if (mTypes.length == 1) {
                http.send(HttpRequest.HttpMethod.POST,
                        getAbsoluteUrl("system/" + url),
                        params,
                        callBack);
            } else {
                http.send(HttpRequest.HttpMethod.POST,
                        getAbsoluteUrl(url),
                        params,
                        callBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片upload
     *
     * @param url
     * @param file
     * @param callBack
     */
    public static void post(String url, File file,
                            RequestCallBack<String> callBack) {
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("file", file);
            http.send(HttpRequest.HttpMethod.POST,
                    getAbsoluteUrl("ec/member/" + url),
                    params,
                    callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAbsoluteUrl(String url) {
        StringBuilder builder = new StringBuilder(64);
        builder.append(ServerConfig.getInstance().getServerHome());
        builder.append(url);
        return builder.toString();
    }
}
