/*
 * Holds the plugins of one owner in an ordered HandlerList, plus a per-instance name map and a
 * static name map shared by every registry. findPlugin searches the named map, then the global
 * map, then the children of each listed plugin. Most dispatch and lifecycle methods walk only the
 * list; dispatchModuleEvent also reaches mapped plugins that aren't in it. Both maps are keyed by
 * getName, so registering a second plugin under the same name replaces the first.
 */
package com.uzmap.pkg.uzcore;

import android.content.Intent;

import com.evdavex.common.util.HandlerList;
import com.evdavex.core.util.StringUtil;
import com.evdavex.web.event.EventResult;
import com.uzmap.pkg.uzcore.window.Plugin;
import com.uzmap.pkg.uzcore.window.PluginInfo;
import com.uzmap.pkg.uzcore.uzmodule.params.ModuleEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

final class PluginRegistry {

    /**
     * Static and private, so it is shared by all instances, and nothing in this class removes
     * entries from it.
     */
    private final static LinkedHashMap<String, Plugin> globalPlugins
            = new LinkedHashMap<String, Plugin>();

    private HandlerList<Plugin> plugins;
    private LinkedHashMap<String, Plugin> namedPlugins;

    PluginRegistry() {
        plugins = new HandlerList<Plugin>();
        namedPlugins = new LinkedHashMap<String, Plugin>();
    }

    /**
     * For a name present in both maps, the per-instance entry wins; a plugin in neither is looked
     * for among the children of listed plugins in list order, and the first match is returned.
     */
    final Plugin findPlugin(String name) {
        if (StringUtil.isEmpty(name)) {
            return null;
        }

        Plugin plugin = namedPlugins.get(name);
        if (plugin != null) {
            return plugin;
        }

        plugin = globalPlugins.get(name);
        if (plugin != null) {
            return plugin;
        }

        for (Plugin p : plugins) {
            plugin = p.getChild(name);
            if (plugin != null) {
                return plugin;
            }
        }

        return null;
    }

    /**
     * Destroys each listed plugin but leaves the list itself unchanged; clearPlugins is what
     * empties it.
     */
    final void releasePlugins() {
        for (Plugin plugin : plugins) {
            plugin.destroy();
        }
    }

    final void dispatchIntent(Intent intent) {
        for (Plugin plugin : plugins) {
            plugin.handleIntent(intent);
        }
    }

    final void addPlugin(Plugin inst) {
        plugins.add(inst);
    }

    /**
     * Plugins already reached through the list are skipped in the map passes, so a listed plugin
     * that is also registered by name gets the event once from the list pass.
     */
    final void dispatchModuleEvent(ModuleEvent event) {
        for (Plugin plugin : plugins) {
            plugin.dispatchModuleEvent(event);
        }

        for (Plugin plugin : globalPlugins.values()) {
            if (!plugins.contains(plugin)) {
                plugin.dispatchModuleEvent(event);
            }
        }

        for (Plugin plugin : namedPlugins.values()) {
            if (!plugins.contains(plugin)) {
                plugin.dispatchModuleEvent(event);
            }
        }
    }

    final void dispatchObject(Object object) {
        for (Plugin plugin : plugins) {
            plugin.handleObject(object);
        }
    }

    final void dispatchWithIntent(String event, Intent intent, String returnOn) {
        for (Plugin plugin : plugins) {
            plugin.dispatchIntent(event, intent, returnOn);
        }
    }

    final void dispatchResult(boolean fromApp, EventResult result) {
        for (Plugin plugin : plugins) {
            plugin.dispatchResult(fromApp, result);
        }
    }

    final void dispatchMessage(boolean connected, String type) {
        for (Plugin plugin : plugins) {
            plugin.dispatchMessage(connected, type);
        }
    }

    final void resumePlugins() {
        for (Plugin plugin : plugins) {
            plugin.onResume();
        }
    }

    /**
     * The named entry is removed by the plugin's name, which drops whatever plugin is registered
     * under that name.
     */
    final void removePlugin(Plugin plugin) {
        plugins.remove(plugin);
        unregisterNamedPlugin(plugin);
    }

    /**
     * As with pages, an absent plugin or the first one in the list gives null.
     */
    final Plugin getPreviousPlugin(Plugin plugin) {
        int index = plugins.indexOf(plugin) - 1;
        if (index >= 0) {
            return plugins.get(index);
        }
        return null;
    }

    final void pausePlugins() {
        for (Plugin plugin : plugins) {
            plugin.onPause();
        }
    }

    /**
     * Plugins that report themselves finished are not destroyed again; the global map is left
     * untouched.
     */
    final void clearPlugins() {
        for (Plugin plugin : plugins) {
            if (!plugin.isFinished()) {
                plugin.destroy();
            }
        }
        plugins.clear();
        for (Plugin plugin : namedPlugins.values()) {
            if (!plugin.isFinished()) {
                plugin.destroy();
            }
        }
        namedPlugins.clear();
    }

    /**
     * Moves the plugin to the end of the list; because removePlugin also unregisters its name and
     * addPlugin doesn't register it again, the named entry is gone afterwards.
     */
    final void refreshPlugin(Plugin plugin) {
        removePlugin(plugin);
        addPlugin(plugin);
    }

    /**
     * One entry per listed plugin in list order; children are attached only when the plugin
     * reports a non-empty list.
     */
    final List<PluginInfo> getPluginInfos() {
        List<PluginInfo> infos = new ArrayList<PluginInfo>();
        int size = plugins.size();
        for (int i = 0; i < size; i++) {
            final Plugin plugin = plugins.get(i);
            PluginInfo info = new PluginInfo(plugin.getName());
            List<PluginInfo> childInfos = plugin.getChildInfos();
            if (childInfos != null && childInfos.size() > 0) {
                info.children = childInfos;
            }
            infos.add(info);
        }
        return infos;
    }

    final void registerGlobalPlugin(Plugin plugin) {
        globalPlugins.put(plugin.getName(), plugin);
    }

    final void registerNamedPlugin(Plugin plugin) {
        namedPlugins.put(plugin.getName(), plugin);
    }

    final void unregisterNamedPlugin(Plugin plugin) {
        namedPlugins.remove(plugin.getName());
    }

    /**
     * Returns a copy of the plugins after the given one, empty when it is last and null when it
     * isn't listed.
     */
    final List<Plugin> getPluginsAfter(Plugin plugin) {
        int start = plugins.indexOf(plugin);
        if (start >= 0) {
            List<Plugin> list = plugins.subList(start + 1, plugins.size());
            return new ArrayList<Plugin>(list);
        }
        return null;
    }

}
