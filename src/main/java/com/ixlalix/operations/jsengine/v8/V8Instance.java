/*
 * Wraps one J2V8 runtime that runs JavaScript bundles and calls their global functions by name.
 * The constructor creates the runtime and, if asked, installs the data manager, console and image
 * utils modules and runs two bundled raw-resource scripts. Callers then load sources and call
 * functions through the execute methods, or load pool entry scripts with initServiceBundle. The
 * execute methods release the V8 handles they create. release tears down the modules and then the
 * runtime.
 */
package com.ixlalix.operations.jsengine.v8;

import app.config.LogTarget;
import app.config.PoolEntry;

import android.content.Context;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.ixlalix.operations.jsengine.v8.modules.v1.ConsoleModuleV1;
import com.ixlalix.operations.jsengine.v8.modules.v1.DataManagerModuleV1;
import com.ixlalix.operations.jsengine.v8.modules.v1.ImageUtilsModuleV1;
import com.ixlalix.operations.jsengine.v8.utils.V8Utils;
import com.ixlalix.operations.serviceos.R;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import app.host.AppContext;

import java.io.File;
import java.util.List;

import app.codec.FileUtils;
import app.codec.LogTags;
import app.codec.OpsLogger;
import app.codec.StringUtils;

import lombok.SneakyThrows;

public class V8Instance {
    private static final String TAG = "V8Instance";

    private final V8 v8;

    private final DataManagerModuleV1 dataManagerModuleV1;
    private final ConsoleModuleV1 consoleModuleV1;
    private final ImageUtilsModuleV1 imageUtilsModuleV1;

    /**
     * Builds the runtime with no pool id, path or script for the data manager module.
     */
    public V8Instance(boolean initModules) {
        this(initModules, null, null,null);
    }

    public V8Instance(boolean initModules, Integer poolId, String path, String script) {
        long startTime = System.currentTimeMillis();
        v8 = V8.createV8Runtime();
        // The module fields are final, so both branches must assign them; release checks them for
        // null when modules were skipped.
        if (initModules) {
            dataManagerModuleV1 = new DataManagerModuleV1(poolId, path, script);
            dataManagerModuleV1.init(v8);
            consoleModuleV1 = new ConsoleModuleV1();
            consoleModuleV1.init(v8);
            imageUtilsModuleV1 = new ImageUtilsModuleV1();
            imageUtilsModuleV1.init(v8);
            initBoQueryUtils(AppContext.getInstance().getAppContext());
            initStringify(AppContext.getInstance().getAppContext());
            OpsLogger.debug(LogTags.of("JSEngine", "V8"), "V8 Init time: " + (System.currentTimeMillis() - startTime) + " ms.", LogTarget.CONSOLE_ONLY, this.getClass());
        } else {
            dataManagerModuleV1 = null;
            consoleModuleV1 = null;
            imageUtilsModuleV1 = null;
        }
    }

    public Object executeFunction(String funcName, List<Object> params) {
        V8Array v8array = V8Utils.list2V8Array(v8, params);
        Object obj = v8.executeFunction(funcName, v8array);
        V8Utils.releaseV8Object(v8array);
        // The result is converted to a native object before its handle is released, because a
        // released V8Object can no longer be read.
        Object object = V8Utils.optV8Object2NativeObject(obj);
        if (obj != null && obj instanceof V8Object) {
            V8Utils.releaseV8Object((V8Object) obj);
        }
        return object;
    }

