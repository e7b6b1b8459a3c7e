// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): an Open Graph object to be
// posted; its type, title, description, images and custom "data" go into its JSON.
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class OpenGraphObject extends GraphObject {
    private final GraphObject data = new GraphObject(new JSONObject());

    private OpenGraphObject(String type) {
        super(new JSONObject());
        setProperty("type", type);
        setProperty("data", data.getInnerJSONObject());
    }

    public static class Factory {
        public static OpenGraphObject createForPost(String type) {
            return new OpenGraphObject(type);
        }
    }

    public void setTitle(String title) {
        setProperty("title", title);
    }

    public void setDescription(String description) {
        setProperty("description", description);
    }

    public void setImageUrls(List<String> urls) {
        JSONArray images = new JSONArray();
        for (String url : urls) {
            GraphObject image = new GraphObject(new JSONObject());
            image.setProperty("url", url);
            images.put(image.getInnerJSONObject());
        }
        setProperty("image", images);
    }

    public GraphObject getData() {
        return data;
    }
}
