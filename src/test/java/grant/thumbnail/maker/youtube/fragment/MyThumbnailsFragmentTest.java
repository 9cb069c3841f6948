/*
 * Checks the My thumbnails page against records inserted straight into MediaDB. It expects the
 * page to list them newest first and to skip a record whose file does not exist. Each row must
 * show its name, file size and picture. Deleting rows through their buttons must empty the list
 * and bring back the empty prompt. The records are written before the page is shown, so the list
 * loads with them.
 */
package grant.thumbnail.maker.youtube.fragment;

import static grant.thumbnail.maker.youtube.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import grant.thumbnail.maker.youtube.HomeActivity;
import grant.thumbnail.maker.youtube.R;
import grant.thumbnail.maker.youtube.db.MediaDB;
import grant.thumbnail.maker.youtube.model.Media;
import grant.thumbnail.maker.youtube.utility.FileManager;
import grant.thumbnail.maker.youtube.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyThumbnailsFragmentTest {

    View page;

    /**
     * Writes a 16 by 9 magenta PNG into the thumbnails folder only when withFile is set, then
     * inserts a Media row holding just the name, a path relative to FileManager.getHOME().
     */
    void record(MediaDB db, String name, boolean withFile) throws Exception {
        if (withFile) {
            write(new File(FileManager.getHOME() + name), png(16, 9, Color.MAGENTA));
        }
        Media m = new Media();
        m.MEDIA_FILE_PATH = name;
        db.insertMedia(m);
    }

    /**
     * The row must already be laid out, or findViewHolderForAdapterPosition returns null; the
     * three rows used here all fit on screen.
     */
    View row(int position) {
        return ((RecyclerView) page.findViewById(R.id.rv)).findViewHolderForAdapterPosition(position).itemView;
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    int rows() {
        return ((RecyclerView) page.findViewById(R.id.rv)).getAdapter().getItemCount();
    }

    @Test
    public void listsNewestFirstAndDeletes() throws Exception {
        HomeActivity activity = startHome(true);
        MediaDB db = new MediaDB(activity);
        record(db, "first.png", true);
        record(db, "gone.png", false);
        record(db, "second.png", true);
        record(db, "third.png", true);

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
        // The 100 ms idle lets the pager attach page 2 and its list load and lay out.
        idle(100);
        // The third fragment added is My thumbnails, created only when the pager moved to it.
        page = activity.getSupportFragmentManager().getFragments().get(2).getView();

        // Four records were inserted but gone.png has no file, so three rows are expected.
        assertEquals(3, rows());
        assertEquals("third.png", text(row(0), R.id.name));
        assertEquals(Utility.getFileSize(FileManager.getHOME() + "third.png"), text(row(0), R.id.size));
        // Pixel (8, 4) lies in the middle of the 16 by 9 picture, showing that the row decoded the
        // file itself.
        assertEquals(Color.MAGENTA, shown(row(0).findViewById(R.id.picture)).getPixel(8, 4));
        assertEquals("second.png", text(row(1), R.id.name));
        assertEquals("first.png", text(row(2), R.id.name));
        assertEquals(View.GONE, page.findViewById(R.id.no_media_prompt).getVisibility());

        row(1).findViewById(R.id.delete).performClick();
        idle(100);
        assertFalse(new File(FileManager.getHOME() + "second.png").exists());
        // A MEDIA_ID of 0 from getMedia is how this test tells that the record is gone.
        assertEquals(0, db.getMedia("second.png").MEDIA_ID);
        assertEquals(2, rows());

        // Deleting shifts the rows up, so two deletes at row 0 remove third.png and then
        // first.png.
        row(0).findViewById(R.id.delete).performClick();
        idle(100);
        row(0).findViewById(R.id.delete).performClick();
        idle(100);
        assertEquals(0, rows());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_media_prompt).getVisibility());
    }
}
