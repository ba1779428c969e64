package app.host;

import app.bundles.BundleComponent;

/**
 * A container that hands back presses and host events on to the bundle component current inside it.
 */
public interface HardwareBackListener {
    BundleComponent getCurrentComponent();
}
