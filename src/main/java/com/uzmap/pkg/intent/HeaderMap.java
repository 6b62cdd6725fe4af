/*
 * A Hashtable of header names to values that also records each key's lowercase form in a list on
 * put, putAll and remove. put and remove go through the typed header methods, which cast keys and
 * values to String.
 */
package com.uzmap.pkg.intent;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public final class HeaderMap extends Hashtable {


    private static final long serialVersionUID = 3510030188401815756L;
    /**
     * Grows on every put, so a key put twice appears twice, and each remove drops only one
     * lowercase occurrence.
     */
    private LinkedList<String> lowerKey;

    public HeaderMap() {
        lowerKey = new LinkedList<>();
    }

    /**
     * Scans every entry and compares keys ignoring case, so "User-Agent" and "user-agent" both
     * match. Returns null when no key matches.
     */
    public String getUserAgent() {
        Iterator<Map.Entry<String, String>> iterator = entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            String key = (String) entry.getKey();
            if (key != null && "user-agent".equalsIgnoreCase(key)) {
                return (String) entry.getValue();
            }
        }
        return null;
    }

    public synchronized String removeHeader(Object key) {
        lowerKey.remove(((String) key).toLowerCase());
        return (String) super.remove(key);
    }

    public synchronized String putHeader(String key, String val) {
        lowerKey.add(key.toLowerCase());
        return (String) super.put(key, val);
    }

    @Override
    public Object put(Object key, Object val) {
        return putHeader((String) key, (String) val);
    }

    @Override
    public synchronized void putAll(Map map) {
        for (Object key : map.keySet()) {
            lowerKey.add(((String) key).toLowerCase());
            super.put(key, (String) map.get(key));
        }
    }

    @Override
    public Object remove(Object key) {
        return removeHeader(key);
    }
}
