/*
 * Persists one string token in the private "auth_prefs" preferences file, which UserStorage also
 * uses, under its own key. getToken returns null when nothing was saved or after clearToken.
 * Writes use apply, so later reads see them at once while the disk write runs in the background.
 */
package su.dalnoto.data.storage;

import android.content.Context;

public final class TokenManager {
    public static final TokenManager INSTANCE = new TokenManager();

    private static final String PREFS_NAME = "auth_prefs";
    private static final String TOKEN_KEY = "jwt_token";

    private TokenManager() {}

    public final void clearToken(Context context) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().remove(TOKEN_KEY).apply();
    }

    public final String getToken(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getString(TOKEN_KEY, null);
    }

    public final void saveToken(Context context, String str) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().putString(TOKEN_KEY, str).apply();
    }
}
