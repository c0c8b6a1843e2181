/*
 * Holds one news article, filled field by field by the feed parser, and parcels it with pubDate
 * encoded as epoch milliseconds.
 */
package model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/** One item of the mall's news RSS feed (filled by NewsLoaderThread's SAX handler). */
public class NewsItem implements Parcelable {
    public String title;
    public String introductionImage;
    public String description;
    /** The article body (content:encoded). */
    public String content;
    public Date pubDate;
    public String link;

    public NewsItem() {
    }

    /**
     * Formats pubDate with the device locale's date pattern from android.text.format.DateFormat,
     * so pubDate must be set before calling.
     */
    public final String getDataFormatada(Context context) {
        return android.text.format.DateFormat.getDateFormat(context).format(pubDate);
    }

    public NewsItem(Parcel in) {
        title = in.readString();
        introductionImage = in.readString();
        description = in.readString();
        content = in.readString();
        long time = in.readLong();
        // -1 is the marker writeToParcel uses for a missing date, so any negative value reads back
        // as null.
        pubDate = time < 0 ? null : new Date(time);
        link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(introductionImage);
        dest.writeString(description);
        dest.writeString(content);
        // Fields are written in the exact order the Parcel constructor reads them.
        dest.writeLong(pubDate == null ? -1 : pubDate.getTime());
        dest.writeString(link);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsItem> CREATOR = new Creator<NewsItem>() {
        @Override
        public NewsItem createFromParcel(Parcel in) {
            return new NewsItem(in);
        }

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };
}
