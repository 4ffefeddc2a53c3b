/*
 * Binds a VideoPlate into a single row that holds a cover-flow RecyclerView backed by its own
 * AudioBannerAdapter. onBindViewHolder pushes the plate's items into the banner only when they
 * differ from what the holder already shows, so rebinding an unchanged plate does not reset the
 * carousel. The first tap on a card centres it, and a tap on the card already selected opens the
 * item by its type code, as the other cards in this package do.
 */
package com.pelbelio.news.mobile.live_xm.audio.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.RecyclerCoverFlow;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioPlayActivity;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;

import me.drakeet.multitype.ItemViewBinder;

public class AudioHoriBinder extends ItemViewBinder<VideoPlateResult.VideoPlate,
        AudioHoriBinder.AudioHoriViewHolder> {
    @NonNull
    @Override
    protected AudioHoriViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new AudioHoriViewHolder(layoutInflater.inflate(R.layout.item_live_xm_hori_viewpage,
                viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull AudioHoriViewHolder audioHoriViewHolder, @NonNull VideoPlateResult.VideoPlate videoPlate) {
        // The refresh is skipped only when the holder already has a non-empty list of the same
        // size that contains every new item, compared through VideoItem equality. Example: held
        // [A, B, C] and new [C, B, A] count as unchanged, so a change of order alone is not
        // applied.
        if (audioHoriViewHolder.videoPlate == null || audioHoriViewHolder.videoPlate.videoItemList.size() == 0 ||
                audioHoriViewHolder.videoPlate.videoItemList.size() != videoPlate.videoItemList.size() ||
                !audioHoriViewHolder.videoPlate.videoItemList.containsAll(videoPlate.videoItemList)) {
            audioHoriViewHolder.videoPlate = videoPlate;
            // The cover flow gets the item count before the adapter receives the new list.
            audioHoriViewHolder.recyclerCoverFlow.setMaxItemsLength(videoPlate.videoItemList.size());
            audioHoriViewHolder.bannerAdapter.setVideoItemList(videoPlate.videoItemList);
            audioHoriViewHolder.bannerAdapter.notifyDataSetChanged();
            // With two or more items, the carousel moves to index 1 so a card sits on each side.
            // With a single item, it stays at index 0.
            if (videoPlate.videoItemList.size() > 1)
                audioHoriViewHolder.recyclerCoverFlow.smoothScrollToPosition(1);
        }
    }

    class AudioHoriViewHolder extends RecyclerView.ViewHolder {
        /**
         * The latest plate bound to this holder. The click callback reads this field at tap time,
         * so positions resolve against the current items.
         */
        private VideoPlateResult.VideoPlate videoPlate;
        private RecyclerCoverFlow recyclerCoverFlow;
        private AudioBannerAdapter bannerAdapter;

        public AudioHoriViewHolder(View itemView) {
            super(itemView);
            recyclerCoverFlow = itemView.findViewById(R.id.recycler_banner);
            bannerAdapter = new AudioBannerAdapter(itemView.getContext());
            recyclerCoverFlow.setAdapter(bannerAdapter);

            // The height is the banner card side from AudioBannerAdapter plus dip2px(context, 90).
            // Example: a window of 1080 with dip2px returning 90 and 270 gives 495 + 270 = 765.
            ViewGroup.LayoutParams layoutParams = recyclerCoverFlow.getLayoutParams();
            int windowW = CommonUtils.getWindowWidth(itemView.getContext());
            layoutParams.height = (windowW - CommonUtils.dip2px(itemView.getContext(), 30)) / 2
                    + CommonUtils.dip2px(itemView.getContext(), 90);
            recyclerCoverFlow.setLayoutParams(layoutParams);

            // A tap on a card that the cover flow does not report as selected only scrolls that
            // card to the selected spot. A second tap on it then starts the activity for types 1
            // to 3, and other types start nothing.
            bannerAdapter.setClickCb((pos) -> {
                if (recyclerCoverFlow.getSelectedPos() == pos) {
                    Intent intent = new Intent();
                    Context context = itemView.getContext();
                    VideoItem item = videoPlate.videoItemList.get(pos);
                    if (item.getType() == 1) { //视频
                        intent.setClass(context, VideoPlayActivity.class);
                        intent.putExtra("detail", item);
                        intent.putExtra("moduleName", "视频");
                        intent.putExtra("video_id", item.getVideo_id());
                        context.startActivity(intent);
                    } else if (item.getType() == 2) { //音频
                        intent.setClass(context, AudioDetailsActivity.class);
                        intent.putExtra("detail", item);
                        intent.putExtra("moduleName", "音频");
                        intent.putExtra("video_id", item.getVideo_id());
                        context.startActivity(intent);
                    } else if (item.getType() == 3) { //专辑
                        intent.setClass(context, AudioPlayActivity.class);
                        intent.putExtra("theme_id", item.getThemeId());
                        context.startActivity(intent);
                    }
                } else {
                    recyclerCoverFlow.smoothScrollToPosition(pos);
                }
            });
        }
    }
}
