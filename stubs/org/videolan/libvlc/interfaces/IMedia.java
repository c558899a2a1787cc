// Stand-in for libVLC's IMedia: the main code is compiled against the real library, whose
// MediaPlayer.setMedia takes this interface; the stand-in Media implements it.
package org.videolan.libvlc.interfaces;

public interface IMedia {
}
