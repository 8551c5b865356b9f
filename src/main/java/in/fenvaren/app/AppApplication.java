/*
 * Application subclass that stores itself in a static field during onCreate, so getInstance
 * returns null until the platform has created it. getAppData returns the shared ApiManager
 * singleton for this instance.
 */
package in.fenvaren.app;

import androidx.appcompat.app.AppCompatDelegate;

import in.fenvaren.app.network.ApiManager;
import in.fenvaren.phone.App;

/**
 * Application entry class
 */
public class AppApplication extends App {

    static {
        // Allow vector drawables to be loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    private static AppApplication app = null;


    public static synchronized AppApplication getInstance() {
        return app;
    }

    public ApiManager getAppData() {
        return ApiManager.getInstance(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

}
