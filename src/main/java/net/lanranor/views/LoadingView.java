/*
 * Builds its content in code: each constructor pads the frame on every side and adds one
 * indeterminate ColoredProgressBar, so no layout file is needed and the spinner is tinted as it is
 * created.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import net.lanranor.util.DpiToPixelConverter;

/**
 * List footer shown while the next page of a list is loading: a spinner in the main colour,
 * centred in the row.
 */
public class LoadingView extends FrameLayout {

    private static final int PADDING_DP = 8;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The dp value becomes pixels for the device density, so the gap looks alike on screens of
        // different density.
        int padding = DpiToPixelConverter.convert(context, PADDING_DP);
        setPadding(padding, padding, padding, padding);

        ColoredProgressBar progressBar = new ColoredProgressBar(context);
        progressBar.setIndeterminate(true);
        // Gravity.CENTER in the frame's layout params centres the wrap-content spinner inside the
        // padded area.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }
}
