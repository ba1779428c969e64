/*
 * Supplies React Native with one native module, a SplashScreenModule created for the given
 * application context, and no view managers.
 */
package extrapackages;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.ixlalix.operations.reactnative.nativemodule.splash.SplashScreenModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's own splash screen module, through which JavaScript closes the splash.
 */
public class ReactPackageWrapper implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module bound to the context passed in, and the returned list has
        // a fixed size.
        return Arrays.<NativeModule>asList(
                new SplashScreenModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Collections.emptyList is shared and immutable, so no view managers can be added to it.
        return Collections.emptyList();
    }
}
