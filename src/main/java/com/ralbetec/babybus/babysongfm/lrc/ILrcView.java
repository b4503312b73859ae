/*
 * Declares view operations: set an lrc URL, reset, init, seek.
 */
package com.ralbetec.babybus.babysongfm.lrc;

public interface ILrcView {
    void setLrcUrl(String lrcUrl);
    void reset();
    void seekTo(int progress, boolean fromTimer, boolean fromSeek);
    void init();

}
