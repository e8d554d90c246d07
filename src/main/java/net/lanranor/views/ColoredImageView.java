package net.lanranor.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import net.lanranor.AppgradeApplication;

/**
 * ImageView whose image is tinted with the list section colour. The filter belongs to the view,
 * so it stays when the image changes; setColorFilter replaces it.
 */
public class ColoredImageView extends AppCompatImageView {

    public ColoredImageView(Context context) {
        super(context);
        // The colour is read once here. A later change to AppgradeApplication.listSectionColor
        // does not reach views already created.
        setColorFilter(AppgradeApplication.listSectionColor);
    }

    public ColoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorFilter(AppgradeApplication.listSectionColor);
    }

    public ColoredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColorFilter(AppgradeApplication.listSectionColor);
    }
}
