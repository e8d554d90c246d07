/*
 * Runs a camera scanner that keeps decoding and returns the first accepted code to the caller as
 * the CAPTURED_TEXT extra with RESULT_OK. In lead mode any decoded text is returned as is. When
 * the launching intent carries the isContainer extra, only a code whose slug query parameter names
 * a known Subevent is accepted, and the slug is returned. A timer started in onResume and cleared
 * in onPause shows a not-recognized dialog if nothing is accepted in time; that dialog either
 * returns an empty string or restarts the timer.
 */
package net.lanranor.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Subevent;

public class BarcodeReaderActivity extends AppCompatActivity {

    /**
     * Intent extra key and values handed to the scanner view to limit which symbologies it
     * decodes.
     */
    private static final String SCAN_MODE = "SCAN_MODE";
    private static final String BARCODE_MODE = "ONE_D_MODE";
    private static final String QR_CODE_MODE = "QR_CODE_MODE";
    /**
     * Values of the lead_scan_code_type setting: 1 selects one-dimensional barcodes and 2 selects
     * QR codes; any other value keeps the scanner's defaults.
     */
    private static final int BAR_CODE_TYPE = 1;
    private static final int QR_CODE_TYPE = 2;
    /**
     * Extra under which closeActivity hands the scanned text back in the result intent.
     */
    public static final String CAPTURED_TEXT = "captured_text";

    @Bind(R.id.barcode_view)
    CompoundBarcodeView mBarcodeView;
    @Bind(R.id.lead_qr_code_background)
    ImageView mQRCodeBackground;
    @Bind(R.id.lead_qr_code_scanner)
    ImageView mQRCodeScanner;
    @Bind(R.id.lead_capture_description)
    TextView mScannerDescription;
    @Bind(R.id.lead_register_cancel_button)
    ImageButton mRegisterCancelButton;

    /**
     * Finishes without setting a result, so the caller receives RESULT_CANCELED and no captured
     * text.
     */
    @OnClick(R.id.lead_register_cancel_button)
    public void cancelLeadRegister() {
        super.finish();
    }

    /**
     * Called by the scanner for each decoded code, because decodeContinuous keeps scanning after a
     * result.
     */
    private BarcodeCallback readerCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            String barCodeContent = result.getText();

