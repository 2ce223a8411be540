/*
 * Holds one promotable game as parsed from JSON by Gson through the @SerializedName keys, and
 * carries it between Android components as a Parcelable. Writing and reading go through
 * writeToParcel and the Parcel constructor, which must keep the same field order. Equality pairs
 * the url with the id, while the hash uses the id alone.
 */
package com.fenvaro.promotiongame.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Game implements Parcelable {
    public static final int ORIENTATION_LANDSCAPE = 1;
    public static final int ORIENTATION_PORTRAIT = 0;

    /**
     * Rebuilds a Game through the Parcel constructor; Android uses it when a Game is read back
     * from an Intent extra or Bundle.
     */
    public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel source) {
            return new Game(source);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

    @SerializedName("adUrl")
    private String mAdUrl;
    @SerializedName("iconUrl")
    private String mIconUrl;
    @SerializedName("id")
    private int mId;
    @SerializedName("orientation")
    private int mOrientation;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("url")
    private String mUrl;

    public Game(int id, int orientation) {
        mId = id;
        mOrientation = orientation;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, url, title, iconUrl,
     * orientation. mAdUrl is not in the parcel, so it stays null here.
     */
    protected Game(Parcel in) {
        mId = in.readInt();
        mUrl = in.readString();
        mTitle = in.readString();
        mIconUrl = in.readString();
        mOrientation = in.readInt();
    }

    /**
     * Two games are equal when their ids match and their urls match, with TextUtils.equals
     * treating two null urls as equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Game && TextUtils.equals(((Game) obj).getUrl(), getUrl()) && ((Game) obj).getId() == getId();
    }

    public String getAdUrl() {
        return mAdUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public int getId() {
        return mId;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Hashes the id only, which stays consistent with equals because equal games always share an
     * id.
     */
    @Override
    public int hashCode() {
        return Integer.valueOf(getId()).hashCode();
    }

    public void setAdUrl(String adUrl) {
        mAdUrl = adUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mId);
        dest.writeString(this.mUrl);
        dest.writeString(this.mTitle);
        dest.writeString(this.mIconUrl);
        dest.writeInt(this.mOrientation);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
    }
}
