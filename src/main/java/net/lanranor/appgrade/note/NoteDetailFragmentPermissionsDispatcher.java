/*
 * Checks the storage-write and camera permissions for NoteDetailFragment and calls the matching
 * fragment method once a permission is held. Each WithCheck method calls the fragment at once if
 * the permission is already granted. Otherwise it requests the permission under its own request
 * code. onRequestPermissionsResult uses that code to choose which method to resume, and resumes
 * only when the results are grants.
 */
package net.lanranor.appgrade.note;

import permissions.dispatcher.PermissionUtils;

final class NoteDetailFragmentPermissionsDispatcher {
  /**
   * Codes 3 and 4 let the result callback tell the two requests apart.
   */
  private static final int REQUEST_ALLOWWRITEPERMISSION = 3;

  private static final String[] PERMISSION_ALLOWWRITEPERMISSION = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_STARTCAMERA = 4;

  private static final String[] PERMISSION_STARTCAMERA = new String[]{"android.permission.CAMERA"};

  private NoteDetailFragmentPermissionsDispatcher() {
  }

  static void allowWritePermissionWithCheck(NoteDetailFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ALLOWWRITEPERMISSION)) {
      target.allowWritePermission();
    } else {
      target.requestPermissions(PERMISSION_ALLOWWRITEPERMISSION, REQUEST_ALLOWWRITEPERMISSION);
    }
  }

  static void startCameraWithCheck(NoteDetailFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTCAMERA)) {
      target.startCamera();
    } else {
      target.requestPermissions(PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA);
    }
  }

  static void onRequestPermissionsResult(NoteDetailFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ALLOWWRITEPERMISSION:
      // For a target SDK below 23, the result is dropped unless the permission is actually held.
      if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ALLOWWRITEPERMISSION)) {
        return;
      }
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.allowWritePermission();
      }
      break;
      case REQUEST_STARTCAMERA:
      if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTCAMERA)) {
        return;
      }
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startCamera();
      }
      break;
      default:
      break;
    }
  }
}
