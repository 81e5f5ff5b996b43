/*
 * Plays a video full-screen with the custom controller, a back button and an optional website
 * button, all set up from intent extras. The playback position is kept in stopPosition: onPause
 * records it and onResume seeks back to it. Leaving through the back button or the back key, or
 * any stop of the activity, sends "true" to the Unity object "VideoResultHandler".
 */
package com.norsavel.androidvideoplayerlibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

public class VideoPlayerActivity extends Activity {
    private VideoView videoView;
    private ProgressBar progressBar;
    int stopPosition = 0;
    private TextView back;
    private TextView website;
    private ImageView play;
    private String websiteUrl="";
    public static MediaPlayer myMediaPlayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The saved bundle holds "position" only if the video was playing when state was saved;
        // otherwise getInt returns 0.
        if (savedInstanceState != null) {
            stopPosition = savedInstanceState.getInt("position");
        }
        // The title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_player);
        videoView = findViewById(R.id.myVideo);
        progressBar=findViewById(R.id.progressBar);
        back=findViewById(R.id.back);
        website=findViewById(R.id.website);
        play=findViewById(R.id.playButton);

        // setAnchorView must come after setMediaController, and it also adds the volume button to
        // the controller.
        final MyMediaController mc = new MyMediaController(VideoPlayerActivity.this);
        videoView.setMediaController(mc);
        mc.setAnchorView(videoView);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the Unity method "Result" with the string "true", then closes the
                // activity.
                UnityPlayer.UnitySendMessage("VideoResultHandler", "Result", "true");
                finish();

            }
        });

        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
                startActivity(i);
            }
        });
        String videoUrl="";
        // Without extras, videoUrl and websiteUrl stay empty and the website button keeps its
        // layout visibility.
        if(getIntent().getExtras()!=null){
            videoUrl=getIntent().getStringExtra("videoUrl");
            websiteUrl=getIntent().getStringExtra("websiteUrl");
            if(websiteUrl!=null && !(websiteUrl.equals(""))){
                if(!websiteUrl.startsWith("http://") && !websiteUrl.startsWith("https://"))
                    websiteUrl = "http://" + websiteUrl;
                website.setVisibility(View.VISIBLE);
            }else {
                website.setVisibility(View.GONE);
            }
        }
        // Once the stream is ready, this hides the spinner, starts playback and publishes the
        // MediaPlayer for the mute button.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setVisibility(View.GONE);
                videoView.start();
                myMediaPlayer=mediaPlayer;

            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
        // The listeners are set before this call, which starts loading and preparing the video.
        videoView.setVideoPath(videoUrl);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (videoView.isPlaying()) {
            stopPosition = videoView.getCurrentPosition();
            videoView.pause();
            savedInstanceState.putInt("position", stopPosition);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UnityPlayer.UnitySendMessage("VideoResultHandler", "Result", "true");
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, in addition to the back-button and back-key sends above.
        UnityPlayer.UnitySendMessage("VideoResultHandler", "Result", "true");
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the position only while playing, so a pause made by the user keeps the earlier
        // stopPosition.
        if (videoView != null && videoView.isPlaying()) {
            // Remember where playback stopped so onResume continues from there
            stopPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // On first launch stopPosition is 0, so playback starts from the beginning.
            videoView.seekTo(stopPosition);
            videoView.start();
        }
    }
}
