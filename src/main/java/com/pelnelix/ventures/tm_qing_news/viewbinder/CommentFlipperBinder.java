/*
 * Binds a plate of hot comments to a row holding a title and a CommentFlipper that cycles through
 * the plate's comments. bind stores the plate name. The row click listener, set once in the
 * constructor, reports the click to the auto tracker and then passes that name to
 * HotCommentListActivity.start.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.HotCommentListActivity;
import com.pelnelix.ventures.tm_qing_news.widget.CommentFlipper;

import me.drakeet.multitype.ItemViewBinder;

public class CommentFlipperBinder extends ItemViewBinder<Plates.Plate, CommentFlipperBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_item_hot_comment_flipper, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate item) {
        holder.bind(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;
        private final CommentFlipper flipper;
        /**
         * Updated on each bind so the click opens the list for the plate now shown, not one from a
         * recycled row.
         */
        private String title;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.title);
            flipper = itemView.findViewById(R.id.flipper);
            itemView.setOnClickListener(view -> {
                AutoTrackerAgent.onViewClick(view);
                Context context = view.getContext();
                HotCommentListActivity.start(context, title);
            });
        }

        private void bind(Plates.Plate item) {
            title = item.plateName;
            // The header shows only when isShowHeader is exactly 1; any other value hides it.
            if (item.isShowHeader == 1) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(item.plateName);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            // The flipper is reset only when needUpdate says the list needs it, so rebinding the
            // same plate leaves it running where it is. Flipping runs only with two or more
            // comments; with one it is stopped so the single comment stays still.
            if (flipper.needUpdate(item.serviceLists)) {
                flipper.setDatas(item.serviceLists);
                if (item.serviceLists.size() > 1) {
                    flipper.startFlipping();
                } else {
                    flipper.stopFlipping();
                }
            }

        }
    }
}
