package app.host;

import app.modules.ModuleInstance;

import com.ixlalix.operations.utils.ClientException;

import component.ComponentLifecycle;

/**
 * The module navigation inside the current bundle: the main module, popping modules and the module
 * now current.
 */
public interface ModuleManagerApi extends ComponentLifecycle {
    void startMainModule() throws ClientException;

    void popModule() throws ClientException;

    /**
     * Unlike popModule, this declares no ClientException.
     */
    void popToTop();

    ModuleInstance getCurrentModule();
}
