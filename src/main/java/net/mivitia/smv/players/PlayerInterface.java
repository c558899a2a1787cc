/*
 * Declares what a player accepts from its host: the content to play, its screen number and
 * starting-volume settings, and a shutdown call that carries a reason.
 */
package net.mivitia.smv.players;

import android.net.Uri;

import app.shared.core.data.vod.VodMovie;

public interface PlayerInterface  {
    void setVodMovie(VodMovie vodMovie);
    void onButtonPressed(Uri uri);
    void changeChannel(String streamId);
    void setMediaUri();
    void setScreenNumber(int screenNumber);
    int getScreenNumber();
    void setStartWith0Volume(boolean enable);
    boolean isStartWith0Volume();
    VodMovie getVodMovie();
    void shutDown(String reason);
}
