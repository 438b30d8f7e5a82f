/*
 * Forwards two callbacks to static methods of WelcomeActivity, using the activity stored at
 * construction: a swipe gesture reloads the channel list, and a finished token task is handed over
 * to be checked and sent.
 */
package su.dalnoto.ui.channel;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Each instance serves one role: onRefresh() for swipe-to-refresh, or onComplete() for the token
 * task result.
 */
public final class WelcomeCallbacks implements SwipeRefreshLayout.OnRefreshListener, OnCompleteListener<String> {
    public final WelcomeActivity activity;

    public WelcomeCallbacks(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }

    @Override
    public final void onRefresh() {
        WelcomeActivity.reloadChannels(this.activity);
    }

    @Override
    public final void onComplete(Task<String> task) {
        WelcomeActivity.onFcmTokenResult(this.activity, task);
    }
}
