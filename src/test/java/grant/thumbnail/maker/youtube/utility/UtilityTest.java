/*
 * Checks that Utility.ToBMP writes a 2x2 bitmap out as a 5x3 BMP file. The file must start with
 * "BM", have a size field that matches its real length and pad each row to four bytes, and
 * Android's decoder must read the four corner colours back in their places.
 */
package grant.thumbnail.maker.youtube.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics mode runs real pixel storage and decoding, so setPixel and
 * BitmapFactory.decodeFile here act on actual pixel data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityTest {

    @Test
    public void toBmpWritesAPaddedBottomUpBitmap() throws Exception {
        Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        image.setPixel(0, 0, Color.RED);
        image.setPixel(1, 0, Color.BLUE);
        image.setPixel(0, 1, Color.GREEN);
        image.setPixel(1, 1, Color.WHITE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "odd.bmp");

        // The width of 5 gives an odd row length that needs padding, and the output is larger than
        // the 2x2 source.
        assertTrue(Utility.ToBMP(image, file.getPath(), 5, 3));

        byte[] data = Files.readAllBytes(file.toPath());
        assertEquals("BM", new String(data, 0, 2, "US-ASCII"));
        // Each row of 5 pixels takes 15 bytes, padded to 16.
        assertEquals(54 + 16 * 3, data.length);
        // Bytes 2 to 5 hold the file size, least significant byte first.
        assertEquals(data.length, (data[2] & 0xff) | (data[3] & 0xff) << 8 | (data[4] & 0xff) << 16 | (data[5] & 0xff) << 24);

        Bitmap decoded = BitmapFactory.decodeFile(file.getPath());
        assertEquals(5, decoded.getWidth());
        assertEquals(3, decoded.getHeight());
        // BMP rows are stored bottom-up, so red decoding at the top left shows the rows were
        // written in the right order.
        assertEquals(Color.RED, decoded.getPixel(0, 0));
        assertEquals(Color.BLUE, decoded.getPixel(4, 0));
        assertEquals(Color.GREEN, decoded.getPixel(0, 2));
        assertEquals(Color.WHITE, decoded.getPixel(4, 2));
    }
}
