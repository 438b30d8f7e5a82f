/*
 * Shows Channel rows in a RecyclerView, each with a name, an owner, an optional last-message time
 * and an unread badge, and reports row taps through the onUserClick callback given at
 * construction. The adapter keeps the caller's list object and changes its contents in place in
 * setChannels, so that list must be mutable and is shared with the caller. onCreateViewHolder
 * inflates a row and caches its four text views in ChannelViewHolder. onBindViewHolder fills those
 * views for each position and attaches an ItemClickListener built from this adapter and the row's
 * channel.
 */
package su.dalnoto.ui.channel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import su.dalnoto.R;
import su.dalnoto.data.model.Channel;
import su.dalnoto.ui.chat.ItemClickListener;

public final class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
    private final List<Channel> channels;
    private final Function1<? super Channel, Unit> onUserClick;

    public ChannelAdapter(List<Channel> channels, Function1<? super Channel, Unit> onUserClick) {
        this.channels = channels;
        this.onUserClick = onUserClick;
    }

    /**
     * Static and given the adapter explicitly, so code holding only an adapter and a channel can
     * trigger the tap callback.
     */
    public static void onItemClick(ChannelAdapter channelAdapter, Channel channel, View view) {
        notifyChannelClick(channelAdapter, channel, view);
    }

    private static final void notifyChannelClick(ChannelAdapter channelAdapter, Channel channel, View view) {
        // Hands the tapped Channel to the callback and discards its Unit result.
        channelAdapter.onUserClick.invoke(channel);
    }

    @Override
    public int getItemCount() {
        return this.channels.size();
    }

    /**
     * Refills the final list in place. Passing the adapter's own list leaves it empty, because
     * clear runs before addAll.
     */
    public final void setChannels(List<Channel> list) {
        this.channels.clear();
        this.channels.addAll(list);
        // Every visible row is rebound, because no per-item change is reported.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder channelViewHolder, int i) {
        final Channel channel = this.channels.get(i);
        channelViewHolder.getTextName().setText(channel.getName());
        channelViewHolder.getTextOwner().setText(channel.getOwner());
        // Both branches set visibility, so a recycled row never keeps the previous channel's state.
        if (!Intrinsics.areEqual(channel.getLast_msg_created(), "")) {
            channelViewHolder.getTextLastMsgCreated().setText(channel.getLast_msg_created());
            channelViewHolder.getTextLastMsgCreated().setVisibility(View.VISIBLE);
        } else {
            channelViewHolder.getTextLastMsgCreated().setVisibility(View.GONE);
        }
        if (channel.getUnread() > 0) {
            // Counts above 99 are capped for display: 5 shows "5", 100 shows "99+". Zero or a
            // negative count hides the badge.
            channelViewHolder.getTextBadge().setText(channel.getUnread() > 99 ? "99+" : String.valueOf(channel.getUnread()));
            channelViewHolder.getTextBadge().setVisibility(View.VISIBLE);
        } else {
            channelViewHolder.getTextBadge().setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so a recycled row reports the channel it now shows
        // rather than an earlier one. The 2 is passed to ItemClickListener as given.
        channelViewHolder.itemView.setOnClickListener(new ItemClickListener(this, channel, 2));
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false for attachToRoot lets RecyclerView add the row itself while the parent's
        // layout params still apply.
        View viewInflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_item_message, viewGroup, false);
        return new ChannelViewHolder(viewInflate);
    }

    public static final class ChannelViewHolder extends RecyclerView.ViewHolder {
        private final TextView textBadge;
        private final TextView textLastMsgCreated;
        private final TextView textName;
        private final TextView textOwner;

        /**
         * Each view is looked up once per holder, so binding avoids repeated findViewById calls.
         * The casts require these ids to be TextViews in channel_item_message.
         */
        public ChannelViewHolder(View view) {
            super(view);
            View viewFindViewById = view.findViewById(R.id.channel_item_text_last_msg_created);
            this.textLastMsgCreated = (TextView) viewFindViewById;
            View viewFindViewById2 = view.findViewById(R.id.channel_item_text_name);
            this.textName = (TextView) viewFindViewById2;
            View viewFindViewById3 = view.findViewById(R.id.channel_item_text_owner);
            this.textOwner = (TextView) viewFindViewById3;
            View viewFindViewById4 = view.findViewById(R.id.channel_item_text_badge);
            this.textBadge = (TextView) viewFindViewById4;
        }

        public final TextView getTextBadge() {
            return this.textBadge;
        }

        public final TextView getTextLastMsgCreated() {
            return this.textLastMsgCreated;
        }

        public final TextView getTextName() {
            return this.textName;
        }

        public final TextView getTextOwner() {
            return this.textOwner;
        }
    }
}
