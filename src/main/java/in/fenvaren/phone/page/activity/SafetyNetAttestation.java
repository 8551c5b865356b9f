/*
 * Runs a SafetyNet attestation in three asynchronous steps: it gets a nonce from the server using
 * the GAID and package name, has Play services attest a nonce string built from them, then posts
 * the returned JWS back to the server. The boolean "safety_net" in the "common_config" prefs works
 * as a retry flag. It is set true on most failures and cleared only when the server accepts the
 * attestation, and checkSafetyNet runs the flow only while it is true. Both server calls run on
 * RxJava's io scheduler and deliver results on the main thread.
 */
package in.fenvaren.phone.page.activity;

import common.util.log.Logger;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import in.fenvaren.phone.App;
import in.fenvaren.phone.c.ApiClient;
import in.fenvaren.phone.data.network.bean.SafetyNetInfo;
import in.fenvaren.phone.data.network.bean.SafetyNetVo;
import in.fenvaren.phone.data.network.bean.SafetyServerNonce;
import in.fenvaren.phone.data.network.bean.ServerResponse;
import in.fenvaren.phone.util.PrefsUtil;

public class SafetyNetAttestation {

    /**
     * attest SafetyNet
     * Sends the designated nonce to the SafetyNet Attestation API.
     */
    private static void attestSafetyNet(final Context context, String nonceData) {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            Logger.error("attestSafetyNet, GooglePlayServices not Available");
            return;
        }
        SafetyNetClient client = SafetyNet.getClient(context);
        // API key for the SafetyNet Attestation API
        String apiKey = "YOUR_API_KEY";

        // String.getBytes() with no argument encodes the nonce in the platform default charset.
        final Task<SafetyNetApi.AttestationResponse> task = client.attest(nonceData.getBytes(), apiKey);

        task
                .addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.AttestationResponse response) {
                        // Successfully communicated with SafetyNet API.
                        if (response != null && !TextUtils.isEmpty(response.getJwsResult())) {
                            Logger.info("attestSafetyNet SafetyNet onSuccess" + response.getJwsResult());
                            sendAttestationToServer(context, response.getJwsResult()); // post to server
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Marks the attestation for retry on the next checkSafetyNet call.
                        PrefsUtil.putBoolean(context, "common_config", "safety_net", true);
                        if (e instanceof ApiException) {
                            Logger.info("attestSafetyNet Verify ApiException: " + ((ApiException) e).getStatusCode());
                        } else {
                            Logger.info("attestSafetyNet Verify Error: " + e.getMessage());
                        }
                    }
                });
    }

    /**
     * post attestation data to server
     */
    private static void sendAttestationToServer(final Context context, String jws) {
        Logger.info("doSendSafetyNetAttestation, " + jws);
        SafetyNetVo request = new SafetyNetVo(jws);
        // The server's reply content is not inspected; any successful emission counts as accepted.
        ApiClient.requireInstance().submitAttestation(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        Logger.info("doSendSafetyNetAttestation onNext, serverResponse:" + serverResponse);
                        // The only place the retry flag is cleared, which stops later
                        // checkSafetyNet calls from attesting again.
                        PrefsUtil.putBoolean(context, "common_config", "safety_net", false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info("doSendSafetyNetAttestation, onError:" + throwable.getLocalizedMessage());
                        PrefsUtil.putBoolean(context, "common_config", "safety_net", true);
                    }
                });
    }

    public static void checkSafetyNet(Context context) {
        // The default is true, so the first run on a device attests even before the flag has been
        // written.
        if( PrefsUtil.getBoolean(context, "common_config", "safety_net", true)) {
            sendSafetyNetAttestation(context);
        }
    }

    /**
     * get nonce from server, send Attestation
     */
    public static void sendSafetyNetAttestation(final Context context) {
        // No nonce can be built without a GAID, so this records a retry and returns.
        if (TextUtils.isEmpty(App.getInstance().getGaid())) {
            Logger.error("sendSafetyNetAttestation not gaid id");
            PrefsUtil.putBoolean(context, "common_config", "safety_net", true);
            return;
        }
        Logger.verbose("sendSafetyNetAttestation");
        // request server get nonce first
        SafetyNetInfo request = new SafetyNetInfo(App.getInstance().getGaid(), context.getPackageName());
        ApiClient.requireInstance().requestSafetyNonce(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SafetyServerNonce>() {
                    @Override
                    public void accept(SafetyServerNonce safetyServerNonce) throws Exception {
                        Logger.info("sendSafetyNetAttestation onNext, safetyServerNonce:" + safetyServerNonce);
                        String gaid = App.getInstance().getGaid();
                        // Reads the GAID again because this runs later on the main thread, and the
                        // check also rejects a missing or empty server nonce.
                        if (TextUtils.isEmpty(gaid) || safetyServerNonce == null
                                || TextUtils.isEmpty(safetyServerNonce.getServerNonce()) ) {
                            PrefsUtil.putBoolean(context, "common_config", "safety_net", true);
                            return;
                        }
                        // Dots in the package name become dashes, so only the two separators split
                        // the parts. Example: package "in.fenvaren.phone", GAID "g1" and nonce
                        // "n1" give "in-fenvaren-phone.g1.n1".
                        String nonceData = context.getPackageName().replace(".", "-")
                                + "." + gaid + "." + safetyServerNonce.getServerNonce();
                        attestSafetyNet(context, nonceData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info("sendSafetyNetAttestation, onError:" + throwable.getLocalizedMessage());
                        // A failed nonce request also leaves the flag set, so checkSafetyNet
                        // retries the whole flow.
                        PrefsUtil.putBoolean(context, "common_config", "safety_net", true);
                    }
                });
    }
}
