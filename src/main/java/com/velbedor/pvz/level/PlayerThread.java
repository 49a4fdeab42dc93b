/*
 * Worker that drains a SoundPlayer's request queue one entry at a time, starting or stopping
 * playback for each. After every request it checks, while holding the queue's lock, whether the
 * queue is empty. If it is, it clears the player's thread reference, releases the wake lock and
 * ends.
 */
package com.velbedor.pvz.level;

import android.util.Log;

final class PlayerThread extends Thread {
    PlayerThread(SoundPlayer player) {
        super("AsyncPlayer-" + player.tag);
        this.player = player;
    }

    @Override
    public final void run() {
        while (true) {
            PlayRequest request = null;
            synchronized (player.queue) {
                request = (PlayRequest) player.queue.removeFirst();
            }

            switch (request.code) {
                case 1:
                    SoundPlayer.startSound(player, request);
                    break;
                case 2:
                    // A stop request with no active media player only logs a warning.
                    if (player.mediaPlayer != null) {
                        player.mediaPlayer.stop();
                        player.mediaPlayer.release();
                        SoundPlayer.clearMediaPlayer(player);
                    } else {
                        Log.w(player.tag, "STOP command without a player");
                    }
                    break;
                default:
                    break;
            }
            
            synchronized (player.queue) {
                if (player.queue.size() == 0) {
                    SoundPlayer.clearThread(player);
                    SoundPlayer.releaseWakeLock(player);
                    return;
                }
            }
        }
    }
    
    private final SoundPlayer player;
}
