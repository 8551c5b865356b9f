/*
 * Sends the push token to the backend in one fire-and-forget request; the answer and any error are
 * only logged.
 */
package in.fenvaren.phone.firebase;

import android.content.Context;

import common.util.log.Logger;

import in.fenvaren.phone.c.ApiClient;
import io.reactivex.schedulers.Schedulers;

/**
 * Hands the device's push token to the backend, so pushes reach the current user.
 */
public class PushNotifier {

    public static void registerPushToken(Context context, String token, boolean newLogin) {
        Logger.info("registerPushToken, newLogin:" + newLogin);
        // The request runs on an io thread; newLogin is only logged, and a failed request is not
        // retried here.
        ApiClient.getInstance(context).registerPushToken(token)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> Logger.info("registerPushToken onNext, response:" + response),
                        error -> Logger.info("registerPushToken, onError:" + error.getLocalizedMessage()));
    }
}
