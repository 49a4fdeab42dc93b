/*
 * Holds one queued sound command: PlayerThread starts playback for code 1 and stops it for code 2.
 */
package com.velbedor.pvz.level;

import android.content.Context;
import android.net.Uri;

final class PlayRequest {
    int code;
    boolean looping;
    int stream;
    Uri uri;
    Context context;
    int resId;
    long time;
    
    @Override
    public String toString() {
        return "{ code=" + code + " looping=" + looping +
                        " stream=" + stream + " uri=" + uri + " }";
    }
}
