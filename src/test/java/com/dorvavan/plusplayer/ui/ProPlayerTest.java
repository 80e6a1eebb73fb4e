/*
 * Drives ProPlayer under Robolectric with a local file and checks the Wi-Fi sharing dialog it
 * shows once the media resolves. The static open helper fakes the Wi-Fi address, builds the
 * activity, then drains the media executor and after it the main looper, so the dialog exists when
 * it returns; StartPlusPlayer reuses it. The sharing server is a static singleton answering on
 * port 8080, so each test stops it afterwards.
 */
package com.dorvavan.plusplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import app.media.HttpPeer;
import app.media.MediaProcessor;
import app.media.WifiSharingServer;

@RunWith(RobolectricTestRunner.class)
public class ProPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Without this a server left running by one test would still hold port 8080 when the next test
     * starts sharing.
     */
    @After
    public void stopSharing() {
        if (WifiSharingServer.instance != null) {
            WifiSharingServer.instance.stopSharing();
        }
    }

    /** Starts ProPlayer with the intent on the Wi-Fi address, if any, and waits for the media to resolve. */
    static ProPlayer open(Intent intent, String wifiAddress) throws Exception {
        // With null no connection info is faked, so the activity finds no address and the dialog
        // offers only Ok.
        if (wifiAddress != null) {
            WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
            shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(wifiAddress));
            WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        }
        ProPlayer player = Robolectric.buildActivity(ProPlayer.class, intent).setup().get();
        // The empty task waits behind whatever ProPlayer has already queued on the media executor,
        // and get blocks until it has run.
        MediaProcessor.EXECUTOR.submit(() -> { }).get();
        // Runs what the media work posted back to the main thread, such as showing the dialog;
        // skipping it leaves no dialog to find.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private ProPlayer openFile(String wifiAddress) throws Exception {
        File file = folder.newFile("movie.mp4");
        // The bytes are known so the HTTP fetch below can compare them exactly.
        Files.write(file.toPath(), "local video".getBytes("UTF-8"));
        return open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).putExtra("title", "My video"), wifiAddress);
    }

    @Test
    public void sharesTheFileAndCastsOrStopsFromTheDialog() throws Exception {
        ProPlayer player = openFile("127.0.0.1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wifi Sharing", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Browser Address: 127.0.0.1:8080\n"));
        // The server root answers with the shared file's own bytes.
        assertEquals("local video", HttpPeer.body(HttpPeer.get("http://127.0.0.1:8080/")));

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:8080/video.mp4"), view.getData());
        assertEquals("video/*", view.getType());
        assertEquals("My video", view.getStringExtra("title"));

        // The neutral button stops sharing, so a fresh connection to the port must then fail with
        // IOException.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            HttpPeer.get("http://127.0.0.1:8080/").getResponseCode();
            fail("the server still answers after Stop");
        } catch (IOException expected) {
        }
    }

    @Test
    public void withoutWifiAddressTheDialogHasOkAlone() throws Exception {
        openFile(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ok", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The casting and stop buttons exist but are hidden when no address is known.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }
}
