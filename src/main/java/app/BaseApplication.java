package app;

import android.app.Application;

/**
 * The base Application of the program; SmashApplication adds its own start-up on top.
 */
public class BaseApplication extends Application {
}
