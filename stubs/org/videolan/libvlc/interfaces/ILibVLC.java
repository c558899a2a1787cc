// Stand-in for libVLC's ILibVLC: the main code is compiled against the real library, whose Media
// and MediaPlayer constructors take this interface; the stand-in LibVLC implements it.
package org.videolan.libvlc.interfaces;

public interface ILibVLC {
}
