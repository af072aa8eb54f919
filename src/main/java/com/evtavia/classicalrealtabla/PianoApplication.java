/*
 * At process start, begins Mobile Ads SDK initialization with a listener that does nothing on
 * completion, then creates the AppOpenManager and keeps it in a static field for the life of the
 * process.
 */
package com.evtavia.classicalrealtabla;

import android.annotation.SuppressLint;
import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

@SuppressLint({"WrongConstant", "ResourceType", "LongLogTag", "NewApi", "StaticFieldLeak"})
public class PianoApplication extends Application {
    private static AppOpenManager appOpenManager;

    // Public static flag shared across the process; nothing in this class writes it.
    public static boolean isAppOpenShown;

    @Override
    public void onCreate() {
        super.onCreate();

        /** Initialize MobileAds **/
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        /*** Create the app open ad manager ***/
        appOpenManager = new AppOpenManager(this);


    }

}
