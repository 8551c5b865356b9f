/*
 * Parcelable value for one home tab, made of a display name, a numeric tab id and a key. Equality
 * and hashing use only name and tab, so two tabs that differ only in key are equal and collide in
 * sets or maps. A parcel carries key, tab and name in that order.
 */
package in.fenvaren.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class HomeTab implements Parcelable {

    public HomeTab(int tab, String name, String key) {
        this.name = name;
        this.tab = tab;
        this.key = key;
    }

    public String name;
    public int tab;
    public String key;

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof HomeTab) {
            HomeTab newHomeTab = (HomeTab) o;
            // key is not compared.
            result = Objects.equals(this.name, newHomeTab.name) && this.tab == newHomeTab.tab;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal tabs always produce equal hash
        // codes.
        return Objects.hash(name, tab);
    }

    @Override
    public String toString() {
        return "HomeTab{" +
                "name='" + name + '\'' +
                ", tab=" + tab +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order key, tab, name must match the read order in the Parcel constructor, or
        // the fields come back swapped or misread.
        dest.writeString(this.key);
        dest.writeInt(this.tab);
        dest.writeString(this.name);
    }

    protected HomeTab(Parcel in) {
        this.key = in.readString();
        this.tab = in.readInt();
        this.name = in.readString();
    }

    public static final Creator<HomeTab> CREATOR = new Creator<HomeTab>() {
        @Override
        public HomeTab createFromParcel(Parcel source) {
            return new HomeTab(source);
        }

        @Override
        public HomeTab[] newArray(int size) {
            return new HomeTab[size];
        }
    };
}
