package com.solvarex.status_video.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvarex.status_video.R;

/**
 * Plays the video at the "Video_url" it is handed.
 */
public class VideoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        VideoView videoView = findViewById(R.id.videoView_player);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("Video_url")));
        // Playback begins once the video is prepared.
        videoView.start();
    }
}
