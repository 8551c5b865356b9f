package in.fenvaren.app.data.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One news story as the news API lists it. Two items are the same story when their ids match.
 */
public class NewsItem {

    @SerializedName("id")
    private int id;
    /* Row type in the feed list */
    @SerializedName("newsType")
    private int newsType;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("author")
    private String author;
    /* Cover image */
    @SerializedName("imageUrl")
    private String imageUrl;
    /* Full story page */
    @SerializedName("url")
    private String url;
    @SerializedName("publishDate")
    private Date publishDate;

    public int getId() {
        return id;
    }

    public int getNewsType() {
        return newsType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NewsItem && ((NewsItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "NewsItem{id=" + id + ", title='" + title + "'}";
    }
}
