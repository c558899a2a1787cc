/*
 * One season and its episode list, Parcelable so that the whole season, episodes included, travels
 * to the episodes screen. getEpisodeCount and seriesWatched both read the list.
 * getSeriesDetailList returns the live list itself, so callers fill and change it in place.
 */
package app.media.player.series.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

import com.galdevex.app.ui.model.SeriesDetail;

/**
 * One season of a series with its episodes; the episodes screen gets it as the "seriesoverview"
 * extra. stream_id is "seriesid_seasonnumber", the key of the season's watched marks.
 */
public class SeriesItem implements Parcelable {

    private String stream_id;
    private String name;
    private String movie_image;
    /**
     * Created with the object, so the Parcel constructor can read into it and the list is never
     * null on a new item.
     */
    private LinkedList<SeriesDetail> seriesDetailList = new LinkedList<>();

    public SeriesItem() {
    }

    protected SeriesItem(Parcel in) {
        stream_id = in.readString();
        name = in.readString();
        movie_image = in.readString();
        // readTypedList adds into the existing list; it must come after the three strings, as in
        // writeToParcel.
        in.readTypedList(seriesDetailList, SeriesDetail.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stream_id);
        dest.writeString(name);
        dest.writeString(movie_image);
        // The episodes are written through their own Parcelable, and read back with
        // SeriesDetail.CREATOR.
        dest.writeTypedList(seriesDetailList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SeriesItem> CREATOR = new Creator<SeriesItem>() {
        @Override
        public SeriesItem createFromParcel(Parcel in) {
            return new SeriesItem(in);
        }

        @Override
        public SeriesItem[] newArray(int size) {
            return new SeriesItem[size];
        }
    };

    /**
     * Returns 0 for a season with no episodes.
     */
    public int getEpisodeCount() {
        return seriesDetailList.size();
    }

    /** True when any episode of the season has a watched mark. */
    public boolean seriesWatched() {
        // Stops at the first watched episode; an empty season gives false.
        for (SeriesDetail seriesDetail : seriesDetailList)
            if (seriesDetail.isWatched())
                return true;
        return false;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMovie_image() {
        return movie_image;
    }

    public void setMovie_image(String movie_image) {
        this.movie_image = movie_image;
    }

    public LinkedList<SeriesDetail> getSeriesDetailList() {
        return seriesDetailList;
    }
}
