/*
 * Static helpers that let modules find and read data. Paths are made real through UZModuleContext,
 * and guessInputStream picks a stream by the path's scheme; getLocalImage decodes through it.
 * xmlToJsonObject turns an XML reply into nested JSON by recursive pull parsing. Assets and
 * content URIs are opened with the context of the SuperWebview singleton.
 */
package com.uzmap.pkg.uzkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Xml;

import com.evdavex.common.util.ScriptUtil;
import com.uzmap.pkg.uzapp.DataProvider;
import com.uzmap.pkg.uzcore.SuperWebview;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Helpers for modules: real paths, image sources, file URIs and XML replies.
 */
public final class UZUtility {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * As UZModuleContext.makeRealPath(path, info) with no page URL: relative paths stay as given.
     */
    public static String makeRealPath(String path, UZWidgetInfo info) {
        return new UZModuleContext().makeRealPath(path, info);
    }

    /**
     * Opens an asset (file:///android_asset/...), a content:// URI, a file:// URL or a plain path.
     */
    public static InputStream guessInputStream(String path) throws IOException {
        // Null is reported as an IOException so that callers need only one catch, as getLocalImage
        // does.
        if (path == null) {
            throw new IOException("no path");
        }
        if (path.startsWith(ASSET_PREFIX)) {
            return appContext().getAssets().open(path.substring(ASSET_PREFIX.length()));
        }
        if (path.startsWith("content://")) {
            return appContext().getContentResolver().openInputStream(Uri.parse(path));
        }
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        // Anything else, relative paths included, is opened as a file path; a missing file throws
        // FileNotFoundException, which is an IOException.
        return new FileInputStream(path);
    }

    /**
     * The decoded image, or null when the source can't be opened or decoded.
     */
    public static Bitmap getLocalImage(String path) {
        InputStream in = null;
        try {
            in = guessInputStream(path);
            // decodeStream returns null for data it cannot decode, so open failures and decode
            // failures both end in null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            // Closes the stream whether decoding returned a bitmap or not.
            ScriptUtil.closeQuietly(in);
        }
    }

    public static Uri getUriForFile(Context context, File file) {
        return DataProvider.getUriForFile(context, file);
    }

    /**
     * {"root":{...}} for an XML document: an element with children becomes an object (repeated
     * names an array), one with only text its text. Text that is not XML gives an empty object.
     */
    public static JSONObject xmlToJsonObject(String xml) {
        JSONObject root = new JSONObject();
        if (xml == null) {
            return root;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event;
            // Skips the prolog, comments and whitespace up to the root element; a document with no
            // element returns the empty root.
            while ((event = parser.next()) != XmlPullParser.START_TAG) {
                if (event == XmlPullParser.END_DOCUMENT) {
                    return root;
                }
            }
            // E.g. <a><b>1</b><b>2</b><c>x</c></a> gives {"a":{"b":["1","2"],"c":"x"}}.
            put(root, parser.getName(), readElement(parser));
        } catch (Exception e) {
            // Any parse or JSON failure discards partial results and returns a new empty object.
            return new JSONObject();
        }
        return root;
    }

    private static Object readElement(XmlPullParser parser) throws Exception {
        JSONObject children = null;
        StringBuilder text = new StringBuilder();
        int event;
        // Each call consumes up to and including its own END_TAG, so after a nested readElement
        // returns, the loop resumes at the next sibling.
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (children == null) {
                    children = new JSONObject();
                }
                put(children, parser.getName(), readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                // Text is gathered even beside child elements, but it is dropped once any child
                // exists.
                text.append(parser.getText());
            }
        }
        // An empty element gives an empty string.
        return children != null ? children : text.toString();
    }

    private static void put(JSONObject obj, String name, Object value) throws JSONException {
        // Values are only JSONObject or String, so an existing JSONArray can only be one made here
        // by an earlier repeat. The first value is stored as it is, a second with the same name
        // turns both into an array, and later ones are appended.
        Object old = obj.opt(name);
        if (old == null) {
            obj.put(name, value);
        } else if (old instanceof JSONArray) {
            ((JSONArray) old).put(value);
        } else {
            obj.put(name, new JSONArray().put(old).put(value));
        }
    }

    private static Context appContext() {
        return SuperWebview.getInstance().getContext();
    }
}
