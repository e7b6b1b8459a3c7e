// Stand-in for Play Age Signals' answer to an access request: the access status code, or null.
package com.google.android.play.agesignals;

public class AgeSignalsAccessResult {
    private final Integer ageSignalsStatus;

    public AgeSignalsAccessResult(Integer ageSignalsStatus) {
        this.ageSignalsStatus = ageSignalsStatus;
    }

    public Integer ageSignalsStatus() {
        return ageSignalsStatus;
    }
}
