/*
 * Stand-in for polypicker's ImageInternalFetcher, which no package registry serves. It decodes a
 * picture file scaled down to at most the given number of pixels a side and shows it.
 */
package nl.changer.polypicker.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

public class ImageInternalFetcher {

    int size;

    public ImageInternalFetcher(Context context, int size) {
        this.size = size;
    }

    public void loadImage(Uri uri, ImageView imageView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);

        // Halves the decoded size until both sides fit.
        options.inSampleSize = 1;
        while ((options.outWidth + options.inSampleSize - 1) / options.inSampleSize > size
                || (options.outHeight + options.inSampleSize - 1) / options.inSampleSize > size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeFile(uri.getPath(), options));
    }

}
