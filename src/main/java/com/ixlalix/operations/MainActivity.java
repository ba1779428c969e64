/*
 * Hosts the app's single activity and hands most lifecycle, input and permission events to the
 * shared AppContext and its session manager, which hosts the React Native bundles. onCreate styles
 * the window, optionally turns on StrictMode and DevTools, and then initialises the app context
 * with this activity and its launch intent. The other callbacks read the appContainer field set
 * there, so they depend on onCreate having run first. Push messages that arrive in new intents are
 * parsed and passed to the session manager. A single pending PermissionListener links
 * requestPermissions to the later result callback.
 */
package com.ixlalix.operations;

import app.config.LogTarget;
import app.config.PushMessage;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.ixlalix.operations.utils.ClientException;

import app.host.AppContext;
import app.host.BundleHost;

import devtools.DevTools;

import app.codec.WindowUtils;
import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.PushMessageParser;
import app.codec.FeatureFlags;

public class MainActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    private AppContext appContainer;
    private final String tag = MainActivity.class.getSimpleName();

    /**
     * Calls super directly and skips the isBackHandled check in onBackPressed, so the JS side can
     * fall back to default back handling without being asked again.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OpsLogger.debug(LogTags.of("AppLifecycle"), "onActivityResult(requestCode=" + requestCode + ", resultCode=" + resultCode + ")", LogTarget.CONSOLE_ONLY,getClass());
        // Reads the context through AppContext.getInstance() rather than the appContainer field.
        AppContext.getInstance().getResultHandler().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The session manager gets the first chance at the back press; the default behaviour runs
        // only when it reports the press as not handled.
        if (!appContainer.getSessionManager().isBackHandled()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OpsLogger.debug(LogTags.of("Init", "AppLifecycle"), "onCreate(savedInstanceState=" +savedInstanceState + ")", LogTarget.CONSOLE_ONLY,getClass());

        WindowUtils.applyWindowStyle(getWindow());

        // StrictMode
        if (FeatureFlags.parseBooleanOrDefault("false", false)) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyFlashScreen()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
        // Debug
        if (FeatureFlags.parseBooleanOrDefault("true", false)) {
            DevTools.getInstance().attach(this);
        }
        // Runs after the window and debug setup, so those are in place before the app context
        // starts with this activity and its launch intent.
        appContainer = AppContext.getInstance();
        appContainer.init(this, getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpsLogger.debug(LogTags.of("AppLifecycle"), "onDestroy()", LogTarget.CONSOLE_ONLY,getClass());
        appContainer.getSessionManager().unbind(this);
        try {
            // A ClientException from shutdown is printed and swallowed, so DevTools detach below
            // still runs.
            appContainer.getCloudService().shutdown();
        } catch (ClientException e) {
            e.printStackTrace();
        }
        try{
            DevTools.getInstance().detach();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The session manager sees key-up events first; super handles the event only when the
        // session manager returns false.
        return appContainer.getSessionManager().onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        OpsLogger.debug(LogTags.of("AppLifecycle"), "onNewIntent()", LogTarget.CONSOLE_ONLY,getClass());
        // This loop logs the extras of getIntent(), the activity's current intent, while the push
        // below is parsed from the intent passed in.
        if(getIntent().getExtras()!=null){
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                OpsLogger.debug(LogTags.of("AppLifecycle"), "onNewIntent(): key: "+ key +", value: "+value, LogTarget.CONSOLE_ONLY,getClass());
            }
        }
        PushMessage pushMessage = PushMessageParser.parseMessage(intent);
        // A push is forwarded only when the parser returns a message and a session manager exists;
        // otherwise the intent is ignored.
        if(pushMessage!=null){
            BundleHost appHost  = appContainer.getSessionManager();
            if(appHost!=null){
                appHost.onPush(pushMessage.getApplicationId(),pushMessage.getTimestamp(),pushMessage.getDataMap());
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        OpsLogger.debug(LogTags.of("AppLifecycle"), "onPause()", LogTarget.CONSOLE_ONLY,getClass());
        appContainer.getSessionManager().pause(this);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OpsLogger.debug(LogTags.of("AppLifecycle"), "onRequestPermissionsResult(requestCode=" + requestCode + ", permissions=" + permissions + ", grantResults=" + grantResults + ")", LogTarget.CONSOLE_ONLY,getClass());

        // The listener is cleared only when it returns true; a listener that returns false stays
        // in place for later results.
        if (localPermissionListener != null && localPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            localPermissionListener = null;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        OpsLogger.debug(LogTags.of("AppLifecycle"), "onResume()", LogTarget.CONSOLE_ONLY,getClass());
        appContainer.getSessionManager().resume(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        OpsLogger.debug(LogTags.of("AppLifecycle"), "onStart()", LogTarget.CONSOLE_ONLY,getClass());
    }

    @Override
    protected void onStop() {
        super.onStop();
        OpsLogger.debug(LogTags.of("AppLifecycle"), "onStop()", LogTarget.CONSOLE_ONLY,getClass());
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Apps that target Android 14 (API 34) or later must state whether a runtime-registered
        // receiver is exported, so on those devices every receiver registered through this
        // activity is marked RECEIVER_EXPORTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return super.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }


    /**
     * Holds one pending listener; a second request before the result arrives replaces the first.
     */
    private PermissionListener localPermissionListener;

    @Override
    @TargetApi(23)
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        OpsLogger.debug(LogTags.of("AppLifecycle"), "requestPermissions(permissions=" + permissions + ", requestCode=" + requestCode + ")", LogTarget.CONSOLE_ONLY,getClass());
        localPermissionListener = listener;
        // Calls the platform two-argument Activity.requestPermissions, which exists only from API
        // 23; the answer comes back through onRequestPermissionsResult.
        requestPermissions(permissions, requestCode);
    }
}
