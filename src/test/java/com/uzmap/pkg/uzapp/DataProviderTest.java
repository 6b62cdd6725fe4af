/*
 * Tests DataProvider, a ContentProvider that maps files in the app's folders to content URIs on
 * the authority from DataProvider.getAuthority. The provider is built from a ProviderInfo whose
 * exported and grantUriPermissions flags each test picks, and it attaches only when it is not
 * exported and grants. Files are then opened, queried, typed and deleted through the app's
 * ContentResolver. Paths that leave the app folders are refused, whether given as a file or hidden
 * in a URI.
 */
package com.uzmap.pkg.uzapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds provider metadata for the app's authority with the given flags, for create and
     * attachInfo to check.
     */
    private ProviderInfo info(boolean exported, boolean grant) {
        ProviderInfo info = new ProviderInfo();
        info.authority = DataProvider.getAuthority(app);
        info.exported = exported;
        info.grantUriPermissions = grant;
        return info;
    }

    private File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void fileUriIsOpenedQueriedTypedAndDeleted() throws Exception {
        Robolectric.buildContentProvider(DataProvider.class).create(info(false, true));
        // The space in "a b.txt" checks that the name survives the round trip to a URI and back.
        File file = write(new File(app.getFilesDir(), "docs/a b.txt"), "hello");

        Uri uri = DataProvider.getUriForFile(app, file);
        assertEquals("content", uri.getScheme());
        // The authority is the package name followed by ".upms".
        assertEquals(app.getPackageName() + ".upms", uri.getAuthority());

        ContentResolver resolver = app.getContentResolver();
        InputStream in = resolver.openInputStream(uri);
        byte[] buf = new byte[16];
        int n = in.read(buf);
        in.close();
        assertEquals("hello", new String(buf, 0, n, "UTF-8"));

        // Only name and size are answered; other columns are dropped.
        Cursor c = resolver.query(uri, new String[] {"_data", OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
        assertEquals(2, c.getColumnCount());
        assertTrue(c.moveToFirst());
        assertEquals("a b.txt", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // SIZE is the byte length of "hello", which is 5.
        assertEquals(5, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        c.close();

        // A .txt name gives text/plain, while "blob" with no extension, from the cache folder,
        // gives application/octet-stream.
        assertEquals("text/plain", resolver.getType(uri));
        assertEquals("application/octet-stream",
                resolver.getType(DataProvider.getUriForFile(app, write(new File(app.getCacheDir(), "blob"), "x"))));

        // The first delete removes the file and counts 1; the second finds nothing and counts 0.
        assertEquals(1, resolver.delete(uri, null, null));
        assertFalse(file.exists());
        assertEquals(0, resolver.delete(uri, null, null));
    }

    @Test
    public void exportedOrNonGrantingProviderIsRefused() {
        // Each ProviderInfo breaks one rule, being either exported or not granting URI
        // permissions, and both must throw SecurityException.
        for (ProviderInfo bad : new ProviderInfo[] {info(true, true), info(false, false)}) {
            try {
                new DataProvider().attachInfo(app, bad);
                fail("attached with exported=" + bad.exported + " grant=" + bad.grantUriPermissions);
            } catch (SecurityException expected) {
            }
        }
    }

    @Test
    public void pathsOutsideTheAppFoldersAreRefused() throws Exception {
        try {
            DataProvider.getUriForFile(app, new File("/etc/hosts"));
            fail("file outside the roots got a uri");
        } catch (IllegalArgumentException expected) {
        }
        DataProvider provider = Robolectric.buildContentProvider(DataProvider.class).create(info(false, true)).get();
        // The last segment holds encoded "../" steps that would climb out of the files root once
        // decoded, so getType must throw rather than answer.
        Uri escape = Uri.parse("content://" + DataProvider.getAuthority(app) + "/files/..%2F..%2Fetc%2Fhosts");
        try {
            provider.getType(escape);
            fail("path left its root");
        } catch (SecurityException expected) {
        }
    }
}
