/*
 * Plain holder for one live channel as ResponseParser fills it: all five values are kept as text,
 * and any of them may be null when the panel omits it.
 */
package app.client.tv.live.models;

/**
 * A live channel of the panel (get_live_streams).
 */
public class ChannelItem {

    /**
     * The id passed to SearchAllActivity.playChannel when the channel is opened from the search
     * grid.
     */
    private String streamId;
    private String name;
    private String streamIcon;
    private String epgChannelId;
    private String categoryId;

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    public void setStreamIcon(String streamIcon) {
        this.streamIcon = streamIcon;
    }

    public String getEpgChannelId() {
        return epgChannelId;
    }

    public void setEpgChannelId(String epgChannelId) {
        this.epgChannelId = epgChannelId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
