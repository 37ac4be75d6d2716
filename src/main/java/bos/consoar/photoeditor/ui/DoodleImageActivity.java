package bos.consoar.photoeditor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceHolder;

import app.image.ImageLoader;
import bos.consoar.photoeditor.R;
import bos.consoar.photoeditor.support.view.doodleviews.DoodleEditText;
import bos.consoar.photoeditor.support.view.doodleviews.DoodleSurfaceView;

/**
 * The doodle screen: the photo whose path the intent carries, drawn on in edit mode.
 */
public class DoodleImageActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Key under which the launching intent carries the image path.
     */
    public static final String EXTRA_IMAGE_PATH = "image_path";

    /**
     * Public so the doodle view's listeners can show and hide it.
     */
    public DoodleEditText textInput;
    private DoodleSurfaceView doodleView;
    private String imagePath;
    /**
     * Set by the first surfaceChanged, so a later size change does not reload the photo over the
     * doodles.
     */
    private boolean bitmapSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doodle_image);
        doodleView = findViewById(R.id.doodle_surface_view);
        textInput = findViewById(R.id.text_input);

        // getStringExtra returns null when the intent lacks the extra.
        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        doodleView.setDoodleImageActivity(this);
        doodleView.setImagePath(imagePath);
        doodleView.setEditModeEnabled(true);
        // Added after the view's own callback, so the view has its doodle lists and its size when
        // the bitmap arrives.
        doodleView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the first size loads the photo; a later change keeps the doodles on it.
        if (!bitmapSet) {
            bitmapSet = true;
            // Decoded against the surface size, so the bitmap fits the view rather than the
            // photo's full resolution.
            doodleView.setBitmap(ImageLoader.loadScaledBitmap(imagePath, width, height));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDestroy() {
        // Releases the view's bitmaps before the activity is torn down.
        doodleView.recycleBitmaps();
        super.onDestroy();
    }
}
