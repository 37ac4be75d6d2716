package app.prefs;

import android.content.Context;

public class UserDataPrefs {
    private final SharedPrefsHelper store;

    public UserDataPrefs(Context context) {
        // The file is private to this app; its name must stay fixed or stored flags are lost.
        this.store = SharedPrefsHelper.open(context, "bos.consoar.photoeditor_user_data", Context.MODE_PRIVATE);
    }

    public boolean isFirstRun() {
        // Defaults to true, so a fresh install or a cleared flag counts as a first run.
        return this.store.getBooleanSafe("userdata_first_run_app", true);
    }

    public void setFirstRun(boolean firstRun) {
        this.store.edit().putBoolean("userdata_first_run_app", firstRun).apply();
    }
}
