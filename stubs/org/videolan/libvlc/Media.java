// Stand-in for libVLC's Media: the real library's native code cannot load on a JVM, so tests
// use this plain class that keeps the media URI and the hardware-decoding flag,
// and takes options and its release without acting on them.
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

public class Media implements IMedia {
    private final Uri uri;
    private boolean hwDecoderEnabled;

    public Media(ILibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoderEnabled = enabled;
    }

    public boolean isHWDecoderEnabled() {
        return hwDecoderEnabled;
    }

    /**
     * The option is dropped here, while the real Media passes it on to its native media item.
     */
    public void addOption(String option) {
    }

    public void release() {
    }
}
