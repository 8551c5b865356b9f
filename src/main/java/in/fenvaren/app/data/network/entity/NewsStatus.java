/*
 * Gson-mapped daily reading status holding the cap and today's count as boxed Integers. A field
 * missing from the JSON reads back as null rather than 0, so callers must check for null before
 * unboxing.
 */
package in.fenvaren.app.data.network.entity;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class NewsStatus {


    /* Daily news limit */
    @SerializedName("newsDayMax")
    private Integer newsDayMax;
    /* News read today */
    @SerializedName("todayNewsCount")
    private Integer todayNewsCount;


    public Integer getNewsDayMax() {
        return newsDayMax;
    }

    public Integer getTodayNewsCount() {
        return todayNewsCount;
    }

    public void setNewsDayMax(Integer newsDayMax) {
        this.newsDayMax = newsDayMax;
    }

    public void setTodayNewsCount(Integer todayNewsCount){
        this.todayNewsCount = todayNewsCount;
    }


    @Override
    public @NonNull String toString() {
        return "QuizStatus{" +
                "quizDayMax='" + newsDayMax +
                ", todayQuizCount=" + todayNewsCount +
                '}';
    }
}
