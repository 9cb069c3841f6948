/*
 * Drives the Picture page through each way of choosing a picture and each output format. A 40 by
 * 30 PNG in a fixed green is written under DCIM and chosen through the single-image gallery, the
 * media chooser broadcast or the file browser. It is then saved through the create dialog, and the
 * written file is decoded to check its size and that its centre is close to the source colour,
 * which allows for lossy formats. The second test also checks the prompts shown when nothing is
 * chosen or a non-picture is chosen, and that saving waits for the write permission.
 */
package grant.thumbnail.maker.youtube.fragment;

import static grant.thumbnail.maker.youtube.Pages.*;
import static org.junit.Assert.assertEquals;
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
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.learnncode.mediachooser.activity.BucketHomeFragmentActivity;
import com.nononsenseapps.filepicker.FilePickerActivity;

import grant.thumbnail.maker.youtube.HomeActivity;
import grant.thumbnail.maker.youtube.R;
import grant.thumbnail.maker.youtube.db.MediaDB;
import grant.thumbnail.maker.youtube.utility.FileManager;

import nl.changer.polypicker.ImagePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureThumbnailMakerFragmentTest {

    /**
     * Its three channels all differ, so assertWritten would catch red and blue being swapped in an
     * output format.
     */
    static final int COLOUR = Color.rgb(30, 160, 60);

    HomeActivity activity;
    PictureThumbnailMakerFragment page;

    String picture() throws Exception {
        return write(new File(Environment.getExternalStorageDirectory(), "DCIM/my photo.png"), png(40, 30, COLOUR)).getAbsolutePath();
    }

    void start(boolean mayWrite) {
        activity = startHome(mayWrite);
        // Fragment 1 is the Picture page, built at start as the neighbour of the first page.
        page = (PictureThumbnailMakerFragment) activity.getSupportFragmentManager().getFragments().get(1);
    }

    /**
     * Taps select and then the given option in the dialog, and checks that the request went to the
     * expected picker activity; the caller answers the returned request with receiveResult.
     */
    ShadowActivity.IntentForResult pickFor(int option, Class<?> picker) {
        tap(page.getView().findViewById(R.id.select));
        tap(latestDialog().findViewById(option));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /**
     * As the assertions below show, format positions map to 0 jpg, 1 png, 2 bmp and 3 webp, size 4
     * gives 120 by 90, and size 3 gives 320 by 180.
     */
    void saveAs(int format, int size) {
        tap(page.getView().findViewById(R.id.create));
        Dialog save = latestDialog();
        type(save, R.id.name, "pic");
        ((Spinner) save.findViewById(R.id.thumbnail_formats)).setSelection(format);
        ((Spinner) save.findViewById(R.id.thumbnail_sizes)).setSelection(size);
        tap(save.findViewById(R.id.save));
    }

    /**
     * Width and height must match exactly, while each channel may differ from COLOUR by up to 7 so
     * that JPEG and WebP rounding still pass.
     */
    static void assertWritten(String name, int width, int height) {
        Bitmap written = BitmapFactory.decodeFile(FileManager.getHOME() + name);
        assertEquals(width, written.getWidth());
        assertEquals(height, written.getHeight());
        int pixel = written.getPixel(width / 2, height / 2);
        assertTrue(Math.abs(Color.red(pixel) - Color.red(COLOUR)) < 8);
        assertTrue(Math.abs(Color.green(pixel) - Color.green(COLOUR)) < 8);
        assertTrue(Math.abs(Color.blue(pixel) - Color.blue(COLOUR)) < 8);
    }

    @Test
    public void savesTheChosenPictureInEachFormat() throws Exception {
        String path = picture();
        start(true);

        ShadowActivity.IntentForResult gallery = pickFor(R.id.pic_gallery_1, ImagePickerActivity.class);
        // The gallery is started with a limit of one picture.
        assertEquals(1, gallery.intent.getIntExtra("nl.changer.polypicker.extra.selection_limit", 0));
        // The picker's result carries the chosen file in a Uri array extra.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent()
                .putExtra("nl.changer.polypicker.extra.selected_image_uris", new Uri[]{Uri.fromFile(new File(path))}));
        idle(0);
        assertEquals("my photo.png", ((TextView) page.getView().findViewById(R.id.video_name)).getText().toString());
        // After a pick the placeholder picture is hidden and the clips view shows the image; (20,
        // 15) is the centre of the 40 by 30 source.
        assertEquals(View.INVISIBLE, page.getView().findViewById(R.id.picture).getVisibility());
        assertEquals(COLOUR, shown(page.getView().findViewById(R.id.clips)).getPixel(20, 15));

        saveAs(0, 4);
        // Size 4 scales the 40 by 30 source up to 120 by 90, three times each side.
        assertWritten("pic.jpg", 120, 90);
        assertMyThumbnailsLists(activity, 1);

        tap(page.getView().findViewById(R.id.select));
        tap(latestDialog().findViewById(R.id.pic_gallery_2));
        // The media chooser is started without asking for a result; its choice comes back as the
        // broadcast sent next, carrying a one-path list.
        assertEquals(BucketHomeFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.sendBroadcast(new Intent("lNc_imageSelectedAction").putStringArrayListExtra("list", new ArrayList<>(Collections.singletonList(path))));
        idle(0);
        saveAs(3, 3);
        // 320 by 180 is 16:9 and does not keep the source's 4:3 shape, so only the centre colour
        // is compared.
        assertWritten("pic.webp", 320, 180);
        saveAs(2, 4);
        assertWritten("pic.bmp", 120, 90);

        // Three saves leave three MediaDB records and three rows on My thumbnails.
        assertEquals(3, new MediaDB(activity).getMedias().size());
        assertMyThumbnailsLists(activity, 3);
    }

    @Test
    public void asksForAPictureFirstTakesOnlyPicturesAndAsksAgainToWrite() throws Exception {
        start(false);
        // Refusing at start leaves the page usable; the request is made again when a save needs
        // it.
        answerWritePermission(activity, false);
        tap(page.getView().findViewById(R.id.create));
        // Create with nothing chosen only shows the pictures prompt.
        assertEquals(activity.getString(R.string.select_file_prompt_pictures), prompt());

        ShadowActivity.IntentForResult browser = pickFor(R.id.file_browser, FilePickerActivity.class);
        File notes = write(new File(Environment.getExternalStorageDirectory(), "notes.txt"), new byte[1]);
        shadowOf(activity).receiveResult(browser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        idle(0);
        // A text file is refused with the accepted-files prompt, and picture_path stays null.
        assertTrue(prompt().startsWith(activity.getString(R.string.prompt_accepted_files)));
        assertNull(page.picture_path);

        browser = pickFor(R.id.file_browser, FilePickerActivity.class);
        shadowOf(activity).receiveResult(browser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture()))));
        idle(0);
        assertEquals("my photo.png", ((TextView) page.getView().findViewById(R.id.video_name)).getText().toString());

        // Saving raises the write permission request first; pic.png exists only after the grant
        // below.
        saveAs(1, 4);
        answerWritePermission(activity, true);
        assertWritten("pic.png", 120, 90);
    }
}
