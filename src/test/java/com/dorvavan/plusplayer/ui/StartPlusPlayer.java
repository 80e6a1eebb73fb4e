/*
 * Runs ProPlayer through ProPlayerTest.open with the media from system properties and the loopback
 * address, prints the resulting dialog's title, message and visible button labels, then keeps the
 * sharing server up for the given time before stopping it.
 */
package com.dorvavan.plusplayer.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.media.WifiSharingServer;

/**
 * The start command (see README): runs the app in Robolectric, its host here, with the media and
 * title given as -Dmedia and -Dtitle, prints the Wi-Fi sharing dialog and keeps the server up for
 * -Dseconds. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPlusPlayer {
    @Test
    public void start() throws Exception {
        // -Dmedia is required: without it getProperty gives null and startsWith throws.
        String media = System.getProperty("media");
        // A value starting with "http" is used as a URL; anything else is a path made absolute
        // against the working directory, so "movie.mp4" becomes a file URI under it.
        Uri uri = media.startsWith("http") ? Uri.parse(media) : Uri.fromFile(new File(media).getAbsoluteFile());
        ProPlayerTest.open(new Intent(Intent.ACTION_VIEW, uri).putExtra("title", System.getProperty("title")), "127.0.0.1");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        System.out.println(shadowOf(dialog).getMessage());
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            // Buttons with empty text are skipped, so only the dialog's real choices are printed.
            if (button.getText().length() > 0) {
                System.out.println("[" + button.getText() + "]");
            }
        }
        // Defaults to 60 seconds; the 1000L multiplier keeps the product in long, so a large count
        // cannot overflow int.
        int seconds = Integer.parseInt(System.getProperty("seconds", "60"));
        System.out.println("Sharing for " + seconds + " s at http://127.0.0.1:" + ProPlayer.WIFI_SHARING_PORT + "/");
        Thread.sleep(seconds * 1000L);
        // Stopping frees port 8080 before the test ends.
        WifiSharingServer.instance.stopSharing();
    }
}
