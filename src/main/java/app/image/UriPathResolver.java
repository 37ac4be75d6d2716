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
    @SuppressLint({"Range"})
    public static String getDisplayName(Context context, Uri uri) {
        String name = null;
        // Throws if the URI has no scheme, and the fallback path below throws if it has no path.
        if (uri.getScheme().equals("content")) {
            Cursor query = context.getContentResolver().query(uri, (String[]) null, (String) null, (String[]) null, (String) null);
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        name = query.getString(query.getColumnIndex("_display_name"));
                    }
                } catch (Throwable e) {
                    query.close();
                    throw e;
                }
                query.close();
            }
        }
        if (name != null) {
            return name;
        }
        // Falls back to the last path segment.
        String path = uri.getPath();
        // 47 is '/', so only the text after the last slash is kept.
        int lastIndexOf = path.lastIndexOf(47);
        return lastIndexOf != -1 ? path.substring(lastIndexOf + 1) : path;
    }

    @TargetApi(19)
    public static String getRealPath(Context context, Uri uri) {
        String path;
        if (Build.VERSION.SDK_INT < 19 || !DocumentsContract.isDocumentUri(context, uri)) {
            String[] projection = {"_data"};
            Cursor query = context.getContentResolver().query(uri, projection, (String) null, (String[]) null, (String) null);
            if (query != null) {
                try {
                    int columnIndexOrThrow = query.getColumnIndexOrThrow("_data");
                    // An empty result gives null.
                    path = query.moveToFirst() ? query.getString(columnIndexOrThrow) : null;
                } finally {
                    query.close();
                }
            } else {
                path = null;
            }
            return path;
        }
        // Document ids look like "type:id"; the part after the colon is used as the media row id,
        // and an id without a colon throws.
        String[] documentIdParts = DocumentsContract.getDocumentId(uri).split(":");
        String imageId = documentIdParts[1];
        String[] imageProjection = {"_data"};
        String imagePath = null;
        Cursor imageQuery = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, "_id=?", new String[]{imageId}, (String) null);
        if (imageQuery != null) {
            int columnIndex = imageQuery.getColumnIndex(imageProjection[0]);
            if (imageQuery.moveToFirst()) {
                imagePath = imageQuery.getString(columnIndex);
            }
            imageQuery.close();
        }
        return imagePath;
    }

    public static String getDataPath(Context context, Uri uri) {
        String path = null;
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            // A URI without a scheme is taken as a plain file path.
            return uri.getPath();
        }
        if ("file".equals(scheme)) {
            return uri.getPath();
        }
        if (!"content".equals(scheme)) {
            return null;
        }
        Cursor query;
        try {
            query = context.getContentResolver().query(uri, new String[]{"_data"}, (String) null, (String[]) null, (String) null);
            if (query == null) {
                return path;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return path;
        }
        if (query.moveToFirst()) {
            int columnIndex = query.getColumnIndex("_data");
            if (columnIndex > -1) {
                path = query.getString(columnIndex);
            }
        }
        query.close();
        return path;
    }
}
