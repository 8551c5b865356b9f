/*
 * Wraps the backend's Retrofit interface in a lazily created singleton. init(Context) creates it
 * once under the class lock, and the service is built by init(false); getInstance does the same on
 * demand, while requireInstance only returns an existing one. Every public method forwards to the
 * matching Service call and adds subscribeOn(Schedulers.io()); Gson parses each response into the
 * declared type. The token interceptor reads SocialAccountManager's base user on each request, not
 * when the client is built, so a login or token change applies to the next call without a rebuild.
 */
package in.fenvaren.phone.c;

import android.content.Context;
import android.text.TextUtils;

import com.alsatec.fineadsdk.entities.FineADInfoListVo;
import com.google.gson.GsonBuilder;

import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.data.network.bean.AppActiveVo;
import in.fenvaren.phone.data.network.bean.AppEnv;
import in.fenvaren.phone.data.network.bean.BaseUserVo;
import in.fenvaren.phone.data.network.bean.LuckyTask;
import in.fenvaren.phone.data.network.bean.LuckyTaskVo;
import in.fenvaren.phone.data.network.bean.RewardRequest;
import in.fenvaren.phone.data.network.bean.SafetyNetInfo;
import in.fenvaren.phone.data.network.bean.SafetyNetVo;
import in.fenvaren.phone.data.network.bean.SafetyServerNonce;
import in.fenvaren.phone.data.network.bean.ServerResponse;
import in.fenvaren.phone.data.network.bean.UserAccount;
import in.fenvaren.phone.data.network.bean.UserToken;
import in.fenvaren.phone.user.User;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Client of the app's own backend (users, coins, tasks and reports), built like ApiManager. Each
 * call runs on the io scheduler; callers pick the thread that observes it. Requests of a user who
 * holds an access token carry it as an Authorization header.
 */
public class ApiClient {

    /**
     * Set once by init(Context) and then kept; a rebuild only replaces service inside it.
     */
    private static ApiClient instance;
    /**
     * Written under the instance lock by init(boolean); the forwarding methods read it without
     * that lock.
     */
    private Service service;

    /** Backend endpoints; paths are relative to the base URL. */
    interface Service {
        @FormUrlEncoded
        @POST("v1/user/register")
        Observable<UserToken> registerUser(@Field("access_token") String accessToken, @Field("package_name") String packageName,
                                           @Field("motivate_type") int motivateType, @Field("referrer") String referrer,
                                           @Field("gaid") String gaid, @Field("device_info") String deviceInfo);

        /**
         * Takes no parameters, so the only user data it sends is the Authorization header, if one
         * is added.
         */
        @GET("v1/user/account")
        Observable<UserAccount> getUserAccount();

        @POST("v1/user/gift")
        Observable<ServerResponse> postNewUserGift();

        @POST("v1/user/checkin")
        Observable<ServerResponse> postCheckIn();

        @POST("v1/user/lottery")
        Observable<ServerResponse> postTakeLottery(@Body BaseUserVo vo);

        @POST("v1/lucky/task")
        Observable<LuckyTask> postLuckyTask(@Body LuckyTaskVo vo);

        @POST("v1/lucky/click")
        Observable<ServerResponse> postLuckyClick(@Body LuckyTaskVo.LuckyItemInfo item);

        @POST("v1/reward")
        Observable<ServerResponse> postReward(@Body RewardRequest request);

        @POST("v1/report/active")
        Observable<ServerResponse> reportActiveDaily(@Body AppActiveVo vo);

        @POST("v1/safety/nonce")
        Observable<SafetyServerNonce> requestSafetyNonce(@Body SafetyNetInfo info);

        @POST("v1/safety/attest")
        Observable<ServerResponse> submitAttestation(@Body SafetyNetVo vo);

        @POST("v1/report/ad")
        Observable<ServerResponse> sendAdDisplay(@Body FineADInfoListVo vo);

        @FormUrlEncoded
        @POST("v1/report/open")
        Observable<ServerResponse> sendAppOpenAction(@Field("gaid") String gaid, @Field("ad_config") String adConfig,
                                                     @Field("package_name") String packageName, @Field("version_code") String versionCode);

        @GET("v1/app/env")
        Observable<AppEnv> getAppEnv(@Query("package_name") String packageName, @Query("version_code") int versionCode,
                                     @Query("gaid") String gaid, @Query("referrer") String referrer);

        @FormUrlEncoded
        @POST("v1/user/push-token")
        Observable<ServerResponse> registerPushToken(@Field("token") String token);
    }

