/*
 * Base fragment with network-check, toast and system-window padding helpers. Its isNetWorkEnable,
 * showNetWorkUnable and resetView match NetworkAwareView's signatures, so a subclass can declare
 * that interface without more code.
 */
package in.fenvaren.phone.base;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import common.util.log.Logger;
import in.fenvaren.phone.R;
import in.fenvaren.phone.util.DensityUtils;
import in.fenvaren.phone.util.NetworkUtils;

public class BaseFragment extends Fragment {

    public boolean isNetWorkEnable() {

        return NetworkUtils.isNetworkAvailable(getContext());
    }

    protected void paddingSystemWindow(@NonNull View top, boolean paddingStatus, boolean paddingNavbar) {
        // Inside a BaseActivity the activity's version is used. Otherwise the same API-19+ padding
        // math runs inline, also zeroing left and right padding.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.paddingSystemWindow(top, paddingStatus, paddingNavbar);
        } else {

            int version = Build.VERSION.SDK_INT;
            if (version >= Build.VERSION_CODES.KITKAT) {

                int statusPadding = 0;
                int navbarPadding = 0;
                if (paddingStatus) {
                    statusPadding = DensityUtils.getStatusBarHeight();
                }

                if (paddingNavbar) {
                    navbarPadding = DensityUtils.getNavigationBarHeight();
                }
                top.setPadding(0, statusPadding, 0, navbarPadding);

            }
        }
    }

    public void showLoginIn(boolean thirdLogin) {
        // Only logs here; a subclass overrides it to show the login flow.
        Logger.info("showLoginIn, thirdLogin"+thirdLogin);
    }

    public void showNetWorkUnable() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty hook for subclasses.
     */
    public void resetView() {

    }
}
