/*
 * Application subclass that runs the base startup, then installs Helpshift with itself.
 */
package com.evromex.rumblestars;

import app.BaseApplication;

public class SmashApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        HelpshiftManager.install(this);
    }
}