    /**
     * Locked on the class, so two threads cannot both see null and create two clients; the Context
     * is not used.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ApiClient();
            // The new instance has no service yet, so false still builds it.
            instance.init(false);
        }
    }

    /**
     * Calls init every time; after the first call that is only a null check under the class lock.
     */
    public static ApiClient getInstance(Context context) {
        init(context);
        return instance;
    }

    /** For callers without a context; the App creates the client in onCreate. */
    public static ApiClient requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("ApiClient.init(Context) was not called");
        }
        return instance;
    }

    /**
     * Builds the Retrofit service from the base URL setting; an existing one is kept unless
     * rebuild is true.
     */
    public synchronized void init(boolean rebuild) {
        // The base URL and the HTTP client are read only here, so a changed app.base.url property
        // takes effect only after init(true); Service objects built earlier keep the old settings.
        if (service != null && !rebuild) {
            return;
        }
        // Each build makes its own OkHttpClient with 30-second connect, read and write timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // Read on OkHttp's thread for every request, so the header follows the user
                    // stored at that moment.
                    User user = SocialAccountManager.getInstance().getBaseUser();
                    if (user != null && !TextUtils.isEmpty(user.getAccessToken())) {
                        // With no token type the header is "Bearer abc" for access token "abc";
                        // with type "Token" it becomes "Token abc".
                        String type = TextUtils.isEmpty(user.getTokenType()) ? "Bearer" : user.getTokenType();
                        // header() replaces any Authorization header already on the request
                        // instead of adding a second one.
                        request = request.newBuilder().header("Authorization", type + " " + user.getAccessToken()).build();
                    }
                    // Without a user or an access token the request goes out unchanged.
                    return chain.proceed(request);
                })
                .build();
        // The RxJava2 adapter emits the parsed body; a non-2xx status arrives as an error in the
        // Observable.
        service = new Retrofit.Builder()
                .baseUrl(System.getProperty("app.base.url", "https://www.rewards.example/"))
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
                .create(Service.class);
    }

    public Observable<UserToken> registerUser(String accessToken, String packageName, int motivateType,
                                              String referrer, String gaid, String deviceInfo) {
        // Only subscribeOn is set, so results come on an io thread unless the caller adds
        // observeOn.
        return service.registerUser(accessToken, packageName, motivateType, referrer, gaid, deviceInfo)
                .subscribeOn(Schedulers.io());
    }

    public Observable<UserAccount> getUserAccount() {
        return service.getUserAccount().subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> postNewUserGift() {
        return service.postNewUserGift().subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> postCheckIn() {
        return service.postCheckIn().subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> postTakeLottery(BaseUserVo vo) {
        return service.postTakeLottery(vo).subscribeOn(Schedulers.io());
    }

    public Observable<LuckyTask> postLuckyTask(LuckyTaskVo vo) {
        return service.postLuckyTask(vo).subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> postLuckyClick(LuckyTaskVo.LuckyItemInfo item) {
        return service.postLuckyClick(item).subscribeOn(Schedulers.io());
    }

    /**
     * Retrofit Observables are cold: nothing is sent until subscription, and each new subscription
     * sends the request again.
     */
    public Observable<ServerResponse> postReward(RewardRequest request) {
        return service.postReward(request).subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> reportActiveDaily(AppActiveVo vo) {
        return service.reportActiveDaily(vo).subscribeOn(Schedulers.io());
    }

    public Observable<SafetyServerNonce> requestSafetyNonce(SafetyNetInfo info) {
        return service.requestSafetyNonce(info).subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> submitAttestation(SafetyNetVo vo) {
        return service.submitAttestation(vo).subscribeOn(Schedulers.io());
    }

    public Observable<ServerResponse> sendAdDisplay(FineADInfoListVo vo) {
        return service.sendAdDisplay(vo).subscribeOn(Schedulers.io());
    }

    /**
     * versionCode goes as a form field in String form here.
     */
    public Observable<ServerResponse> sendAppOpenAction(String gaid, String adConfig, String packageName, String versionCode) {
        return service.sendAppOpenAction(gaid, adConfig, packageName, versionCode).subscribeOn(Schedulers.io());
    }

    public Observable<AppEnv> getAppEnv(String packageName, int versionCode, String gaid, String referrer) {
        return service.getAppEnv(packageName, versionCode, gaid, referrer).subscribeOn(Schedulers.io());
    }

    /**
     * Same pattern as the other calls: io scheduler, result parsed as a ServerResponse.
     */
    public Observable<ServerResponse> registerPushToken(String token) {
        return service.registerPushToken(token).subscribeOn(Schedulers.io());
    }
}
