/*
 * Holds the loaded ads for the event screen and turns each into a list row. getItemViewType maps
 * an ad's platform and style to a row type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder hands the ad and row view to the ad library's binder. Ads are only ever
 * appended, and every append redraws the whole list.
 */
package in.fenvaren.phone.page.center;

import common.util.log.Logger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsatec.fineadsdk.FacebookNativeAdBinder;
import com.alsatec.fineadsdk.MtgNativeAdBinder;
import com.alsatec.fineadsdk.entities.BaseAd;

import in.fenvaren.phone.R;

import java.util.ArrayList;
import java.util.List;

public class EventItemAdapter extends RecyclerView.Adapter<EventItemAdapter.ItemHolder> {

    /**
     * Row type ids; they only need to differ from each other.
     */
    private static final int SHOW_UNKNOWN = 100;
    private static final int SHOW_FB_NATIVE = 101;
    private static final int SHOW_MTG_NATIVE = 102;
    private static final int SHOW_FB_NATIVE_BANNER = 103;
    private static final int SHOW_MTG_NATIVE_BANNER = 104;

    /**
     * The adapter position is the index into this list, and ads are appended in arrival order.
     */
    private List<BaseAd> contentList = new ArrayList<>();
    private Context mContext;

    public EventItemAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void addContent(BaseAd item) {
        // The logged size is the count before the new item is added.
        Logger.info("addContent, size:" + contentList.size());
        contentList.add(item);
        // 刷新整个列表
        notifyDataSetChanged();
    }

    public void addContentList(List<BaseAd> itemList) {
        Logger.info("addContentList, size:" + contentList.size());
        contentList.addAll(itemList);
        // 刷新整个列表
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return contentList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // A platform 2 ad with style 1 becomes SHOW_FB_NATIVE; any pair not listed, such as
        // platform 8 with a style other than 1 or 10, falls to SHOW_UNKNOWN.
        int platform = contentList.get(position).platform;
        int style = contentList.get(position).style;
        // platform: 2 = Facebook, 8 = MTG; style: 1 = 原生, 10 = 横幅
        if (platform == 2 && style == 1) {
            return SHOW_FB_NATIVE;
        } else if (platform == 2 && style == 10) {
            return SHOW_FB_NATIVE_BANNER;
        } else if (platform == 8 && style == 1) {
            return SHOW_MTG_NATIVE;
        } else if (platform == 8 && style == 10) {
            return SHOW_MTG_NATIVE_BANNER;
        }
        return SHOW_UNKNOWN;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        BaseAd item = contentList.get(position);

        // SHOW_MTG_NATIVE_BANNER and SHOW_UNKNOWN rows are left unbound and keep whatever view
        // onCreateViewHolder built.
        int viewType = getItemViewType(position);
        if (viewType == SHOW_MTG_NATIVE) {
            // The cast to ViewGroup relies on the bound types always coming from inflated layouts,
            // never from the bare TextView below.
            MtgNativeAdBinder.bind(mContext, item, (ViewGroup) holder.itemView);
        } else if (viewType == SHOW_FB_NATIVE) {
            FacebookNativeAdBinder.bindNative(((ViewGroup) holder.itemView), item, R.id.ad_choice_fb, true);
        } else if (viewType == SHOW_FB_NATIVE_BANNER) {
            FacebookNativeAdBinder.bindNativeBanner(((ViewGroup) holder.itemView), item, R.id.ad_choice_group_fb, true);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        View view = null;
        if (viewType == SHOW_MTG_NATIVE) {
            view = inflater.inflate(R.layout.check_in_item_detail_mtg, parent, false);
        } else if (viewType == SHOW_FB_NATIVE) {
            view = inflater.inflate(R.layout.check_in_item_detail_facebook, parent, false);
        } else if (viewType == SHOW_FB_NATIVE_BANNER) {
            view = inflater.inflate(R.layout.check_in_item_detail_facebook_banner, parent, false);
        } else {
            // SHOW_MTG_NATIVE_BANNER and SHOW_UNKNOWN both get an empty TextView, so an
            // unsupported ad still has a row instead of failing.
            view = new TextView(mContext);
        }

        return new ItemHolder(view);
    }


    /**
     * The holder keeps no references of its own; the binders work directly on itemView.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

}
