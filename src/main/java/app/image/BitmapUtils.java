/*
 * Static bitmap helpers read EXIF rotation, rotate, scale and crop bitmaps, and write them to a
 * file or to the shared gallery. saveToGallery takes one of two routes. Below Android Q it writes
 * a file directly and registers it by _data. From Q on it writes to a pending MediaStore entry
 * through the content resolver and resolves the entry's path through UriPathResolver. No state is
 * held between calls.
 */
package app.image;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {
    /**
     * Any format other than PNG is labelled image/jpeg; date_added is in seconds, while datetaken
     * is in milliseconds and set only from Android Q.
     */
    private static ContentValues buildImageValues(Bitmap.CompressFormat compressFormat) {
        ContentValues contentValues = new ContentValues();
        if (compressFormat == Bitmap.CompressFormat.PNG) {
            contentValues.put("mime_type", "image/png");
        } else {
            contentValues.put("mime_type", "image/jpeg");
        }
        contentValues.put("date_added", System.currentTimeMillis() / 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put("datetaken", System.currentTimeMillis());
        }
        return contentValues;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; a missing tag, a mirrored orientation or
     * an unreadable file gives 0.
     */
    public static int getExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            }
            if (orientation != ExifInterface.ORIENTATION_ROTATE_90) {
                if (orientation != ExifInterface.ORIENTATION_ROTATE_270) {
                    return 0;
                }
                return 270;
            }
            return 90;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Whenever a new bitmap is returned, the input is recycled, so callers must use only the
     * return value.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = null;
        try {
            // Filtering is on; an OutOfMemoryError is swallowed and leaves rotated null.
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        // Falls back to the original when rotation fails; otherwise the original is recycled.
        if (rotated == null) {
            rotated = bitmap;
        }
        if (bitmap != rotated) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Returns false without writing when the file exists and overwrite is false; otherwise the old
     * file is deleted first. A failing createNewFile is only logged, and the result then depends
     * on whether the stream opens.
     */
    public static boolean saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality, boolean overwrite) {
        if (file.exists()) {
            if (!overwrite) {
                return false;
            }
            file.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        // The result of compress is not checked, so true means only that the stream was flushed
        // and closed.
        bitmap.compress(compressFormat, quality, fileOutputStream);
        if (fileOutputStream != null) {
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Flushing or closing failed, so the file may be incomplete.
        return false;
    }

    /**
     * Returns the saved image's path, or an empty string when the Android Q route fails. Below Q,
     * files are named by the current time in milliseconds with a .png or .jpg suffix, and the path
     * is returned even if the write failed.
     */
    public static String saveToGallery(Context context, Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/PhotoEditor");
            if (!file.exists()) {
                file.mkdirs();
            }
            String fileName;
            if (compressFormat == Bitmap.CompressFormat.PNG) {
                fileName = System.currentTimeMillis() + ".png";
            } else {
                fileName = System.currentTimeMillis() + ".jpg";
            }
            File imageFile = new File(file, fileName);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                try {
                    bitmap.compress(compressFormat, quality, fileOutputStream);
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("_data", imageFile.getAbsolutePath());
                // Registers the written file in MediaStore by its absolute path.
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return imageFile.getPath();
        }
        ContentValues values = buildImageValues(compressFormat);
        // is_pending keeps the entry hidden until the bytes are written and the flag is cleared
        // below.
        values.put("relative_path", "Pictures/PhotoEditor");
        values.put("is_pending", true);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return "";
        }
        try {
            OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
            try {
                bitmap.compress(compressFormat, quality, outputStream);
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write deletes the pending row, so no empty entry is left behind.
                context.getContentResolver().delete(uri, null, null);
                return "";
            }
            // The same values, including MIME type and dates, are re-sent with is_pending false to
            // publish the entry.
            values.put("is_pending", false);
            context.getContentResolver().update(uri, values, null, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            context.getContentResolver().delete(uri, null, null);
            return "";
        }
        // Tries the document or row lookup first, then the scheme-based _data lookup.
        String realPath = UriPathResolver.getRealPath(context, uri);
        return realPath == null ? UriPathResolver.getDataPath(context, uri) : realPath;
    }

    /**
     * PNG is lossless, so the quality of 80 has no effect; an existing file is overwritten.
     */
    public static boolean saveAsPng(File file, Bitmap bitmap) {
        return saveBitmap(file, bitmap, Bitmap.CompressFormat.PNG, 80, true);
    }

    /**
     * Scales both axes by one factor with filtering; for example, 1000x800 at 0.5 gives 500x400.
     * The source is not recycled.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The rectangle must lie within the bitmap, or createBitmap throws IllegalArgumentException.
     */
    public static Bitmap crop(Bitmap bitmap, Rect rect) {
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }
}
