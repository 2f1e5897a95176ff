/*
 * Plays the video whose URL arrives in the VIDEOLINK extra, with standard media controls. In
 * landscape it switches to full screen without the action bar, and the up button acts as back.
 */
package com.ralvitec.authentic;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class VideoActivity extends AppCompatActivity {

    private VideoView videoView;
    /**
     * Android calls this only for changes the activity declares it handles itself; otherwise the
     * activity is recreated. Landscape hides the action bar and sets the full-screen flag, and
     * portrait undoes both.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Log.v(VideoActivity.class.getName(), "ConfigurationChanged()");
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.v(VideoActivity.class.getName(), "Landscape");
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().show();
            Log.v(VideoActivity.class.getName(), "Portrait");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(null);
        actionBar.setDisplayHomeAsUpEnabled(true);

        videoView = findViewById(R.id.videoView4);

        Intent i = getIntent();

        String videoUrl = i.getStringExtra("VIDEOLINK");

        // A null or empty link leaves the view idle, with no controller and no playback.
        if (( videoUrl != null) && (! videoUrl.isEmpty())) {
            MediaController mediaController = new MediaController(this);
            // Anchoring the controller to the video view places its control bar over the video.
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.requestFocus();
            videoView.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves exactly like the back key and reports the item as handled.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
