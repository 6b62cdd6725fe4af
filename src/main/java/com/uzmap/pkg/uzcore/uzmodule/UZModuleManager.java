/*
 * Owns the modules reachable from one WebView, keyed by name, and dispatches script calls to them.
 * init must run first: it registers the built-in module object and the os object as JavaScript
 * interfaces, and it loads the shared ModuleRegistry that getModule, execute and getModuleAlias
 * read. getModule creates modules lazily from the registry and caches them, and execute hands the
 * action and context to the registry's ModuleMethod. destroy cleans and destroys every cached
 * module, unregisters the interfaces and marks the manager destroyed.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.os.Build;

import com.uzmap.pkg.base.os.BuildInfo;
import com.uzmap.pkg.uzcore.WebViewBase;
import com.uzmap.pkg.uzcore.external.IdGenerator;
import com.uzmap.pkg.uzcore.uzmodule.jsobject.ModuleJsObject;
import com.uzmap.pkg.uzcore.uzmodule.jsobject.OsJsObject;

import java.util.Collection;
import java.util.LinkedHashMap;

public final class UZModuleManager {

    private WebViewBase webView;

    private boolean destroyed;

    private ModuleRegistry moduleConfig;

    private String jsObjectName;

    private LinkedHashMap<String, UZModule> modules;

    public UZModuleManager(WebViewBase webView) {
        this.webView = webView;
        modules = new LinkedHashMap<String, UZModule>();
    }

    /**
     * Returns null after destroy, for an unknown module, or when the registry has no method for
     * the name.
     */
    public final Object execute(String moduleName, String action, UZModuleContext moduleContext) {
        if (destroyed) {
            return null;
        }
        UZModule module = getModule(moduleName);
        if (module == null) {
            return null;
        }
        ModuleMethod method = moduleConfig.getMethod(moduleName);
        return method != null ? method.invoke(action, module, moduleContext) : null;
    }

    public final String getModuleAlias(String key) {
        return moduleConfig.getAlias(key);
    }

    public final void cleanModules() {
        Collection<UZModule> values = modules.values();
        for (UZModule module : values) {
            // Modules stay cached; only destroy releases them.
            module.onClean();
        }
    }

    public final void init(boolean save, String jsList) {
        ModuleJsObject obj = new ModuleJsObject(webView);
        obj.init(save, jsList);
        // The built-in object gets a generated name, stored so that destroy can remove the same
        // interface.
        jsObjectName = "uz" + IdGenerator.nextId();
        modules.put(jsObjectName, obj);
        webView.addJsInterface(obj, jsObjectName);
        OsJsObject os = OsJsObject.create(webView.getContext());
        webView.addJsInterface(os, "os");
        webView.addJsInterface(os, "_global_os");
        // Removal failures are ignored so that init still loads the registry.
        try {
            webView.removeJsInterface("searchBoxJavaBridge_");
            webView.removeJsInterface("accessibility");
            webView.removeJsInterface("accessibilityTraversal");
        } catch (Exception e) {
        }
        moduleConfig = ModuleRegistry.getInstance();
    }

    public final UZModule getModule(String key) {
        UZModule module = modules.get(key);
        if (module != null) {
            return module;
        }
        ModuleMethod method = moduleConfig.getMethod(key);
        if (method == null) {
            return null;
        }
        module = method.createModule(webView);
        // A null result is not cached, so a later call retries creation.
        if (module != null) {
            modules.put(key, module);
        }
        return module;
    }

    /**
     * Afterwards webView is null and execute returns null. Interfaces are removed only on
     * Honeycomb or later.
     */
    public final void destroy() {
        Collection<UZModule> values = modules.values();
        for (UZModule module : values) {
            module.onClean();
            module.destroy();
        }
        if (BuildInfo.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJsInterface(jsObjectName);
            webView.removeJsInterface("os");
            webView.removeJsInterface("_global_os");
        }
        modules.clear();
        webView = null;
        destroyed = true;
    }
}
