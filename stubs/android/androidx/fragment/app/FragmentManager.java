/*
 * Stand-in for androidx.fragment's FragmentManager, which is served only as an AAR. The app calls
 * its beginTransaction as o().
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentManager {
    private final Activity activity;

    FragmentManager(Activity activity) {
        this.activity = activity;
    }

    public FragmentTransaction o() {
        return new FragmentTransaction(activity);
    }
}
