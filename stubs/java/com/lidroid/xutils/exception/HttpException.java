// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (xUtils 2 is not served).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    /** The HTTP status code of a non-2xx reply, 0 when no reply came. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
