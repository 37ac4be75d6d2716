/*
 * Turns URIs into a display name or a filesystem path by querying the content resolver.
 * getDisplayName prefers the _display_name column and falls back to the last path segment.
 * getRealPath reads _data, resolving document URIs by row id in the MediaStore images table.
 * getDataPath dispatches on the URI scheme.
 */
package app.image;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriPathResolver {
    /**
     * Only content URIs are queried; the cursor is closed on the exception path before the
     * exception is rethrown, and on the normal path after.
     */
    @SuppressLint({"Range"})
    public static String getDisplayName(Context context, Uri uri) {
        String name = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex("_display_name"));
                    }
                } catch (Throwable e) {
                    cursor.close();
                    throw e;
                }
                cursor.close();
            }
        }
        if (name != null) {
            return name;
        }
        // Falls back to the last path segment.
        String path = uri.getPath();
        // For example, /images/photo.jpg yields photo.jpg; a path without a slash is returned
        // whole.
        int lastSlash = path.lastIndexOf('/');
        return lastSlash != -1 ? path.substring(lastSlash + 1) : path;
    }

    /**
     * Non-document URIs, and every URI below KitKat, are queried for _data directly;
     * getColumnIndexOrThrow throws IllegalArgumentException when that column is absent.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getRealPath(Context context, Uri uri) {
        String path;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !DocumentsContract.isDocumentUri(context, uri)) {
            String[] projection = {"_data"};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow("_data");
                    // An empty result gives null.
                    path = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                } finally {
                    cursor.close();
                }
            } else {
                path = null;
            }
            return path;
        }
        // The part after ':' is used as an image row id, so image:42 looks up _id 42; an id
        // without ':' throws ArrayIndexOutOfBoundsException.
        String[] documentIdParts = DocumentsContract.getDocumentId(uri).split(":");
        String imageId = documentIdParts[1];
        String[] imageProjection = {"_data"};
        String imagePath = null;
        Cursor imageQuery = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, "_id=?", new String[]{imageId}, null);
        if (imageQuery != null) {
            int columnIndex = imageQuery.getColumnIndex(imageProjection[0]);
            if (imageQuery.moveToFirst()) {
                imagePath = imageQuery.getString(columnIndex);
            }
            imageQuery.close();
        }
        return imagePath;
    }

    /**
     * A null URI or an unknown scheme gives null, and a missing or file scheme gives the URI path.
     * A content URI is queried for _data, and an IllegalArgumentException from that query also
     * gives null.
     */
    public static String getDataPath(Context context, Uri uri) {
        String path = null;
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            return uri.getPath();
        }
        if ("file".equals(scheme)) {
            return uri.getPath();
        }
        if (!"content".equals(scheme)) {
            return null;
        }
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor == null) {
                return path;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return path;
        }
        if (cursor.moveToFirst()) {
            // Without a _data column this is -1, leaving the path null.
            int columnIndex = cursor.getColumnIndex("_data");
            if (columnIndex > -1) {
                path = cursor.getString(columnIndex);
            }
        }
        cursor.close();
        return path;
    }
}
