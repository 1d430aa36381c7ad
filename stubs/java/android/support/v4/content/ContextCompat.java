/*
 * Stand-in for ContextCompat of the Android support library, which is served only as an AAR.
 * It holds the one member this project calls.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // A null permission goes straight to checkPermission here, unlike the support library,
        // which throws IllegalArgumentException first.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
