/*
 * Robolectric tests of the home screen, run with native graphics so views really draw. The first
 * test starts the activity on a phone-sized screen and checks the adapter's three titles and the
 * fragments recorded in pages. It then saves a screenshot of the Picture page as a PNG, calls
 * openConversions, and checks that My thumbnails is shown with its empty prompt. The second test
 * clicks both menu items and checks that each starts a VIEW intent at the expected store address.
 */
package grant.thumbnail.maker.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import grant.thumbnail.maker.youtube.cache.HomeActivityContext;
import grant.thumbnail.maker.youtube.fragment.MyThumbnailsFragment;
import grant.thumbnail.maker.youtube.fragment.PictureThumbnailMakerFragment;
import grant.thumbnail.maker.youtube.fragment.VideoThumbnailMakerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void startsWithThreeTitledPagesAndOpensMyThumbnails() throws Exception {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // Runs posted main-looper work so the pager creates and attaches its fragments before
        // pages is read.
        shadowOf(Looper.getMainLooper()).idle();

        // onCreate must have registered this very activity with HomeActivityContext.
        assertSame(activity, HomeActivityContext.instance().activity);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Video", pager.getAdapter().getPageTitle(0));
        assertEquals("Picture", pager.getAdapter().getPageTitle(1));
        assertEquals("My thumbnails", pager.getAdapter().getPageTitle(2));
        // Only slots 0 and 1 are checked here: by default a ViewPager builds the current page and
        // its neighbour, so page 2 exists only once the pager moves to it.
        assertTrue(activity.pages[0] instanceof VideoThumbnailMakerFragment);
        assertTrue(activity.pages[1] instanceof PictureThumbnailMakerFragment);

        // On the middle page the tab strip shows all three titles.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Writes target/home.png from the drawn decor view; the image is kept for inspection and
        // nothing is asserted on it.
        saveScreenshot(activity, new File("target/home.png"));

        activity.openConversions();
        shadowOf(Looper.getMainLooper()).idle();
        // openConversions moved the pager to page 2, which the pager then built and
        // instantiateItem recorded.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(activity.pages[2] instanceof MyThumbnailsFragment);
        // With nothing saved in this run, the My thumbnails page shows its empty prompt.
        assertEquals(View.VISIBLE, activity.pages[2].getView().findViewById(R.id.no_media_prompt).getVisibility());
    }

    @Test
    public void menuOpensTheStoreLinks() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);

        // Both items reach the Picture fragment through onOptionsItemSelected; each must start
        // exactly one activity, read here in order.
        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=grant.thumbnail.maker.youtube"), rate.getData());

        shadowOf(activity).clickMenuItem(R.id.action_more_apps);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // The second address comes from the more_apps string resource rather than a literal.
        assertEquals(Uri.parse(activity.getString(R.string.more_apps)), more.getData());
    }

    /**
     * The bitmap takes the decor view's laid-out size, which the w411dp-h731dp qualifier fixes; a
     * view measuring zero would make createBitmap throw.
     */
    static void saveScreenshot(HomeActivity activity, File file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
