/*
 * Listener for account events relayed by SocialCallbackWrapper: user updates, errors, and
 * successes after registration or logout.
 */
package in.fenvaren.phone.account;

import in.fenvaren.phone.user.User;
import in.fenvaren.phone.social.entities.SocialError;

public interface SocialCallback {
    void onUpdateBaseUser(User user);

    void onSocialError(SocialError socialError);

    void onSocialSuccess(User user);
}
