/*
 * Runs two LeadFormFragment actions only under the matching runtime permission: external storage
 * write and camera. Each *WithCheck method runs the action at once when the permission is held, or
 * else requests it with that action's request code. onRequestPermissionsResult maps the code back
 * to the action and runs it only when the grant results allow. For an action to run after a
 * request, the fragment's result callback has to pass its arguments here.
 */
package net.lanranor.appgrade.lead;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("all")
final class LeadFormFragmentPermissionsDispatcher {
    private static final String[] PERMISSION_ALLOWWRITEPERMISSION = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Request codes 5 and 6 tell the two actions apart in the result; any other code is ignored.
     */
    private static final int REQUEST_ALLOWWRITEPERMISSION = 5;

    private static final String[] PERMISSION_STARTCAMERA = new String[]{"android.permission.CAMERA"};

    private static final int REQUEST_STARTCAMERA = 6;

    private LeadFormFragmentPermissionsDispatcher() {
    }

    static void allowWritePermissionWithCheck(LeadFormFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ALLOWWRITEPERMISSION)) {
            target.allowWritePermission();
        } else {
            target.requestPermissions(PERMISSION_ALLOWWRITEPERMISSION, REQUEST_ALLOWWRITEPERMISSION);
        }
    }

    static void startCameraWithCheck(LeadFormFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTCAMERA)) {
            target.startCamera();
        } else {
            target.requestPermissions(PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA);
        }
    }

    static void onRequestPermissionsResult(LeadFormFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ALLOWWRITEPERMISSION:
                // When the app targets below API 23, the grant array is not relied on. If the
                // permission is still missing, the method returns without acting.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ALLOWWRITEPERMISSION))) {
                    return;
                }
                // The action runs only when the grant results report the permission as granted;
                // otherwise nothing happens.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.allowWritePermission();
                }
                break;
            case REQUEST_STARTCAMERA:
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTCAMERA))) {
                    return;
                }
                // Same rule for the camera: it starts only when the grant results allow it.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startCamera();
                }
                break;
            default:
                break;
        }
    }
}
