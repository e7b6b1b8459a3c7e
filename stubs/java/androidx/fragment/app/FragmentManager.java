// Stand-in for androidx.fragment.app.FragmentManager: the activity's platform
// android.app.FragmentManager behind the androidx type.
package androidx.fragment.app;

public class FragmentManager {
    final android.app.FragmentManager platformManager;

    FragmentManager(android.app.FragmentManager platformManager) {
        this.platformManager = platformManager;
    }
}
