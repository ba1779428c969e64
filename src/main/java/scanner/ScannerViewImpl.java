package scanner;

import app.host.AppContext;

/**
 * Scanner view holder of the app, made once when the app context is initialised.
 */
public class ScannerViewImpl {

    private final AppContext appContext;

    public ScannerViewImpl(AppContext appContext) {
        this.appContext = appContext;
    }
}
