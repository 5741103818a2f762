package app.share;

import android.content.Context;
import android.graphics.BitmapFactory;

public class ImageSampler {

    /**
     * Returns the longer side divided by maxSize, truncated; e.g. 1000x800 with maxSize 120 gives
     * 8. A path wins over a resource id; with neither given, both sizes stay 0 and 0 is returned.
     */
    public static int computeSampleSize(Context context, String imagePath, int imageResId, float maxSize) {
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError | Exception ignored) {
        }
        if (null == options) {
            return 1;
        }

        // If we know the bounds of the image, we can compute how much to shrink it.
        // Calling with justBounds does not allocate pixel memory.
        options.inJustDecodeBounds = true;

        if (null != imagePath) {
            BitmapFactory.decodeFile(imagePath, options);
        } else if (0 != imageResId) {
            BitmapFactory.decodeResource(context.getResources(), imageResId, options);
        }

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        int maxValue = outWidth >= outHeight ? outWidth : outHeight;

        return (int) (maxValue / maxSize);
    }

}
