/*
 * Singleton helpers for stored authentication. checkAuth reads the saved token and user into one
 * pair, clearAuth removes both, and generateAlphaCode turns a list of positions into a letter
 * string.
 */
package su.dalnoto.utils;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import su.dalnoto.data.model.User;
import su.dalnoto.data.storage.TokenManager;
import su.dalnoto.data.storage.UserStorage;

public final class AuthHelper {
    public static final AuthHelper INSTANCE = new AuthHelper();

    private AuthHelper() {
    }

    public final Pair<String, User> checkAuth(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        TokenManager tokenManager = TokenManager.INSTANCE;
        UserStorage userStorage = UserStorage.INSTANCE;
        // Neither value is checked here; callers get whatever each store returns and must handle a
        // missing token or user themselves.
        String token = tokenManager.getToken(context);
        User user = userStorage.getUser(context);
        return new Pair<>(token, user);
    }

    public final void clearAuth(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        TokenManager tokenManager = TokenManager.INSTANCE;
        UserStorage userStorage = UserStorage.INSTANCE;
        // Token and user are cleared together, so neither is left behind for a later checkAuth.
        tokenManager.clearToken(context);
        userStorage.clearUser(context);
    }

    // Maps each 1-based position to a capital letter (1 -> 'A').
    public final String generateAlphaCode(List<Integer> positions) {
        Intrinsics.checkNotNullParameter(positions, "positions");
        StringBuilder sb = new StringBuilder();
        Iterator<Integer> it = positions.iterator();
        while (it.hasNext()) {
            // Adds 64 to each value, so 3 becomes 67, which is 'C'. Values outside 1 to 26 give
            // non-letter characters, and an empty list gives an empty string.
            sb.append((char) (((Number) it.next()).intValue() + 64));
        }
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
        return sb2;
    }
}
