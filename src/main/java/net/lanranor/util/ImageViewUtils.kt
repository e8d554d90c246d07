package net.lanranor.util

import android.content.Context
import android.widget.ImageView

/**
 * Sizes image views to a fixed width:height proportion of the screen width.
 */
object ImageViewUtils {

    // Banner images are 960 x 510.
    private const val DEFAULT_HEIGHT = 510.0f
    private const val DEFAULT_WIDTH = 960.0f

    /**
     * Sets the view's height so that a view as wide as the screen keeps the proportion, e.g. a
     * 1080 px wide screen with 960 x 510 gives a height of 573 px.
     */
    @JvmOverloads
    fun applyProportion(imageView: ImageView, context: Context, height: Float = DEFAULT_HEIGHT, width: Float = DEFAULT_WIDTH) {
        val screenWidth = context.resources.displayMetrics.widthPixels
        // toInt drops the fraction (573.75 becomes 573). Height comes before width in the
        // arguments, so callers that pass both must keep that order.
        imageView.layoutParams.height = (screenWidth * height / width).toInt()
        imageView.requestLayout()
    }
}
