/*
 * Holds, for the whole process, the module classes, aliases and application delegates read from
 * the module list. getInstance makes the one registry on first use. parse fills its maps from JSON
 * and may be called again, each call adding to or overwriting what earlier calls stored. Callers
 * then look modules up by name and walk the delegates.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import com.evdavex.log.LogConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module list: a JSON array of {"name", "class", "alias"?, "delegate"?} where class is a
 * UZModule and delegate an ApplicationDelegate. ConfigLoader reads it from its (hidden) path.
 */
public final class ModuleRegistry {

    private static ModuleRegistry instance;

    private final Map<String, ModuleMethod> methods = new HashMap<String, ModuleMethod>();

    private final Map<String, String> aliases = new HashMap<String, String>();

    private final List<ApplicationDelegate> delegates = new ArrayList<ApplicationDelegate>();

    public static synchronized ModuleRegistry getInstance() {
        if (instance == null) {
            instance = new ModuleRegistry();
        }
        return instance;
    }

    /**
     * True once the list has named a module.
     */
    public static boolean isEnabled() {
        // Does not create the registry, so it reports false before getInstance has run.
        return instance != null && !instance.methods.isEmpty();
    }

    /**
     * Adds the entries of the list; empty text adds none. An entry whose class can't be loaded is
     * skipped.
     */
    public synchronized void parse(String json) throws JSONException {
        if (json == null || json.trim().length() == 0) {
            return;
        }
        // Text that is not a JSON array makes parse throw JSONException; entries that are not
        // objects are skipped.
        JSONArray list = new JSONArray(json);
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String name = item.optString("name");
            try {
                String cls = item.optString("class");
                if (name.length() > 0 && cls.length() > 0) {
                    // A later entry or call with the same name replaces the earlier class; an
                    // alias is kept only for entries that name a class.
                    methods.put(name, new ModuleMethod(name, Class.forName(cls)));
                    if (item.has("alias")) {
                        aliases.put(name, item.optString("alias"));
                    }
                }
                String delegate = item.optString("delegate");
                if (delegate.length() > 0) {
                    // The delegate is made even when the entry names no class, through its
                    // no-argument constructor; if the entry's class fails to load first, its
                    // delegate is skipped too.
                    delegates.add((ApplicationDelegate) Class.forName(delegate).newInstance());
                }
            } catch (Exception e) {
                LogConfig.e("module " + name + " skipped: " + e);
            }
        }
    }

    public ModuleMethod getMethod(String name) {
        return methods.get(name);
    }

    public String getAlias(String name) {
        return aliases.get(name);
    }

    public List<ApplicationDelegate> getDelegates() {
        // Returns the live list, not a copy.
        return delegates;
    }
}
