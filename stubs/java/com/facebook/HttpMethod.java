// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): the HTTP methods a Graph
// Request can be sent with.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
