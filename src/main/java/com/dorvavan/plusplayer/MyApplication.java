/*
 * On start-up this records the running instance and the device's country, picks a random number
 * from 0 to 7 (always 1 in Vietnam), reads three ad identifiers from the native library into
 * static fields, and then starts the Mobile Ads SDK. Other code reads these statics, which hold
 * empty strings until onCreate has run.
 */
package com.dorvavan.plusplayer;

import android.app.Application;

import app.media.Logger;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Random;

public class MyApplication extends Application {
    public static String TAG = "MyApplication";
    public static MyApplication instance;
    public static String countryCode;
    public static String adMobHomeBannerId = "";
    public static String adMobInterId = "";
    public static String adMobAppId = "";
    public int ranNumber = 0;

    public native String stringSecretKeyFromJNI();

    static {
        // The static block loads the native library when the class is first loaded, so the native
        // method is ready before onCreate; if loading fails, class setup throws.
        System.loadLibrary("hello-jni");
        instance = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        countryCode = getResources().getConfiguration().locale.getCountry();
        this.ranNumber = new Random().nextInt(8);
        if (countryCode.contentEquals("VN")) {
            this.ranNumber = 1;
        }
        Logger.log(TAG, "Inmobi Application random == " + this.ranNumber);
        // The native library returns the app id and ad unit ids separated by spaces
        String[] adIds = stringSecretKeyFromJNI().split(" ");
        // The split must give at least three tokens, or these reads throw and onCreate fails.
        adMobAppId = adIds[0];
        adMobHomeBannerId = adIds[1];
        adMobInterId = adIds[2];
        Logger.log(TAG, "AdmobApp AdmobApp loaded");
        Logger.log(TAG, "AdmobApp AdmobHomeBannerID loaded");
        Logger.log(TAG, "AdmobApp AdmobInterID loaded");
        // Initialization finishes later, and the listener then logs each adapter's status.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Logger.log(MyApplication.TAG, "AdmobApp onInitializationComplete initializationStatus=" + initializationStatus.getAdapterStatusMap());
            }
        });
    }
}
