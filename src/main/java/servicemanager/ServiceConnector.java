/*
 * Wraps one service launch. The constructor builds an Intent from the action, pins it to
 * packageName and attaches the JSON parameters under the extra key paramsAsJSON. start and stop
 * both hand that same Intent to the Context, and start picks startForegroundService or
 * startService by platform level. The connection field holds callbacks that log connect,
 * disconnect and null-binding events with the service name and then call handleResult.
 */
package servicemanager;

import app.config.LogTarget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.facebook.react.bridge.Promise;

import app.codec.LogTags;
import app.codec.OpsLogger;

public class ServiceConnector {

    private final String TAG = ServiceConnector.class.getSimpleName();

    private Context context;
    private Intent intent;

    private String serviceName;
    private String packageName;
    private String action;

    /**
     * Being protected and not final, this field can be reassigned by a subclass; every callback
     * here logs through OpsLogger with the console-only target before calling handleResult.
     */
    protected ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            OpsLogger.debug( LogTags.of("ServiceManager", "ServiceConnection"), "onServiceConnected(servicename=" + serviceName + ")", LogTarget.CONSOLE_ONLY, getClass());

            handleResult();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            OpsLogger.debug( LogTags.of("ServiceManager", "ServiceConnection"), "onServiceDisconnected(servicename=" + serviceName + ")", LogTarget.CONSOLE_ONLY, getClass());
            handleResult();
        }

        @Override
        public void onNullBinding(ComponentName name) {
            OpsLogger.debug( LogTags.of("ServiceManager", "ServiceConnection"), "onNullBinding(servicename=" + serviceName + ", componentName=" + (name==null?"null":name) + ")", LogTarget.CONSOLE_ONLY, getClass());
            handleResult();
        }

        protected void handleResult () {
            // nothing is reported back to the caller
        }
    };

    public ServiceConnector (Context context, String serviceName, String packageName, String action, String paramsAsJSON, Promise promise) {

        this.context = context;
        this.serviceName = serviceName;
        this.packageName = packageName;
        this.action = action;

        // The Intent is built once and kept, so stop passes the very object start used and the
        // platform matches the same action and package.
        intent = new Intent( action );
        intent.setPackage( packageName ); // make sure this intent is only delivered to the expected App
        intent.putExtra("paramsAsJSON", paramsAsJSON);
    }

    public void start () {
        OpsLogger.debug(LogTags.of("ServiceManager", "ServiceConnection"),"starting service (servicename=" + serviceName + ")", LogTarget.CONSOLE_ONLY, getClass());

        // From Android 8.0 (API 26) the platform expects a service started through
        // startForegroundService to call startForeground within a few seconds; older versions take
        // the plain startService path.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public void stop () {
        context.stopService( intent);
    }
}
