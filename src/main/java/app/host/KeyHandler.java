package app.host;

import android.view.KeyEvent;

/**
 * A component that takes key events and back presses; each returns true when it handled the event.
 */
public interface KeyHandler {
    boolean onKeyUp(int keyCode, KeyEvent event);

    /**
     * This is the back-press counterpart of onKeyUp's return value.
     */
    boolean isHandled();
}
