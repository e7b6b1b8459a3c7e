// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt). A Graph Request never reaches
// a network: it is answered from its session, path, parameters and method, and the answer is
// delivered on the main looper. A GET echoes the path and the fields asked for, a POST gets an id
// made from what was posted (an image upload gets a staging uri made from the image size), a DELETE
// succeeds. Without an open session the request fails.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Request {
    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static Request newPostOpenGraphObjectRequest(Session session, OpenGraphObject openGraphObject, Callback callback) {
        JSONObject object = openGraphObject.getInnerJSONObject();
        Bundle parameters = new Bundle();
        parameters.putString("object", object.toString());
        return new Request(session, "me/objects/" + object.optString("type"), parameters, HttpMethod.POST, callback);
    }

    public static Request newUploadStagingResourceWithImageRequest(Session session, Bitmap image, Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putParcelable("file", image);
        return new Request(session, "me/staging_resources", parameters, HttpMethod.POST, callback);
    }

    /**
     * Unlike the SDK, which sends the request to the Graph API over the network, this builds the
     * answer locally through answer() before returning. Only the callback waits for a turn of the
     * main looper, so it never runs inside the call to executeAsync, and nothing returned lets the
     * caller track or cancel the request.
     */
    public void executeAsync() {
        final Response response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private Response answer() {
        if (session == null || !session.isOpened()) {
            return failure(104, "OAuthException", "An open session is needed for " + graphPath);
        }
        String path = graphPath == null ? "" : graphPath.replaceAll("^/+|/+$", "");
        if (path.isEmpty()) {
            return failure(100, "GraphMethodException", "No graph path given");
        }
        try {
            JSONObject json = new JSONObject();
            if (httpMethod == HttpMethod.GET) {
                String first = path.split("/")[0];
                // A numeric first path segment is echoed as the id. Any other segment, such as
                // "me", gets an id hashed from the app id and that segment, not an id the Graph
                // API would return.
                json.put("id", first.matches("\\d+") ? first : idFor(session.applicationId + "/" + first));
                String fields = parameters.getString("fields");
                for (String key : sortedKeys()) {
                    if (!key.equals("fields")) {
                        json.put(key, String.valueOf(parameters.get(key)));
                    }
                }
                if (fields != null) {
                    for (String field : fields.split(",")) {
                        String name = field.trim().split("[.{]")[0];
                        if (!name.isEmpty() && !name.equals("id")) {
                            json.put(name, path + "/" + name);
                        }
                    }
                }
            } else if (httpMethod == HttpMethod.POST && parameters.containsKey("file")) {
                Object file = parameters.get("file");
                if (!(file instanceof Bitmap)) {
                    return failure(100, "OAuthException", "No image to upload");
                }
                String size = ((Bitmap) file).getWidth() + "x" + ((Bitmap) file).getHeight();
                json.put("uri", "fbstaging://graph.facebook.com/staging_resources/"
                        + idFor(session.getAccessToken() + "/" + size) + "_" + size);
            } else if (httpMethod == HttpMethod.POST) {
                StringBuilder posted = new StringBuilder(session.getAccessToken() + "/" + path);
                for (String key : sortedKeys()) {
                    posted.append('&').append(key).append('=').append(parameters.get(key));
                }
                json.put("id", idFor(posted.toString()));
            } else {
                json.put("success", true);
            }
            return new Response(new GraphObject(json), null);
        } catch (JSONException e) {
            return failure(100, "GraphMethodException", e.getMessage());
        }
    }

    private List<String> sortedKeys() {
        List<String> keys = new ArrayList<String>(parameters.keySet());
        Collections.sort(keys);
        return keys;
    }

    private static Response failure(int code, String type, String message) {
        return new Response(null, new FacebookRequestError(code, 0, type, message));
    }

    private static String idFor(String seed) {
        return Long.toString(seed.hashCode() & 0xffffffffL);
    }
}
