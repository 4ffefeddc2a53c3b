/*
 * Binds a discover section title to a row with the title text between a left and a right
 * decoration image. The decoration pair depends on the item's type and is tinted with the theme
 * colour. The holder remembers the type it last drew in imageType, so the drawables are rebuilt
 * only when a row is bound to a different type.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.DiscoverTitle;

import me.drakeet.multitype.ItemViewBinder;

public class DiscoverCenterTitleBinder extends ItemViewBinder<DiscoverTitle, DiscoverCenterTitleBinder.CenterTitleViewHolder> {

    @NonNull
    @Override
    protected CenterTitleViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new CenterTitleViewHolder(inflater.inflate(R.layout.item_tm_qing_news_center_title, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull CenterTitleViewHolder holder, @NonNull DiscoverTitle item) {
        holder.discover_title.setText(item.typeName);

        // A holder bound to type 3 and then again to type 3 only updates the text; bound next to
        // type 2, it swaps to the point images.
        if (item.type != holder.imageType) {
            holder.imageType = item.type;

            int imageleftId;
            int imageRightId;
            // Type 2 selects the point images, type 3 the line images, and any other value, such
            // as 0 or 1, the even images.
            if (item.type == 2) {
                imageleftId = R.mipmap.tm_qing_news_point_left;
                imageRightId = R.mipmap.tm_qing_news_point_right;
            } else if (item.type == 3) {
                imageleftId = R.mipmap.tm_qing_news_line_left;
                imageRightId = R.mipmap.tm_qing_news_line_right;
            } else {
                imageleftId = R.mipmap.tm_qing_news_even_left;
                imageRightId = R.mipmap.tm_qing_news_even_right;
            }

            Drawable drawable = ContextCompat.getDrawable(holder.itemView.getContext(), imageleftId);
            Drawable drawable1 = ContextCompat.getDrawable(holder.itemView.getContext(), imageRightId);

            assert drawable != null;
            assert drawable1 != null;
            // mutate gives each wrapped drawable its own state, so the tint does not change other
            // users of the same resource.
            Drawable tintDrawable = DrawableCompat.wrap(drawable).mutate();
            Drawable tintDrawable1 = DrawableCompat.wrap(drawable1).mutate();

            DrawableCompat.setTint(tintDrawable, ServerConfig.getThemeColor(holder.itemView.getContext()));
            DrawableCompat.setTint(tintDrawable1, ServerConfig.getThemeColor(holder.itemView.getContext()));

            // Set as the background rather than the image source, so each drawable is stretched to
            // the ImageView's bounds.
            holder.image_left_discover.setBackground(tintDrawable);

            holder.image_right_discover.setBackground(tintDrawable1);
        }
    }

    class CenterTitleViewHolder extends RecyclerView.ViewHolder {

        TextView discover_title;
        ImageView image_left_discover, image_right_discover;

        /**
         * Type whose decorations this holder currently shows; -1 until the first bind, so that
         * bind draws them unless the item's type is itself -1.
         */
        int imageType = -1;

        public CenterTitleViewHolder(View itemView) {
            super(itemView);

            discover_title = itemView.findViewById(R.id.discover_title);
            image_left_discover = itemView.findViewById(R.id.image_left_discover);
            image_right_discover = itemView.findViewById(R.id.image_right_discover);

            Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.mipmap.tm_qing_news_point_left);
            Drawable drawable1 = ContextCompat.getDrawable(itemView.getContext(), R.mipmap.tm_qing_news_point_right);

            assert drawable != null;
            assert drawable1 != null;
            Drawable tintDrawable = DrawableCompat.wrap(drawable).mutate();
            Drawable tintDrawable1 = DrawableCompat.wrap(drawable1).mutate();

            DrawableCompat.setTint(tintDrawable, ServerConfig.getThemeColor(itemView.getContext()));
            DrawableCompat.setTint(tintDrawable1, ServerConfig.getThemeColor(itemView.getContext()));
        }
    }
}
