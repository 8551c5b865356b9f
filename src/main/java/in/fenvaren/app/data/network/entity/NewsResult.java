/*
 * Gson-mapped response to marking a news item read. It holds the item id, the coins rewarded,
 * today's read count and the daily cap. Every field is a primitive int, so a key missing from the
 * JSON leaves that field at 0.
 */
package in.fenvaren.app.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class NewsResult {


    /**
     * Each serialized name equals its field name, so the JSON key stays bound through this
     * annotation even if the Java field is renamed.
     */
    @SerializedName("newsId")
    private int newsId;
    /* Reward coins earned */
    @SerializedName("rewardCoin")
    private int rewardCoin;
    /* News read today */
    @SerializedName("todayNewsCount")
    private int todayNewsCount;
    /* Daily news limit */
    @SerializedName("newsDayMax")
    private int newsDayMax;


    public int getNewsDayMax() {
        return newsDayMax;
    }


    public int getNewsId() {
        return newsId;
    }


    public int getRewardCoin() {
        return rewardCoin;
    }


    public int getTodayNewsCount() {
        return todayNewsCount;
    }

    public void setNewsDayMax(int newsDayMax) {
        this.newsDayMax = newsDayMax;
    }
    public void setNewsId(int newsId) {
        this.newsId  = newsId ;
    }

    public void setRewardCoin(int rewardCoin) {
        this.rewardCoin = rewardCoin;
    }

    public void setTodayNewsCount(int todayNewsCount) {
        this.todayNewsCount = todayNewsCount;
    }

    @Override
    public String toString() {
        return "QuestionResult{" +
                "questionId=" + newsId +
                ", rewardCoin=" + rewardCoin +
                ", todayNewsCount=" + todayNewsCount +
                ", newsDayMax=" + newsDayMax +
                '}';
    }
}
