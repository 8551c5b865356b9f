/*
 * Starts the main activity under Robolectric and uses it as a context to inflate rows and layouts
 * that no other test displays, checking that the view ids the code looks up exist with the
 * expected types. One test drives the event-item adapter by hand through create and bind for three
 * ad kinds. The other inflates standalone layouts, then checks the status bar colour and the first
 * bytes of a raw image. The activity is built before each test and taken down after it.
 */
package in.fenvaren.phone.page.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatec.fineadsdk.entities.BaseAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;

import in.fenvaren.app.ui.main.InNewsActivity;
import in.fenvaren.phone.R;
import in.fenvaren.phone.widget.InNewsNativeBannerAdCardLayout;

/** Layouts and resources that no screen shows in the other tests: they inflate with the views the code uses. */
@RunWith(RobolectricTestRunner.class)
public class ResourceInflationTest {

    private ActivityController<InNewsActivity> controller;
    private InNewsActivity activity;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(InNewsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
    }

    @After
    public void endApp() {
        // Taking the controller through pause, stop and destroy ends this activity before the next
        // test builds a new one.
        controller.pause().stop().destroy();
    }

    /**
     * Builds a bare ad with only platform and style set; these are the only two fields the test
     * varies between rows.
     */
    private static BaseAd ad(int platform, int style) {
        BaseAd ad = new BaseAd();
        ad.platform = platform;
        ad.style = style;
        return ad;
    }

    @Test
    public void eventRowsInflateAndBindForEveryAdKind() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        EventItemAdapter adapter = new EventItemAdapter(activity);
        adapter.addContent(ad(2, 1));
        adapter.addContent(ad(2, 10));
        adapter.addContent(ad(8, 1));
        // Expected ad-choice container for each row in the order the ads were added; 0 means that
        // row is not checked for one, as for the third ad.
        int[] slots = {R.id.ad_choice_fb, R.id.ad_choice_group_fb, 0};
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creating and binding directly, without attaching the adapter to the list, runs the
            // same view-type path that a RecyclerView would.
            EventItemAdapter.ItemHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            assertTrue(holder.itemView instanceof ViewGroup);
            if (slots[i] != 0) {
                assertTrue(holder.itemView.findViewById(slots[i]) instanceof ViewGroup);
            }
        }
    }

    @Test
    public void unshownLayoutsAndNamedResourcesResolve() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(activity);
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // The FrameLayout only supplies layout params; the card is not attached to it.
        View card = inflater.inflate(R.layout.main_card_layout, new FrameLayout(activity), false);
        assertNotNull(card.findViewById(R.id.btn_login_action));
        assertNotNull(card.findViewById(R.id.btn_earn_action));
        View adRow = inflater.inflate(R.layout.bq, parent, false);
        assertTrue(adRow.findViewById(R.id.cz) instanceof InNewsNativeBannerAdCardLayout);
        assertTrue(inflater.inflate(R.layout.br, parent, false) instanceof ViewGroup);
        // the status bar colour is looked up by name, statusbar_bg_day (BaseActivity.getSkinColor)
        assertEquals(0xFFFFFFFF, activity.getWindow().getStatusBarColor());
        // the invite image is shared as a JPEG file
        try (InputStream in = activity.getResources().openRawResource(R.raw.innews_share_invite)) {
            // 0xFF followed by 0xD8 is the start-of-image marker that begins every JPEG file.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
