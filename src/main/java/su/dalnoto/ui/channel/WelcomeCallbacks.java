package su.dalnoto.ui.channel;

import q0.j_2;

import x1.d_2;
import x1.i_2;

/**
 * Each instance serves one role: a() for swipe-to-refresh, or d() for the token task result.
 */
public final class WelcomeCallbacks implements j_2, d_2 {
    public final WelcomeActivity activity;

    public WelcomeCallbacks(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }

    @Override
    public final void a() {
        WelcomeActivity.reloadChannels(this.activity);
    }

    @Override
    public final void d(i_2 task) {
        WelcomeActivity.onFcmTokenResult(this.activity, task);
    }
}
