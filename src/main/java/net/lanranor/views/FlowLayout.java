/*
 * onMeasure and onLayout walk the visible children with the same wrap rule, so the rows that are
 * measured are the rows that are placed. Measuring records the widest row and the total height,
 * and layout then puts each child at its measured size, counted from the padding corner. A change
 * to the wrap rule must be made in both methods.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import net.lanranor.util.DpiToPixelConverter;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit in
 * the width left, like words in a paragraph. Children and rows are 4 dp apart.
 */
public class FlowLayout extends ViewGroup {

    private static final int SPACING_DP = 4;

    /**
     * Spacing in pixels, converted once from SPACING_DP for the device density.
     */
    private int mSpacing;

    public FlowLayout(Context context) {
        super(context);
        mSpacing = DpiToPixelConverter.convert(context, SPACING_DP);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = DpiToPixelConverter.convert(context, SPACING_DP);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSpacing = DpiToPixelConverter.convert(context, SPACING_DP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified width nothing ever wraps, so all children go in one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // The x > 0 test keeps at least one child on each row, so a child wider than the row
            // still gets a row to itself. Example with maxWidth 100, spacing 4 and widths 60 and
            // 50: after the first child x is 64, and 64 + 50 > 100, so the second child starts a
            // new row.
            if (x > 0 && x + childWidth > maxWidth) {
                y += rowHeight + mSpacing;
                x = 0;
                rowHeight = 0;
            }
            // usedWidth is taken before the spacing is added, so the gap after the last child of a
            // row is not counted.
            usedWidth = Math.max(usedWidth, x + childWidth);
            rowHeight = Math.max(rowHeight, childHeight);
            x += childWidth + mSpacing;
        }

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        // y is the top of the last row, so adding that row's height gives the content height, with
        // no spacing below the last row.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the width the parent actually assigned, minus padding.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();

        int x = 0;
        int y = 0;
        int rowHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            if (x > 0 && x + childWidth > maxWidth) {
                y += rowHeight + mSpacing;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + childWidth, top + childHeight);
            rowHeight = Math.max(rowHeight, childHeight);
            x += childWidth + mSpacing;
        }
    }
}
