/*
 * Stand-in for PermissionsDispatcher's PermissionUtils (the library is served only in its AndroidX
 * form, which lacks getTargetSdkVersion): the runtime permission checks the generated
 * *PermissionsDispatcher classes call, done with the platform's permission state.
 */
package permissions.dispatcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * True when every given permission is granted to the app.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        // Unlike the library, this stub does not skip permissions unknown on the running SDK
        // level.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every result of a permission request is PERMISSION_GRANTED; an empty result (the
     * request was cancelled) counts as not granted.
     */
    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
