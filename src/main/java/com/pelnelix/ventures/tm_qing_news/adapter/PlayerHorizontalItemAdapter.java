/*
 * Shows a horizontal RecyclerView row of muted inline video players, one per Information item. The
 * caller fills the row with setList and sets the jump mode, plate id and width-to-height ratio;
 * setList itself does not notify the adapter. Each ViewHolder sizes its player from the window
 * width and the ratio, and uses the first thumbnail as the cover. It configures the player through
 * a reused option builder. A tap opens either all of the row's videos (mode 1) or just the tapped
 * one.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.widget.SimplePlayer;

import java.util.ArrayList;
import java.util.List;

import me.bravanex.android.devkit.utils.SizeUtils;

public class PlayerHorizontalItemAdapter extends RecyclerView.Adapter<PlayerHorizontalItemAdapter.ViewHolder> {
	public static final String TAG = PlayerHorizontalItemAdapter.class.getName();
	private final List<Information> mInformationList = new ArrayList<>();
	
	private int mMode;
	private int plateId;
	private float mWidthHeightRatio = 1.0f;

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_horizontal_player_item, parent, false);
		return new ViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		Information information = mInformationList.get(position);
		holder.bind(information, mWidthHeightRatio);
	}

	@Override
	public int getItemCount() {
		return mInformationList.size();
	}
	
	public void setPlateId(int plateId) {
		this.plateId = plateId;
	}

	public void setList(List<Information> data) {
		mInformationList.clear();
		if (data == null || data.isEmpty()) {
			return;
		}
		mInformationList.addAll(data);
	}

	public void setJumpMode(int mode) {
		this.mMode = mode;
	}


	public void updateWidthHeightRatio(float widthHeightRatio) {
		this.mWidthHeightRatio = widthHeightRatio;
		// Zero is replaced by 1 because bind divides the item width by this ratio.
		if(this.mWidthHeightRatio == 0f){
			this.mWidthHeightRatio = 1f;
		}
	}

	/**
	 * 判断是否需要刷新
	 */
	public boolean needUpdate(List<Information> data) {
		// True when nothing is loaded, the counts differ, or a new item is absent; a reordering
		// alone gives false.
		return mInformationList.size() <= 0 || mInformationList.size() != data.size() || !mInformationList.containsAll(data);
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		private final int mHolderGap;
		private final int mParentMarginH;
		private final int mParentW;
		private final ImageView mPlayerCover;
		private final SimplePlayer mPlayer;
		private final GSYVideoOptionBuilder gsyVideoOptionBuilder;
		private final AppConfig.Config config;
		private Information mInformation;

		private CardView cardView;
		private float mItemWidthHeightRatio;
		ViewHolder(View itemView) {
			super(itemView);
			Context context = itemView.getContext();
			this.cardView = itemView.findViewById(R.id.card_view);
			// Gap and margin are converted from dp once per holder and subtracted from the window
			// width when sizing the player.
			mHolderGap = SizeUtils.dp2px(context, 10f);
			mParentMarginH = SizeUtils.dp2px(context, 13f);
			mParentW = UIUtils.getWindowWidth(context);
			// An ImageView created in code and reused on every bind as the player's thumbnail.
			mPlayerCover = new ImageView(itemView.getContext());

			mPlayer = itemView.findViewById(R.id.horizontal_player);
			gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
			config = AppConfiger.getInstance().getConfig(itemView.getContext());
			mPlayer.setOnSingleTouchListener(() -> onCLick(context));
			mPlayerCover.setOnClickListener(v -> {
				AutoTrackerAgent.onViewClick(v);
				onCLick(v.getContext());
			});
		}
		
		private void onCLick(Context context) {
			if (mMode == 1) {
				// Items without videoInfo leave 0 in their slot, so ids stays aligned with adapter
				// positions.
				int[] ids = new int[mInformationList.size()];
				for (int i = 0; i < ids.length; i++) {
					Information information = mInformationList.get(i);
					if (information.videoInfo != null) {
						ids[i] = information.videoInfo.videoId;
					}
				}
				NavigateUtils.navigate2DY2(context, getAdapterPosition(), ids, plateId);
			} else {
				if (mInformation.videoInfo != null) {
					NavigateUtils.navigate2Video(context, mInformation.videoInfo.videoId);
				}
			}
		}

		void bind(Information information, float widthHeightRatio) {
			mInformation = information;
			// mItemWidthHeightRatio starts at 0 and the adapter's ratio is never 0, so the first
			// bind always sizes the player; later binds resize only when the ratio changes.
			if (widthHeightRatio != mItemWidthHeightRatio) {
				ViewGroup.LayoutParams lp = mPlayer.getLayoutParams();
				// Width is three fifths of the window width minus gap and margin. For a 1080 px
				// window where 10 dp and 13 dp come out as 30 and 39 px, (1080 - 30 - 39) * 3 / 5
				// = 606, and a ratio of 16/9 gives a height of 340.
				int itemW = (mParentW - mHolderGap - mParentMarginH) * 3 / 5;
				int itemH = (int) ((1f * itemW) / widthHeightRatio);
				lp.width = itemW;
				lp.height = itemH;
				mPlayer.setLayoutParams(lp);
			}
			mItemWidthHeightRatio = widthHeightRatio;

			String coverImg = null;
			String playerUrl = null;
			// Only the first comma-separated thumbnail is used, and the same URL goes to the
			// player and to the cover view.
			if (!TextUtils.isEmpty(information.thumbnail)) {
				String[] thumbail = information.thumbnail.split(",");
				if (thumbail.length > 0) {
					coverImg = thumbail[0];
				}
			}
			if (information.videoInfo != null) {
				playerUrl = information.videoInfo.videoSrc;
			}
			mPlayer.setCoverImg(coverImg);
			mPlayer.setTitle(information.informationTitle);
			// A View can have only one parent, so the cover is detached from wherever the previous
			// bind placed it before it is handed to the builder again.
			if (mPlayerCover.getParent() != null) {
				ViewGroup viewGroup = (ViewGroup) mPlayerCover.getParent();
				viewGroup.removeView(mPlayerCover);
			}

			// Config picType "yj" gives the card 6 dp rounded corners; any other value keeps the
			// corners square.
			if (config != null && "yj".equals(config.picType)) {
				cardView.setRadius(SizeUtils.dp2px(itemView.getContext(), 6f));
			} else {
				cardView.setRadius(0);
			}

			Glide.with(mPlayerCover)
					.load(coverImg)
					.apply(mPlayer.mOptions)
					.into(mPlayerCover);
			// Touch gestures and caching are off, and the play position together with TAG
			// identifies this player within the list. Mute is applied again once the video is
			// prepared.
			gsyVideoOptionBuilder
					.setThumbImageView(mPlayerCover)
					.setIsTouchWiget(false)
					.setIsTouchWigetFull(false)
					.setCacheWithPlay(false)
					.setShowFullAnimation(false)
					.setUrl(playerUrl)
					.setPlayPosition(getAdapterPosition())
					.setPlayTag(TAG)
					.setVideoAllCallBack(new GSYSampleCallBack() {
						@Override
						public void onPrepared(String url, Object... objects) {
							super.onPrepared(url, objects);
							GSYVideoManager.instance().setNeedMute(true);
						}
					})
					.setDismissControlTime(3000)
					.build(mPlayer);
			GSYVideoManager.instance().setNeedMute(true);
		}
	}
	
	
}
