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
		User user2 = new User();
		user2.setServerAuthCode(user.getServerAuthCode());
		user2.setUserCode(user.getUserCode());
		user2.setAccountType(user.getAccountType());
		user2.setGoogleId(user.getGoogleId());
		user2.setNickName(user.getNickName());
		user2.setPhotoUrl(user.getPhotoUrl());
		user2.setUserId(user.getUserId());
		user2.setEmail(user.getEmail());
		user2.setUpdateTime(user.getUpdateTime());
		user2.setLocale(user.getLocale());
		user2.setAccountId(user.getAccountId());
		user2.setCoin(user.getCoin());
		user2.setTodayCoins(user.getTodayCoins());
		user2.setQuizLevel(user.getQuizLevel());
		user2.setMotivateType(user.getMotivateType());
		user2.setQuizLevelDesc(user.getQuizLevelDesc());
		user2.setNewUserGiftAvailable(user.isNewUserGiftAvailable());

		user2.setAccessToken(token.getAccessToken());
		user2.setTokenType(token.getTokenType());
		user2.setExpires(token.getExpires());
		user2.setRefreshToken(token.getRefreshToken());
		user2.setScope(token.getScope());
		// Login time marks when this token was applied, so each call stamps the current second
		// even if the token is unchanged.
		user2.setLoginTime(System.currentTimeMillis() / 1000);
		return user2;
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
		User user2 = new User();
		user2.setServerAuthCode(user.getServerAuthCode());
		user2.setUserCode(user.getUserCode());
		user2.setAccountType(user.getAccountType());
		user2.setGoogleId(user.getGoogleId());
		user2.setNickName(user.getNickName());
		user2.setPhotoUrl(user.getPhotoUrl());
		user2.setUserId(user.getUserId());
		user2.setEmail(user.getEmail());
		user2.setUpdateTime(user.getUpdateTime());
		user2.setAccessToken(user.getAccessToken());
		user2.setTokenType(user.getTokenType());
		user2.setExpires(user.getExpires());
		user2.setRefreshToken(user.getRefreshToken());
		user2.setScope(user.getScope());
		user2.setLoginTime(user.getLoginTime());
		user2.setAccountId(account.getId());
		user2.setCoin(account.getCoins());
		user2.setQuizLevel(account.getQuizLevel());
		user2.setMotivateType(account.getMotivateType());
		user2.setTodayCoins(account.getTodayCoins());
		user2.setQuizLevelDesc(account.getQuizLevelDesc());
		user2.setNewUserGiftAvailable(account.isNewUserGiftAvailable());
		user2.setLocale(account.getLocale());
		return user2;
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
