/*
 * Carries a film between screens as a Parcelable. The parcel constructor reads the nine string
 * fields in exactly the order writeToParcel writes them. CREATOR rebuilds instances from parcels,
 * which is how the "vodmovie" intent extra is read back. stream_type defaults to "movie" for a new
 * instance, but an instance read from a parcel takes whatever value was written.
 */
package app.shared.core.data.vod;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A film of the panel (get_vod_streams); handed to the player, which plays
 * /stream_type/user/password/stream_id.extension (stream_type "series" for an episode).
 */
public class VodMovie implements Parcelable {

    /**
     * Identifies the film in the player's path, in the details request and in the watched store.
     */
    private String stream_id;
    private String num;
    private String name;
    private String stream_icon;
    private String added;
    private String category_id;
    private String extension;
    private String rating;
    /**
     * This default holds only for new instances; the parcel constructor overwrites it, so a null
     * that was written comes back as null rather than "movie".
     */
    private String stream_type = "movie";

    public VodMovie() {
    }

    /**
     * Must mirror writeToParcel field for field. A field added in one place but not at the same
     * position in the other shifts every later field.
     */
    protected VodMovie(Parcel in) {
        stream_id = in.readString();
        num = in.readString();
        name = in.readString();
        stream_icon = in.readString();
        added = in.readString();
        category_id = in.readString();
        extension = in.readString();
        rating = in.readString();
        stream_type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stream_id);
        dest.writeString(num);
        dest.writeString(name);
        dest.writeString(stream_icon);
        dest.writeString(added);
        dest.writeString(category_id);
        dest.writeString(extension);
        dest.writeString(rating);
        dest.writeString(stream_type);
    }

    @Override
    public int describeContents() {
        // The parcel holds only strings and no file descriptors, so no content flags are set.
        return 0;
    }

    public static final Creator<VodMovie> CREATOR = new Creator<VodMovie>() {
        @Override
        public VodMovie createFromParcel(Parcel in) {
            return new VodMovie(in);
        }

        @Override
        public VodMovie[] newArray(int size) {
            return new VodMovie[size];
        }
    };

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public String getAdded() {
        return added;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getStream_type() {
        return stream_type;
    }

    public void setStream_type(String stream_type) {
        this.stream_type = stream_type;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
