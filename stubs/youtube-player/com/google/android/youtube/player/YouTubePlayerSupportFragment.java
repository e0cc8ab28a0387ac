// Stand-in for the YouTube Android Player API, which no registry serves. It plays nothing: it
// reports a successful start to the listener given to initialize and shows the id of the video it
// is asked to load.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener listener;

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView screen = new TextView(inflater.getContext());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            public void loadVideo(String videoId) {
                screen.setText("YouTube: " + videoId);
            }
        }, savedInstanceState != null);
        return screen;
    }
}
