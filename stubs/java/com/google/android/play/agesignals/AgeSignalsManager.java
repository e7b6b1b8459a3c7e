// Stand-in for Play Age Signals' AgeSignalsManager. It never reaches Google Play: it answers with
// what the Play Store holds for this user, which is nothing shared (a null access status) unless a
// test gave it an answer with setAnswer.
package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;

public class AgeSignalsManager {
    private static Integer accessStatus;
    private static AgeSignalsResult result = AgeSignalsResult.builder().build();

    /** For tests: the access status and the signals the Play Store answers with from now on. */
    public static synchronized void setAnswer(Integer accessStatus, AgeSignalsResult result) {
        AgeSignalsManager.accessStatus = accessStatus;
        AgeSignalsManager.result = result;
    }

    AgeSignalsManager() {
    }

    public synchronized Task<AgeSignalsAccessResult> requestAgeSignalsAccess(AgeSignalsAccessRequest request) {
        return Task.forResult(new AgeSignalsAccessResult(accessStatus));
    }

    public synchronized Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        return Task.forResult(result);
    }
}
