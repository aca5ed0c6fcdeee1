/*
 * Working replacement of xUtils 2 (com.lidroid.xutils), which no package registry serves,
 * holding only the members this app calls. A failed HTTP exchange.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(String msg) {
        super(msg);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
