/*
 * The constructor only stores the text and apk path. onCreate builds the untitled view and wires
 * the single button, which either installs or opens the store and then always closes the dialog.
 */
package in.fenvaren.phone.ui.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import in.fenvaren.phone.R;
import in.fenvaren.phone.util.NetworkUtils;

import java.io.File;

/**
 * Offers the new version of the app: shows the given text; its button installs the given apk, or
 * opens the app's store page when there is none.
 */
public class UpdateDialog extends Dialog {
    private final String text;
    private final String apkPath;

    public UpdateDialog(Context context, String text, String apkPath) {
        super(context);
        this.text = text;
        this.apkPath = apkPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        ((TextView) findViewById(R.id.update_text)).setText(text);
        findViewById(R.id.update_action).setOnClickListener(v -> {
            // An empty or null path falls back to the store page. installApk itself returns false
            // without starting anything when the file does not exist.
            if (!TextUtils.isEmpty(apkPath)) {
                NetworkUtils.installApk(getContext(), new File(apkPath));
            } else {
                openStorePage();
            }
            dismiss();
        });
    }

    private void openStorePage() {
        String pkg = getContext().getPackageName();
        try {
            // The market: scheme needs a store app; with none installed, the same page opens as a
            // web link.
            startView("market://details?id=" + pkg);
        } catch (ActivityNotFoundException e) {
            startView("https://play.google.com/store/apps/details?id=" + pkg);
        }
    }

    private void startView(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
