/*
 * Shows chat messages in a RecyclerView, backed by a mutable list that setMessages replaces
 * wholesale. Each row shows the user, the text and the creation time. Tapping the nickname passes
 * the user name to onUserClick. Tapping elsewhere on the row opens a popup whose reply action does
 * the same and whose copy action puts the message on the clipboard.
 */
package su.dalnoto.ui.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import su.dalnoto.R
import su.dalnoto.data.model.Message

class MessageAdapter(
	private val messages: MutableList<Message>,
	private val onUserClick: (String) -> Unit
) : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

	class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		val textUser: TextView = view.findViewById(R.id.chat_item_text_user)
		val textMessage: TextView = view.findViewById(R.id.chat_item_text_message)
		val textCreated: TextView = view.findViewById(R.id.chat_item_text_created)
	}
	
	private fun showPopupMenu(view: View, message: Message) {
		val popup = PopupMenu(view.context, view)
		popup.menuInflater.inflate(R.menu.chat_item_menu, popup.menu)
		popup.setOnMenuItemClickListener { item ->
			when (item.itemId) {
				R.id.chat_item_menu_action_reply -> {
					onUserClick(message.user)
					true
				}
				
				R.id.chat_item_menu_action_copy -> {
					val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
					// For user "user1" and message "hi" the clipboard text is "@user1 hi".
					val clip = ClipData.newPlainText("Echo message", "@${message.user} ${message.message}")
					clipboard.setPrimaryClip(clip)
					Toast.makeText(view.context, view.context.getString(R.string.alrert_chat_message_copy_text), Toast.LENGTH_SHORT).show()
					true
				}
				
				else -> false
			}
		}
		// Force the popup to show menu item icons via the internal helper
		try {
			val popupField = PopupMenu::class.java.getDeclaredField("mPopup")
			popupField.isAccessible = true
			val menuPopupHelper = popupField.get(popup)
			val setForceIcons = menuPopupHelper.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
			setForceIcons.invoke(menuPopupHelper, true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		popup.show()
	}
	
	override fun getItemCount() = messages.size
	
	/**
	 * Mutates the list given to the constructor, so the caller's reference changes too.
	 * newMessages must not be that same list, since clearing it first would leave nothing to add.
	 * notifyDataSetChanged then rebinds every row.
	 */
	fun setMessages(newMessages: List<Message>) {
		messages.clear()
		messages.addAll(newMessages)
		notifyDataSetChanged()
	}
	
	override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
		val message = messages[position]
		holder.textUser.text = message.user
		// OR adds underlining while keeping the existing paint flags; rebinding a recycled view
		// leaves the flag set once.
		holder.textUser.paintFlags = holder.textUser.paintFlags or Paint.UNDERLINE_TEXT_FLAG
		holder.textMessage.text = message.message
		holder.textCreated.text = message.created
		// Listeners are replaced on every bind so a recycled row acts on the message now at its
		// position, not an earlier one.
		holder.textUser.setOnClickListener {
			onUserClick(message.user)
		}
		holder.itemView.setOnClickListener {
			showPopupMenu(it, message)
		}
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
		val view = LayoutInflater.from(parent.context)
			.inflate(R.layout.chat_item_message, parent, false)
		return MessageViewHolder(view)
	}

	/**
	 * Exposes the two row actions as static methods for Java callers, acting on the given
	 * adapter's callback and popup.
	 */
	companion object {
		/** The nickname tap, as ItemClickListener mode 0 calls it. */
		@JvmStatic
		fun handleUserClick(adapter: MessageAdapter, message: Message, view: View) = adapter.onUserClick(message.user)

		/** The row tap that opens the popup, as ItemClickListener mode 1 calls it. */
		@JvmStatic
		fun onItemClick(adapter: MessageAdapter, message: Message, view: View) = adapter.showPopupMenu(view, message)
	}
}
