/*
 * Draws a drawable created from the shared TintState and passes drawing, alpha, color filter and
 * opacity through to it, tinting it with the state's tint list and mode each time one is set.
 * Until a drawable is set, each forwarding method does nothing and opacity reads as transparent.
 */
package ui.drawable.tint;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Drawable made from a TintState: it draws a new drawable of the state's wrapped drawable state,
 * tinted with the state's tint list and mode.
 */
final class TintDrawable extends Drawable implements DrawableWrapper {

    private final TintState state;
    private Drawable wrapped;

    TintDrawable(TintState state, Resources res) {
        this.state = state;
        // Without a constant state there is nothing to create a drawable from, so wrapped stays
        // null until setWrappedDrawable is called.
        if (state.hasConstantState()) {
            setWrappedDrawable(state.drawableState.newDrawable(res));
        }
    }

    @Override
    public Drawable getWrappedDrawable() {
        return wrapped;
    }

    @Override
    public void setWrappedDrawable(Drawable drawable) {
        wrapped = drawable;
        // Tint goes on at every set, so a replacement drawable picks up the state's tint too; null
        // only clears the wrapped drawable.
        if (drawable != null) {
            drawable.setTintList(state.tintList);
            drawable.setTintMode(state.tintMode);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (wrapped != null) {
            wrapped.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (wrapped != null) {
            wrapped.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (wrapped != null) {
            wrapped.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return wrapped != null ? wrapped.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }
}
