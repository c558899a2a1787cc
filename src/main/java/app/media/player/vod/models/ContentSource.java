/*
 * Plain holder of a film's detail strings, filled from the details request and read by
 * VodDetailActivity. Every field is a String and may be null. The field names follow the panel's
 * keys as they stand.
 */
package app.media.player.vod.models;

/**
 * A film's details (get_vod_info "info" and "movie_data").
 */
public class ContentSource {

    private String name;
    /**
     * Poster URL; when it is null or empty, the stock screen leaves the poster view unloaded.
     */
    private String movie_image;
    private String plot;
    private String actors;
    private String director;
    private String genre;
    private String releasedate;
    /**
     * The detail screen reads it as a number out of ten and halves it into stars; a value that is
     * not a plain number leaves the stars unset.
     */
    private String mpaa_rating;
    private String age;
    private String duration;
    /**
     * Holds an id, not a URL: the detail screen appends it to a YouTube watch address, and a blank
     * value hides the trailer entry.
     */
    private String youtube_trailer;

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

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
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

    public String getReleasedate() {
        return releasedate;
    }

    public void setReleasedate(String releasedate) {
        this.releasedate = releasedate;
    }

    public String getMpaa_rating() {
        return mpaa_rating;
    }

    public void setMpaa_rating(String mpaa_rating) {
        this.mpaa_rating = mpaa_rating;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getYoutube_trailer() {
        return youtube_trailer;
    }

    public void setYoutube_trailer(String youtube_trailer) {
        this.youtube_trailer = youtube_trailer;
    }
}
