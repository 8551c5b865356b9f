/*
 * Wraps Glide for three uses: showing a network image in a view, preloading one into the cache,
 * and downloading one to a file. Both loadImage methods attach a CallbackListener that reports the
 * outcome under the original url. downloadFile blocks on Glide's download future on an io thread
 * and brings the result back to the main thread, closing its progress dialog first.
 */
package in.fenvaren.phone.glide;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import in.fenvaren.phone.App;

import java.io.File;

/**
 * Glide image loading. Network images are requested with the app's default headers
 * (App.getDefaultUrl).
 */
public class ImageLoader {

    /**
     * Loads url into imageView, showing the colour placeholderColorRes while loading and on
     * failure; the callback hears how the load ended.
     */
    public static void loadImage(Context context, ImageView imageView, String url, ImageLoadCallback callback, int placeholderColorRes) {
        // Glide.with(context) ties the request to that context's lifecycle, so a load started from
        // an activity stops when the activity is destroyed.
        Glide.with(context)
                .load(App.getInstance().getDefaultUrl(url))
                .apply(new RequestOptions().placeholder(placeholderColorRes).error(placeholderColorRes))
                .listener(new CallbackListener(url, callback))
                .into(imageView);
    }

    /**
     * Fetches url into Glide's caches without showing it.
     */
    public static void loadImage(Context context, String url, ImageLoadCallback callback, Priority priority) {
        // preload() fetches into Glide's caches without a view; priority only orders it against
        // other pending Glide requests.
        Glide.with(context)
                .load(App.getInstance().getDefaultUrl(url))
                .apply(new RequestOptions().priority(priority))
                .listener(new CallbackListener(url, callback))
                .preload();
    }

    public static void load(Context context, ImageView imageView, int drawableRes) {
        Glide.with(context).load(drawableRes).into(imageView);
    }

    /**
     * Downloads url to a file while progressLabel shows (a progress dialog over an activity,
     * otherwise a toast); then onDone gets the file, or onError the failure (without onError, onDone gets null).
     */
    public static void downloadFile(Context context, String url, String progressLabel, Consumer<File> onDone, Consumer<Throwable> onError) {
        // Final so the subscriber lambdas can dismiss it; null means the toast path was taken.
        final ProgressDialog dialog;
        if (context instanceof Activity) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(progressLabel);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            dialog = null;
            // A ProgressDialog needs an activity window, so other contexts get only a short toast.
            Toast.makeText(context, progressLabel, Toast.LENGTH_SHORT).show();
        }
        // The application context keeps the download from being tied to an activity's lifecycle.
        RequestManager requestManager = Glide.with(context.getApplicationContext());
        // submit().get() blocks until Glide has the file, so the callable runs on Schedulers.io();
        // a failure arrives as the exception thrown by get().
        Observable.fromCallable(() -> requestManager.downloadOnly().load(App.getInstance().getDefaultUrl(url)).submit().get())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    // The dialog is dismissed before onDone runs, so the callback sees it already
                    // closed.
                    if (dialog != null) dialog.dismiss();
                    if (onDone != null) onDone.accept(file);
                }, throwable -> {
                    if (dialog != null) dialog.dismiss();
                    // If both consumers are null, the failure is dropped without any notice.
                    if (onError != null) onError.accept(throwable);
                    else if (onDone != null) onDone.accept(null);
                });
    }

    public interface ImageLoadCallback {

        void onLoadFailed(String url);

        void onLoadSuccess(String url, Object resource);
    }

    private static class CallbackListener implements RequestListener<Drawable> {
        private final String url;
        private final ImageLoadCallback callback;

        CallbackListener(String url, ImageLoadCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // A null callback is allowed; the listener then only passes the result through.
            if (callback != null) callback.onLoadFailed(url);
            // Returning false lets Glide go on with its default handling, which shows the error
            // placeholder in the view.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if (callback != null) callback.onLoadSuccess(url, resource);
            // Returning false here too means Glide still sets the image on the target after the
            // callback.
            return false;
        }
    }
}
