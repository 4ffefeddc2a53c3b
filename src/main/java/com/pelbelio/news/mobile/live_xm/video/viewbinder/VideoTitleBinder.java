/*
 * Renders a section title row in a multi-type list. Binding sets the title text, paints the row
 * background from the item's color string, and either loads a header image with Glide or clears it
 * and fills it with the theme color. The holder keeps the last bound VideoTitle so that its "more"
 * click listener, attached once in the constructor, opens Live2MoreActivity for type "live2" and
 * VideoMoreActivity for every other type. That listener passes the title and plate id as extras.
 */
package com.pelbelio.news.mobile.live_xm.video.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.new_live.ui.Live2MoreActivity;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.pojo.VideoTitle;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoMoreActivity;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import me.drakeet.multitype.ItemViewBinder;

public class VideoTitleBinder extends ItemViewBinder<VideoTitle, VideoTitleBinder.ViewHolder> {

    private int _itemBg = Color.rgb(239, 240, 241);

    @NonNull
    @Override

    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Passing the parent with attachToRoot false lets the layout resolve its params against
        // the RecyclerView without attaching, since the RecyclerView adds the view itself.
        return new ViewHolder(inflater.inflate(R.layout.item_title, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull VideoTitle item) {
        // The click listener is created once per holder and reads this field at click time, so
        // after recycling it acts on whichever title was bound last.
        holder.videoTitle=item;
        holder.text_title.setText(item.getTitle());

        // An empty string or a bare "#" both mean no color and give white. Anything else goes to
        // Color.parseColor, so "#FF0000" gives red, while an unparseable value such as "#12"
        // throws and also falls back to white.
        if(TextUtils.isEmpty(item.getBackColor()) || "#".equals(item.getBackColor())){
            holder.relat_background.setBackgroundColor(Color.WHITE);
        }else {
            try {
                holder.relat_background.setBackgroundColor(Color.parseColor(item.getBackColor()));
            }catch (Exception e){
                holder.relat_background.setBackgroundColor(Color.WHITE);
            }
        }

        if (!TextUtils.isEmpty(item.getUrlPath())){
            Glide.with(holder.itemView.getContext()).load(item.getUrlPath()).into(holder.view);
        }else {
            // Holders are recycled, so the image is cleared here. Without that, an earlier row's
            // header image or a still-pending load could show in a row that has no URL.
            Glide.with(holder.itemView.getContext()).clear(holder.view);
            holder.view.setBackgroundColor(ServerConfig.getThemeColor(holder.itemView.getContext()));
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        VideoTitle videoTitle;
        TextView text_title;
        TextView text_more;
        ImageView view;
        ConstraintLayout relat_background;

        ViewHolder(View itemView) {
            super(itemView);
            view = (ImageView) itemView.findViewById(R.id.view_bg);
            text_title = (TextView) itemView.findViewById(R.id.text_title);
            text_more = (TextView) itemView.findViewById(R.id.text_more);
            relat_background = (ConstraintLayout) itemView.findViewById(R.id.relat_background);
            text_more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    AutoTrackerAgent.onViewClick(v);
                    Context context = v.getContext();
                    // Putting the literal first sends a null type to the VideoMoreActivity branch
                    // instead of throwing.
                    if ("live2".equals(videoTitle.getType())){
                        Intent intent = new Intent(context, Live2MoreActivity.class);
                        intent.putExtra("live2_title_more", videoTitle.getTitle());
                        intent.putExtra("plate_id", videoTitle.getPlateId());
                        context.startActivity(intent);
                    }else {
                        Intent intent = new Intent(context, VideoMoreActivity.class);
                        intent.putExtra("video_more_title", videoTitle.getTitle());
                        intent.putExtra("video_more_plateid", videoTitle.getPlateId());
                        // The style extra is left out only for "video_zj". A null style is still
                        // put, because "video_zj".equals(null) is false.
                        if(!"video_zj".equals(videoTitle.style))intent.putExtra("video_style", videoTitle.style);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
