/*
 * Builds the dialog shown while Wi-Fi sharing runs. It shows the user the browser address to open.
 * When that address is usable, it also offers to hand the stream to another video app or to stop
 * the sharing server. Tapping outside does not close the dialog, so it stays up for the whole
 * session.
 */
package app.media;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.dorvavan.plusplayer.R;
import com.dorvavan.plusplayer.ui.ProPlayer;

public abstract class DialogUtils {
    public static String TAG = "DialogUtils";

    public static void showWifiSharingDialog(Context context, String vurl, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.network_wifi);
        builder.setTitle("Wifi Sharing");
        builder.setMessage("Browser Address: " + vurl + "\n" + "Enter the address in your browser (Chrome, Firefox, Safari, Smart-TV...) to play movie\n*Refresh your browser to reload movie\n*Don't turn off this dialog for good connect.");
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        Logger.log(TAG, "showWifiSharingDialog vurl2=" + vurl);
        // Any vurl that contains the text "null" gets only the Ok button, because Cast and Stop
        // need a real address.
        if (!vurl.contains("null")) {
            builder.setNegativeButton("Cast To...",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Logger.log("showWifiSharingDialog", "Custom vurl=" + vurl);
                            String url = "http://" + vurl + "/video.mp4";
                            Logger.log("showWifiSharingDialog", "Custom url=" + url);
                            Uri intentUri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.putExtra("title", title);
                            intent.setDataAndType(intentUri, "video/*");
                            context.startActivity(Intent.createChooser(intent, title));
                        }
                    });

            builder.setNeutralButton("Stop",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Logger.log("showWifiSharingDialog", "Custom vurl=" + vurl);
                            // This assumes the dialog was opened from a ProPlayer activity; any
                            // other Context throws ClassCastException when Stop is pressed.
                            ProPlayer propayer = (ProPlayer) context;
                            if (propayer.wifiServer != null) {
                                propayer.wifiServer.stopSharing();
                            }
                        }
                    });
        }
        AlertDialog wifiSharingDialog = builder.create();
        wifiSharingDialog.setCanceledOnTouchOutside(false);
        wifiSharingDialog.show();
    }
}
