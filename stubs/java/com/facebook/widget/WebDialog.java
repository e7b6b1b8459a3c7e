// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt). The dialog shows what it was
// asked (its kind and parameters) and, posted to the main looper, closes and completes as if the
// user had sent it: a requests dialog answers a "request" id and "to[0]", "to[1]", ... from the "to"
// parameter (none given counts as canceled); a feed dialog answers a "post_id". Both ids are made
// from the session's token and the parameters. A session that is not open fails in the listener.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebDialog extends Dialog {
    private final Bundle result;
    private final FacebookException error;
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final Session session;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.parameters = parameters != null ? parameters : new Bundle();
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            if (session == null || !session.isOpened()) {
                return new WebDialog(context, "apprequests", parameters, null, notOpen(), listener);
            }
            List<String> to = new ArrayList<String>();
            String given = parameters.getString("to");
            // The SDK's requests dialog lets the user choose friends when "to" is absent. Here no
            // recipients completes with FacebookOperationCanceledException instead.
            for (String id : given == null ? new String[0] : given.split(",")) {
                if (!id.trim().isEmpty()) {
                    to.add(id.trim());
                }
            }
            if (to.isEmpty()) {
                return new WebDialog(context, "apprequests", parameters, null,
                        new FacebookOperationCanceledException("No one to send the request to"), listener);
            }
            Bundle result = new Bundle();
            result.putString("request", idFor(session.getAccessToken() + "/apprequests?" + describe(parameters)));
            for (int i = 0; i < to.size(); i++) {
                result.putString("to[" + i + "]", to.get(i));
            }
            return new WebDialog(context, "apprequests", parameters, result, null, listener);
        }
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Session session;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.parameters = parameters != null ? parameters : new Bundle();
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            if (session == null || !session.isOpened()) {
                return new WebDialog(context, "feed", parameters, null, notOpen(), listener);
            }
            Bundle result = new Bundle();
            result.putString("post_id", idFor(session.getAccessToken()) + "_"
                    + idFor(session.getAccessToken() + "/feed?" + describe(parameters)));
            return new WebDialog(context, "feed", parameters, result, null, listener);
        }
    }

    private WebDialog(Context context, String action, Bundle parameters, Bundle result,
            FacebookException error, OnCompleteListener listener) {
        super(context);
        this.result = result;
        this.error = error;
        this.listener = listener;
        setTitle(action);
        TextView text = new TextView(context);
        text.setText(action + "\n" + describe(parameters).replace('&', '\n'));
        setContentView(text);
    }

    @Override
    public void show() {
        super.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (listener != null) {
                    listener.onComplete(result, error);
                }
            }
        });
    }

    private static FacebookException notOpen() {
        return new FacebookException("The session is not open");
    }

    private static String describe(Bundle parameters) {
        List<String> keys = new ArrayList<String>(parameters.keySet());
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(text.length() > 0 ? "&" : "").append(key).append('=').append(parameters.get(key));
        }
        return text.toString();
    }

    private static String idFor(String seed) {
        return Long.toString(seed.hashCode() & 0xffffffffL);
    }
}
