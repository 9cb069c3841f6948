/*
 * Static helpers for files under the public Pictures directory and for finding external storage.
 * HOME is fixed when the class loads, and getHOME and the file helpers create that folder before
 * they do anything else.
 */
package grant.thumbnail.maker.youtube.utility;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FileManager {

    /**
     * HOME ends with "/", so a relative name can be appended directly, as filterMedias does.
     */
    public static final String HOME = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/";


    public static String getHOME() {
        createDefaultFolder();
        return HOME;
    }

    /**
     * mkdirs also creates any missing parent folders, and its result is ignored.
     */
    public static void createDefaultFolder() {

        File f = new File(HOME);

        if (!f.exists()) {

            f.mkdirs();

        }

    }

    /**
     * file_path is a full path, not one relative to HOME; the folder is created only as a side
     * effect.
     */
    public static boolean doesFileExist(String file_path) {

        createDefaultFolder();

        File f = new File(file_path);

        return f.exists();

    }

    public static boolean isSDCardAvailable() {

        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);

    }

    /**
     * The result says whether the file existed, not whether the delete succeeded.
     */
    public static boolean deleteFile(String name) {

        boolean existed = false;

        createDefaultFolder();

        File f = new File(name);

        if (f.exists()) {

            f.delete();

            existed = true;

        }

        return existed;

    }

    /**
     * deleteOnExit only schedules removal for when the JVM exits normally, so the file stays in
     * place for now.
     */
    public static boolean deleteFileOnExit(String name) {

        boolean existed = false;

        createDefaultFolder();

        File f = new File(name);

        if (f.exists()) {

            f.deleteOnExit();

            existed = true;

        }

        return existed;

    }
    
    /**
     * Returns the writable directory among the /mnt/ candidates that comes last in the list,
     * because the loop does not stop at a match. If none qualifies, it falls back to primary
     * external storage.
     */
    public static String getExternalSdCardPath() {
        
    String path = null;

    List<String> sdCardPossiblePath = Arrays.asList("external_sd", "ext_sd", "external", "extSdCard");

    for (String sdPath : sdCardPossiblePath)
    {
        File file = new File("/mnt/", sdPath);

        if (file.isDirectory() && file.canWrite())
            {
                path = file.getAbsolutePath();
            }
    }

    File sdCardFile;

    if (path != null) {
        sdCardFile = new File(path);
        
    } else {
        sdCardFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    return sdCardFile.getAbsolutePath();
    }

}
