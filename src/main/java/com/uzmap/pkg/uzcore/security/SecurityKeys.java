/*
 * Hands out a key store object; parse ignores its bytes, and forWidget returns a new, empty store
 * on every call.
 */
package com.uzmap.pkg.uzcore.security;

/**
 * The app's key store, read from its hidden key file (a loader widget's from its app id). No part
 * of the core asks it for a key, so nothing is kept.
 */
public class SecurityKeys {

    public void parse(byte[] data) {
    }

    public static SecurityKeys forWidget(String appId) {
        return new SecurityKeys();
    }
}
