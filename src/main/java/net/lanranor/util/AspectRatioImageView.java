/*
 * An image view that, once it has a drawable, fills the width its parent offers and takes its
 * height from the drawable's own height-to-width ratio. In that case the parent's height limit is
 * ignored.
 */
package net.lanranor.util;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class AspectRatioImageView extends AppCompatImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parameters correspond to the requirements from the parent view.
        if (getDrawable() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Multiplying before dividing keeps integer precision: a 400x200 drawable in a 1080 px
        // wide slot gives 1080 * 200 / 400 = 540.
        int height = width * getDrawable().getIntrinsicHeight()/getDrawable().getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
