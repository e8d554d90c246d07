/*
 * Connects a BarcodeReaderActivity to its inflated layout. bind looks up each of the five views by
 * id, casts it to the type of the matching field and stores it directly in that package-visible
 * field, then attaches the cancel button's click handler. unbind clears the same five fields so
 * the activity stops holding the views; it does not detach the click listener.
 */
package net.lanranor.util;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.journeyapps.barcodescanner.CompoundBarcodeView;

import net.lanranor.R;

public class BarcodeReaderActivity$$ViewBinder<T extends BarcodeReaderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so every one
    // of these views must exist in the layout.
    view = finder.findRequiredView(source, R.id.lead_capture_description, "field 'mScannerDescription'");
    target.mScannerDescription = finder.castView(view, R.id.lead_capture_description, "field 'mScannerDescription'");
    view = finder.findRequiredView(source, R.id.lead_qr_code_background, "field 'mQRCodeBackground'");
    target.mQRCodeBackground = finder.castView(view, R.id.lead_qr_code_background, "field 'mQRCodeBackground'");
    view = finder.findRequiredView(source, R.id.lead_qr_code_scanner, "field 'mQRCodeScanner'");
    target.mQRCodeScanner = finder.castView(view, R.id.lead_qr_code_scanner, "field 'mQRCodeScanner'");
    view = finder.findRequiredView(source, R.id.barcode_view, "field 'mBarcodeView'");
    target.mBarcodeView = finder.castView(view, R.id.barcode_view, "field 'mBarcodeView'");
    view = finder.findRequiredView(source, R.id.lead_register_cancel_button, "field 'mRegisterCancelButton' and method 'cancelLeadRegister'");
    target.mRegisterCancelButton = finder.castView(view, R.id.lead_register_cancel_button, "field 'mRegisterCancelButton'");
    // The debouncing listener turns a quick double tap into a single call of cancelLeadRegister.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cancelLeadRegister();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mScannerDescription = null;
    target.mQRCodeBackground = null;
    target.mQRCodeScanner = null;
    target.mBarcodeView = null;
    target.mRegisterCancelButton = null;
  }
}
