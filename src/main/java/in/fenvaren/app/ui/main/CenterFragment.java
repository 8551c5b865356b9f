/*
 * Web fragment whose page address depends on account state: only an activated, logged-in account
 * gets the events page, and anyone else gets an empty URL. setUpUrl(true) also reloads the page,
 * which InNewsActivity uses after a login.
 */
package in.fenvaren.app.ui.main;

import android.os.Bundle;

import androidx.annotation.Nullable;

import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.page.web.WebChromeClientFragment;

public class CenterFragment extends WebChromeClientFragment {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpUrl(false);
    }

    public void setUpUrl(boolean reload){
        String milesCenterUrl ="https://www.newsapp.example/events";
        if (SocialAccountManager.getInstance().isActivated() && SocialAccountManager.getInstance().isLoggedIn()){
            setWebUrl(milesCenterUrl);
        }else{
            setWebUrl("");
        }
        if (reload){
            reloadWebPage();
        }
    }
}
