/*
 * Holds one episode's text fields and a watched flag, with getters and setters, and implements
 * Parcelable so an episode can travel in an Intent or Bundle. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order. Android rebuilds instances through
 * CREATOR.
 */
package com.galdevex.app.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode of a season (get_series_info "episodes"); travels inside its SeriesItem.
 */
public class SeriesDetail implements Parcelable {

    private String id;
    /**
     * The episode number is kept as text exactly as received, so nothing here parses or orders it
     * numerically.
     */
    private String episode_num;
    private String title;
    private String container_extension;
    private String movie_image;
    private String plot;
    /**
     * Starts false and changes only through setWatched or when read from a parcel.
     */
    private boolean watched = false;

    public SeriesDetail() {
    }

    /**
     * Reads in exactly writeToParcel's order; a field added to one side but not the other shifts
     * every later value on reading.
     */
    protected SeriesDetail(Parcel in) {
        id = in.readString();
        episode_num = in.readString();
        title = in.readString();
        container_extension = in.readString();
        movie_image = in.readString();
        plot = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        watched = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(episode_num);
        dest.writeString(title);
        dest.writeString(container_extension);
        dest.writeString(movie_image);
        dest.writeString(plot);
        dest.writeByte((byte) (watched ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<SeriesDetail> CREATOR = new Creator<SeriesDetail>() {
        @Override
        public SeriesDetail createFromParcel(Parcel in) {
            return new SeriesDetail(in);
        }

        @Override
        public SeriesDetail[] newArray(int size) {
            return new SeriesDetail[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEpisode_num() {
        return episode_num;
    }

    public void setEpisode_num(String episode_num) {
        this.episode_num = episode_num;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public void setContainer_extension(String container_extension) {
        this.container_extension = container_extension;
    }

    public String getMovie_image() {
        return movie_image;
    }

    public void setMovie_image(String movie_image) {
        this.movie_image = movie_image;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public boolean isWatched() {
        return watched;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }
}
