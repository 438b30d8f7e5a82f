package su.dalnoto.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;

import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.tls.OkHostnameVerifier;

import su.dalnoto.R;
import su.dalnoto.ui.channel.WelcomeActivity;
import su.dalnoto.ui.chat.ChatDialogActionListener;

/**
 * Alerts, the exit dialog and image loading shared by the screens.
 */
public final class Helper {
    public static final Helper INSTANCE = new Helper();

    private static final OkHttpClient imageClient = new OkHttpClient();

    private Helper() {
    }

    /**
     * Shows text in a Snackbar on view, with colorRes as its background and snackbar_text as its
     * text colour.
     */
    public final void showAlert(Activity activity, View view, String text, int colorRes) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, colorRes));
        snackbar.setTextColor(ContextCompat.getColor(activity, R.color.snackbar_text));
        snackbar.show();
    }

    /**
     * Asks whether to sign out; yes goes through ChatDialogActionListener to onDialogClick.
     */
    public final void showExitDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.menu_title_exit))
                .setMessage(activity.getString(R.string.menu_ask_exit))
                .setPositiveButton(activity.getString(R.string.menu_button_yes), new ChatDialogActionListener(activity, 1))
                .setNegativeButton(activity.getString(R.string.menu_button_no), null)
                .show();
    }

    /**
     * Signs out and opens WelcomeActivity as a new task, so the signed-out screen shows.
     */
    public static void onDialogClick(Context context, DialogInterface dialog, int which) {
        AuthHelper.INSTANCE.clearAuth(context);
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Fetches the image off the main thread and sets it on imageView; a failure is only logged.
     */
    public final void loadImage(Context context, ImageView imageView, String url) {
        imageClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("IMAGE", "Loading " + url + " failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(body.byteStream()) : null;
                    if (bitmap == null) {
                        Log.w("IMAGE", "Loading " + url + " failed: HTTP " + response.code());
                        return;
                    }
                    imageView.post(() -> imageView.setImageBitmap(bitmap));
                }
            }
        });
    }

    public static boolean verifyHostname(String host, SSLSession session) {
        return OkHostnameVerifier.INSTANCE.verify(host, session);
    }
}
