package ui.drawable.tint;

import android.graphics.drawable.Drawable;

/**
 * A drawable that wraps another drawable.
 *
 */
public interface DrawableWrapper {

    Drawable getWrappedDrawable();

    /**
     * Replaces the drawable that getWrappedDrawable returns.
     */
    void setWrappedDrawable(Drawable drawable);
}
