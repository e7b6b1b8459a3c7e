package com.velsavio.oneringandroid.network;

/**
 * What a request got: the status code and body when the server answered (the body is null when it
 * was empty), or the exception that kept it from being sent or read.
 */
public final class HttpResponse {
    private final Integer responseCode;
    private final String content;
    private final Throwable exception;

    public HttpResponse(Integer responseCode, String content, Throwable exception) {
        this.responseCode = responseCode;
        this.content = content;
        this.exception = exception;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public String getContent() {
        return content;
    }

    public Throwable getException() {
        return exception;
    }
}
