// Stand-in for androidx.fragment.app.DialogFragment: the platform's android.app.DialogFragment with
// the androidx members its callers use.
package androidx.fragment.app;

import android.content.Context;

public class DialogFragment extends android.app.DialogFragment {
    public final Context requireContext() {
        Context context = getContext();
        if (context == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return context;
    }

    public void show(FragmentManager manager, String tag) {
        show(manager.platformManager, tag);
    }
}
