/*
 * Stand-in for androidx.core's ContextCompat, which is served only as an AAR: the one member the
 * app calls, handed on to the platform.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
