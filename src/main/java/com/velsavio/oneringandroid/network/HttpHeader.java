package com.velsavio.oneringandroid.network;

import java.util.LinkedHashMap;
import java.util.Map;

/** The header fields of an HTTP request, in the order they were added. */
public class HttpHeader {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public HttpHeader add(String name, String value) {
        fields.put(name, value);
        return this;
    }

    public HttpHeader addJsonAccept() {
        return add("Accept", "application/json");
    }

    public HttpHeader addJsonContentType() {
        return add("Content-Type", "application/json; charset=utf-8");
    }

    public Map<String, String> getFields() {
        return fields;
    }
}
