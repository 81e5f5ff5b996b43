/*
 * Adds a mute toggle to the stock media controller, pinned to its top-left corner. Each tap flips
 * the muted flag, swaps the icon and sets the volume of the player that VideoPlayerActivity stores
 * once its video is prepared.
 */
package com.norsavel.androidvideoplayerlibrary;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

public class MyMediaController extends MediaController {
    private boolean muted = false;
    private Context myContext;
    ImageView volumeButton;


    public MyMediaController(Context context) {
        super(context);
        myContext = context;
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        // These sizes and margins are in raw pixels: an 80 by 80 square, 36 px from the left and
        // 20 px from the top.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(80, 80);
        frameParams.setMargins(36, 20, 0, 0);
        frameParams.gravity = Gravity.TOP | Gravity.LEFT;

        addView(makeVolumeButton(), frameParams);
    }

    private View makeVolumeButton() {
        volumeButton = new ImageView(myContext);
        volumeButton.setImageResource(R.drawable.ic_volume_up_white_24dp);

        volumeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Volume 0,0 silences both the left and right channels; 1,1 restores full volume.
                if (!muted) {
                    muted = true;
                    volumeButton.setImageResource(R.drawable.ic_volume_off_white_24dp);
                    VideoPlayerActivity.myMediaPlayer.setVolume(0, 0);
                } else {
                    muted = false;
                    volumeButton.setImageResource(R.drawable.ic_volume_up_white_24dp);
                    VideoPlayerActivity.myMediaPlayer.setVolume(1, 1);
                }

            }

        });
        return volumeButton;

    }
}
