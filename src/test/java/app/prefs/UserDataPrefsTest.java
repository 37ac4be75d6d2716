/*
 * Checks, under Robolectric, that the first-run flag reads true until it is set false, and that a
 * value of another type stored under the flag's key is removed and read as the default.
 */
package app.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDataPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunFlagIsSetUntilCleared() {
        // Each step builds a new UserDataPrefs, so the flag has to persist in shared preferences
        // rather than in a field of one instance.
        assertTrue(new UserDataPrefs(context).isFirstRun());
        new UserDataPrefs(context).setFirstRun(false);
        assertFalse(new UserDataPrefs(context).isFirstRun());
    }

    @Test
    public void aStoredValueOfAnotherTypeIsDropped() {
        SharedPreferences prefs = context.getSharedPreferences("bos.consoar.photoeditor_user_data", 0);
        // A string is stored where the flag's reader expects a boolean. Reading must still report
        // true, and the key must be gone afterwards.
        prefs.edit().putString("userdata_first_run_app", "no").commit();
        assertTrue(new UserDataPrefs(context).isFirstRun());
        assertFalse(prefs.contains("userdata_first_run_app"));
    }
}
