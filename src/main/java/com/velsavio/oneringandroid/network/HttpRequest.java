/*
 * An immutable request built in steps. Builder holds the defaults: GET, an empty HttpHeader, no
 * URI or body, and 10000 ms. Setters can change any of them, and build copies the current values
 * into the final fields that HttpHandler.send reads. One builder may build several requests, and
 * each keeps the values set at that moment. The HttpHeader object is shared by reference, though,
 * so fields added to it later show up in requests already built.
 */
package com.velsavio.oneringandroid.network;

import java.net.URI;

/** A request for {@link HttpHandler}: method, header fields, URI, optional body and timeout. */
public final class HttpRequest {
    private final HttpHandler.HttpRequestMethod requestMethod;
    private final HttpHeader httpHeader;
    private final URI uri;
    private final String body;
    private final int timeoutMillis;

    private HttpRequest(Builder builder) {
        requestMethod = builder.requestMethod;
        httpHeader = builder.httpHeader;
        uri = builder.uri;
        body = builder.body;
        timeoutMillis = builder.timeoutMillis;
    }

    public HttpHandler.HttpRequestMethod getRequestMethod() {
        return requestMethod;
    }

    public HttpHeader getHttpHeader() {
        return httpHeader;
    }

    public URI getURI() {
        return uri;
    }

    public String getBody() {
        return body;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public static final class Builder {
        private HttpHandler.HttpRequestMethod requestMethod = HttpHandler.HttpRequestMethod.GET;
        private HttpHeader httpHeader = new HttpHeader();
        /**
         * A request built without a URI is still valid here; send answers it with an
         * IllegalArgumentException response instead of connecting.
         */
        private URI uri;
        private String body;
        /**
         * send applies this value separately to connecting and to reading, so a slow server can
         * use up each limit in turn.
         */
        private int timeoutMillis = 10000;

        public Builder setRequestMethod(HttpHandler.HttpRequestMethod requestMethod) {
            this.requestMethod = requestMethod;
            return this;
        }

        /**
         * Replaces the whole header object instead of merging, so fields added to the default
         * header before this call are dropped.
         */
        public Builder setHttpHeader(HttpHeader httpHeader) {
            this.httpHeader = httpHeader;
            return this;
        }

        public Builder setUri(URI uri) {
            this.uri = uri;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setTimeoutMillis(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
