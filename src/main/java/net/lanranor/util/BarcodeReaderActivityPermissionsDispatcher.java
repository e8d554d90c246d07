/*
 * Gates barcodeResume behind the camera permission. barcodeResumeWithCheck either calls it at once
 * or asks the system with request code 2, and onRequestPermissionsResult expects that code's grant
 * results to finish the job.
 */
package net.lanranor.util;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("all")
final class BarcodeReaderActivityPermissionsDispatcher {
  private static final int REQUEST_BARCODERESUME = 2;

  private static final String[] PERMISSION_BARCODERESUME = new String[] {"android.permission.CAMERA"};

  private BarcodeReaderActivityPermissionsDispatcher() {
  }

  static void barcodeResumeWithCheck(BarcodeReaderActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_BARCODERESUME)) {
      target.barcodeResume();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_BARCODERESUME, REQUEST_BARCODERESUME);
    }
  }

  static void onRequestPermissionsResult(BarcodeReaderActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_BARCODERESUME:
      // For apps targeting below API 23 the results are ignored unless the permission is actually
      // held.
      if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_BARCODERESUME)) {
         return;
      }
      // barcodeResume runs only when every requested permission was granted; other request codes
      // are ignored.
      if(PermissionUtils.verifyPermissions(grantResults)) {
        target.barcodeResume();
      }
      break;
      default:
      break;
    }
  }
}
