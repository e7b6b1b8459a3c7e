// Stand-in for Play Age Signals' AgeSignalsRequest: a request without parameters.
package com.google.android.play.agesignals;

public class AgeSignalsRequest {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public AgeSignalsRequest build() {
            return new AgeSignalsRequest();
        }
    }
}
