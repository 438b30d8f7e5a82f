/*
 * Click listener for list rows that holds its adapter and item untyped and picks a handler by
 * mode. Modes 0 and 1 treat the item as a Message and call MessageAdapter's user-click and
 * item-click handlers. Any other mode treats it as a Channel for ChannelAdapter.onItemClick.
 */
package su.dalnoto.ui.chat;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import su.dalnoto.data.model.Channel;
import su.dalnoto.data.model.Message;
import su.dalnoto.ui.channel.ChannelAdapter;

public final class ItemClickListener implements View.OnClickListener {
    public final RecyclerView.Adapter adapter;
    public final Object item;
    public final int mode;

    public ItemClickListener(RecyclerView.Adapter adapter, Object item, int mode) {
        this.adapter = adapter;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // The adapter and item passed to the constructor must match the mode, or these
                // casts throw ClassCastException.
                Message message = (Message)item;
                MessageAdapter.handleUserClick((MessageAdapter)adapter, message, view);
                break;
            case 1:
                Message message2 = (Message)item;
                MessageAdapter.onItemClick((MessageAdapter)adapter, message2, view);
                break;
            default:
                Channel channel = (Channel)item;
                ChannelAdapter.onItemClick((ChannelAdapter)adapter, channel, view);
                break;
        }
    }
}
