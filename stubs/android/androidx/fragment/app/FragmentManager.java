/*
 * Stand-in for androidx.fragment's FragmentManager, which is served only as an AAR.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentManager {
    private final Activity activity;

    FragmentManager(Activity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(activity);
    }
}
