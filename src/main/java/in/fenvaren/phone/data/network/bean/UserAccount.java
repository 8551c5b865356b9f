/*
 * Read-only view of the account: there are no setters, so the fields hold only what
 * deserialization put in them, with 0, false or null for anything the answer left out.
 */
package in.fenvaren.phone.data.network.bean;

/**
 * The user's account on the backend: coins, level, activation (motivate type) and gift state.
 */
public class UserAccount {
    private String id;
    private int coins;
    private int todayCoins;
    private int quizLevel;
    private String quizLevelDesc;
    private int motivateType;
    private boolean newUserGiftAvailable;
    private String locale;

    public String getId() {
        return id;
    }

    public int getCoins() {
        return coins;
    }

    public int getTodayCoins() {
        return todayCoins;
    }

    public int getQuizLevel() {
        return quizLevel;
    }

    public String getQuizLevelDesc() {
        return quizLevelDesc;
    }

    public int getMotivateType() {
        return motivateType;
    }

    public boolean isNewUserGiftAvailable() {
        return newUserGiftAvailable;
    }

    public String getLocale() {
        return locale;
    }

    @Override
    public String toString() {
        // quizLevel, quizLevelDesc and locale are left out of the logged form, while todayCoins
        // and the gift flag are kept.
        return "UserAccount{id=" + id + ", coins=" + coins + ", todayCoins=" + todayCoins
                + ", motivateType=" + motivateType + ", newUserGiftAvailable=" + newUserGiftAvailable + '}';
    }
}
