/*
 * Carries one series' details between screens as a Parcelable of twelve strings. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. Adding, removing or
 * reordering a field needs the same change in both places, or every later field is read into the
 * wrong slot. The getters and setters only store and return the raw values.
 */
package app.media.player.series.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A series of the panel (get_series); the seasons screen gets it as the "seriesheader" extra.
 */
public class SeriesHeader implements Parcelable {

    /**
     * Every field stays a string, including the number, rating and dates, so nothing is parsed
     * here.
     */
    private String series_id;
    private String num;
    private String name;
    private String cover;
    private String plots;
    private String cast;
    private String director;
    private String genre;
    private String releaseDate;
    private String rating;
    private String last_modified;
    private String category_id;

    /**
     * The empty constructor leaves every field null until the setters fill it.
     */
    public SeriesHeader() {
    }

    /**
     * This read order must match writeToParcel field for field.
     */
    protected SeriesHeader(Parcel in) {
        series_id = in.readString();
        num = in.readString();
        name = in.readString();
        cover = in.readString();
        plots = in.readString();
        cast = in.readString();
        director = in.readString();
        genre = in.readString();
        releaseDate = in.readString();
        rating = in.readString();
        last_modified = in.readString();
        category_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString also carries null, so fields that were never set survive the trip as null.
        dest.writeString(series_id);
        dest.writeString(num);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(plots);
        dest.writeString(cast);
        dest.writeString(director);
        dest.writeString(genre);
        dest.writeString(releaseDate);
        dest.writeString(rating);
        dest.writeString(last_modified);
        dest.writeString(category_id);
    }

    @Override
    public int describeContents() {
        // There are no file descriptors in the content, so this returns 0.
        return 0;
    }

    /**
     * Android rebuilds the object from a Parcel through CREATOR; newArray supplies typed arrays.
     */
    public static final Creator<SeriesHeader> CREATOR = new Creator<SeriesHeader>() {
        @Override
        public SeriesHeader createFromParcel(Parcel in) {
            return new SeriesHeader(in);
        }

        @Override
        public SeriesHeader[] newArray(int size) {
            return new SeriesHeader[size];
        }
    };

    /**
     * DelayedSetupHost sends this id with its series info request.
     */
    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    /**
     * DelayedSetupHost shows this value as the seasons screen's title.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * DelayedSetupHost hands this value to the seasons adapter as the overview picture.
     */
    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPlots() {
        return plots;
    }

    public void setPlots(String plots) {
        this.plots = plots;
    }

    public String getCast() {
        return cast;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getLast_modified() {
        return last_modified;
    }

    public void setLast_modified(String last_modified) {
        this.last_modified = last_modified;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }
}
