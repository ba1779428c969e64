package ui.drawable.tint;

import android.graphics.PorterDuff;

/**
 * Tint defaults shared by the tint drawables.
 */
final class TintManager {
    /**
     * Mode a tint list is applied with when none is set: the platform's default, SRC_IN.
     */
    static final PorterDuff.Mode defaultMode = PorterDuff.Mode.SRC_IN;
}
