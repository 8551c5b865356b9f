/*
 * Boots InNewsActivity under Robolectric against the stub server and waits for the news list and
 * the install manager's version info. It then builds one printout: the visible tab titles, any
 * dialog still showing, the titles of the news cards on screen and the log lines tagged Newslog.
 * TestServer.runUntil runs the main looper between checks, so results posted there settle before
 * views are read.
 */
package in.fenvaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import in.fenvaren.app.ui.main.InNewsActivity;
import in.fenvaren.phone.env.AppInstallManager;
import in.fenvaren.phone.env.entity.AppVersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): runs the app as a phone would under Robolectric against the stub server and
 * prints the main screen and the app's log. Not a test: surefire's default includes skip it; run it with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void start() {
        String url = TestServer.start();
        // setup runs the activity through create, start and resume before the views are looked up.
        InNewsActivity activity = Robolectric.buildActivity(InNewsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.h2);
        AppInstallManager env = AppInstallManager.getInstance(activity);
        // Waits up to 20 seconds for more than two list items and for version info. The result
        // isn't checked, so the printout shows whatever state was reached.
        TestServer.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2
                && env.getAppVersionInfo() != null, 20000);
        AppVersionInfo info = env.getAppVersionInfo();
        // Only an update with a download URL that isn't a Play upgrade leads to a dialog, so only
        // that case waits for one.
        if (info != null && !info.isGpUpgrade() && !TextUtils.isEmpty(info.getDownloadUrl())) {
            TestServer.runUntil(() -> ShadowDialog.getLatestDialog() != null, 20000); // the apk downloads first
        }
        // Flushes any work still queued on the main looper, so the views read below are current.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder("\n==== InNews main screen (stub server " + url + ") ====\n");
        // h7 holds the bottom tabs and gz the category tabs. A layout that is missing or not
        // visible is left out of the printout.
        for (int id : new int[] {R.id.h7, R.id.gz}) {
            TabLayout tabs = activity.findViewById(id);
            if (tabs == null || tabs.getVisibility() != View.VISIBLE) {
                continue;
            }
            out.append(id == R.id.h7 ? "Bottom tabs:" : "Category tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                // A tab with a custom view keeps its title in the ji TextView, and a plain tab
                // uses its own text.
                CharSequence title = tab.getCustomView() != null
                        ? ((TextView) tab.getCustomView().findViewById(R.id.ji)).getText() : tab.getText();
                // The selected tab is bracketed, for example "Bottom tabs: [News] Earn".
                out.append(tab.isSelected() ? " [" + title + "]" : " " + title);
            }
            out.append('\n');
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, so only one still
        // showing is printed.
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
        }
        out.append("News:\n");
        appendTitles(list, out);
        out.append("App log:\n");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Newslog")) {
            out.append("  ").append(item.msg).append('\n');
        }
        System.out.println(out);
    }

    /**
     * Walks the list's current child views, not the adapter's items, so only cards that are laid
     * out get printed. Children without an h8 TextView are skipped.
     */
    private static void appendTitles(ViewGroup list, StringBuilder out) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.h8);
            if (title != null) {
                out.append("  - ").append(title.getText()).append('\n');
            }
        }
    }
}
