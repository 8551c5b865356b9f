/*
 * Shows the user's coin card and sends its two buttons to login, a one-time welcome dialog, or the
 * events web page. The constructor registers the view as a social-account callback. Each account
 * event rebuilds the card through bindUser or showUserLogin, and both end in setCardVisible. A
 * first-open flag kept in preferences decides whether the earn button opens the welcome dialog and
 * reads as a gift offer. Accepting the dialog, or the server reporting no gift, clears that flag
 * for good. The owner must call unregisterListener to drop the registration.
 */
package in.fenvaren.phone.page.activity;

import common.util.log.Logger;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import in.fenvaren.phone.App;
import in.fenvaren.phone.R;
import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.account.SocialCallback;
import in.fenvaren.phone.data.network.bean.ServerResponse;
import in.fenvaren.phone.data.network.bean.UserAccount;
import in.fenvaren.phone.page.web.InNewsWebViewActivity;
import in.fenvaren.phone.social.entities.SocialError;
import in.fenvaren.phone.user.User;
import in.fenvaren.phone.util.PrefsUtil;

public class MainCardLayout extends FrameLayout implements View.OnClickListener, SocialCallback {

    /**
     * Mirrors the preference of the same key. It only goes from true to false, and each change is
     * written back so it survives restarts.
     */
    private boolean firstOpenEarn;

    private TextView loginHintView;
    private TextView earnButton;
    private TextView balanceView;
    private TextView scoreView;

