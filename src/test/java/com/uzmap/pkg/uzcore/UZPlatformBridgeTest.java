/*
 * Adds a recording BridgeListener to the core and sends system broadcasts to check what reaches
 * it. Connectivity changes are forwarded only after setPlatformEnabled(true) and stop after
 * unregisterPlatform. Home-key and download-complete broadcasts are forwarded with no enabling at
 * all. getNetworkType maps a mobile network's subtype to a generation label.
 */
package com.uzmap.pkg.uzcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.uzmap.pkg.uzapp.UZApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UZPlatformBridgeTest {

    private UZApplication app;
    private SuperWebview core;
    private final Recorder listener = new Recorder();

    /**
     * Keeps only the latest value of each callback; the network is recorded as "connected/type",
     * for example "true/wifi".
     */
    static class Recorder implements BridgeListener {
        String network;
        Intent home, download;

        @Override
        public void onDownloadComplete(Intent intent) {
            download = intent;
        }

        @Override
        public void onNetworkChanged(boolean newConnected, String type) {
            network = newConnected + "/" + type;
        }

        @Override
        public void onHomeKeyPress(Intent intent) {
            home = intent;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = CoreTestSupport.restartCore();
        core = SuperWebview.getInstance();
        // Adds the listener only; platform events stay disabled until a test calls
        // setPlatformEnabled.
        core.postToPlatform(listener);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Delivery is queued on the main looper, so idling runs the receivers before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void connectivityChangesReachListenerOnlyWhileListening() {
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Before setPlatformEnabled(true), a connectivity change never reaches the listener.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNull(listener.network);

        core.setPlatformEnabled(true);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals("true/wifi", listener.network);

        setNetwork(null);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        // With no active network, the listener hears false with type none.
        assertEquals("false/none", listener.network);

        core.unregisterPlatform(listener);
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        // After unregisterPlatform, the mobile network change is not delivered, so the previous
        // value remains.
        assertEquals("false/none", listener.network);
    }

    @Test
    public void homeKeyAndDownloadCompleteReachListener() {
        // Home-key and download-complete actions are forwarded without setPlatformEnabled, and
        // each lands only in its own callback.
        broadcast("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        assertEquals("android.intent.action.CLOSE_SYSTEM_DIALOGS", listener.home.getAction());
        assertNull(listener.download);

        broadcast("UZMAP.DOWNLOAD.COMPLETE");
        assertEquals("UZMAP.DOWNLOAD.COMPLETE", listener.download.getAction());
    }

    @Test
    public void networkTypeOfTheActiveNetwork() {
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13 /* LTE */, true, NetworkInfo.State.CONNECTED));
        // A mobile network with that subtype is reported as "4g".
        assertEquals("4g", core.getNetworkType());
    }
}
