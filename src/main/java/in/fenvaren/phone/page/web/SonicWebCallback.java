package in.fenvaren.phone.page.web;

import android.content.Context;

import com.tencent.sonic.sdk.SonicRuntime;

/**
 * The app's runtime for the Sonic web engine, created once in App.initSonic with the application
 * context.
 */
public class SonicWebCallback extends SonicRuntime {

    public SonicWebCallback(Context context) {
        super(context.getApplicationContext());
    }
}
