/*
 * Builds a local User from a Google sign-in result, copying display name, id, server auth code,
 * photo URL and email, and sets account type 2.
 */
package in.fenvaren.phone.user;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Google用户信息转成Local的User对象
 */
public class GoogleUserMapper {

	public static User fromGoogleAccount(GoogleSignInAccount account) {
		User user = new User();
		user.setNickName(account.getDisplayName());
		user.setGoogleId(account.getId());
		user.setAccountType(2);
		user.setServerAuthCode(account.getServerAuthCode());
		// Without a photo URL the field keeps its "" default instead of becoming the text "null".
		if (account.getPhotoUrl() != null){
			user.setPhotoUrl(String.valueOf(account.getPhotoUrl()));
		}
		user.setEmail(account.getEmail());
		return user;
	}
}
