/*
 * Application subclass that adds nothing to the default startup.
 */
package com.brideto.door.adater;

import android.app.Application;

/**
 * 描述:全局Application
 */

public class IApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
