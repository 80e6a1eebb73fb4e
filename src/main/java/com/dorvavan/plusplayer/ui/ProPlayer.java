/*
 * On launch, takes the intent's data URI, builds a MediaInfo from it with a title, and resolves it
 * off the main thread through MediaProcessor.processAsync. The result comes back to shareOverWifi
 * on the main thread. That method starts the sharing server on a fixed port, points it at the
 * resolved link and its headers, and shows the address to open.
 */
package com.dorvavan.plusplayer.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

import app.media.DialogUtils;
import app.media.MediaProcessor;
import app.media.WifiSharingServer;

/** The app's activity: resolves the media it is started with and shares it over Wi-Fi. */
public class ProPlayer extends Activity {
    public static final String TAG = "ProPlayer";
    public static final int WIFI_SHARING_PORT = 8080;
    public WifiSharingServer wifiServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data == null) {
            return;
        }
        MediaProcessor.MediaInfo mediaInfo = new MediaProcessor.MediaInfo();
        String title = getIntent().getStringExtra("title");
        mediaInfo.setTitle(title != null ? title : data.getLastPathSegment());
        // A local file is shared by its path, a link as it is.
        mediaInfo.setLinkUrl("file".equals(data.getScheme()) ? data.getPath() : data.toString());
        MediaProcessor.processAsync(mediaInfo, this::shareOverWifi);
    }

    public void shareOverWifi(MediaProcessor.MediaInfo result) {
        try {
            // A failure to start is only logged: no dialog appears and wifiServer keeps its
            // previous value.
            wifiServer = WifiSharingServer.start(WIFI_SHARING_PORT);
        } catch (IOException e) {
            Log.e(TAG, "Wifi sharing failed to start", e);
            return;
        }
        wifiServer.setMediaUrl(Uri.parse(result.getLinkPlaying()), result.getHeaders().getValues());
        DialogUtils.showWifiSharingDialog(this, wifiAddress() + ":" + WIFI_SHARING_PORT, result.getTitle());
    }

    /** The device's Wi-Fi IPv4 address, or null when it has none. */
    public String wifiAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return null;
        }
        // The lowest byte is printed as the first octet, so 0x0101A8C0 formats as 192.168.1.1.
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }
}
