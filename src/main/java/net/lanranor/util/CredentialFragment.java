/*
 * Shows the signed-in person's credential as a card, with a Code 39 barcode of their credential id
 * followed by three text rows. onCreate loads the Person, and onCreateView inflates the detail
 * layout, builds the card through the inherited helpers and fills it. The barcode is drawn from a
 * ZXing bit matrix into a bitmap, and the view's height is set to a third of the screen width.
 */
package net.lanranor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import net.lanranor.R;
import net.lanranor.model.Person;

public class CredentialFragment extends DetailFragment {

    private LinearLayout mCardView;
    private ImageView mBarcodeImageView;
    private Person mPerson;

    /**
     * Size requested from the encoder, in pixels.
     */
    private static final float BARCODE_IMAGE_SIZE_HEIGHT = 100;
    private static final float BARCODE_IMAGE_SIZE_WIDTH = 300;
    /**
     * Opaque ARGB colors for set and unset modules.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPerson = Person.retrieveMyData();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.login_credential_proof_title));

        View layoutView = mInflater.inflate(R.layout.fragment_entity_detail_information, container, false);
        mLinearLayoutInformation = (LinearLayout) layoutView.findViewById(R.id.linearLayoutInformation);

        mCardView = addCard();
        mCardView.addView(addBarcodeImageView());
        addCredentialInfoCard();

        return layoutView;
    }

    private ImageView addBarcodeImageView() {
        mBarcodeImageView = new ImageView(getContext());
        try {
            Bitmap bitmap = encodeAsBitmap(mPerson.getCredentialId(), BarcodeFormat.CODE_39, (int) BARCODE_IMAGE_SIZE_WIDTH, (int) BARCODE_IMAGE_SIZE_HEIGHT);
            mBarcodeImageView.setImageBitmap(bitmap);
            /*We use padding in image, because we want to barcode full size*/
            mBarcodeImageView.setPadding((int) getContext().getResources().getDimension(R.dimen.home_cardMarginVertical),
                    (int) getContext().getResources().getDimension(R.dimen.margin_size_large),
                    (int) getContext().getResources().getDimension(R.dimen.home_cardMarginVertical),
                    0);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Layout params must be set before setBarcodeImageSizeProportion, which changes their
        // height and would otherwise find none.
        mBarcodeImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        setBarcodeImageSizeProportion();

        return mBarcodeImageView;
    }

    private void addCredentialInfoCard() {
        // Three rows: name with mail, company with job title, and a label with the credential id.
        addText(mCardView, mPerson.getName(), mPerson.getMail());
        addText(mCardView, mPerson.getCompanyName(), mPerson.getJobTitle());
        addText(mCardView, ResourceManager.getString(R.string.login_credential_id_title), mPerson.getCredentialId());
    }

    private void setBarcodeImageSizeProportion() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The height is a third of the display width, so a 1080 px wide screen gives 360 px,
        // independent of the bitmap's own 100 px height.
        int height = (int) (size.x * 0.3333333333f);
        mBarcodeImageView.getLayoutParams().height = height;
        mBarcodeImageView.requestLayout();
    }

    /**
     * one dimensional barcode.
     *
     * @param contents String
     * @param format   BarcodeFormat
     * @param width    int
     * @param height   int
     * @return Bitmap
     * @throws WriterException
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        // A missing credential id yields no bitmap, which leaves the image view empty.
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // A character set hint is passed only when the text has characters beyond Latin-1;
        // otherwise the hints stay null and the writer uses its default.
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // An IllegalArgumentException from the writer yields null instead of a bitmap. A
            // WriterException propagates to addBarcodeImageView, which prints it.
            result = writer.encode(contents, format, width, height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // The matrix's own size is used, which can differ from the requested 300x100.
        int resultWidth = result.getWidth();
        int resultHeight = result.getHeight();
        int[] pixels = new int[resultWidth * resultHeight];
        for (int y = 0; y < resultHeight; y++) {
            // Pixels are row-major: module (x, y) lands at y * width + x, so a 300x100 matrix
            // fills 30000 entries.
            int offset = y * resultWidth;
            for (int x = 0; x < resultWidth; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(resultWidth, resultHeight,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, resultWidth, 0, 0, resultWidth, resultHeight);
        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            // For example "é" (0xE9) keeps the default, while "Ω" (0x3A9) selects UTF-8.
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
