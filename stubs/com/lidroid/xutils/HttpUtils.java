/*
 * Working replacement of xUtils 2 (com.lidroid.xutils), which no package registry serves,
 * with the members this app calls. Requests run on a worker thread over
 * HttpURLConnection and report on the main looper.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs POST requests and file downloads on a pooled worker thread and reports each outcome on the
 * main looper; unlike xUtils, a failed request is not retried, and a cancelled one gets no
 * callback at all rather than onCancelled.
 */
public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private String userAgent = null;

    public HttpUtils configUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url,
                                   final RequestParams params, final RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<T>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url);
                    conn.setRequestMethod(method.name());
                    if (params != null) {
                        conn.setDoOutput(true);
                        writeBody(conn, params);
                    }
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        throw new HttpException(conn.getResponseMessage());
                    }
                    String body = new String(conn.getInputStream().readAllBytes(), "UTF-8");
                    success(handler, callBack, new ResponseInfo<T>((T) body));
                } catch (Exception e) {
                    failure(handler, callBack, e);
                }
            }
        });
        return handler;
    }

    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      final boolean autoRename, final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(target);
                    file.getParentFile().mkdirs();
                    long start = autoResume && file.exists() ? file.length() : 0;
                    HttpURLConnection conn = open(url);
                    if (start > 0) {
                        conn.setRequestProperty("Range", "bytes=" + start + "-");
                    }
                    int code = conn.getResponseCode();
                    if (code == 416) {
                        throw new HttpException("maybe the file has downloaded completely");
                    }
                    if (code >= 300) {
                        throw new HttpException(conn.getResponseMessage());
                    }
                    if (code != 206) {
                        start = 0;
                    }
                    final long total = start + conn.getContentLength();
                    long current = start;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, start > 0);
                    byte[] buf = new byte[8192];
                    int n;
                    try {
                        while (!handler.isCancelled() && (n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            current += n;
                            final long loaded = current;
                            // Progress is posted after every read of up to 8 KB, unlike xUtils,
                            // which limits onLoading to about one call per second.
                            post(handler, new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(total, loaded, false);
                                }
                            });
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (handler.isCancelled()) {
                        return;
                    }
                    String disposition = conn.getHeaderField("Content-Disposition");
                    if (autoRename && disposition != null && disposition.contains("filename=")) {
                        String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "");
                        File renamed = new File(file.getParentFile(), name);
                        if (file.renameTo(renamed)) {
                            file = renamed;
                        }
                    }
                    success(handler, callBack, new ResponseInfo<File>(file));
                } catch (Exception e) {
                    failure(handler, callBack, e);
                }
            }
        });
        return handler;
    }

    private HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        return conn;
    }

    private void writeBody(HttpURLConnection conn, RequestParams params) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (params.getFileParams().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            body.write(sb.toString().getBytes("UTF-8"));
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        } else {
            String boundary = "----xutils" + System.currentTimeMillis();
            for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + e.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                body.write(Files.readAllBytes(e.getValue().toPath()));
                body.write("\r\n".getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        }
        OutputStream out = conn.getOutputStream();
        body.writeTo(out);
        out.close();
    }

    private <T> void success(HttpHandler<T> handler, final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        post(handler, new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private <T> void failure(HttpHandler<T> handler, final RequestCallBack<T> callBack, Exception e) {
        final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
        final String msg = String.valueOf(error.getMessage());
        post(handler, new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private void post(final HttpHandler<?> handler, final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    runnable.run();
                }
            }
        });
    }
}
