/*
 * Runs a check-in screen on top of the shared ad-list activity. initCustomView reads whether a
 * reward was already granted and sets the button text. doAction, fired by that button, posts the
 * check-in and shows the outcome in a dialog. The inherited hasDone flag blocks a second post and
 * is cleared on failure so the user can try again.
 */
package in.fenvaren.phone.page.center;

import common.util.log.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import in.fenvaren.phone.App;
import in.fenvaren.phone.R;
import in.fenvaren.phone.data.network.bean.ServerResponse;

public class CheckInActivity extends InNewsEventActivity {

    private Disposable checkIn;

    @Override
    public void doAction() {
        // The list scrolls to its last ad on every press, before the done check, so a repeated tap
        // still brings the ads into view.
        if (recyclerView != null && hasContent) {
            recyclerView.smoothScrollToPosition(adsContentAdapter.getItemCount() - 1);
        }
        if (hasDone) {
            Logger.error("doAction status error");
            showResult(true, getString(R.string.check_in_already), getString(R.string.check_in_already));
            return;
        }

        // 已签到
        hasDone = true;
        // The flag is already set before the request goes out, so taps during the network round
        // trip land in the already-done branch above.
        checkIn = App.getInstance().getDataInNews().postCheckIn()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ServerResponse>() {
            @Override
            public void accept(ServerResponse serverResponse) throws Exception {
                Logger.info("postCheckIn onNext, serverResponse:" + serverResponse);
                hasDone = true;
                // The payload is cast to Double: a value of 2.0 yields the coin message with 2,
                // while null or zero falls back to the plain success text.
                if (serverResponse.getData() != null && (Double) serverResponse.getData() > 0) {
                    int coin = (int) ((Double) serverResponse.getData()).doubleValue();
                    showResult(true, getString(R.string.check_in_success_coin, coin), getString(R.string.check_in_already));
                } else {
                    showResult(true, getString(R.string.check_in_success), getString(R.string.check_in_already));
                }
                // The result code is only set while the activity is not already finishing.
                if (!isFinishing()) {
                    setResult(-100);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.info("postCheckIn, onError:" + throwable.getLocalizedMessage());
                // Clearing the flag lets the next tap post again; changeAction false leaves the
                // button text as it was.
                hasDone = false;
                CheckInActivity.this.showResult(false, getString(R.string.check_in_fail), null);
            }
        });

    }

    @Override
    protected void onDestroy() {
        if (checkIn != null) {
            checkIn.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void initCustomView() {
        // Any positive "check_in" extra marks the check-in as done before the user taps, so the
        // button shows the already-checked-in text and a tap only opens the dialog.
        int reward = getIntent().getIntExtra("check_in", 0);
        if (reward > 0) {
            hasDone = true;
        } else {
            hasDone = false;
        }
        // 设置说明和按钮文案
        emptyView.setText(R.string.check_in_empty);
        if (hasDone) {
            actionView.setText(R.string.check_in_already);
        } else {
            actionView.setText(getString(R.string.check_in_reward));
        }
    }

}
