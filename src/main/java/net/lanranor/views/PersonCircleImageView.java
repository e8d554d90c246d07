/*
 * onDraw does all the drawing without calling the ImageView drawing, so the view's scale type has
 * no effect. It picks the image or the placeholder, turns it into a bitmap, maps that bitmap onto
 * the content area through a shader matrix and fills a circle with it. Drawables that are not
 * bitmaps are drawn into one bitmap that is reused from one draw to the next.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Person photo drawn as a circle, centre-cropped to the view. While the view has no image, the
 * placeholder set with setPlaceholder is drawn in its place.
 */
public class PersonCircleImageView extends AppCompatImageView {

    /**
     * Anti-aliasing smooths the edge of the circle and bitmap filtering smooths the scaled photo;
     * the shader on this paint is replaced on every draw.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused on every draw, so no matrix is allocated per frame.
     */
    private final Matrix mShaderMatrix = new Matrix();
    private Drawable mPlaceholder;

    /**
     * Drawables that are not bitmaps (vectors, transitions) are drawn into this bitmap first.
     */
    private Bitmap mRenderBitmap;

    public PersonCircleImageView(Context context) {
        super(context);
    }

    public PersonCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlaceholder(int drawableRes) {
        // The placeholder is drawn only while getDrawable returns null; invalidate makes a visible
        // view redraw with it.
        mPlaceholder = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable() != null ? getDrawable() : mPlaceholder;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn before layout gives the view a size, or when the padding takes up the
        // whole view.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }

        Bitmap bitmap = toBitmap(drawable, width, height);
        // A BitmapDrawable that holds no bitmap yields null, and then nothing is drawn.
        if (bitmap == null) {
            return;
        }

        // Centre crop: the shorter side of the bitmap fills the view.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Example: a 200 x 100 bitmap in a 100 x 100 content area gives scale max(0.5, 1) = 1, and
        // an x offset of (100 - 200) / 2 = -50, so 50 px are cut from each side.
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
                getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mPaint.setShader(shader);

        // The radius is half the shorter side, so a view that is not square still gets a centred
        // circle and not an oval.
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, mPaint);
    }

    /**
     * A BitmapDrawable gives back its own bitmap; any other drawable is drawn at the content size.
     */
    private Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // The render bitmap is created again only when the content size changes.
        if (mRenderBitmap == null || mRenderBitmap.getWidth() != width || mRenderBitmap.getHeight() != height) {
            mRenderBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // Clearing to transparent stops the previous frame from showing through drawables with
        // transparent parts.
        mRenderBitmap.eraseColor(0);
        Canvas canvas = new Canvas(mRenderBitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return mRenderBitmap;
    }
}
