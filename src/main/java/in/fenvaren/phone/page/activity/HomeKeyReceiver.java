/*
 * Turns the system close-system-dialogs broadcast whose "reason" extra is "homekey" into a
 * HomeKeyListener callback. A single static receiver is kept. Each registration replaces the
 * previous one and is made on the application context, so it stays active until
 * unregisterHomeKeyReceiver is called.
 */
package in.fenvaren.phone.page.activity;

import common.util.log.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyReceiver {

    /**
     * At most one receiver is registered at a time, and it is shared by all callers.
     */
    private static BroadcastReceiver homeKeyReceiver;

    /**
     * Broadcasts with any other reason, or a missing reason, are only logged. A null listener is
     * also ignored.
     */
    private static void dispatchHomeKeyEvent(Intent intent, HomeKeyListener listener) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            Logger.verbose("homeFinish, action:" + action + ", reason:" + reason);
            if (reason != null) {
                if (reason.equals("homekey")) {
                    if (listener != null) {
                        listener.onHomeKeyPressed();
                    }
                }
            }
        }
    }

    public interface HomeKeyListener {
        void onHomeKeyPressed();
    }

    public static void registerHomeKeyReceiver(Context context, final HomeKeyListener listener) {
        // Unregisters first so repeated calls do not stack receivers; the earlier listener stops
        // getting events.
        unregisterHomeKeyReceiver(context);
        homeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatchHomeKeyEvent(intent, listener);
            }
        };
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.getApplicationContext().registerReceiver(homeKeyReceiver, homeFilter);
        Logger.verbose("registerHomeKeyReceiver, mHomeReceiver:" + homeKeyReceiver);
    }

    public static void unregisterHomeKeyReceiver(Context context) {
        Logger.verbose("unregisterHomeKeyReceiver, mHomeReceiver:" + homeKeyReceiver);
        if (homeKeyReceiver != null) {
            // Uses the application context to match the context used when registering.
            context.getApplicationContext().unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }
}
