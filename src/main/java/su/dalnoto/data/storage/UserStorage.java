/*
 * Stores one User as a JSON string in the same "auth_prefs" file that TokenManager uses, under a
 * separate key, so clearing one leaves the other intact. saveUser serializes with Gson and getUser
 * parses the stored string back. Parse failures surface as Gson's unchecked JsonSyntaxException
 * rather than as checked IO errors.
 */
package su.dalnoto.data.storage;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import android.content.Context;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import su.dalnoto.data.model.User;

public final class UserStorage {
    public static final UserStorage INSTANCE = new UserStorage();

    private static final String PREFS_NAME = "auth_prefs";
    private static final String USER_KEY = "user_data";

    private UserStorage() {}

    public final void clearUser(Context context) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().remove(USER_KEY).apply();
    }

    public final User getUser(Context context) {
        // A null here means nothing was saved or clearUser ran; parsing is skipped and the method
        // returns null at the end.
        String string = context.getSharedPreferences(PREFS_NAME, 0).getString(USER_KEY, null);
        if (string != null) {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(string));
            Object object = null;
            boolean isEmpty = true;
            // Lenient mode applies only to reading the value; the finally block restores strict
            // mode before the trailing-data check below.
            reader.setLenient(true);
            try {
                // peek reads the first token. For an empty stored string it throws EOFException
                // while isEmpty is still true, so the result is null rather than an error.
                reader.peek();
                isEmpty = false;
                object = gson.getAdapter(TypeToken.get(User.class)).read(reader);
            } catch (EOFException e) {
                // An empty document yields null; a truncated one is an error
                if (!isEmpty) {
                    throw new JsonSyntaxException(e);
                }
            } catch (IllegalStateException e) {
                throw new JsonSyntaxException(e);
            } catch (IOException e) {
                throw new JsonSyntaxException(e);
            } catch (AssertionError e) {
                throw new AssertionError("AssertionError (GSON 2.10.1): " + e.getMessage(), e);
            } finally {
                reader.setLenient(false);
            }
            if (object != null) {
                try {
                    // Rejects any text after the first value, such as two objects back to back, so
                    // only a single complete value is accepted.
                    if (reader.peek() != JsonToken.END_DOCUMENT) {
                        throw new JsonSyntaxException("JSON document was not fully consumed.");
                    }
                } catch (MalformedJsonException e) {
                    throw new JsonSyntaxException(e);
                } catch (IOException e) {
                    throw new JsonSyntaxException(e);
                }
            }
            // Primitive targets are cast through their wrapper types
            Class<?> type = User.class;
            if (type == int.class) {
                type = Integer.class;
            } else if (type == float.class) {
                type = Float.class;
            } else if (type == byte.class) {
                type = Byte.class;
            } else if (type == double.class) {
                type = Double.class;
            } else if (type == long.class) {
                type = Long.class;
            } else if (type == char.class) {
                type = Character.class;
            } else if (type == boolean.class) {
                type = Boolean.class;
            } else if (type == short.class) {
                type = Short.class;
            } else if (type == void.class) {
                type = Void.class;
            }
            // The cast passes null through, so a stored JSON literal null also makes getUser
            // return null.
            return (User) type.cast(object);
        }
        return null;
    }

    public final void saveUser(Context context, User user) {
        Gson gson = new Gson();
        StringWriter writer = new StringWriter();
        try {
            gson.toJson(user, User.class, gson.newJsonWriter(writer));
        } catch (IOException e) {
            // A StringWriter does no real IO, but any IOException is still wrapped in the same
            // unchecked exception type that getUser throws.
            throw new JsonSyntaxException(e);
        }
        String json = writer.toString();
        // Overwrites any earlier user. apply makes the new value visible to getUser immediately.
        context.getSharedPreferences(PREFS_NAME, 0).edit().putString(USER_KEY, json).apply();
    }
}
