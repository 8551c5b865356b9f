/*
 * Runs the lottery variant of the event screen. The button text shows the reward coins read from
 * the Intent, and doAction posts a take-lottery request and reports success or failure in a
 * dialog. Unlike check-in, nothing from the Intent marks the lottery as already taken when the
 * screen opens.
 */
package in.fenvaren.phone.page.center;

import common.util.log.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import in.fenvaren.phone.App;
import in.fenvaren.phone.R;
import in.fenvaren.phone.data.network.bean.BaseUserVo;
import in.fenvaren.phone.data.network.bean.ServerResponse;

public class LotteryActivity extends InNewsEventActivity {
    @Override
    public void doAction() {
        // As in check-in, the list scrolls to its last ad on every tap, even when the lottery is
        // already taken.
        if (recyclerView != null && hasContent) {
            recyclerView.smoothScrollToPosition(adsContentAdapter.getItemCount() - 1);
        }
        if (hasDone) {
            Logger.error("doAction status error");
            showResult(true, getString(R.string.lottery_already), getString(R.string.lottery_already));
            return;
        }
        // Set before the request so repeat taps during the call show the already-taken dialog
        // instead of posting twice.
        hasDone = true;
        // The request body carries the fixed string "reward".
        BaseUserVo userVo = new BaseUserVo("reward");
        App.getInstance().getDataInNews().postTakeLottery(userVo)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ServerResponse>() {
            @Override
            public void accept(ServerResponse serverResponse) throws Exception {
                Logger.info("postTakeLottery onNext, serverResponse:" + serverResponse);
                hasDone = true;
                // The response is only logged; any successful emission shows the same success
                // text.
                showResult(true, getString(R.string.lottery_success), getString(R.string.lottery_already));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.info("postTakeLottery, onError:" + throwable.getLocalizedMessage());
                // Resetting allows another attempt, and changeAction false keeps the button text
                // unchanged.
                hasDone = false;
                showResult(false, getString(R.string.lottery_fail), null);
            }
        });
    }

    @Override
    public void initCustomView() {
        emptyView.setText(R.string.lottery_empty);
        actionView.setText(getString(R.string.lottery_reward, rewardCoin));
    }
}
