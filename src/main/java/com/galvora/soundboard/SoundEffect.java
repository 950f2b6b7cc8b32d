/*
 * Pairs a display title with an asset file and plays that file through a new MediaPlayer on each
 * call. The player frees itself when playback ends, and open failures are logged rather than
 * thrown.
 */
package com.galvora.soundboard;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A sound file at the top level of the app's assets, shown under its title.
 */
public class SoundEffect {

    private final String title;
    private final String file;

    public SoundEffect(String title, String file) {
        this.title = title;
        this.file = file;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Plays the file from the assets; the player is released when it completes.
     */
    public void play(Context context) {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(file);
            MediaPlayer player = new MediaPlayer();
            // The asset sits inside the package file, so the player needs the start offset and
            // length as well as the descriptor.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // No reference to the player is kept, so releasing it on completion is the only point
            // where its resources are freed.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            // The synchronous prepare() must finish before start(). An IOException from opening a
            // missing asset skips player creation entirely.
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
