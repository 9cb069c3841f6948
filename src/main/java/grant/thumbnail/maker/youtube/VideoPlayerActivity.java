/*
 * Reads the title and url extras from the starting intent. It titles the window with the first and
 * plays the second in a VideoView that has a MediaController attached, calling start before
 * onCreate returns.
 */
package grant.thumbnail.maker.youtube;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the "url" extra at once, under the "title" extra.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        setTitle(getIntent().getStringExtra("title"));

        VideoView video = (VideoView) findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        // Anchoring to the video view places the playback controls over it.
        controller.setAnchorView(video);
        video.setMediaController(controller);
        video.setVideoPath(getIntent().getStringExtra("url"));
        video.start();
    }

}
