// Stand-in for Play Age Signals' access request: the activity the access prompt belongs to.
package com.google.android.play.agesignals;

import android.app.Activity;

public class AgeSignalsAccessRequest {
    final Activity activity;

    private AgeSignalsAccessRequest(Activity activity) {
        this.activity = activity;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Activity activity;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public AgeSignalsAccessRequest build() {
            return new AgeSignalsAccessRequest(activity);
        }
    }
}
