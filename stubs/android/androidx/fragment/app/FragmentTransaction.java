/*
 * Stand-in for androidx.fragment's FragmentTransaction, which is served only as an AAR: the commit
 * puts each fragment's view into its container.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentTransaction {
    private final Activity activity;
    private final Map<Fragment, Integer> added = new LinkedHashMap<>();

    FragmentTransaction(Activity activity) {
        this.activity = activity;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        added.put(fragment, containerViewId);
        return this;
    }

    /**
     * Acts at once and returns 0, whereas androidx queues the commit and returns a negative id
     * when addToBackStack was not called.
     */
    public int commit() {
        for (Map.Entry<Fragment, Integer> entry : added.entrySet()) {
            ViewGroup container = activity.findViewById(entry.getValue());
            container.addView(entry.getKey().onCreateView(activity.getLayoutInflater(), container, null));
        }
        return 0;
    }
}