            if (getIntent().hasExtra("isContainer")) {
                // In container mode the code is read as a URI; a missing slug parameter leaves the
                // slug empty for the lookup.
                Uri uri = Uri.parse(barCodeContent);
                String deepLinkSlugForContainer = "";

                if (uri.getQueryParameter("slug") != null) {
                    deepLinkSlugForContainer = uri.getQueryParameter("slug");
                }

                Subevent subevent = Subevent.retrieveData(deepLinkSlugForContainer);

                // Both checks must pass: the text must contain "events.example" and the lookup
                // must return a Subevent whose id is not 0. Otherwise the container dialog is
                // shown, and its flag stops repeated decodes from stacking dialogs.
                if (barCodeContent.contains("events.example") && subevent.getId() != 0) {
                    closeActivity(deepLinkSlugForContainer);
                }
                else {
                    showContainerCodeNotRecognizedDialog();
                }
            }
            else {
                closeActivity(barCodeContent);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Created lazily by setTimerHandler on the first timer start and reused afterwards.
     */
    private Handler mScannerCredentialHandler;
    /**
     * Milliseconds before the not-recognized dialog appears.
     */
    private int mScannerCredentialTimeout;
    /**
     * True while the container dialog is open; only its retry button clears it.
     */
    private boolean mContainerDialogShowing;
    /**
     * Fires when no accepted code arrived before the timeout. It removes its own pending callback
     * and shows the dialog that matches the mode.
     */
    protected Runnable mRunnableScannerCredential = new Runnable() {
        @Override
        public void run() {
            removeTimerHandler();
            if (getIntent().hasExtra("isContainer")) {
                showContainerCodeNotRecognizedDialog();
            } else {
                showLeadCodeNotRecognizedDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_reader);
        ButterKnife.bind(this);

        String captureTimeoutStr = ResourceManager.getString("scanner_credential_timeout", AppgradeApplication.getAppEventSlug());
        // The setting is in seconds: "15" gives 15000 ms, while an empty value or "0" falls back
        // to 10000 ms.
        mScannerCredentialTimeout = !TextUtils.isEmpty(captureTimeoutStr) && !captureTimeoutStr.equals("0") ? (Integer.parseInt(captureTimeoutStr) * 1000) : 10000; // default: 10 seconds

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The symbology limit applies only in lead mode; container scans keep the view's defaults.
        if (!getIntent().hasExtra("isContainer")) {
            String scanTypeStr = ResourceManager.getString("lead_scan_code_type", AppgradeApplication.getAppEventSlug());
            int scanType = TextUtils.isEmpty(scanTypeStr) ? 0 : Integer.parseInt(scanTypeStr);

            if (scanType == BAR_CODE_TYPE) {
                Intent intent = new Intent();
                intent.putExtra(SCAN_MODE, BARCODE_MODE);
                mBarcodeView.initializeFromIntent(intent);
            } else if (scanType == QR_CODE_TYPE) {
                Intent intent = new Intent();
                intent.putExtra(SCAN_MODE, QR_CODE_MODE);
                mBarcodeView.initializeFromIntent(intent);
            }
        }
        // Registers readerCallback for every decode and blanks the scanner's status text.
        mBarcodeView.decodeContinuous(readerCallback);
        mBarcodeView.setStatusText("");

        // With this flag set, the view's own viewfinder is hidden and the layout's QR background
        // and scanner images are shown instead.
        if (ResourceManager.getFlag("qr_code_preference_enable")) {
            mBarcodeView.getViewFinder().setVisibility(View.INVISIBLE);
            mQRCodeBackground.setVisibility(View.VISIBLE);
            mQRCodeScanner.setVisibility(View.VISIBLE);
        }

        if (getIntent().hasExtra("isContainer")) {
            mScannerDescription.setText(ResourceManager.getString(R.string.container_capture_hint_text));
        }
        else {
            mScannerDescription.setText(ResourceManager.getString(R.string.lead_capture_hint_text));
        }

        // Calls barcodeResume at once if the camera permission is already held; otherwise it
        // requests the permission.
        BarcodeReaderActivityPermissionsDispatcher.barcodeResumeWithCheck(this);
    }

    /**
     * Removing any pending callback before posting keeps at most one timeout queued, so each call
     * restarts the full countdown.
     */
    private void setTimerHandler() {
        if (mScannerCredentialHandler == null)
            mScannerCredentialHandler = new Handler();
        else
            mScannerCredentialHandler.removeCallbacks(mRunnableScannerCredential);

        mScannerCredentialHandler.postDelayed(mRunnableScannerCredential, mScannerCredentialTimeout);
    }

    private void removeTimerHandler() {
        if (mScannerCredentialHandler != null) {
            mScannerCredentialHandler.removeCallbacks(mRunnableScannerCredential);
        }
    }

    /**
     * The flag turns a second call into a no-op while this dialog is up, and the timer is stopped
     * so the timeout cannot reopen it.
     */
    private void showContainerCodeNotRecognizedDialog() {
        if (mContainerDialogShowing) {
            return;
        }
        mContainerDialogShowing = true;
        removeTimerHandler();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceManager.getString(R.string.container_code_not_recognized_title))
                .setMessage(ResourceManager.getString(R.string.container_code_not_recognized_description))
                .setPositiveButton(ResourceManager.getString(R.string.container_code_not_recognized_open_event_list), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Returns RESULT_OK with an empty CAPTURED_TEXT instead of a slug.
                        closeActivity("");
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.button_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Clearing the flag before restarting the timer lets a later failure show
                        // the dialog again.
                        mContainerDialogShowing = false;
                        setTimerHandler();
                    }
                })
                .setCancelable(false);
        builder.show();
    }

    /**
     * Reached only from the timeout runnable. Manual entry returns RESULT_OK with an empty string,
     * and retry restarts the countdown.
     */
    private void showLeadCodeNotRecognizedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceManager.getString(R.string.lead_code_not_recognized_title))
                .setMessage(ResourceManager.getString(R.string.lead_code_not_recognized_description))
                .setPositiveButton(ResourceManager.getString(R.string.lead_code_not_recognized_manual), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        closeActivity("");
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.button_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        setTimerHandler();
                    }
                })
                .setCancelable(false);
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBarcodeView.resume();

        // The countdown starts each time the activity resumes and is cleared in onPause, so time
        // spent paused does not count toward the timeout.
        setTimerHandler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBarcodeView.pause();

        removeTimerHandler();
    }

    /**
     * Called by the permissions dispatcher when the camera permission is held or granted.
     */
    public void barcodeResume() {
    }

    /**
     * Reuses the launching intent, with any isContainer extra still in it, as the result intent.
     */
    public void closeActivity(String code) {
        getIntent().putExtra(CAPTURED_TEXT, code);
        setResult(RESULT_OK, getIntent());
        super.finish();
    }
}
