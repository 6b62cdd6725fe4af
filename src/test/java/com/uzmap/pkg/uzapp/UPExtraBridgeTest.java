/*
 * Tests the download side of UPExtraBridge and its forwarding of broadcasts to the platform
 * bridge. A registered download task reacts to the download-complete broadcast by querying its
 * DownloadManager. A successful row opens the file in a view activity. A failed or inactive task
 * opens nothing, and a failed or unviewable download removes its receiver again. Each test
 * restarts the core first, so the bridge and listener singletons left by an earlier test are not
 * reused.
 */
package com.uzmap.pkg.uzapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.uzmap.pkg.openapi.FileSystem;
import com.uzmap.pkg.uzcore.BridgeListener;
import com.uzmap.pkg.uzcore.CoreTestSupport;
import com.uzmap.pkg.uzcore.UZPlatformBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UPExtraBridgeTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.restartCore();
    }

    /** The system download service, answering for one finished download. */
    private DownloadManager downloads(final String localUri, final int status) {
        // The subclass ignores the query it is given and always answers with the same single row.
        // The task's download id therefore never has to match anything, and the row's status alone
        // decides the outcome.
        return new DownloadManager(app) {
            @Override
            public Cursor query(Query query) {
                MatrixCursor c = new MatrixCursor(new String[] {COLUMN_LOCAL_URI, COLUMN_MEDIA_TYPE, COLUMN_STATUS});
                c.addRow(new Object[] {localUri, "application/pdf", status});
                return c;
            }
        };
    }

    private UPExtraBridge.DownloadTask task(DownloadManager manager) {
        UPExtraBridge.DownloadTask task = new UPExtraBridge.DownloadTask();
        task.downloadId = 3;
        // Only an active task acts on the broadcast; failedOrInactiveDownloadOpensNothing clears
        // this flag to check that.
        task.active = true;
        task.downloadManager = manager;
        return task;
    }

    @Test
    public void finishedDownloadOpensTheFile() throws Exception {
        // The space in the name is encoded in the file URI, so matching getUriForFile(app, file)
        // below shows that the local URI from the cursor is turned back into this very file.
        File file = new File(FileSystem.getDownloadPath("my report.pdf"));
        file.createNewFile();
        UPExtraBridge.register(app, task(downloads(Uri.fromFile(file).toString(), DownloadManager.STATUS_SUCCESSFUL)));

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(DataProvider.getUriForFile(app, file), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void failedOrInactiveDownloadOpensNothing() throws Exception {
        String uri = Uri.fromFile(new File(FileSystem.getDownloadPath("x.pdf"))).toString();
        // Both tasks are registered at once, so the single broadcast tests the failed status and
        // the inactive flag together.
        UPExtraBridge.register(app, task(downloads(uri, DownloadManager.STATUS_FAILED)));
        UPExtraBridge.DownloadTask inactive = task(downloads(uri, DownloadManager.STATUS_SUCCESSFUL));
        inactive.active = false;
        UPExtraBridge.register(app, inactive);

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A failed download, or one no installed app can show, ends the task: its receiver goes. */
    @Test
    public void failedOrUnviewableDownloadUnregisters() {
        // Taken before registering, so that equality at the end means both new receivers are gone,
        // whatever was registered already.
        int before = shadowOf(app).getRegisteredReceivers().size();
        String uri = Uri.fromFile(new File(FileSystem.getDownloadPath("x.pdf"))).toString();
        UPExtraBridge.register(app, task(downloads(uri, DownloadManager.STATUS_FAILED)));
        UPExtraBridge.register(app, task(downloads(uri, DownloadManager.STATUS_SUCCESSFUL)));
        // With activity checking on, Robolectric refuses a started activity that no installed app
        // resolves, so the successful task's view intent finds no viewer.
        shadowOf(app).checkActivities(true);

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void manifestBroadcastReachesPlatformListeners() {
        final List<String> got = new ArrayList<String>();
        UZPlatformBridge.getInstance(app).addListener(new BridgeListener() {
            public void onDownloadComplete(Intent intent) { got.add("download"); }
            public void onNetworkChanged(boolean connected, String type) { }
            public void onHomeKeyPress(Intent intent) { got.add("home"); }
        });
        // onReceive is called directly, as the system would for the receiver declared in the
        // manifest. The custom action reaches onDownloadComplete and ACTION_CLOSE_SYSTEM_DIALOGS
        // reaches onHomeKeyPress, and the list keeps them in call order.
        new UPExtraBridge().onReceive(app, new Intent("UZMAP.DOWNLOAD.COMPLETE"));
        new UPExtraBridge().onReceive(app, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        assertEquals("[download, home]", got.toString());
    }
}
