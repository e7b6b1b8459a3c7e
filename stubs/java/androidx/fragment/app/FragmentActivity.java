// Stand-in for androidx.fragment.app.FragmentActivity: a small replacement over the platform's
// android.app.Activity and its fragments.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
