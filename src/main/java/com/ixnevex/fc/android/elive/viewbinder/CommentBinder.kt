/*
 * Renders a Comment as an ordinary chat row, with the same steps as the admin row but a different
 * layout and name colour. The holder is created once per recycled view. Each bind rebuilds the
 * spanned "name:content" text and reloads the round portrait, so nothing from the previous item
 * survives.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.Comment
import com.ixnevex.fc.android.elive.view.CropCircleTransformation
import com.pelnelix.ventures.GlideApp
import java.util.Locale
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class CommentBinder : ItemViewBinder<Comment, CommentBinder.ViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        return ViewHolder(
            inflater.inflate(
                R.layout.elive_item_live_msg,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Comment) {
        holder.bind(item)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView

        fun bind(item: Comment) {
            // Uses a fixed Chinese locale. A null userName or content appears in the text as
            // "null".
            val content = String.format(Locale.CHINESE, "%s:%s", item.userName, item.content)
            val spanString = SpannableString(content)
            val span = ForegroundColorSpan(Color.parseColor("#61ADFF"))
            // The end index is the name length plus one, so the colon after the name is coloured
            // as well. For example, "Bo" with "ok" gives "Bo:ok" with indices 0 to 3 coloured.
            spanString.setSpan(span, 0, (item.userName?.length ?: 0) +1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            itemView.findViewById<TextView>(R.id.tv_content).text = spanString

            // Uses the default head as placeholder and error image and applies a circle crop. A
            // new load into a reused ImageView replaces the request it had before.
            GlideApp.with(itemView)
                .load(item.userPortrait)
                .transform(CropCircleTransformation())
                .placeholder(R.mipmap.elive_default_head)
                .error(R.mipmap.elive_default_head)
                .into(itemView.findViewById<ImageView>(R.id.imv_head))
        }

    }


}
