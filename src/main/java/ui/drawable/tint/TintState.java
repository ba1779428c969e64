/*
 * Holds the shareable state of a TintDrawable: the wrapped drawable's constant state, the tint
 * list and the tint mode. newDrawable builds a new TintDrawable from this state. The copy
 * constructor takes every field from the given state, or keeps the defaults when passed null.
 */
package ui.drawable.tint;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 *Drawable自身属性
 *
 */
final class TintState extends Drawable.ConstantState {

    int changingConfigurations;

    Drawable.ConstantState drawableState;
    ColorStateList tintList = null;
    PorterDuff.Mode tintMode = TintManager.defaultMode;

    TintState(TintState orig) {
        if (orig != null) {
            changingConfigurations = orig.changingConfigurations;
            drawableState = orig.drawableState;
            // Copies references, so the copy shares the same tint list and wrapped constant state.
            tintList = orig.tintList;
            tintMode = orig.tintMode;
        }
    }

    boolean hasConstantState() {
        return drawableState != null;
    }

    @Override
    public int getChangingConfigurations() {
        // Combines its own change flags with those of the wrapped state, when that state exists.
        return changingConfigurations |
                (drawableState != null ? drawableState.getChangingConfigurations() : 0);
    }

    @Override
    public Drawable newDrawable() {
        return newDrawable(null);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        return new TintDrawable(this, res);
    }
}
