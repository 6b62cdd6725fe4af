/*
 * Wraps one module class so its methods can be called by name. The constructor indexes the class's
 * public methods that take a single UZModuleContext, createModule makes an instance through the
 * UZWebView constructor, and invoke finds the method for an action and calls it on that instance.
 * Failures are logged and become null rather than exceptions.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import com.evdavex.log.LogConfig;
import com.uzmap.pkg.uzcore.UZWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * One module class of the module list: makes its instances and calls its public
 * jsmethod_&lt;name&gt;(UZModuleContext) methods. A jsmethod_&lt;name&gt;_sync form is preferred for
 * &lt;name&gt;, and its return value goes back to the page at once.
 */
public final class ModuleMethod {

    private static final String PREFIX = "jsmethod_";

    private final String name;

    private final Class<?> type;

    private final Map<String, Method> methods = new HashMap<String, Method>();

    public ModuleMethod(String name, Class<?> type) {
        this.name = name;
        this.type = type;
        // getMethods includes inherited public methods; jsmethod_open is stored as open and
        // jsmethod_open_sync as open_sync, and methods with other parameter lists are skipped.
        for (Method m : type.getMethods()) {
            Class<?>[] params = m.getParameterTypes();
            if (m.getName().startsWith(PREFIX) && params.length == 1
                    && params[0] == UZModuleContext.class) {
                methods.put(m.getName().substring(PREFIX.length()), m);
            }
        }
    }

    /**
     * Null when the class can't be made from a web view.
     */
    public UZModule createModule(UZWebView webView) {
        try {
            // This needs a public constructor taking UZWebView; a missing constructor, one that
            // throws, or a class that is not a UZModule all give null.
            return (UZModule) type.getConstructor(UZWebView.class).newInstance(webView);
        } catch (Exception e) {
            LogConfig.e("module " + name + " not created: " + e);
            return null;
        }
    }

    /**
     * The sync method's result, or null for an async method, an unknown action or a failed call.
     */
    public Object invoke(String action, UZModule module, UZModuleContext moduleContext) {
        // The _sync form is tried first, so when both jsmethod_open and jsmethod_open_sync exist,
        // the action open runs open_sync.
        Method m = methods.get(action + "_sync");
        if (m == null) {
            m = methods.get(action);
        }
        if (m == null) {
            LogConfig.e("module " + name + " has no method " + action);
            return null;
        }
        try {
            // A void method gives null here, the same as an async call.
            return m.invoke(module, moduleContext);
        } catch (InvocationTargetException e) {
            // The method's own exception is unwrapped for the log and is not rethrown.
            LogConfig.e("module " + name + "." + action + " failed: " + e.getCause());
        } catch (IllegalAccessException e) {
            LogConfig.e("module " + name + "." + action + ": " + e);
        }
        return null;
    }
}
