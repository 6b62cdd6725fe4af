/*
 * Keeps the open pages in two structures that must stay in step: a Stack in push order and a
 * Hashtable keyed by each page's app id. push and removePage update both, getPage reads the map,
 * and getPreviousPage uses stack order. Pushing two pages with the same app id keeps both in the
 * stack while the map points only at the later one.
 */
package com.uzmap.pkg.uzcore;

import com.evdavex.core.util.StringUtil;
import com.uzmap.pkg.uzcore.uzmodule.params.ModuleEvent;

import java.util.Hashtable;
import java.util.Stack;

public class PageStack {

    private Stack<PageManager> pages;
    private Hashtable<String, PageManager> pagesByName;

    public PageStack() {
        pages = new Stack<PageManager>();
        pagesByName = new Hashtable<String, PageManager>();
    }

    /**
     * Null or empty names return null without a lookup, which also keeps a null key away from the
     * Hashtable.
     */
    public PageManager getPage(String name) {
        if (!StringUtil.isEmpty(name)) {
            return pagesByName.get(name);
        }
        return null;
    }

    /**
     * Each page is released before both collections are emptied.
     */
    public void clear() {
        for (PageManager page : pages) {
            page.release();
        }
        pages.clear();
        pagesByName.clear();
    }

    public void push(PageManager page) {
        String name = page.getAppId();
        pagesByName.put(name, page);
        pages.push(page);
    }

    public void dispatchModuleEvent(ModuleEvent event) {
        for (PageManager page : pages) {
            page.dispatchModuleEvent(event);
        }
    }

    /**
     * indexOf gives -1 for a page not in the stack, so index becomes -2 and null is returned; the
     * bottom page at index 0 also gives -1 and null.
     */
    public PageManager getPreviousPage(PageManager page) {
        int index = pages.indexOf(page) - 1;

        if (index >= 0) {
            return pages.get(index);
        }
        return null;
    }

    /**
     * The map entry is removed by app id, so it drops whichever page is currently mapped to that
     * id.
     */
    public void removePage(PageManager page) {
        String name = page.getAppId();
        pagesByName.remove(name);
        pages.remove(page);
    }
}
