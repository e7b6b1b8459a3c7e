package com.velsavio.oneringandroid.network;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/** Joins an endpoint, path segments and query parameters into a URI. */
public class URIBuilder {
    private String endpoint = "";
    private final StringBuilder path = new StringBuilder();
    private final StringBuilder query = new StringBuilder();

    public URIBuilder setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    /** A segment may hold several levels ("v2.1/feature_restrictions/"); it is added as written. */
    public URIBuilder addPathSegment(String segment) {
        if (path.length() == 0 || path.charAt(path.length() - 1) != '/') path.append('/');
        path.append(segment.startsWith("/") ? segment.substring(1) : segment);
        return this;
    }

    public URIBuilder addQueryParameter(String name, String value) {
        query.append(query.length() == 0 ? '?' : '&').append(encode(name)).append('=').append(encode(value));
        return this;
    }

    /** Null when the parts do not make an absolute URI. */
    public URI tryBuild() {
        try {
            URI uri = new URI(endpoint + path + query);
            return uri.isAbsolute() ? uri : null;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
