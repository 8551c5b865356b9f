/*
 * Holds one user's profile, auth token and account balances as a mutable bean. The two static
 * factories never change their source: each builds a new User, copies most fields from the given
 * user and takes one group of fields from a server bean. withToken replaces the five token fields
 * and stamps the login time, while withAccount replaces the account fields and keeps the token and
 * login time. toToken goes the other way and pulls the token fields back out into a UserToken.
 */
package in.fenvaren.phone.user;

import in.fenvaren.phone.data.network.bean.UserAccount;
import in.fenvaren.phone.data.network.bean.UserToken;

public class User extends BaseUser {

	private String serverAuthCode;
	private Integer userId;
	private String accessToken;
	private String tokenType;
	private String scope;
	private String refreshToken;
	private String accountId;
	private int todayCoins;
	private int coin;
	private int quizLevel;
	private String quizLevelDesc;
	/**
	 * These profile strings start non-null, so a fresh User gives non-null userCode, googleId,
	 * nickName, photoUrl and email. The token strings, accountId, quizLevelDesc and userId start
	 * null.
	 */
	private String userCode = "0";
	private byte accountType = 0;
	private String googleId = "";
	private String nickName = "";
	private String photoUrl = "";
	private String email = "";
	/**
	 * Boxed on purpose so it can take a value straight from UserToken. It starts at 0 but can
	 * become null through setExpires.
	 */
	private Integer expires = 0;
	/**
	 * Unix time in whole seconds, not milliseconds. A clock of 1700000000123 ms is stored as
	 * 1700000000.
	 */
	private long loginTime = 0; //seconds
	private int motivateType = 0;
	private boolean newUserGiftAvailable = false;
	private long updateTime = 0;
	String locale = "";

