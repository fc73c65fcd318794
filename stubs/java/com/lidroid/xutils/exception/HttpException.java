// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: failure of a request (HTTP status >= 300 or I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
