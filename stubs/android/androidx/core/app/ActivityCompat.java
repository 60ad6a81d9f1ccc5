/*
 * Stand-in for androidx.core's ActivityCompat, which is served only as an AAR: the one member the
 * app calls, handed on to the platform.
 */
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
