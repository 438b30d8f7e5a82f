/*
 * Routes button clicks to WelcomeActivity by an integer code fixed at construction: 0 opens the
 * login screen, 1 shows the exit dialog, and any other value opens the chat.
 */
package su.dalnoto.ui.channel;

import android.view.View;

public final class WelcomeClickListener implements View.OnClickListener {
    public final int clickAction;
    public final WelcomeActivity activity;

    public WelcomeClickListener(WelcomeActivity welcomeActivity, int action) {
        this.clickAction = action;
        this.activity = welcomeActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.clickAction) {
            case 0:
                WelcomeActivity.openLogin(this.activity, view);
                return;
            case 1:
                WelcomeActivity.onExitClick(this.activity, view);
                return;
            // The start button passes 2, but this branch also catches every code other than 0 and
            // 1.
            default:
                WelcomeActivity.openChat(this.activity, view);
                return;
        }
    }
}