    /**
     * Inflates the card and follows the account. The first-open flag comes from preferences and
     * stays true until the welcome dialog or the server's gift state clears it.
     */
    public MainCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, getInflateLayoutId(), this);
        loginHintView = findViewById(R.id.btn_login_action);
        earnButton = findViewById(R.id.btn_earn_action);
        balanceView = findViewById(R.id.card_balance);
        scoreView = findViewById(R.id.card_today_coins);
        loginHintView.setOnClickListener(this);
        earnButton.setOnClickListener(this);
        firstOpenEarn = PrefsUtil.getBoolean(context, "app_prefs", "first_open_earn_center", true);
        SocialAccountManager.getInstance().registerCallback(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_action) {
            SocialAccountManager.getInstance().login(getContext(), 2);
        } else if (id == R.id.btn_earn_action) {
            onEarnClick();
        }
    }

    /**
     * A logged-out user is sent to login first. While first-open is still set, the welcome dialog
     * replaces the direct trip to the events page.
     */
    public void onEarnClick() {
        if (!SocialAccountManager.getInstance().isLoggedIn()) {
            SocialAccountManager.getInstance().login(getContext(), 2);
        } else {
            if (firstOpenEarn) {
                showEarnWelcomeDialog();
            } else {
                InNewsWebViewActivity.startWebActivity(getContext(), "https://www.rewards.example/events", null);
            }
        }
    }

    /**
     * A non-motivated user hides the whole card. For a motivated user the earn button offers coins
     * only when first-open is set and a gift is available; otherwise it reads as the earning
     * center.
     */
    void setCardVisible(boolean motivateUser, boolean isNewUserGiftAvailable) {
        Logger.info("setCardLayoutVisible, isMotivateUser:" + motivateUser +
                ", isNewUserGiftAvailable:" + isNewUserGiftAvailable +
                ", firstEarnOpen:" + firstOpenEarn);


        if (motivateUser) {
            setVisibility(View.VISIBLE);
            earnButton.setVisibility(View.VISIBLE);
            if (firstOpenEarn && isNewUserGiftAvailable) {
                earnButton.setText(R.string.get_coins);
            } else {
                earnButton.setText(R.string.earning_center);
            }
            loginHintView.setText(R.string.login_get_coins);
        } else {
            setVisibility(View.GONE);
            earnButton.setVisibility(View.GONE);
        }
    }

    /**
     * Used for a logged-out state. The login hint stays visible, a null user hides the card, and
     * any non-null user is treated as having a gift available.
     */
    public void bindUser(User user) {
        loginHintView.setVisibility(View.VISIBLE);

        boolean isMotivateUser = false;
        boolean isNewUserGiftAvailable = false;

        if (user != null) {
            isMotivateUser = user.isMotivated();
            isNewUserGiftAvailable = true;
        }

        setCardVisible(isMotivateUser, isNewUserGiftAvailable);
    }

    @Override
    public void onSocialError(SocialError error) {
        Logger.info("onSocialError, error: " + error);
        // After an error the card is rebuilt from the account manager's current base user.
        bindUser(SocialAccountManager.getInstance().getBaseUser());
    }

    @Override
    public void onSocialSuccess(User user) {
        Logger.info("onSocialSuccess, user: " + user);
        showUserLogin(user);

        // After showing the new user, the server account is fetched again so balances reflect the
        // server.
        refreshUserAccount();
    }

    @Override
    public void onUpdateBaseUser(User user) {
        Logger.info("onUpdateBaseUser, user:" + user);
        // Once the server says no gift is left, first-open is cleared and saved. After that the
        // earn button opens the events page directly.
        if (firstOpenEarn && !user.isNewUserGiftAvailable()) {
            firstOpenEarn = false;
            PrefsUtil.putBoolean(getContext(), "app_prefs", "first_open_earn_center", false);
        }
        if(SocialAccountManager.getInstance().isLoggedIn()){
            showUserLogin(user);
        } else {
            bindUser(user);
        }
    }

    /**
     * Hides the login hint and shows the coin balance and today's coins as plain numbers, then
     * sets visibility from the user's own gift flag.
     */
    public void showUserLogin(User user) {
        loginHintView.setVisibility(View.GONE);
        Logger.info("showUserLogin, user:" + user);
        balanceView.setText(String.valueOf(user.getCoin()));
        scoreView.setText(String.valueOf(user.getTodayCoins()));
        setCardVisible(user.isMotivated(), user.isNewUserGiftAvailable());
    }

    /**
     * Must be called by the owner before the view is dropped, because the constructor registration
     * is otherwise never removed.
     */
    public void unregisterListener() {
        SocialAccountManager.getInstance().unregisterCallback(this);
    }


    private void showEarnWelcomeDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_tip_new);
        ((ImageView) dialog.findViewById(R.id.dialog_icon)).setImageResource(R.drawable.in_ic_coin_bg);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(R.string.earning_first_title);

        TextView contentView = dialog.findViewById(R.id.dialog_content);
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(R.string.earning_first_welcome);
        ((TextView) dialog.findViewById(R.id.dialog_action)).setText(R.string.go_earning_center);
        // The flag is saved and the button relabelled before leaving, so returning to this screen
        // never shows the dialog or the gift label again. The gift claim then runs on its own.
        dialog.findViewById(R.id.dialog_action).setOnClickListener(v -> {
            PrefsUtil.putBoolean(getContext(), "app_prefs", "first_open_earn_center", false);
            firstOpenEarn = false;
            earnButton.setText(R.string.earning_center);
            InNewsWebViewActivity.startWebActivity(getContext(), "https://www.rewards.example/events", null);
            getNewUserGift();
            dialog.dismiss();
        });
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Any account received is passed to loginWithAccount; errors are only logged, so the card
     * keeps what it shows.
     */
    void refreshUserAccount() {
        App.getInstance().getDataInNews().getUserAccount()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserAccount>() {
                    @Override
                    public void accept(UserAccount userAccount) throws Exception {
                        Logger.info("getUserAccount onNext, userAccount:" + userAccount);
                        SocialAccountManager.getInstance().loginWithAccount(App.getInstance().getApplicationContext(),userAccount);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info("getUserAccount, onError:" + throwable.getLocalizedMessage());

                    }
                });
    }

    protected void getNewUserGift() {
        App.getInstance().getDataInNews().postNewUserGift()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        Logger.info("postNewUserGift onNext, serverResponse:" + serverResponse);
                        // A successful claim refreshes the account so the shown coins include the
                        // gift, then confirms with a toast if a context is available.
                        refreshUserAccount();
                        if(MainCardLayout.this.getContext() != null){
                            Toast.makeText(MainCardLayout.this.getContext(), MainCardLayout.this.getContext().getString(R.string.get_coins_finish), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info("postNewUserGift, onError:" + throwable.getLocalizedMessage());
                    }
                });
    }

    private int getInflateLayoutId(){
        return R.layout.main_card_layout;
    }

}
