/*
 * Builds image placeholders as two-layer drawables: a white ColorDrawable under a placeholder icon
 * tinted with SRC_ATOP, so only the icon's opaque pixels take the colour. The loading versions use
 * a section colour and the empty versions use the disabled colour. Thumbnails and people use
 * different icons. Every call returns a new drawable.
 */
package net.lanranor.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;

public class Placeholder {

    /**
     * section is a colour int passed straight to the tint filter, not an index.
     */
    public static Drawable loadingThumbnailImage(int section) {
        ColorDrawable background = new ColorDrawable(AppgradeApplication.getContext().getResources().getColor(android.R.color.white));
        Drawable placeholder = AppgradeApplication.getContext().getResources().getDrawable(R.drawable.image_placeholder);
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        placeholder.mutate().setColorFilter(section, PorterDuff.Mode.SRC_ATOP);
        return new LayerDrawable(new Drawable[] { background, placeholder });
    }

    public static Drawable loadingThumbnailImage() {
        // Defaults to the app's list section colour.
        return loadingThumbnailImage(AppgradeApplication.listSectionColor);
    }

    /**
     * Same layering as the loading thumbnail, tinted with the disabled colour to mark a missing
     * image.
     */
    public static Drawable emptyThumbnailImage() {
        ColorDrawable background = new ColorDrawable(AppgradeApplication.getContext().getResources().getColor(android.R.color.white));
        Drawable placeholder = AppgradeApplication.getContext().getResources().getDrawable(R.drawable.image_placeholder);
        placeholder.mutate().setColorFilter(AppgradeApplication.disabledColor, PorterDuff.Mode.SRC_ATOP);
        return new LayerDrawable(new Drawable[] { background, placeholder  });
    }

    public static Drawable loadingPersonImage() {
        ColorDrawable background = new ColorDrawable(AppgradeApplication.getContext().getResources().getColor(android.R.color.white));
        Drawable placeholder = AppgradeApplication.getContext().getResources().getDrawable(R.drawable.person_placeholder);
        placeholder.mutate().setColorFilter(AppgradeApplication.listSectionColor, PorterDuff.Mode.SRC_ATOP);
        return new LayerDrawable(new Drawable[] { background, placeholder  });
    }

    /**
     * Person icon tinted with the disabled colour, for a person with no image.
     */
    public static Drawable emptyPersonImage() {
        ColorDrawable background = new ColorDrawable(AppgradeApplication.getContext().getResources().getColor(android.R.color.white));
        Drawable placeholder = AppgradeApplication.getContext().getResources().getDrawable(R.drawable.person_placeholder);
        placeholder.mutate().setColorFilter(AppgradeApplication.disabledColor, PorterDuff.Mode.SRC_ATOP);
        return new LayerDrawable(new Drawable[] { background, placeholder  });
    }
}
