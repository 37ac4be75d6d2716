package bos.consoar.photoeditor;

import android.app.Application;

/**
 * The app's Application; AppDirectories reaches the app context through the running instance.
 */
public class AppApplication extends Application {
    private static AppApplication instance;

    /**
     * Null until onCreate runs, which Android does before any activity of the process is created.
     */
    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
