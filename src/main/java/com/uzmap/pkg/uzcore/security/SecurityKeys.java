package com.uzmap.pkg.uzcore.security;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The app's key store: named keys read from "name=value" lines. A loader widget's store holds only
 * its app id.
 */
public class SecurityKeys {

    private final Properties keys = new Properties();

    public void parse(byte[] data) throws IOException {
        keys.clear();
        if (data != null) {
            keys.load(new ByteArrayInputStream(data));
        }
    }

    public static SecurityKeys forWidget(String appId) {
        SecurityKeys k = new SecurityKeys();
        if (appId != null) {
            k.keys.setProperty("appId", appId);
        }
        return k;
    }
}
