// Stand-in for libVLC's MediaPlayer: the real library's native code cannot load on a JVM, so tests
// use this plain player. It keeps the media and the play state, and sends its events on the main
// looper as the real player does. The stream has one audio track (id 1) while it plays.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {
    private static final int AUDIO_TRACK = 1;
    private static MediaPlayer last;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private boolean playing;
    private int audioTrack = -1;
    private boolean released;

    public MediaPlayer(ILibVLC libVLC) {
        last = this;
    }

    /** The player created last, for tests. */
    public static MediaPlayer getLast() {
        return last;
    }

    public synchronized void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(IMedia media) {
        this.media = (Media) media;
    }

    public Media getMedia() {
        return media;
    }

    /**
     * Here play only sets the flags and posts Playing, while the real player starts playback of
     * the media in native code.
     */
    public void play() {
        playing = true;
        audioTrack = AUDIO_TRACK;
        sendEvent(Event.Playing);
    }

    public void stop() {
        playing = false;
        audioTrack = -1;
        sendEvent(Event.Stopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** A released player sends no more events. */
    public synchronized void release() {
        released = true;
        listener = null;
    }

    /** Whether the player was released, for tests. */
    public boolean isReleased() {
        return released;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    /**
     * Only -1, or track 1 while playing, is accepted here, while the real player asks its native
     * code for the track.
     */
    public boolean setAudioTrack(int index) {
        if (index != -1 && (index != AUDIO_TRACK || !playing))
            return false;
        audioTrack = index;
        return true;
    }

    /** Sends an event to the listener on the main looper (tests send EndReached and EncounteredError). */
    public void sendEvent(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener l = listener;
                if (l != null)
                    l.onEvent(new Event(type));
            }
        });
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Playing = 260;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;

        public final int type;

        protected Event(int type) {
            this.type = type;
        }
    }

    private static class Vout implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<Callback>();
        private SurfaceView view;
        private boolean attached;

        @Override
        public void setVideoView(SurfaceView view) {
            this.view = view;
        }

        /**
         * The size is ignored here, while the real video output uses it for the native window.
         */
        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void attachViews() {
            if (view == null || attached)
                return;
            attached = true;
            for (Callback c : new ArrayList<Callback>(callbacks))
                c.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            if (!attached)
                return;
            attached = false;
            for (Callback c : new ArrayList<Callback>(callbacks))
                c.onSurfacesDestroyed(this);
        }
    }
}
