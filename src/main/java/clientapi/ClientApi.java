/*
 * Routes script calls, given as a manager name, method id and method name, to one of ten managers.
 * findCode resolves the name to a code through BaseManager.lookupCode, and callMethod then runs
 * invoke away from the caller's thread and reports the outcome only through the callback. Every
 * failure, whether an unknown method or an exception from invoke, goes to context.reportError and
 * ends in onError with the details string built by getAdditionalAsJsonStringClientApi.
 */
package clientapi;

import app.appmanager.AppManagerHandler;
import app.bundle.api.BundleApiHandler;
import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.StackTraces;
import app.config.LogLevel;
import app.config.LogTarget;
import app.config.OperationType;
import app.datamanager.api.DataManagerApiHandler;
import app.sync3.SyncManagerApi;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import app.host.AppContext;
import backup.BackupManager;
import logging.LoggingManager;
import login.api.LoginManager;
import modules.ModuleManager;
import services.ServiceManager;
import app.bridge2.UtilsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClientApi {

    /**
     * Keyed by the exact manager names callers pass. It is filled once in the constructor and only
     * read afterwards, including from worker threads.
     */
    private Map<String, BaseManager> managers;
    private AppContext context;
    // A transaction the JavaScript starts is bound to the thread that began it, so the
    // DataManager's calls share one thread.
    private final ExecutorService dataManagerThread = Executors.newSingleThreadExecutor();

    public ClientApi(AppContext context) {
        this.managers = new HashMap<>();
        this.managers.put("AppManager", new AppManagerHandler(context));
        this.managers.put("SyncManager", new SyncManagerApi(context));
        this.managers.put("LoginManager", new LoginManager(context));
        this.managers.put("DataManager", new DataManagerApiHandler(context));
        this.managers.put("BundleManager", new BundleApiHandler(context));
        this.managers.put("ModuleManager", new ModuleManager(context));
        this.managers.put("ServiceManager", new ServiceManager(context));
        this.managers.put("LoggingManager", new LoggingManager(context));
        this.managers.put("UtilsManager", new UtilsManager(context));
        this.managers.put("BackupManager", new BackupManager(context));
        this.context = context;
    }

    /**
     * Short.MIN_VALUE stands for both an unknown manager and an unknown method name, so callMethod
     * rejects the two alike.
     */
    private short findCode(String managerName, short methodId, String name) {
        return this.managers.containsKey(managerName)
                ? this.managers.get(managerName).lookupCode(methodId, name)
                : Short.MIN_VALUE;
    }

    /**
     * Returns at once for accepted calls. The result, or the error text, arrives later through the
     * callback, from a background thread.
     */
    public void callMethod(final String managerName, final short methodId, final String name, final Map<String, Object> params, final ClientCallback callback) {
        final short code = this.findCode(managerName, methodId, name);
        if (code != Short.MIN_VALUE) {

            // Each accepted call runs off the caller's thread: a DataManager call on the one
            // DataManager thread, in order; any other on its own new thread, finishing in any order.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        BaseManager manager = ClientApi.this.managers.get(managerName);
                        // The caller's methodId is passed as invoke's first argument and the
                        // looked-up code as its second.
                        Object result = manager.invoke(methodId, code, params);
                        callback.onSuccess(result);
                    } catch (Exception ex) {
                        // These tags are used only for the console log line below.
                        final List<String> LOGTAGS = LogTags.of("SyncManagerAPI", "ClientAPI");

                        String msgTxt = ex.getMessage();
                        OpsLogger.error(LOGTAGS, msgTxt, ex, LogTarget.CONSOLE_ONLY, this.getClass());
                        String msg;
                        String stack;
                        short errorCode;
                        String message;
                        // A ClientException keeps its own error code and puts its tags in the
                        // report title. Any other exception is wrapped as UnknownError, using the
                        // text from OpsLogger.describeException.
                        if (ex instanceof ClientException) {
                            ClientException opsEx = (ClientException) ex;
                            List<String> tags = opsEx.getTags();
                            String tagStr = tags != null ? tags.toString() : "";
                            stack = StackTraces.format(ex);
                            msg = opsEx.getAdditionalAsJsonStringClientApi(methodId, managerName, name, params);
                            ClientApi.this.context.reportError((short) opsEx.getErrorCode().ordinal(), "ClientAPI Error " + tagStr, stack, msg, LogLevel.ERROR, OperationType.EXECUTE);
                            callback.onError(msg);
                        } else {
                            errorCode = (short) ClientExceptionCode.UnknownError.ordinal();
                            message = OpsLogger.describeException(ex);
                            msg = "ClientJSApi error: " + message;
                            // The wrapper is never thrown; it only builds the details string sent
                            // to the report and the callback.
                            ClientException opsException = new ClientException(ClientExceptionCode.UnknownError, msg);
                            stack = StackTraces.format(ex);
                            msg = opsException.getAdditionalAsJsonStringClientApi(methodId, managerName, name, params);
                            ClientApi.this.context.reportError(errorCode, "ClientJSApi error", stack, msg, LogLevel.ERROR, OperationType.EXECUTE);
                            callback.onError(msg);
                        }
                    }
                }
            };
            // The Thread object serves here only as a Runnable. The executor calls its run on the
            // single DataManager thread, and it is never started itself.
            if (managerName.equals("DataManager")) {
                dataManagerThread.execute(thread);
            } else {
                thread.start();
            }
        } else {
            // unsupported method
            short errorCode = (short) ClientExceptionCode.UnsupportedMethodError.ordinal();
            String msg = "ClientJSApi error: " + "Unsupported method ";
            ClientException opsEx = new ClientException(ClientExceptionCode.UnsupportedMethodError, msg);
            String msg2 = opsEx.getAdditionalAsJsonStringClientApi(methodId, managerName, name, params);
            // Reported at WARNING with no stack trace, unlike invocation failures, which are
            // reported at ERROR. invoke is never reached on this path.
            this.context.reportError(errorCode, "ClientJSApi error", null, msg2, LogLevel.WARNING, OperationType.EXECUTE);
            callback.onError(msg2);
        }
    }
}
