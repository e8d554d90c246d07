/*
 * Builds its content in code: the constructors fill the row with the background colour, pad it,
 * and add one bold TextView as its only child, kept in a public field so that callers set the text
 * directly.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.util.DpiToPixelConverter;

/**
 * Section header of the sticky lists: one bold line in the list section colour on the
 * background colour, so the rows scrolling under it stay hidden. Adapters set mText.
 */
public class StickyListHeader extends LinearLayout {

    /**
     * Padding in dp, turned into pixels for the device density in init.
     */
    private static final int PADDING_HORIZONTAL_DP = 16;
    private static final int PADDING_VERTICAL_DP = 4;

    /**
     * Created in init, so it is non-null once any constructor has returned.
     */
    public TextView mText;

    public StickyListHeader(Context context) {
        super(context);
        init(context);
    }

    public StickyListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickyListHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The opaque background is what keeps the list rows from showing through the header.
        setBackgroundColor(AppgradeApplication.backgroundColor);
        int horizontal = DpiToPixelConverter.convert(context, PADDING_HORIZONTAL_DP);
        int vertical = DpiToPixelConverter.convert(context, PADDING_VERTICAL_DP);
        setPadding(horizontal, vertical, horizontal, vertical);

        mText = new TextView(context);
        mText.setTextColor(AppgradeApplication.listSectionColor);
        mText.setTypeface(Typeface.DEFAULT_BOLD);
        // The text view spans the header's full width inside the padding, so the text starts at
        // the left padding whatever its length.
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
