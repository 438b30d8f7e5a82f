/*
 * Checks that a user survives a round trip through UserStorage in the Robolectric application's
 * preferences. It reads null before anything is saved, and an equal User after saving, so User
 * must compare by value. It reads null again once the stored entry is overwritten directly.
 */
package su.dalnoto.data.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import su.dalnoto.data.model.Created;
import su.dalnoto.data.model.User;

@RunWith(RobolectricTestRunner.class)
public class UserStorageTest {

    @Test
    public void readsBackTheSavedUserAndNullWhenNothingIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(UserStorage.INSTANCE.getUser(context));

        User user = new User(5, "Vera", new Created("2026-12-16 10:00:00", 3, "UTC"));
        UserStorage.INSTANCE.saveUser(context, user);
        assertEquals(user, UserStorage.INSTANCE.getUser(context));

        // This writes to the preference file and key that UserStorage reads, with mode 0 being
        // MODE_PRIVATE. apply updates the in-memory copy at once, so the next read already sees
        // the change.
        context.getSharedPreferences("auth_prefs", 0).edit().putString("user_data", "").apply();
        assertNull(UserStorage.INSTANCE.getUser(context));
    }
}
