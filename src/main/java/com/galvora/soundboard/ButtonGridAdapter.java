/*
 * Builds a grid of sound buttons from the app's root asset folder. The constructor scans the
 * assets once into a list of SoundEffect. The RecyclerView then inflates one button per entry and
 * binds its title and click handler. A click plays that sound and asks the owning
 * SoundboardFragment to run its hero animation. The same list is exposed through getSounds, so the
 * fragment's random button draws from the sounds shown.
 */
package com.galvora.soundboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class ButtonGridAdapter extends RecyclerView.Adapter<ButtonGridAdapter.ButtonGridViewHolder> {

    public static final String TAG = "ButtonGridAdapter";
    private final ArrayList<SoundEffect> sounds;
    private final SoundboardFragment soundboardFragment;

    public ButtonGridAdapter(Context ctx, SoundboardFragment soundboardFragment) {
        sounds = new ArrayList<SoundEffect>();
        this.soundboardFragment = soundboardFragment;

        try {
            // Lists only the top level of the assets folder, so sound files in subfolders are not
            // picked up. If listing fails, the exception is printed and the grid keeps whatever
            // was added before, possibly nothing.
            String[] files = ctx.getResources().getAssets().list("");
            for (String file : files) {
                // only .ogg and .wav assets become sound buttons
                if(file.matches("(.*)\\.(ogg|wav)")) {
                    // The title is the file name minus its extension, e.g. "horn.wav" becomes
                    // "horn".
                    String title = file.replaceAll("\\.(ogg|wav)$", "");

                    sounds.add(new SoundEffect(title, file));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "sounds::" + sounds.size());
    }



    @Override
    public ButtonGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.button, null, false);

        return new ButtonGridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ButtonGridViewHolder buttonGridViewHolder, int i) {
        final SoundEffect snd = sounds.get(i);
        buttonGridViewHolder.title.setText(snd.getTitle());
        // A new listener is set on every bind because recycled holders are rebound to other
        // positions and must play the sound captured for this one.
        buttonGridViewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snd.play(v.getContext());
                soundboardFragment.showHero();
            }
        });
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    public class ButtonGridViewHolder extends RecyclerView.ViewHolder {
        private final View button;
        private final TextView title;

        public ButtonGridViewHolder(View itemView) {
            super(itemView);
            // The whole inflated item acts as the button, so a tap anywhere on it plays the sound.
            button = itemView;
            title = (TextView) button.findViewById(R.id.title);
        }
    }

    public ArrayList<SoundEffect> getSounds() {
        return sounds;
    }
}