    public String executeStringFunction(String bundleSources, String functionName) throws ClientException {
        if (v8 == null) {
            throw new ClientException(ClientExceptionCode.SCRIPT_EXECUTION_ERROR, "Cannot call function v8 instance not initialized correctly-",LogTags.of("V8"), null);
        }
        // The sources run on every call, defining or redefining their globals before the function
        // is called with no arguments; empty sources return null without calling anything.
        if(!StringUtils.isEmpty(bundleSources)) {
            // load source
            v8.executeVoidScript(bundleSources);
            return v8.executeStringFunction(functionName, null);
        }
        return null;
    }
    public void executeVoidFunction(String bundleSources, String functionName) throws ClientException {
        if (v8 == null) {
            throw new ClientException(ClientExceptionCode.SCRIPT_EXECUTION_ERROR, "Cannot call function v8 instance not initialized correctly-",LogTags.of("V8"), null);
        }
        if(!StringUtils.isEmpty(bundleSources)) {
            // load source
            v8.executeVoidScript(bundleSources);
            v8.executeVoidFunction(functionName, null);
        }
    }

    /**
     * Works like executeFunction, but the result is discarded; a V8Object result is still released
     * so no handle stays open.
     */
    public void executeVoidFunction(String bundleSources,String functionName, List<Object> params) throws ClientException {
        if (v8 == null) {
            throw new ClientException(ClientExceptionCode.SCRIPT_EXECUTION_ERROR, "Cannot call function v8 instance not initialized correctly-",LogTags.of("V8"), null);
        }
        if (!StringUtils.isEmpty(bundleSources)) {
            // load source
            v8.executeVoidScript(bundleSources);
            V8Array v8array = V8Utils.list2V8Array(v8, params);
            Object obj = v8.executeFunction(functionName, v8array);
            V8Utils.releaseV8Object(v8array);
            if (obj instanceof V8Object) {
                V8Utils.releaseV8Object((V8Object) obj);
            }
        }
    }

    public void initBoQueryUtils(Context localContext) {
        // The raw resource is read from the given context and is skipped when empty.
        final String script = FileUtils.readRawResource(localContext, R.raw.bo_query_utils);
        if (!StringUtils.isEmpty(script)) {
            v8.executeVoidScript(script);
        }
    }

    @SneakyThrows
    public void initServiceBundle(List<PoolEntry> samples) {
        Integer currentPoolId;
        String currentPath;
        String currentScript;
        String rawScript;
        if (samples != null) {
            // Entries run in list order in the same runtime, so a later script can use globals
            // defined by earlier ones; a null list does nothing.
            for (PoolEntry current : samples) {
                try{
                    currentPoolId = current.getPoolId();
                    currentPath = current.getPath();
                    currentScript = current.getScript();
                    // Each entry's script file is found through the cloud service resources by
                    // pool id, path and script name, then read and run.
                    File scriptFile = AppContext.getInstance().getCloudService().getResources().getItemFile(currentPoolId, currentPath, currentScript);
                    rawScript = FileUtils.readFile(scriptFile.getAbsolutePath());
                    v8.executeVoidScript(rawScript);
                }catch (RuntimeException exc){
                    // The first exception stops loading; entries already run stay loaded in
                    // the runtime.
                    throw exc;
                }
            }
        }
    }

    public void initStringify(Context localContext) {
        final String script = FileUtils.readRawResource(localContext,R.raw.stringify);
        if (!StringUtils.isEmpty(script)) {
            v8.executeVoidScript(script);
        }
    }
    public void release() {
        if (v8 != null) {
            // Modules release their own handles first, because the runtime cannot be released
            // while objects created in it are still held.
            if (dataManagerModuleV1 != null) {
                dataManagerModuleV1.release();
            }
            if (consoleModuleV1 != null) {
                consoleModuleV1.release();
            }
            if (imageUtilsModuleV1 != null) {
                imageUtilsModuleV1.release();
            }
            OpsLogger.debug(LogTags.of("JSEngine", "V8"), "V8Instance.release() referenceCount:"+v8.getObjectReferenceCount(), LogTarget.CONSOLE_ONLY,getClass());
            // Passing true makes J2V8 report, as an exception, any handles still unreleased, so
            // every V8Object and V8Array created through this instance must be released first.
            v8.release(true);
        }
    }
}
