/*
 * Tests the Video page across several paths: choosing a clip by file browser or media chooser, and
 * seeking to a frame with the seek bar. It also covers the save dialog's input checks and custom
 * sizes, the write permission flow, the refusal of non-video files, and playback of the chosen
 * clip. Each video file is sixteen bytes; Robolectric's media shadows are told its duration and
 * which frame to return at which time. This lets the page's previews and saved images be checked
 * by colour.
 */
package grant.thumbnail.maker.youtube.fragment;

import static grant.thumbnail.maker.youtube.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.learnncode.mediachooser.activity.BucketHomeFragmentActivity;
import com.nononsenseapps.filepicker.FilePickerActivity;

import grant.thumbnail.maker.youtube.HomeActivity;
import grant.thumbnail.maker.youtube.R;
import grant.thumbnail.maker.youtube.VideoPlayerActivity;
import grant.thumbnail.maker.youtube.db.MediaDB;
import grant.thumbnail.maker.youtube.utility.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoThumbnailMakerFragmentTest {

    HomeActivity activity;
    VideoThumbnailMakerFragment page;

    /** A 40-minute video, red at its first second and blue at 38:00, past where an int of microseconds ends. */
    String video(String name) throws Exception {
        String path = write(new File(Environment.getExternalStorageDirectory(), name), new byte[16]).getAbsolutePath();
        // Registers a duration of 40 × 60 × 1000 = 2,400,000 ms for this path with the media
        // player shadow; the second argument is a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(40 * 60 * 1000, 0));
        ShadowMediaMetadataRetriever.addFrame(path, 1000000L, solid(64, 48, Color.RED));
        // 38 minutes is 2,280,000,000 microseconds, above the int maximum of 2,147,483,647, so
        // this frame is reached only if the page computes the time as a long.
        ShadowMediaMetadataRetriever.addFrame(path, 38 * 60 * 1000000L, solid(64, 48, Color.BLUE));
        return path;
    }

    void start(boolean mayWrite) {
        activity = startHome(mayWrite);
        // Fragment 0 is the Video page, the one the pager shows first.
        page = (VideoThumbnailMakerFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Answers the file browser's request with a file Uri, then idles so the page handles the
     * result.
     */
    void pickByFileBrowser(String path) {
        tap(page.getView().findViewById(R.id.select));
        tap(latestDialog().findViewById(R.id.file_browser));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        idle(0);
    }

    /**
     * The media chooser is started for a result here, but the pick itself arrives as the
     * lNc_videoSelectedAction broadcast with a one-path list.
     */
    void pickByMediaChooser(String path) {
        tap(page.getView().findViewById(R.id.select));
        tap(latestDialog().findViewById(R.id.video_gallery));
        assertEquals(BucketHomeFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        activity.sendBroadcast(new Intent("lNc_videoSelectedAction").putStringArrayListExtra("list", new ArrayList<>(Collections.singletonList(path))));
        idle(0);
    }

    Dialog openSaveDialog() {
        tap(page.getView().findViewById(R.id.create));
        return latestDialog();
    }

    String text(int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void savesTheChosenFrameAtACustomSize() throws Exception {
        String path = video("clip.mp4");
        start(true);

        pickByFileBrowser(path);
        assertEquals("clip.mp4", text(R.id.video_name));
        // The 2,400,000 ms duration is shown as minutes and seconds.
        assertEquals("40:00", text(R.id.film_length));
        // The preview starts at the frame registered at one second, which is red.
        assertEquals(Color.RED, shown(page.getView().findViewById(R.id.clips)).getPixel(5, 5));

        // Picking the same file again by the other route leaves the page showing it.
        pickByMediaChooser(path);
        assertEquals("clip.mp4", text(R.id.video_name));

        SeekBar bar = (SeekBar) page.getView().findViewById(R.id.video_length);
        // Progress is in seconds: 38 × 60 = 2280, shown as 38:00.
        bar.setProgress(38 * 60);
        // setProgress does not call the stop-tracking callback, so it is called by hand to make
        // the page fetch the frame.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("38:00", text(R.id.start_point));
        assertEquals(Color.BLUE, shown(page.getView().findViewById(R.id.clips)).getPixel(5, 5));

        Dialog save = openSaveDialog();
        type(save, R.id.name, "frame");
        ((Spinner) save.findViewById(R.id.thumbnail_formats)).setSelection(1);
        ((CheckBox) save.findViewById(R.id.thumbnail_size)).setChecked(true);
        // With the custom size box checked, the width and height fields are used instead of a
        // preset, giving a 30 by 20 file.
        type(save, R.id.thumbnail_height, "20");
        type(save, R.id.thumbnail_width, "30");
        tap(save.findViewById(R.id.save));

        Bitmap written = BitmapFactory.decodeFile(FileManager.getHOME() + "frame.png");
        assertEquals(30, written.getWidth());
        assertEquals(20, written.getHeight());
        // The saved image is the blue frame from 38:00, scaled to 30 by 20; PNG keeps the colour
        // exact.
        assertEquals(Color.BLUE, written.getPixel(15, 10));
        // The record stores the bare file name, relative to the thumbnails folder.
        assertEquals("frame.png", new MediaDB(activity).getMedia("frame.png").MEDIA_FILE_PATH);

        assertMyThumbnailsLists(activity, 1);
    }

    @Test
    public void saveDialogKeepsOpenOnBadInputAndNumbersTakenNames() throws Exception {
        String path = video("clip.mp4");
        start(true);
        pickByMediaChooser(path);
        Dialog save = openSaveDialog();

        // An empty name keeps the dialog open and shows a prompt.
        tap(save.findViewById(R.id.save));
        assertEquals("Enter Thumbnail Name.", prompt());

        // A name containing a slash is refused.
        type(save, R.id.name, "a/b");
        tap(save.findViewById(R.id.save));
        assertEquals("Invalid name! . Cannot contain '/' or '' characters.", prompt());

        type(save, R.id.name, "frame");
        ((CheckBox) save.findViewById(R.id.thumbnail_size)).setChecked(true);
        // A width without a height is refused.
        type(save, R.id.thumbnail_width, "30");
        tap(save.findViewById(R.id.save));
        assertEquals(activity.getString(R.string.prompt_enter_resolution), prompt());

        // A height of 08 is refused as an invalid resolution; the dialog stays open and nothing is
        // recorded.
        type(save, R.id.thumbnail_height, "08");
        tap(save.findViewById(R.id.save));
        assertEquals(activity.getString(R.string.prompt_enter_valid_resolution), prompt());
        assertTrue(save.isShowing());
        assertTrue(new MediaDB(activity).getMedias().isEmpty());

        // An existing frame.jpg makes the save choose frame(1).jpg instead of overwriting it.
        write(new File(FileManager.getHOME() + "frame.jpg"), new byte[1]);
        ((CheckBox) save.findViewById(R.id.thumbnail_size)).setChecked(false);
        // With the custom size off and the format left at its first entry, the frame is saved as a
        // 1280 by 720 JPEG.
        tap(save.findViewById(R.id.save));
        assertFalse(save.isShowing());
        Bitmap written = BitmapFactory.decodeFile(FileManager.getHOME() + "frame(1).jpg");
        assertEquals(1280, written.getWidth());
        assertEquals(720, written.getHeight());
    }

    @Test
    public void refusedWritePermissionWarnsAndAGrantGoesOn() throws Exception {
        String path = video("clip.mp4");
        start(false);
        // A refusal at start shows the write-denied prompt but leaves the page usable.
        answerWritePermission(activity, false);
        assertEquals(activity.getString(R.string.nnf_permission_external_write_denied), prompt());
        pickByMediaChooser(path);

        Dialog save = openSaveDialog();
        type(save, R.id.name, "frame");
        // Saving without the permission starts a new request; refusing again shows the prompt, and
        // no file is written.
        tap(save.findViewById(R.id.save));
        answerWritePermission(activity, false);
        assertEquals(activity.getString(R.string.nnf_permission_external_write_denied), prompt());
        assertFalse(new File(FileManager.getHOME() + "frame.jpg").exists());

        save = openSaveDialog();
        type(save, R.id.name, "frame");
        tap(save.findViewById(R.id.save));
        // Granting on the next save lets that pending save write frame.jpg.
        answerWritePermission(activity, true);
        assertTrue(new File(FileManager.getHOME() + "frame.jpg").exists());
    }

    @Test
    public void asksForAVideoFirstAndRefusesOtherFiles() throws Exception {
        start(true);
        // Create with no clip chosen prompts for a file first.
        tap(page.getView().findViewById(R.id.create));
        assertEquals(activity.getString(R.string.select_file_prompt), prompt());

        pickByFileBrowser(write(new File(Environment.getExternalStorageDirectory(), "notes.txt"), new byte[1]).getAbsolutePath());
        assertTrue(prompt().startsWith(activity.getString(R.string.prompt_accepted_files)));
        // A text file is refused, and video_path stays null.
        assertNull(page.video_path);
    }

    @Test
    public void tapOnThePreviewPlaysTheChosenVideo() throws Exception {
        String path = video("clip.mp4");
        start(true);
        // Tapping the preview before any clip is chosen starts nothing.
        tap(page.getView().findViewById(R.id.video));
        assertNull(shadowOf(activity).getNextStartedActivity());

        pickByMediaChooser(path);
        tap(page.getView().findViewById(R.id.video));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(path, play.getStringExtra("url"));
        // The title extra is the file name without its extension.
        assertEquals("clip", play.getStringExtra("title"));

        // Builds the player from the very intent the page sent, so the url and title extras pass
        // through VideoPlayerActivity unchanged.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        VideoView view = (VideoView) player.findViewById(R.id.video_view);
        assertEquals(path, shadowOf(view).getVideoPath());
        // START shows that start was called on the view during onCreate.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertEquals("clip", player.getTitle().toString());
    }
}
