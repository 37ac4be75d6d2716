/*
 * Robolectric checks of the image helpers. They cover decoding with EXIF rotation and sampling,
 * writing PNG and JPEG files, and resolving names and paths of content and file URIs. setUp
 * registers the provider class at the bottom under the media authority, so MediaStore URIs resolve
 * to its in-memory rows and cache files. The assertions read back only sizes, single pixels or a
 * MIME type, through the small helpers before that class.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import bos.consoar.photoeditor.support.view.doodleviews.DoodleScreen;

@RunWith(RobolectricTestRunner.class)
public class ImageFilesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // MediaStore image URIs use the media authority, so from here on the resolver sends them
        // to the provider class below.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    @Test
    public void loadsImagesScaledAndTurnedUpright() throws Exception {
        // The assertions show the fixture stored 640 wide and 400 high with an EXIF rotation of
        // 90, so upright it is 400x640.
        String path = DoodleScreen.rotatedJpeg();
        assertEquals(90, BitmapUtils.getExifRotation(path));
        assertEquals(0, BitmapUtils.getExifRotation(DoodleScreen.halfBlackPng()));
        // readBounds reports the stored size, before any rotation.
        BitmapFactory.Options bounds = ImageLoader.readBounds(path);
        assertEquals(640, bounds.outWidth);
        assertEquals(400, bounds.outHeight);
        // loadRotatedBitmap swaps the sides to the upright size.
        assertSize(400, 640, ImageLoader.loadRotatedBitmap(path));
        // decodeSampled is expected to keep the stored orientation: 320x200 is the stored 640x400
        // halved.
        assertSize(320, 200, ImageLoader.decodeSampled(path, 320, 200));
        // Upright 400x640 into 100x100: the height limits it, and sampling by 7 gives 57x91.
        assertSize(57, 91, ImageLoader.loadScaledBitmap(path, 100, 100));
        // A target larger than the photo keeps its size.
        assertSize(400, 640, ImageLoader.loadScaledBitmap(path, 1000, 2000));
        // Decoding through a file URI is expected to give the upright size as well.
        assertSize(400, 640, ImageLoader.decodeUri(context, Uri.fromFile(new File(path))));
        Bitmap wide = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        // Scale 0.5 halves both sides of the 40x10 bitmap.
        assertSize(20, 5, BitmapUtils.scaleBitmap(wide, 0.5f));
        // A 270 degree turn swaps the sides to 10x40.
        assertSize(10, 40, BitmapUtils.rotateBitmap(wide, 270));
    }

    @Test
    public void savesToFilesCacheFoldersAndTheGallery() {
        File file = new File(context.getCacheDir(), "saved.png");
        // saveAsPng writes a new file and reports true.
        assertTrue(BitmapUtils.saveAsPng(file, solid(Color.RED)));
        // With the last argument false, an existing file is expected to stay untouched: the call
        // returns false and the red pixel survives, as the next line reads.
        assertFalse(BitmapUtils.saveBitmap(file, solid(Color.BLUE), Bitmap.CompressFormat.PNG, 100, false));
        assertEquals(Color.RED, BitmapFactory.decodeFile(file.getPath()).getPixel(0, 0));
        // With it true, the file is replaced, so the pixel now reads blue.
        assertTrue(BitmapUtils.saveBitmap(file, solid(Color.BLUE), Bitmap.CompressFormat.PNG, 100, true));
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(file.getPath()).getPixel(0, 0));
        // A path whose folder does not exist is expected to give false rather than throw.
        assertFalse(BitmapUtils.saveAsPng(new File(context.getCacheDir(), "missing/saved.png"), solid(Color.RED)));

        // Each temp helper is expected to return its path under the external cache and to have
        // written a red image there; assertSaved checks both.
        String cache = context.getExternalCacheDir().getPath();
        assertSaved(cache + "/TempImage/t.png", ImageLoader.saveTempImage(context, solid(Color.RED), "t.png"));
        assertSaved(cache + "/temp.png", ImageLoader.saveTempPng(context, solid(Color.RED)));
        assertSaved(cache + "/ShareTempImage/s.png", ImageLoader.saveShareImage(context, solid(Color.RED), "s.png"));

        // The returned path must decode to the saved colour; (2,2) lies inside the 4x4 bitmap that
        // solid makes.
        String png = ImageLoader.savePng(context, solid(Color.GREEN), 0);
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(png).getPixel(2, 2));
        String jpeg = ImageLoader.saveJpeg(context, solid(Color.GREEN), 1);
        // mime reads only the header, so this checks the format saveJpeg wrote, not the file name.
        assertEquals("image/jpeg", mime(jpeg));
    }

    @Test
    public void resolvesNamesAndPathsOfUris() {
        // The provider gives the first inserted row id 0, backed by media0 in the app cache.
        Uri content = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        String data = new File(context.getCacheDir(), "media0").getPath();
        // The name and path expected here are the values the provider's query row holds for id 0.
        assertEquals("media0", UriPathResolver.getDisplayName(context, content));
        assertEquals(data, UriPathResolver.getRealPath(context, content));
        assertEquals(data, UriPathResolver.getDataPath(context, content));
        // Id 9 was never inserted, so the provider returns a cursor with no row and the real path
        // is null.
        assertNull(UriPathResolver.getRealPath(context, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 9)));
        // A file URI resolves without the provider: the name is the last path segment, and the
        // path is the URI's path.
        Uri file = Uri.parse("file:///sdcard/DCIM/a.jpg");
        assertEquals("a.jpg", UriPathResolver.getDisplayName(context, file));
        assertEquals("/sdcard/DCIM/a.jpg", UriPathResolver.getDataPath(context, file));
        // A bare path with no scheme is expected back unchanged.
        assertEquals("/sdcard/DCIM/a.jpg", UriPathResolver.getDataPath(context, Uri.parse("/sdcard/DCIM/a.jpg")));
        // An unsupported scheme and a null URI both give null.
        assertNull(UriPathResolver.getDataPath(context, Uri.parse("ftp://example/a.jpg")));
        assertNull(UriPathResolver.getDataPath(context, null));
    }

    /**
     * inJustDecodeBounds makes decodeFile fill only the options, so outMimeType is read without
     * decoding any pixels.
     */
    private static String mime(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType;
    }

    /**
     * Checks the returned path and that the file decodes with red at (0,0), the colour every
     * caller of this helper saves.
     */
    private static void assertSaved(String expected, String path) {
        assertEquals(expected, path);
        assertEquals(Color.RED, BitmapFactory.decodeFile(path).getPixel(0, 0));
    }

    /**
     * Compares one WxH string, so a failure shows both sides in one message.
     */
    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /**
     * Returns a 4x4 ARGB_8888 bitmap of one colour, so any pixel in range reads that colour back.
     */
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Stands in for the device's media store, which Robolectric lacks (the host's part): each
     * inserted row's bytes go to a file in the cache, and queries answer its _data and name.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The list index is the row id; each entry only names a file until something opens it.
         */
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The name takes the size before the add, so the first row is media0 with id 0 and the
            // second media1 with id 1; the values are ignored.
            files.add(new File(getContext().getCacheDir(), "media" + files.size()));
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An id at or past the list's size yields a cursor that has both columns but no row.
            int id = (int) ContentUris.parseId(uri);
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_display_name"});
            if (id < files.size()) {
                cursor.addRow(new Object[]{files.get(id).getPath(), files.get(id).getName()});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // An id outside the list makes ArrayList.get throw IndexOutOfBoundsException.
            File file = files.get((int) ContentUris.parseId(uri));
            // parseMode turns "w" into write with create and truncate, so the first write creates
            // the cache file.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Every update reports one row changed without storing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes always report zero rows removed.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given for any URI.
            return null;
        }
    }
}
