/*
 * Reads bundled asset files through the Android asset manager and turns them into a security key
 * store, the module registry and an encoded key string. The asset paths are produced once by
 * TextCodec.decode when the class loads. readAssetBytes is the shared read path: openAsset opens
 * the stream, ScriptUtil.readAll reads it and the stream is closed in the finally block, and any
 * failure falls back to an empty byte array. The two loaders catch parse exceptions, log them and
 * still return their object.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.evdavex.core.codec.BytesCodec;
import com.evdavex.core.codec.TextCodec;
import com.evdavex.common.util.ScriptUtil;
import com.evdavex.log.LogConfig;
import com.uzmap.pkg.uzcore.security.SecurityKeys;
import com.uzmap.pkg.uzcore.uzmodule.ModuleRegistry;

import java.io.InputStream;

public final class ConfigLoader {

    private final static String keyXmlPath = TextCodec.decode("");
    private final static String moduleJsonPath = TextCodec.decode("");
    private final static String secretFilePath = TextCodec.decode("");
    private final static String reservedValue = TextCodec.decode("");
    private final static String reservedLabel = TextCodec.decode("");
    private final static String reservedString = TextCodec.decode("");

    /**
     * A new SecurityKeys is returned even when the asset is missing or parse throws, holding
     * whatever the failed parse left in it.
     */
    public static SecurityKeys loadSecKeystore(Context context) {
        final SecurityKeys keys = new SecurityKeys();
        try {
            keys.parse(readAssetBytes(context, keyXmlPath));
        } catch (Exception ignored) {
            LogConfig.warn("CodesHelper.loadSecKeystore: key.xml exception!");
        }
        return keys;
    }

    /**
     * Takes its context from the SuperWebview singleton, so that instance must exist before this
     * is called; a missing asset gives BytesCodec.encode an empty array.
     */
    public static String getEncodedKey() {
        return BytesCodec.encode(readAssetBytes(SuperWebview.getInstance().getContext(), secretFilePath));
    }

    private static String readAssetText(Context context, String path) {
        byte[] data = readAssetBytes(context, path);
        // Bytes are decoded with the platform default charset; a missing asset reaches here as an
        // empty array and so gives an empty string.
        return data != null ? new String(data) : "";
    }

    /**
     * Parses into the shared ModuleRegistry instance, so repeated calls all parse into the same
     * object.
     */
    public static ModuleRegistry loadModules(Context context) {
        final ModuleRegistry registry = ModuleRegistry.getInstance();
        try {
            registry.parse(readAssetText(context, moduleJsonPath));
        } catch (Exception ignored) {
            LogConfig.e("CodesHelper.loadModuleJSON: init modules exception!");
        }
        return registry;
    }

    private static byte[] readAssetBytes(Context context, String path) {
        InputStream stream = null;
        byte[] data = null;
        try {
            stream = openAsset(context, path);
            data = ScriptUtil.readAll(stream);
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            ScriptUtil.closeQuietly(stream);
        }
        // The caller never sees null: a failed open or read ends in a zero-length array.
        return data == null ? new byte[0] : data;
    }

    /**
     * Logs a warning and returns null when the asset can't be opened, leaving the caller to deal
     * with a null stream.
     */
    private static InputStream openAsset(Context context, String path) {
        InputStream stream = null;
        try {
            stream = context.getAssets().open(path);
        } catch (Exception ee) {
            LogConfig.warn("CodesHelper.openAssets: " + path + " not found!");
        }
        return stream;
    }
}
