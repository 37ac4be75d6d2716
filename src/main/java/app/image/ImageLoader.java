/*
 * Loads images from paths and URIs and saves bitmaps to cache files or the gallery. Scaled loading
 * first reads only the bounds and swaps them when EXIF says the image is turned 90 or 270 degrees.
 * It then fits that display size into the limits, decodes with a sample size and rotates the
 * pixels upright. Saving goes through BitmapUtils: cache files are PNGs in AppDirectories folders,
 * and gallery saves map a quality level to a compression quality.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class ImageLoader {
    private static final String TAG = LogTag.tagFor(ImageLoader.class);

    /**
     * Takes the ceiling ratio on each axis and keeps the smaller one. For example, 4000x3000
     * against 1000x1000 gives ratios 4 and 3, so 3; the decoder rounds that down to the power of
     * two 2, giving 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = (int) Math.ceil((float) height / reqHeight);
            inSampleSize = (int) Math.ceil((float) width / reqWidth);
            // Uses the smaller of the two ratios.
            if (heightRatio < inSampleSize) {
                inSampleSize = heightRatio;
            }
        } else {
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    /**
     * The given file name is reused, so a second save under it replaces the first, and the path is
     * returned even if the save failed.
     */
    public static String saveTempImage(Context context, Bitmap bitmap, String fileName) {
        File cacheDirectory = AppDirectories.getInstance().getCacheDirectory(context, "TempImage");
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdir();
        }
        File file = new File(cacheDirectory, fileName);
        BitmapUtils.saveAsPng(file, bitmap);
        return file.toString();
    }

    /**
     * Decodes at full size in ARGB_8888, then rotates by the EXIF angle, recycling the decoded
     * bitmap when rotation makes a new one.
     */
    public static Bitmap loadRotatedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int exifRotation = BitmapUtils.getExifRotation(path);
        return exifRotation != 0 ? BitmapUtils.rotateBitmap(bitmap, exifRotation) : bitmap;
    }

    public static Bitmap loadScaledBitmap(String path, int maxWidth, int maxHeight) {
        int width;
        int height;
        Bitmap bitmap;
        BitmapFactory.Options readBounds = readBounds(path);
        LogTag.log(TAG, "ORIImage Width " + readBounds.outWidth + " Height " + readBounds.outHeight);
        int exifRotation = BitmapUtils.getExifRotation(path);
        // For 90 or 270 degrees, the stored width and height are swapped to get the displayed
        // size.
        if (exifRotation == 90 || exifRotation == 270) {
            width = readBounds.outHeight;
            height = readBounds.outWidth;
        } else {
            width = readBounds.outWidth;
            height = readBounds.outHeight;
        }
        // The target width is capped at the image width; the height follows the aspect ratio
        // and is capped at maxHeight, shrinking the width to match.
        if (width <= maxWidth) {
            maxWidth = width;
        }
        float targetWidth = maxWidth;
        // For a 1000x4000 image with limits 1080x1920: width 1000 fits, so maxWidth becomes 1000.
        // scaledHeight is 4000, which is over 1920, so maxWidth becomes 1000*1920/4000 = 480 and
        // maxHeight stays 1920.
        int scaledHeight = (int) (height * targetWidth / width);
        if (scaledHeight > maxHeight) {
            maxWidth = (int) (targetWidth * maxHeight / scaledHeight);
        } else {
            maxHeight = scaledHeight;
        }
        // The request is swapped back because decoding works in stored orientation; the result is
        // only sampled down, not resized to these limits.
        if (exifRotation == 90 || exifRotation == 270) {
            bitmap = decodeSampled(path, maxHeight, maxWidth);
        } else {
            bitmap = decodeSampled(path, maxWidth, maxHeight);
        }
        if (exifRotation != 0) {
            bitmap = BitmapUtils.rotateBitmap(bitmap, exifRotation);
        }
        LogTag.log(TAG, "SmallImage Width " + bitmap.getWidth() + " Height " + bitmap.getHeight());
        return bitmap;
    }

    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and drops alpha. The bounds-only first pass lets the
        // sample size be chosen before any pixels are decoded.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Uses ImageDecoder from Android P and the older MediaStore call before it; an IOException
     * gives null.
     */
    public static Bitmap decodeUri(Context context, Uri uri) {
        Bitmap bitmap;
        Context applicationContext = context.getApplicationContext();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(applicationContext.getContentResolver(), uri));
            } else {
                bitmap = MediaStore.Images.Media.getBitmap(applicationContext.getContentResolver(), uri);
            }
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Only the out fields are filled and no pixels are kept; if decoding fails, outWidth and
     * outHeight are -1.
     */
    public static BitmapFactory.Options readBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Level 1 maps to quality 60, level 2 to 50 and any other level to 80.
     */
    public static String saveJpeg(Context context, Bitmap bitmap, int qualityLevel) {
        if (qualityLevel == 1) {
            return BitmapUtils.saveToGallery(context, bitmap, Bitmap.CompressFormat.JPEG, 60);
        }
        if (qualityLevel != 2) {
            return BitmapUtils.saveToGallery(context, bitmap, Bitmap.CompressFormat.JPEG, 80);
        }
        return BitmapUtils.saveToGallery(context, bitmap, Bitmap.CompressFormat.JPEG, 50);
    }

    /**
     * Uses the same level mapping as saveJpeg, though PNG ignores quality, so the level does not
     * change the output.
     */
    public static String savePng(Context context, Bitmap bitmap, int qualityLevel) {
        if (qualityLevel == 1) {
            return BitmapUtils.saveToGallery(context, bitmap, Bitmap.CompressFormat.PNG, 60);
        }
        if (qualityLevel != 2) {
            return BitmapUtils.saveToGallery(context, bitmap, Bitmap.CompressFormat.PNG, 80);
        }
        return BitmapUtils.saveToGallery(context, bitmap, Bitmap.CompressFormat.PNG, 50);
    }

    /**
     * An empty name yields the cache root itself, and the fixed name temp.png makes each call
     * overwrite the previous file.
     */
    public static String saveTempPng(Context context, Bitmap bitmap) {
        File cacheDirectory = AppDirectories.getInstance().getCacheDirectory(context, "");
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdir();
        }
        File file = new File(cacheDirectory, "temp.png");
        BitmapUtils.saveAsPng(file, bitmap);
        return file.toString();
    }

    public static String saveShareImage(Context context, Bitmap bitmap, String fileName) {
        File cacheDirectory = AppDirectories.getInstance().getCacheDirectory(context, "ShareTempImage");
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdir();
        }
        File file = new File(cacheDirectory, fileName);
        BitmapUtils.saveAsPng(file, bitmap);
        return file.toString();
    }
}
