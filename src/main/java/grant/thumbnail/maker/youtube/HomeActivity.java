/*
 * Hosts the home screen's three pages in a ViewPager. The adapter builds a Video maker fragment
 * for position 0, a Picture maker for position 1 and a My thumbnails fragment for any later
 * position, and it takes its page count and titles from the pages string array. Each fragment the
 * pager instantiates, whether new or restored by the fragment manager, is stored in pages by
 * position so the activity can call into it. On create the activity registers itself with
 * HomeActivityContext. From then on, openConversions switches to My thumbnails and refreshes it,
 * and both options-menu actions are handed to the Picture fragment.
 */
package grant.thumbnail.maker.youtube;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import grant.thumbnail.maker.youtube.cache.HomeActivityContext;
import grant.thumbnail.maker.youtube.fragment.MyThumbnailsFragment;
import grant.thumbnail.maker.youtube.fragment.PictureThumbnailMakerFragment;
import grant.thumbnail.maker.youtube.fragment.VideoThumbnailMakerFragment;

/**
 * Shows the Video, Picture and My thumbnails pages as swipeable titled pages.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Index of My thumbnails in the pager; it agrees with getItem, which returns a
     * MyThumbnailsFragment for every position past 1.
     */
    static final int PAGE_MY_THUMBNAILS = 2;

    ViewPager pager;
    // The fragments the pager shows, restored ones included, by page.
    final Fragment[] pages = new Fragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The maker fragments reach this activity through HomeActivityContext once a thumbnail is saved.
        HomeActivityContext.instance().activity = this;

        final String[] titles = getResources().getStringArray(R.array.pages);

        pager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter keeps its fragments in the fragment manager and calls getItem only
        // for positions it does not already hold, so after recreation getItem is skipped;
        // instantiateItem is overridden below so that both fresh and restored fragments are
        // recorded.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new VideoThumbnailMakerFragment();
                }
                if (position == 1) {
                    return new PictureThumbnailMakerFragment();
                }
                return new MyThumbnailsFragment();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                pages[position] = (Fragment) super.instantiateItem(container, position);
                return pages[position];
            }

            @Override
            public int getCount() {
                // The page count follows the titles resource, which the tests expect to hold
                // Video, Picture and My thumbnails.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }

    /**
     * Moves to My thumbnails and reloads its list.
     */
    public void openConversions() {
        // Moves the pager first; the cast that follows relies on instantiateItem having filled
        // pages[2] with the My thumbnails fragment by the time refresh is called.
        pager.setCurrentItem(PAGE_MY_THUMBNAILS);
        ((MyThumbnailsFragment) pages[PAGE_MY_THUMBNAILS]).refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Picture page sits beside every other page, so the pager always holds it.
        PictureThumbnailMakerFragment maker = (PictureThumbnailMakerFragment) pages[1];
        // Items other than these two fall through to the superclass.
        if (item.getItemId() == R.id.action_rate_us) {
            maker.rateUs();
            return true;
        }
        if (item.getItemId() == R.id.action_more_apps) {
            maker.moreApps();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
