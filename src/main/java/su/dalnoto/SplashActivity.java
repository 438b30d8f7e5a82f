/*
 * Shows the splash layout and fades in its logo text, then three seconds later opens
 * WelcomeActivity with a left-slide transition and finishes itself.
 */
package su.dalnoto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import su.dalnoto.ui.channel.WelcomeActivity;

public final class SplashActivity extends AppCompatActivity {

    private static final void openWelcome(SplashActivity splashActivity) {
        splashActivity.startActivity(new Intent(splashActivity, WelcomeActivity.class));
        splashActivity.overridePendingTransition(AppResources.anim.slide_left_enter, AppResources.anim.slide_left_exit);
        // Finishing removes the splash from the back stack, so Back on the welcome screen does not
        // return here.
        splashActivity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_splash);
        TextView textView = (TextView) findViewById(AppResources.id.splash_text_logo);
        textView.startAnimation(
                AnimationUtils.loadAnimation(
                        this,
                        AppResources.anim.fade_in
                )
        );
        // new Handler() binds to the looper of the thread running onCreate, which is the main
        // thread, so openWelcome runs on the UI thread after 3000 ms.
        new Handler().postDelayed(() -> openWelcome(this), 3000L);
    }
}
