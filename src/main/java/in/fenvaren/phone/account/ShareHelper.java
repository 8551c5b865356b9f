package in.fenvaren.phone.account;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import io.reactivex.Observable;

import in.fenvaren.phone.App;
import in.fenvaren.phone.R;
import in.fenvaren.phone.base.BaseActivity;
import in.fenvaren.phone.util.NetworkUtils;
import in.fenvaren.phone.glide.ImageLoader;
import in.fenvaren.phone.social.entities.ShareContent;
import common.util.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {
    /**
     * The local path is the share directory plus the last segment of getMediaPath, e.g.
     * "a/b/pic.jpg" gives "<shareDir>/pic.jpg"; a path with no '/' is used whole. Only type 4 goes
     * on to a com.whatsapp share; for other types the file is only stored and scanned.
     */
    public static void shareMedia(final Context context, final ShareContent shareContent, final int type) {
        String folderPath = NetworkUtils.getShareDir(context);
        // With no share directory there is nowhere to store media, so the share falls back to text
        // only with a null media URL.
        if (TextUtils.isEmpty(folderPath)) {
            doShareByWhatsApp(context, shareContent, null);
            return;
        }

        String shareUrl = shareContent.getMediaUrl();

        String fileName = shareContent.getMediaPath();
        int index = fileName.lastIndexOf('/');
        if (index > -1) {
            fileName = fileName.substring(index + 1);
        }

        final String localSharePath = folderPath + File.separator + fileName;
        File file = new File(localSharePath);
        // Reuse a copy that was already downloaded before
        if (file.exists() && file.length() > 0) {
            Logger.info("already download!");
            shareFile(context, shareContent, file, localSharePath, type);
        } else if (shareContent.getMediaUrl().startsWith("android.resource://")) {
            // The part after the scheme must be a decimal resource id; anything else makes
            // parseInt throw NumberFormatException, which is not caught here.
            int imageRes = Integer.parseInt(shareContent.getMediaUrl().replace("android.resource://", ""));
            NetworkUtils.copyRawResource(context, imageRes, localSharePath);
            // The media scanner broadcast makes the new copy visible to other apps before it is
            // shared.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(localSharePath))));
            if (type == 4) {
                doShareByWhatsApp(context, shareContent, localSharePath);
            }
        } else {
            // Runs once the download completes and passes the downloaded file to shareFile, which
            // places it at localSharePath.
            io.reactivex.functions.Consumer<File> callback = downloadedFile -> shareFile(context, shareContent, downloadedFile, localSharePath, type);

            // Type 7 shows the "downloading" text in the progress UI; every other type shows
            // "sharing".
            ImageLoader.downloadFile(context, shareUrl, type == 7 ? context.getResources().getString(R.string.downloading) : context.getResources().getString(R.string.sharing), callback, null);
        }
    }

    /**
     * Clearing the media URL makes buildShareIntent produce a text/plain intent. The caller's
     * ShareContent is changed as well.
     */
    public static void shareToAll(Context context, ShareContent shareContainer) {
        shareContainer.setMediaUrl(null);
        Intent chooseIntent = createChooserIntent(context, shareContainer, false);
        context.startActivity(chooseIntent);
    }

    /**
     * Same as shareToAll except the chooser leaves out packages matching com.facebook.katana or
     * com.whatsapp.
     */
    public static void shareToOthers(Context context, ShareContent shareContainer) {
        shareContainer.setMediaUrl(null);
        Intent chooseIntent = createChooserIntent(context, shareContainer, true);
        context.startActivity(chooseIntent);
    }

    /**
     * A missing package (NameNotFoundException) leaves info null and ends in the not-installed
     * toast. An IllegalArgumentException first starts a text-only share attempt, and the toast is
     * then still shown because info stays null.
     */
    public static void shareByWhatsApp(final Context context, final ShareContent shareContent) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo("com.whatsapp", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            doShareByWhatsApp(context, shareContent, null);
            e.printStackTrace();
        }
        if (info == null) {
            Toast.makeText(context, R.string.whatsapp_no_install, Toast.LENGTH_SHORT).show();
            return;
        }

        // Makes sure a base user is loaded or created before the share text is built.
        SocialAccountManager.getInstance().ensureBaseUser(context);
        shareByWhatsAppWithInvite(context, shareContent);
    }

    public static void shareByWhatsAppWithInvite(Context context, ShareContent shareContent) {
        Logger.info("shareByWhatsAppWithInvite, shareinfo:" + shareContent.getShareType());

        StringBuilder shareBuilder = new StringBuilder();
        // Share type 1 sends only the URL. Other types go through buildShareText, which may put
        // the default title in front of it.
        if(shareContent.getShareType() == 1) {
            shareBuilder.append(shareContent.getUrl());
        } else {
            String content = buildShareText(context, shareContent);
            shareBuilder.append(content);
        }
        shareContent.setShareText(shareBuilder.toString());
        String mediaUrl = shareContent.getMediaUrl();
        Logger.debug("shareByWhatsAppWithInvite  mediaUrl:" + mediaUrl + ", url:" + shareContent.getUrl());

        if (TextUtils.isEmpty(mediaUrl)) {
            doShareByWhatsApp(context, shareContent, null);
        } else {
            // A media share takes the download-or-copy path with type 4, so it ends in
            // doShareByWhatsApp with the local file path.
            shareMedia(context, shareContent, 4);
        }
    }

    /**
     * Observable.just has no scheduler here, so map and subscribe run synchronously on the calling
     * thread. A null file makes map return null, which RxJava 2 rejects with a
     * NullPointerException, so that case reaches the error consumer and the share_fail toast.
     */
    public static void shareFile(final Context context, final ShareContent shareContent, final File file, final String localSharePath, final int type) {
        Observable.just("share_by_download").map(msg -> {
            if (file == null) {
                return null;
            }
            // The copy happens only when the source is not already the target. The reuse branch of
            // shareMedia passes the target file itself, so nothing is copied there.
            if (!localSharePath.equals(file.getAbsolutePath())) {
                NetworkUtils.copyFile(file.getPath(), localSharePath);
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(localSharePath))));
            return localSharePath;
        }).subscribe(localPath -> {
            if (type == 4) {
                doShareByWhatsApp(context, shareContent, localPath);
            }
        }, throwable -> Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT).show());
    }

    /**
     * A null container is replaced by an empty ShareContent. The default share_title string is
     * added only when the title is empty, and the URL follows with no separator. A null URL is
     * appended as the text "null".
     */
    public static String buildShareText(Context context, ShareContent shareContainer) {
        if(shareContainer == null) {
            shareContainer = new ShareContent();
        }
        StringBuilder shareBuilder = new StringBuilder();
        if (TextUtils.isEmpty(shareContainer.getTitle())) {
            String shareTitle = context.getResources().getString(R.string.share_title);
            shareBuilder.append(shareTitle);
        }
        shareBuilder.append(shareContainer.getUrl());
        return shareBuilder.toString();
    }

    /**
     * The given path, or null for text only, is stored on the content before the intent is built,
     * so buildShareIntent picks a stream or plain text from it. Inside a BaseActivity the share
     * starts for result with request code 11001; other contexts start it plainly.
     */
    public static void doShareByWhatsApp(Context context, final ShareContent shareContent, String mediaUrl) {
        try {
            shareContent.setMediaUrl(mediaUrl);
            Intent intent = buildShareIntent(shareContent);
            intent.setPackage("com.whatsapp");
            Logger.info("doShareByWhatsApp, intent:" + intent.toUri(0));
            if (context instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) context;
                activity.startActivityForResult(intent, 11001);
            } else {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Logger.info("No Activity found to handle Intent");
            Toast.makeText(context.getApplicationContext(), R.string.whatsapp_no_install, Toast.LENGTH_SHORT).show();
        }
    }

    private static Uri getShareImageUri(String mediaUrl) {
        Uri imageUri;
        if (!mediaUrl.startsWith("http")) {
            File file = new File(mediaUrl);
            if (!file.exists()) {
                imageUri = Uri.parse(mediaUrl);
            } else {
                // Local files must go through the FileProvider on newer platforms
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imageUri = FileProvider.getUriForFile(App.getInstance(), App.getInstance().getPackageName() + ".fileProvider", file);
                } else {
                    imageUri = Uri.fromFile(file);
                }
            }
        } else {
            imageUri = Uri.parse(mediaUrl);
        }
        Logger.info("getShareImageUri, imageUri:" + imageUri);
        return imageUri;
    }

    public static Intent buildShareIntent(ShareContent shareContent) {
        StringBuilder shareBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(shareContent.getTitle())) {
            shareBuilder.append(shareContent.getTitle());
        }
        if (shareContent.getUrl() != null) {
            if (shareBuilder.length() > 0) {
                shareBuilder.append('\n');
            }
            shareBuilder.append(shareContent.getUrl());
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(shareContent.getMediaUrl())) {
            Uri imageUri = getShareImageUri(shareContent.getMediaUrl());
            if (shareContent.isShareApk()) {
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> imageUris = new ArrayList<>();
                imageUris.add(imageUri);
                String apkPath = App.getInstance().getLocalApkPath();
                // The APK is added only if its path is set and the file exists. Otherwise the
                // multiple send carries just the media URI.
                if (!TextUtils.isEmpty(apkPath)) {
                    File apkFile = new File(apkPath);
                    if (apkFile.exists()) {
                        Logger.info("share apk file: " + apkPath);
                        // On API 22+ the APK goes through the FileProvider; below that, the raw
                        // path string is parsed as a URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            imageUris.add(FileProvider.getUriForFile(App.getInstance(), App.getInstance().getPackageName() + ".fileProvider", apkFile));
                        } else {
                            imageUris.add(Uri.parse(apkPath));
                        }
                    }
                }
                intent.setType("*/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            } else {
                if (NetworkUtils.isVideo(shareContent.getMediaUrl())) {
                    intent.setType("video/*");
                } else {
                    intent.setType("image/*");
                }
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }
        } else {
            intent.setType("text/plain");
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putExtra(Intent.EXTRA_TEXT, shareBuilder.toString());
        return intent;
    }

    /**
     * Asks the package manager which activities handle the built share intent. Each one is wrapped
     * in a LabeledIntent pinned to its component, carrying the app's label and icon. If nothing
     * resolves, the plain intent is returned and started without a chooser.
     */
    public static Intent createChooserIntent(Context context, ShareContent shareContent, boolean exclude) {
        Intent intent = buildShareIntent(shareContent);
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resInfos != null && !resInfos.isEmpty()) {
            // One labeled target per app, optionally leaving out Facebook and WhatsApp
            List<Intent> targetedShareIntents = new ArrayList<>();
            for (ResolveInfo resInfo : resInfos) {
                ActivityInfo info = resInfo.activityInfo;
                if (exclude && (info.packageName.contains("com.facebook.katana") || info.packageName.contains("com.whatsapp"))) {
                    continue;
                }
                Intent targetedShare = new Intent(intent);
                targetedShare.setPackage(info.packageName);
                targetedShare.setClassName(info.packageName, info.name);
                targetedShareIntents.add(new LabeledIntent(targetedShare, info.packageName, resInfo.loadLabel(context.getPackageManager()), resInfo.icon));
            }
            // With every resolved app left out, the bare share intent is returned as well. The first
            // target becomes the chooser's base intent and the rest are added as initial intents.
            if (targetedShareIntents.isEmpty()) {
                return intent;
            }
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), context.getString(R.string.setting_share_title));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
            return chooserIntent;
        }
        return intent;
    }
}
