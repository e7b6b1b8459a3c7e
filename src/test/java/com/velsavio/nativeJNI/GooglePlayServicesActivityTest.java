/*
 * Tests sign-in in GooglePlayServicesActivity. Starting the activity launches the sign-in intent
 * for a result, and the activity logs each result it handles under its class tag. heard() collects
 * those log messages in order, so every assertion is the sequence of what the activity reacted to:
 * onActivityResult first, then whether sign-in succeeded or failed.
 */
package com.velsavio.nativeJNI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.velsavio.GameLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServicesActivityTest {
    @Test
    public void thePlayerSigningInIsHeard() {
        // Setting up the activity starts the sign-in request at once, so it is the next activity
        // started for a result.
        ShadowActivity activity = shadowOf(start());
        ShadowActivity.IntentForResult signIn = activity.getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());

        // Answering the recorded sign-in request with RESULT_OK and an account name leads to
        // onSignInSucceeded.
        activity.receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));

        assertEquals(List.of("onActivityResult", "onSignInSucceeded"), heard());
    }

    @Test
    public void aCancelledSignInFailsAndOtherResultsAreNotSignIns() {
        GooglePlayServicesActivity activity = start();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();

        // Request code 1 does not match the sign-in request, so only onActivityResult is logged,
        // even though the result is OK and carries an account.
        activity.onActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
        // A cancelled answer to the real sign-in request logs onSignInFailed.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);

        assertEquals(List.of("onActivityResult", "onActivityResult", "onSignInFailed"), heard());
    }

    private static GooglePlayServicesActivity start() {
        // Resets the game state and clears the log so that messages from earlier tests are not
        // counted.
        GameLaunch.reset();
        ShadowLog.clear();
        return Robolectric.buildActivity(GooglePlayServicesActivity.class).setup().get();
    }

    private static List<String> heard() {
        List<String> messages = new ArrayList<>();
        // Only messages logged under the activity's tag are kept, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GooglePlayServicesActivity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
