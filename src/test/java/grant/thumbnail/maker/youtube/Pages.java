package grant.thumbnail.maker.youtube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import grant.thumbnail.maker.youtube.utility.FileManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Drives the home screen as a user would: taps, the pages' short delays, dialogs. */
public class Pages {

    /** Starts the home screen with an empty Pictures folder, the write permission as given. */
    public static HomeActivity startHome(boolean mayWrite) {
        // Files left by an earlier test would appear in My thumbnails and change counts and
        // numbered names.
        File[] old = new File(FileManager.getHOME()).listFiles();
        for (File f : old) {
            f.delete();
        }
        if (mayWrite) {
            // Without the grant the home screen requests the permission, and answerWritePermission
            // must answer it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The thumbnail task runs in the foreground, its result then posted as usual.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // Runs only what is already due, without letting delayed messages fire.
        idle(0);
        return activity;
    }

    /** Answers the pending request for the write permission as the system's dialog does; after a refusal it asks for a rationale. */
    public static void answerWritePermission(HomeActivity activity, boolean grant) {
        // The request is taken off the started list so later checks see only newer intents.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            // After a refusal the app is told to show a rationale, so it warns and can ask again.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        }
        // The result comes back as the request intent's result, with the permission names and
        // outcomes under the keys the platform uses.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        idle(0);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a view of the page or of a dialog and waits out its press delay. */
    public static void tap(View view) {
        view.performClick();
        // 150 ms also runs anything the click posted with a shorter delay.
        idle(150);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String prompt() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    public static Bitmap shown(View view) {
        // Expects the view to be an ImageView holding a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    public static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A solid picture encoded as PNG. */
    public static byte[] png(int width, int height, int color) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        solid(width, height, color).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Checks that My thumbnails is the page shown and lists this many thumbnails. */
    public static void assertMyThumbnailsLists(HomeActivity activity, int count) {
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // Fragments are listed in the order the pager created them, so index 2 is My thumbnails.
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.rv);
        assertEquals(count, list.getAdapter().getItemCount());
    }

    public static File write(File file, byte[] data) throws Exception {
        // Creates parent folders such as DCIM when absent.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }
}
