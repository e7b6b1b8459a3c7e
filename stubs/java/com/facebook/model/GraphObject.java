// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): a Graph API object, kept as
// the JSON object it is made of.
package com.facebook.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphObject {
    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }

    // A null value removes the property.
    public void setProperty(String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
