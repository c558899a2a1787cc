// Stand-in for libVLC's LibVLC: the real library's native code cannot load on a JVM, so tests
// use this plain class with only the members TVPlayFragment calls.
package org.videolan.libvlc;

import android.content.Context;

import org.videolan.libvlc.interfaces.ILibVLC;

import java.util.List;

public class LibVLC implements ILibVLC {

    /**
     * The context and options are ignored here, while the real LibVLC starts a native instance
     * with them.
     */
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