	/**
	 * Both arguments must be non-null. Profile and account fields come from user, and accessToken,
	 * tokenType, expires, refreshToken and scope come only from token. The user's old token fields
	 * are dropped. userId is copied through getUserId, so a null id becomes 0 in the copy.
	 */
	public static User withToken(UserToken token, User user) {
		User newUser = new User();
		newUser.setServerAuthCode(user.getServerAuthCode());
		newUser.setUserCode(user.getUserCode());
		newUser.setAccountType(user.getAccountType());
		newUser.setGoogleId(user.getGoogleId());
		newUser.setNickName(user.getNickName());
		newUser.setPhotoUrl(user.getPhotoUrl());
		newUser.setUserId(user.getUserId());
		newUser.setEmail(user.getEmail());
		newUser.setUpdateTime(user.getUpdateTime());
		newUser.setLocale(user.getLocale());
		newUser.setAccountId(user.getAccountId());
		newUser.setCoin(user.getCoin());
		newUser.setTodayCoins(user.getTodayCoins());
		newUser.setQuizLevel(user.getQuizLevel());
		newUser.setMotivateType(user.getMotivateType());
		newUser.setQuizLevelDesc(user.getQuizLevelDesc());
		newUser.setNewUserGiftAvailable(user.isNewUserGiftAvailable());

		newUser.setAccessToken(token.getAccessToken());
		newUser.setTokenType(token.getTokenType());
		newUser.setExpires(token.getExpires());
		newUser.setRefreshToken(token.getRefreshToken());
		newUser.setScope(token.getScope());
		// Login time marks when this token was applied, so each call stamps the current second
		// even if the token is unchanged.
		newUser.setLoginTime(System.currentTimeMillis() / 1000);
		return newUser;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setGoogleId(String googleId) {
		this.googleId = googleId;
	}

	public Integer getExpires() {
		return expires;
	}

	/**
	 * Maps an unset id to 0 so callers can unbox the result without a null check.
	 */
	public Integer getUserId() {
		if (userId == null) {
			return 0;
		}
		return userId;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setServerAuthCode(String serverAuthCode) {
		this.serverAuthCode = serverAuthCode;
	}

	public String getNickName() {
		return nickName;
	}

	public String getGoogleId() {
		return googleId;
	}

	public int getQuizLevel() {
		return quizLevel;
	}

	public String getQuizLevelDesc() {
		return quizLevelDesc;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getScope() {
		return scope;
	}

	public String getServerAuthCode() {
		return serverAuthCode;
	}

	public int getTodayCoins() {
		return todayCoins;
	}

	public String getTokenType() {
		return tokenType;
	}

	@Override
	public String toString() {
		return "BaseUser{" +
				"accountId=" + accountId +
				", nickName=" + nickName +
				", accountType=" + accountType +
				", quizLevel=" + quizLevel +
				", coin=" + coin +
				", newUserGiftAvailable=" + newUserGiftAvailable +
				", motivateType=" + motivateType +
				", updateTime=" + updateTime +
				", locale=" + locale +
				'}';
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	/**
	 * Any positive motivateType counts, so 0 and negative values both give false.
	 */
	public boolean isMotivated() {
		return motivateType > 0;
	}

	public boolean isNewUserGiftAvailable() {
		return newUserGiftAvailable;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public byte getAccountType() {
		return accountType;
	}

	public int getCoin() {
		return coin;
	}

	public void setTodayCoins(int todayCoins) {
		this.todayCoins = todayCoins;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getEmail() {
		return email;
	}

	public void setQuizLevelDesc(String quizLevelDesc) {
		this.quizLevelDesc = quizLevelDesc;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getLocale() {
		return locale;
	}

	public int getMotivateType() {
		return motivateType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setMotivateType(int motivateType) {
		this.motivateType = motivateType;
	}

	public void setQuizLevel(int quizLevel) {
		this.quizLevel = quizLevel;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * The mirror of withToken. Identity and token fields, including the original loginTime, come
	 * from user. id, coins, quiz level and description, motivate type, today's coins, the gift
	 * flag and locale come from account. Locale here comes from the account, whereas withToken
	 * carries over the user's locale.
	 */
	public static User withAccount(UserAccount account, User user) {
		User newUser = new User();
		newUser.setServerAuthCode(user.getServerAuthCode());
		newUser.setUserCode(user.getUserCode());
		newUser.setAccountType(user.getAccountType());
		newUser.setGoogleId(user.getGoogleId());
		newUser.setNickName(user.getNickName());
		newUser.setPhotoUrl(user.getPhotoUrl());
		newUser.setUserId(user.getUserId());
		newUser.setEmail(user.getEmail());
		newUser.setUpdateTime(user.getUpdateTime());
		newUser.setAccessToken(user.getAccessToken());
		newUser.setTokenType(user.getTokenType());
		newUser.setExpires(user.getExpires());
		newUser.setRefreshToken(user.getRefreshToken());
		newUser.setScope(user.getScope());
		newUser.setLoginTime(user.getLoginTime());
		newUser.setAccountId(account.getId());
		newUser.setCoin(account.getCoins());
		newUser.setQuizLevel(account.getQuizLevel());
		newUser.setMotivateType(account.getMotivateType());
		newUser.setTodayCoins(account.getTodayCoins());
		newUser.setQuizLevelDesc(account.getQuizLevelDesc());
		newUser.setNewUserGiftAvailable(account.isNewUserGiftAvailable());
		newUser.setLocale(account.getLocale());
		return newUser;
	}

	/**
	 * Reads the fields directly, so expires is passed as stored and may be null. Passing the
	 * result back into withToken restores the same token fields but a new loginTime.
	 */
	public static UserToken toToken(User user) {
		UserToken userToken = new UserToken();
		userToken.setAccessToken(user.accessToken);
		userToken.setExpires(user.expires);
		userToken.setRefreshToken(user.refreshToken);
		userToken.setScope(user.scope);
		userToken.setTokenType(user.tokenType);
		return userToken;
	}

	public void setAccountType(byte accountType) {
		this.accountType = accountType;
	}

	/**
	 * An int literal such as setAccountType(2) picks this overload. The narrowing cast keeps only
	 * the low 8 bits, so 2 stays 2 but 300 becomes 44.
	 */
	public void setAccountType(int type) {
		accountType = (byte) type;
	}

	public void setExpires(Integer expires) {this.expires = expires;}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public void setNewUserGiftAvailable(boolean newUserGiftAvailable) {
		this.newUserGiftAvailable = newUserGiftAvailable;
	}
}
