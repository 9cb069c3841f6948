/*
 * Static helpers used around thumbnails: size and time text, resolution parsing, int preferences,
 * free space and video length. They also keep media lists in reverse order, filtered against files
 * on disk. Images are taken from video frames or decoded from files, scaled and saved in several
 * formats. A saved image can then be registered with MediaStore.
 */
package grant.thumbnail.maker.youtube.utility;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import grant.thumbnail.maker.youtube.model.Media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class Utility {

    /**
     * Formats a file's size as KB or MB with at most two decimals. For example, 2,621,440 bytes
     * gives 2560 KB, which passes the MB check and becomes "2.5MB", while 512,000 bytes gives
     * "500KB".
     */
    public static String getFileSize(String file_path) {

        DecimalFormat formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(2);

        File f = new File(file_path);
        // f.length()/1024 is long division, so any fraction of a KB is dropped before the value
        // becomes a double; a missing file has length 0 and reads "0KB".
        double Filesize = f.length() / 1024;


        String size;

        if (Filesize >= 1024) {

            size = formatter.format(Filesize / 1024) + "MB";

        } else {

            size = formatter.format(Filesize) + "KB";

        }

        return size;

    }

    /**
     * Keeps only items whose file exists at HOME plus the stored path, so stored paths are
     * relative to the Pictures folder. Order is kept, and getHOME creates the folder on every
     * pass.
     */
    public static ArrayList<Media> filterMedias(ArrayList<Media> medias) {

        ArrayList<Media> new_medias = new ArrayList<>();

        for (int i = 0; i < medias.size(); i++) {

            Media m = medias.get(i);

            String MEDIA_FILE_PATH = FileManager.getHOME() + m.MEDIA_FILE_PATH;

            File f = new File(MEDIA_FILE_PATH);

            if (f.exists()) {
                new_medias.add(medias.get(i));
            }

        }

        return new_medias;

    }

    /**
     * Builds the list back to front, so [a, b, c] becomes [c, b, a], then drops entries whose
     * files are gone; the input list is not changed.
     */
    public static ArrayList<Media> reverseMedia(ArrayList<Media> medias) {
        ArrayList<Media> reversed_medias = new ArrayList<>();
        int count = medias.size() - 1;
        for (int i = 0; i < medias.size(); i++) {
            reversed_medias.add(medias.get(count));
            count--;
        }
        return filterMedias(reversed_medias);
    }

    /**
     * Reports the free space on primary external storage in whole megabytes.
     */
    public static long getExternalAvailableSpace() {

        final long SIZE_MB = 1024 * 1024;

        long availableSpace = -1L;

        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            availableSpace = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());

        } catch (Exception e) {

            e.printStackTrace();

        }

        // If StatFs fails, availableSpace stays -1, and -1 / 1,048,576 in long division is 0, so
        // callers see 0 MB rather than a negative value.
        return availableSpace / SIZE_MB;

    }

    /**
     * Opens the file with MediaPlayer only to read its duration, releases it, and converts
     * milliseconds to whole seconds, so 90,500 ms gives 90. Returns 0 if the player cannot be
     * created.
     */
    public static int getVideoDurationInSeconds(Context context, String file_path) {

        int duration = 0;

        MediaPlayer mp = MediaPlayer.create(context, Uri.parse(file_path));

        if (mp == null) {

            return 0;

        } else {

            duration = mp.getDuration();

            mp.release();

        }


        return duration / 1000;

    }

    /**
     * Grabs one frame at the given millisecond offset; an offset of zero is moved to one second
     * in.
     */
    public static Bitmap getClip(int millis, String selected_file_path) {

        if (millis == 0) {
            millis = 1000;
        }

        // Milliseconds to microseconds, as getFrameAtTime expects; computed in long.
        long point = millis * 1000L;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        Bitmap b;
        // The finally block releases the retriever even if setDataSource throws, and that
        // exception still propagates to the caller.
        try {
            retriever.setDataSource(new File(selected_file_path).getAbsolutePath());

            // OPTION_CLOSEST_SYNC returns the sync frame nearest the requested time, so the frame
            // can come from slightly before or after it.
            b = retriever.getFrameAtTime(point, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } finally {
            // From API 29 release() declares an IOException.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return b;

    }

    /**
     * Formats a count of seconds as clock text in UTC, so no local offset shifts it: 125 gives
     * "02:05" and 3725 gives "01:01:05". One hour or more switches to the HH:mm:ss pattern.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeDisplay(int seconds) {

        long millis = seconds * 1000;

        TimeZone tz = TimeZone.getTimeZone("UTC");

        SimpleDateFormat df;

        if (millis >= (60 * 60 * 1000)) {

            df = new SimpleDateFormat("HH:mm:ss");

        } else {

            df = new SimpleDateFormat("mm:ss");

        }


        df.setTimeZone(tz);

        return df.format(new Date(millis));

    }

    /**
     * Returns the text before the first "x", so "1280x720" gives "1280"; a string with no "x"
     * makes substring throw.
     */
    public static String getWidth(String resolution) {

        return resolution.substring(0, resolution.indexOf("x"));

    }

    /**
     * Returns the text after the first "x", so "1280x720" gives "720"; with no "x", indexOf is -1
     * and the whole string comes back.
     */
    public static String getHeight(String resolution) {
        return resolution.substring(resolution.indexOf("x") + 1, resolution.length());
    }

    public static void savePreference(Context context, String preference, int value) {

        // Uses a preferences file named after the package, shared with getPreference.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();

        editor.putInt(preference, value);
        // apply writes to disk in the background and returns at once, though getPreference in the
        // same process sees the new value immediately.
        editor.apply();

    }

    /**
     * Reads an int that savePreference stored in the same package-named file, or default_value
     * when the key is absent.
     */
    public static int getPreference(Context context, String preference, int default_value) {

        SharedPreferences sp;

        sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        return sp.getInt(preference, default_value);

    }

    public static Bitmap getBitmap(String picture_path) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 asks for four bytes per pixel with full alpha; decodeFile returns null if the
        // file cannot be decoded.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(picture_path, options);

    }

    /**
     * Scales the image to the given size, encodes it as JPEG at quality 100 and writes it to
     * file_path, returning true only if the write succeeded. Only the scaled copy is recycled
     * afterwards.
     */
    public static boolean ToJPG(Bitmap image, String file_path, int thumbnail_width, int thumbnail_height) {

        boolean saved = false;

        File f = new File(file_path);

        try {

            // A failure here is only logged; FileOutputStream below still creates or truncates the
            // file, and its own failure decides the result.
            f.createNewFile();

        } catch (IOException e1) {

            e1.printStackTrace();

        }

        // filter=false scales by nearest-neighbour sampling instead of bilinear smoothing.
        Bitmap bitmap = Bitmap.createScaledBitmap(image, thumbnail_width, thumbnail_height, false);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        byte[] bytearray = bos.toByteArray();

        // try-with-resources closes the stream again after the explicit close, and the second
        // close has no further effect.
        try (FileOutputStream fos = new FileOutputStream(f)) {

            fos.write(bytearray);

            fos.flush();

            fos.close();

            saved = true;

        } catch (Exception e) {

            e.printStackTrace();

        }

        // Recycling frees the scaled copy's pixel memory, so that bitmap must not be used after
        // this point.
        bitmap.recycle();

        System.gc();

        return saved;

    }

    /**
     * Takes the same steps as ToJPG and also writes JPEG data; only the method name differs.
     */
    public static boolean ToJPE(Bitmap image, String file_path, int thumbnail_width, int thumbnail_height) {

        boolean saved = false;

        File f = new File(file_path);

        try {

            f.createNewFile();

        } catch (IOException e1) {

            e1.printStackTrace();

        }

        Bitmap bitmap = Bitmap.createScaledBitmap(image, thumbnail_width, thumbnail_height, false);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        byte[] bytearray = bos.toByteArray();

        try (FileOutputStream fos = new FileOutputStream(f)) {

            fos.write(bytearray);

            fos.flush();

            fos.close();

            saved = true;

        } catch (Exception e) {

            e.printStackTrace();

        }

        bitmap.recycle();

        System.gc();

        return saved;

    }

    /**
     * Takes the same steps as ToJPG but encodes PNG, which is lossless, so the quality value 100
     * has no effect.
     */
    public static boolean ToPNG(Bitmap image, String file_path, int thumbnail_width, int thumbnail_height) {

        boolean saved = false;

        File f = new File(file_path);

        try {

            f.createNewFile();

        } catch (IOException e1) {

            e1.printStackTrace();

        }

        Bitmap bitmap = Bitmap.createScaledBitmap(image, thumbnail_width, thumbnail_height, false);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

        byte[] bytearray = bos.toByteArray();

        try (FileOutputStream fos = new FileOutputStream(f)) {

            fos.write(bytearray);

            fos.flush();

            fos.close();

            saved = true;

        } catch (Exception e) {

            e.printStackTrace();

        }

        bitmap.recycle();

        System.gc();

        return saved;

    }

    /**
     * Takes the same steps as ToJPG but encodes WEBP at quality 100.
     */
    public static boolean ToWEBP(Bitmap image, String file_path, int thumbnail_width, int thumbnail_height) {

        boolean saved = false;

        File f = new File(file_path);

        try {

            f.createNewFile();

        } catch (IOException e1) {

            e1.printStackTrace();

        }

        Bitmap bitmap = Bitmap.createScaledBitmap(image, thumbnail_width, thumbnail_height, false);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, bos);

        byte[] bytearray = bos.toByteArray();

        try (FileOutputStream fos = new FileOutputStream(f)) {

            fos.write(bytearray);

            fos.flush();

            fos.close();

            saved = true;

        } catch (Exception e) {

            e.printStackTrace();

        }

        bitmap.recycle();

        System.gc();

        return saved;

    }

    /**
     * Scales the image like the other savers, then hands it to BmpUtility to write BMP data;
     * returns true when no exception is thrown.
     */
    public static boolean ToBMP(Bitmap image, String file_path, int thumbnail_width, int thumbnail_height) {

        boolean saved = false;

        Bitmap bitmap = Bitmap.createScaledBitmap(image, thumbnail_width, thumbnail_height, false);

        try {

            BmpUtility bmpEx = new BmpUtility(bitmap);

            FileOutputStream fos = new FileOutputStream(file_path);

            bmpEx.saveAsBMP(fos);

            saved = true;

        } catch (Exception e) {

            e.printStackTrace();

        }

        return saved;

    }

    /**
     * Registers a saved image with MediaStore so gallery apps can list it, then asks the media
     * scanner to scan the new entry. Returns the inserted content Uri, or null if the insert
     * failed.
     */
    public static Uri updateMediaDB(Context context, String file_path) {

        Uri mPictureUri;

        // The file name is the text after the last "/", so "/a/b/thumb.png" gives "thumb.png"; it
        // also supplies the extension used for the MIME type.
        String file_name = file_path.substring(file_path.lastIndexOf("/") + 1, file_path.length());

        File file = new File(file_path);

        long current = System.currentTimeMillis();

        long modDate = file.lastModified();

        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.TITLE, file_name);
        cv.put(MediaStore.Images.Media.DISPLAY_NAME, file_name);
        cv.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // MediaStore dates are in seconds, so the millisecond times are divided by 1000 and
        // narrowed to int.
        cv.put(MediaStore.Images.Media.DATE_ADDED, (int) (current / 1000));
        cv.put(MediaStore.Images.Media.DATE_MODIFIED, (int) (modDate / 1000));
        // The type follows the file's extension, e.g. image/jpeg for a .jpg.
        cv.put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(file_name.substring(file_name.lastIndexOf(".") + 1)));
        cv.put(MediaStore.Images.Media.SIZE, file.length());

        ContentResolver cr = context.getContentResolver();

        mPictureUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

        if (mPictureUri == null) {
            return null;
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mPictureUri));
            return mPictureUri;
        }

    }

}
