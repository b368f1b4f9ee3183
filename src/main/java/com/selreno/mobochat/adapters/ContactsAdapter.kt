/*
 * Backs a list of chat users with one ad row spliced in at position 3. Each contact row shows a
 * nickname, an online or offline icon and text, and a round profile picture. getCount reserves the
 * extra row, and getView maps each list position back to an index in data, so the two must change
 * together. Contact rows reuse recycled views through a ViewHolder stored in the view's tag.
 */
package com.selreno.mobochat.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.selreno.mobochat.R
import com.selreno.mobochat.utils.ImageUtils
import com.sendbird.android.User

class ContactsAdapter(val context: Context, val data: List<User>) : BaseAdapter() {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


    /**
     * For example, 5 contacts give 6 rows, and 2 contacts give 2 rows with no ad. With exactly 3
     * contacts, the ad becomes the last row, at position 3.
     */
    override fun getCount(): Int {
        // The + 1 makes room for the ad row, which only exists once there are enough contacts to reach it.
        return if (data.size >= 3) data.size + 1 else data.size
    }

    override fun getItem(position: Int): Any? {
        return data[position]
    }

    /**
     * Ids follow the row position rather than the user, so the same id can point to a different
     * contact after data changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Position 3 shows an ad; the contacts after it are shifted by one.
        if (position == 3) {
            // The ad row ignores convertView, so it inflates a fresh layout and requests a new ad
            // every time it is bound. Passing false lets parent supply the layout params without
            // attaching the view, because the list adds the row itself.
            val view = inflater.inflate(R.layout.ad_layout, parent, false)
            val adView = view.findViewById(R.id.adView) as AdView
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            return view
        } else if (position > 3) {
            // Positions past the ad read one index back, so position 4 shows data[3] and position
            // 5 shows data[4].
            val item = getItem(position - 1) as User
            var contactsViewHolder: ViewHolder
            var currentView = convertView
            if (currentView == null) {
                currentView = inflater.inflate(R.layout.contact_user_layout, parent, false)
                contactsViewHolder = ViewHolder()
                contactsViewHolder.profileImage = currentView.findViewById(R.id.profileImage) as ImageView
                contactsViewHolder.activeImage = currentView.findViewById(R.id.activeImage) as ImageView
                contactsViewHolder.contactName = currentView.findViewById(R.id.contactName) as TextView
                contactsViewHolder.onlineStatus = currentView.findViewById(R.id.onlineStatus) as TextView
                currentView.setTag(contactsViewHolder)
            } else if (currentView.getTag() == null) {
                currentView = inflater.inflate(R.layout.contact_user_layout, parent, false)
                contactsViewHolder = ViewHolder()
                contactsViewHolder.profileImage = currentView.findViewById(R.id.profileImage) as ImageView
                contactsViewHolder.activeImage = currentView.findViewById(R.id.activeImage) as ImageView
                contactsViewHolder.contactName = currentView.findViewById(R.id.contactName) as TextView
                contactsViewHolder.onlineStatus = currentView.findViewById(R.id.onlineStatus) as TextView
                currentView.setTag(contactsViewHolder)
            } else {
                // For a reused row, the holder saves the findViewById lookups. The name, icon,
                // status text and picture are all set again below, so nothing from the previous
                // contact is left.
                contactsViewHolder = currentView.getTag() as ViewHolder
            }
            contactsViewHolder.contactName.setText(item.nickname)
            val image = contactsViewHolder.activeImage
            val status = contactsViewHolder.onlineStatus

            // Any status other than ONLINE, including a null one, is shown as offline.
            if (item.getConnectionStatus() === User.ConnectionStatus.ONLINE) {
                image.setImageResource(R.drawable.icon_green)
                status.setText("online")
            }
            else {
                image.setImageResource(R.drawable.icon_grey)
                status.setText("offline")
            }

            val profileImageView = contactsViewHolder.profileImage
            // The picture is loaded from the user's profile URL through ImageUtils into the row's
            // ImageView.
            ImageUtils.displayRoundImageFromUrl(context, item.profileUrl, profileImageView)
            return currentView!!
        } else {
            // Positions 0 to 2 come before the ad and index data directly. This branch repeats the
            // binding above without the offset.
            val item = getItem(position) as User
            var contactsViewHolder: ViewHolder
            var currentView = convertView
            if (currentView == null) {
                currentView = inflater.inflate(R.layout.contact_user_layout, parent, false)
                contactsViewHolder = ViewHolder()
                contactsViewHolder.profileImage = currentView.findViewById(R.id.profileImage) as ImageView
                contactsViewHolder.activeImage = currentView.findViewById(R.id.activeImage) as ImageView
                contactsViewHolder.contactName = currentView.findViewById(R.id.contactName) as TextView
                contactsViewHolder.onlineStatus = currentView.findViewById(R.id.onlineStatus) as TextView
                currentView.setTag(contactsViewHolder)
            } else if (currentView.getTag() == null) {
                currentView = inflater.inflate(R.layout.contact_user_layout, parent, false)
                contactsViewHolder = ViewHolder()
                contactsViewHolder.profileImage = currentView.findViewById(R.id.profileImage) as ImageView
                contactsViewHolder.activeImage = currentView.findViewById(R.id.activeImage) as ImageView
                contactsViewHolder.contactName = currentView.findViewById(R.id.contactName) as TextView
                contactsViewHolder.onlineStatus = currentView.findViewById(R.id.onlineStatus) as TextView
                currentView.setTag(contactsViewHolder)
            } else {
                contactsViewHolder = currentView.getTag() as ViewHolder
            }
            contactsViewHolder.contactName.setText(item.nickname)
            val image = contactsViewHolder.activeImage
            val status = contactsViewHolder.onlineStatus

            if (item.getConnectionStatus() === User.ConnectionStatus.ONLINE) {
                image.setImageResource(R.drawable.icon_green)
                status.setText("online")
            }
            else {
                image.setImageResource(R.drawable.icon_grey)
                status.setText("offline")
            }

            val profileImageView = contactsViewHolder.profileImage
            ImageUtils.displayRoundImageFromUrl(context, item.profileUrl, profileImageView)
            return currentView!!
        }
    }

    /**
     * Caches the four child views of a contact row and is stored as the row's tag. All its
     * lateinit fields are set in the same step that creates it.
     */
    private class ViewHolder {
        lateinit var profileImage: ImageView
        lateinit var activeImage: ImageView
        lateinit var contactName: TextView
        lateinit var onlineStatus: TextView
    }
}
