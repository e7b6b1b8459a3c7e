// Stand-in for Play Age Signals' AgeSignalsManager. It never reaches Google Play: it answers with
// what the Play Store holds for this user, which is nothing shared (a null access status) unless a
// test gave it an answer with setAnswer, or fails with the error a test gave it with setFailures.
package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;

public class AgeSignalsManager {
    private static Integer accessStatus;
    private static AgeSignalsResult result = AgeSignalsResult.builder().build();
    private static int failureCode;
    private static int failuresLeft;

    /** For tests: the access status and the signals the Play Store answers with from now on. */
    public static synchronized void setAnswer(Integer accessStatus, AgeSignalsResult result) {
        AgeSignalsManager.accessStatus = accessStatus;
        AgeSignalsManager.result = result;
    }

    /** For tests: the next count requests, of either kind, fail with that error code. */
    public static synchronized void setFailures(int errorCode, int count) {
        failureCode = errorCode;
        failuresLeft = count;
    }

    AgeSignalsManager() {
    }

    private static synchronized Exception nextFailure() {
        if (failuresLeft == 0) return null;
        failuresLeft--;
        return new AgeSignalsException(failureCode);
    }

    public synchronized Task<AgeSignalsAccessResult> requestAgeSignalsAccess(AgeSignalsAccessRequest request) {
        Exception failure = nextFailure();
        return failure != null ? Task.forException(failure) : Task.forResult(new AgeSignalsAccessResult(accessStatus));
    }

    public synchronized Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        Exception failure = nextFailure();
        return failure != null ? Task.forException(failure) : Task.forResult(result);
    }
}
