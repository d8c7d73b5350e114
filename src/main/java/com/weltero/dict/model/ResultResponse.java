/*
 * The constructor sets only code and message and leaves data null. isSuccess compares code with
 * CODE_SUCCESS, so every other code, 0 included, is a failure.
 */
package com.weltero.dict.model;

/**
 * The server's envelope: {code, message, data}. Code 200 is success.
 */
public class ResultResponse<T> {
    public static final int CODE_SUCCESS = 200;

    private int code;
    private String message;
    private T data;

    public ResultResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
