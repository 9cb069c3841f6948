package grant.thumbnail.maker.youtube.utility;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap as an uncompressed 24-bit BMP. BMP values are little-endian, so each one goes
 * through ByteOrder before DataOutputStream writes it big-endian.
 */
public class BmpUtility {

    static final int FILE_HEADER_SIZE = 14;
    static final int INFO_HEADER_SIZE = 40;
    // 72 dots per inch, in pixels per metre.
    static final int PIXELS_PER_METRE = 2835;

    Bitmap bitmap;

    public BmpUtility(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Writes the file header, the info header and the rows bottom-up in BGR order, each padded to
     * a multiple of 4 bytes; closes the stream.
     */
    public void saveAsBMP(OutputStream out) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row is padded to a multiple of 4 bytes: a width of 5 gives 15 bytes, rounded up to
        // 16.
        int row_size = (width * 3 + 3) / 4 * 4;
        int image_size = row_size * height;
        int offset = FILE_HEADER_SIZE + INFO_HEADER_SIZE;

        DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(out));
        try {
            dos.writeBytes("BM");
            // The file size is the 54 header bytes plus the pixel data: 120x90 gives rows of 360
            // bytes, 32400 of data and 32454 in all.
            dos.writeInt(ByteOrder.reverse(offset + image_size));
            dos.writeInt(0); // reserved
            // Pixel data starts right after the two headers, at byte 54.
            dos.writeInt(ByteOrder.reverse(offset));

            dos.writeInt(ByteOrder.reverse(INFO_HEADER_SIZE));
            dos.writeInt(ByteOrder.reverse(width));
            // A positive height means rows are stored bottom-up, hence the loop from height - 1.
            dos.writeInt(ByteOrder.reverse(height));
            dos.writeShort(ByteOrder.reverse((short) 1)); // planes
            dos.writeShort(ByteOrder.reverse((short) 24)); // bits per pixel
            dos.writeInt(0); // no compression
            dos.writeInt(ByteOrder.reverse(image_size));
            dos.writeInt(ByteOrder.reverse(PIXELS_PER_METRE));
            dos.writeInt(ByteOrder.reverse(PIXELS_PER_METRE));
            dos.writeInt(0); // colours used: all
            dos.writeInt(0); // important colours: all

            int[] pixels = new int[width];
            // Only the first width * 3 bytes are rewritten per row, so the padding bytes stay
            // zero.
            byte[] row = new byte[row_size];
            for (int y = height - 1; y >= 0; y--) {
                bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
                for (int x = 0; x < width; x++) {
                    // In an ARGB int blue is the low byte, then green, then red; alpha is dropped.
                    row[x * 3] = (byte) pixels[x];
                    row[x * 3 + 1] = (byte) (pixels[x] >> 8);
                    row[x * 3 + 2] = (byte) (pixels[x] >> 16);
                }
                dos.write(row);
            }
        } finally {
            // Closing dos also closes the caller's stream.
            dos.close();
        }
    }

}
