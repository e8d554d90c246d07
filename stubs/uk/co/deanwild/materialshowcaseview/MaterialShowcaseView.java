/*
 * Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview is not served): an
 * overlay added to the activity's decor view that covers the screen in the mask colour, leaves a
 * circle clear around the target view and shows the title, the content text and a dismiss button
 * next to it. The dismiss button, or any touch when dismissOnTouch is set, removes the overlay.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The Builder writes straight into the view's fields, show stores the dismiss callback before
 * posting the add, onLayout recomputes the target centre and radius on each layout pass, onDraw
 * reads those three values, and hide runs the callback only when the view still had a parent, so a
 * second dismiss does nothing.
 */
public class MaterialShowcaseView extends FrameLayout {

    private static final int DEFAULT_MASK_COLOUR = 0xDD000000;
    private static final int TARGET_PADDING_DP = 10;
    private static final int CONTENT_PADDING_DP = 24;

    private View mTarget;
    private int mMaskColour = DEFAULT_MASK_COLOUR;
    private boolean mDismissOnTouch;
    private Runnable mOnDismiss;

    private final LinearLayout mContentBox;
    private final TextView mTitle;
    private final TextView mContent;
    private final TextView mDismiss;
    private final Paint mErasePaint;
    private final float mDensity;

    private int mTargetX;
    private int mTargetY;
    private int mTargetRadius;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        mDensity = getResources().getDisplayMetrics().density;

        mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        int padding = (int) (CONTENT_PADDING_DP * mDensity);
        mContentBox = new LinearLayout(context);
        mContentBox.setOrientation(LinearLayout.VERTICAL);
        mContentBox.setPadding(padding, padding, padding, padding);

        mTitle = newText(context, 20);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mContent = newText(context, 16);
        mDismiss = newText(context, 16);
        mDismiss.setTypeface(Typeface.DEFAULT_BOLD);
        mDismiss.setPadding(0, padding / 2, 0, 0);
        mDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        mContentBox.addView(mTitle);
        mContentBox.addView(mContent);
        mContentBox.addView(mDismiss);
        addView(mContentBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView newText(Context context, int sizeSp) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return text;
    }

    /**
     * Adds the overlay to the activity's decor view after the delay; onDismiss runs once it is
     * dismissed.
     */
    void show(Activity activity, long delay, Runnable onDismiss) {
        mOnDismiss = onDismiss;
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The overlay appears at once, with no fade-in, unlike the library, which animates
                // it in.
                decorView.addView(MaterialShowcaseView.this,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, delay);
    }

    private void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // The overlay is removed at once, with no fade-out, unlike the library, which animates
            // it out before removing it.
            parent.removeView(this);
            if (mOnDismiss != null) {
                mOnDismiss.run();
            }
        }
    }

    /**
     * Places the text under the target when the target is in the upper half of the screen, and
     * above it otherwise.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int[] targetLocation = new int[2];
        int[] location = new int[2];
        mTarget.getLocationInWindow(targetLocation);
        getLocationInWindow(location);
        mTargetX = targetLocation[0] - location[0] + mTarget.getWidth() / 2;
        mTargetY = targetLocation[1] - location[1] + mTarget.getHeight() / 2;
        mTargetRadius = Math.max(mTarget.getWidth(), mTarget.getHeight()) / 2 + (int) (TARGET_PADDING_DP * mDensity);

        int boxHeight = mContentBox.getMeasuredHeight();
        int boxTop = mTargetY < getHeight() / 2 ? mTargetY + mTargetRadius : mTargetY - mTargetRadius - boxHeight;
        mContentBox.layout(mContentBox.getLeft(), boxTop, mContentBox.getRight(), boxTop + boxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(mMaskColour);
        canvas.drawCircle(mTargetX, mTargetY, mTargetRadius, mErasePaint);
        canvas.restoreToCount(layer);
    }

    /**
     * The overlay takes every touch, so the screen under it cannot be used while it shows.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDismissOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    public static class Builder {

        private final MaterialShowcaseView mShowcaseView;

        public Builder(Activity activity) {
            mShowcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            mShowcaseView.mTarget = target;
            return this;
        }

        public Builder setTitleText(CharSequence text) {
            mShowcaseView.mTitle.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mShowcaseView.mContent.setText(text);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            mShowcaseView.mDismiss.setText(text);
            return this;
        }

        public Builder setMaskColour(int maskColour) {
            mShowcaseView.mMaskColour = maskColour;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            mShowcaseView.mDismissOnTouch = dismissOnTouch;
            return this;
        }

        public MaterialShowcaseView build() {
            return mShowcaseView;
        }
    }
}
