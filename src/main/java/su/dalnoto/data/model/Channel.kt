/*
 * Describes a chat channel and lets it be passed between Android components as a Parcelable.
 * writeToParcel and the Creator write and read its seven fields in the same fixed order.
 */
package su.dalnoto.data.model

import android.os.Parcel
import android.os.Parcelable

data class Channel(
    var id: String,
    var user_id: Int,
    var name: String,
    var created: String,
    var unread: Int,
    var owner: String,
    var last_msg_created: String
) : Parcelable {

    /**
     * Computed on every access from name, so changing name to or from "pt" changes the type; the
     * type is never written to the parcel.
     */
    val type: ChannelType
        get() = if (name == "pt") ChannelType.PUBLIC else ChannelType.PRIVATE

    /**
     * The write order must match the constructor argument order in createFromParcel, because a
     * Parcel is read back sequentially.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(user_id)
        parcel.writeString(name)
        parcel.writeString(created)
        parcel.writeInt(unread)
        parcel.writeString(owner)
        parcel.writeString(last_msg_created)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Channel> {
        override fun createFromParcel(parcel: Parcel): Channel {
            return Channel(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Channel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Channel> = Creator()
    }
}
