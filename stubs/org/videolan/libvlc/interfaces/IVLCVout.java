// Stand-in for libVLC's IVLCVout: the real library's native code cannot load on a JVM, so tests
// use this interface with only the calls TVPlayFragment makes.
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;

public interface IVLCVout {
    void setVideoView(SurfaceView view);
    void setWindowSize(int width, int height);
    void addCallback(Callback callback);
    void removeCallback(Callback callback);
    void attachViews();
    void detachViews();

    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);
        void onSurfacesDestroyed(IVLCVout vlcVout);
    }
}
