/*
 * Shows a list of hot comments, each row with avatar, original title, nickname, content, like
 * count and a nested list of sub-comments. Rows are bound from mDatas, and clear and setData only
 * change that list without notifying, so callers notify the adapter afterwards. Tapping a row
 * opens the commented item according to its type. The comment, share and like views pass the bound
 * HotComment to an OnHotCommentListener that is read at click time, so the listener can be set
 * after rows exist. Every row's nested sub-comment list uses the same shared view pool.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CropCircleTransformation;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.HotComment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 热评适配器
 */
public class HotCommentListAdapter extends RecyclerView.Adapter<HotCommentListAdapter.ViewHolder> {
	private final List<HotComment> mDatas = new ArrayList<>();
	/**
	 * Every row's nested RecyclerView uses this one pool, so sub-comment item views built for one
	 * row can be reused by another row instead of being inflated again.
	 */
	private final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
	private OnHotCommentListener onHotCommentListener;

	@NonNull
	@Override
	public HotCommentListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_item_list_hot_comment,parent,false));
	}

	@Override
	public void onBindViewHolder(@NonNull HotCommentListAdapter.ViewHolder holder, int position) {
		holder.bind(mDatas.get(position));
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	/**
	 * It is an inner, non-static class so its click lambdas read the adapter's current listener
	 * and pool; mItem is replaced on every bind and is what each click hands out.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		private final ImageView imvHead;
		private final TextView tvOriginal;
		private final TextView tvName;
		private final TextView tvContent;
		private final TextView tvLikeNum;
		private final HotSubCommentAdapter adapter;
		private HotComment mItem;
		ViewHolder(View itemView) {
			super(itemView);
			Context ctx =itemView.getContext();
			tvOriginal = itemView.findViewById(R.id.original);
			imvHead = itemView.findViewById(R.id.imv_head);
			tvName = itemView.findViewById(R.id.tv_name);
			tvContent = itemView.findViewById(R.id.tv_content);
			ImageView ivShare = itemView.findViewById(R.id.iv_share);
			ImageView ivComment = itemView.findViewById(R.id.iv_comment);
			tvLikeNum = itemView.findViewById(R.id.tv_like_num);
			RecyclerView subRV = itemView.findViewById(R.id.sub_rv);
			itemView.setOnClickListener(v->{
				AutoTrackerAgent.onViewClick(v);
				// Type 1 opens the item as an H5 page with its title, URL, thumbnail and id, and
				// type 2 opens the picture page by id. Any other type does nothing on tap. The
				// cast narrows informationId to int.
				if (mItem.type==1){
					NavigateUtils.navigate2H5(ctx,mItem.informationTitle,null,mItem.h5Url,mItem.thumbnail, (int) mItem.informationId);
				}else if (mItem.type==2){
					NavigateUtils.navigate2Pic(ctx, (int) mItem.informationId,1);
				}
			});
			ivComment.setOnClickListener(v->{
				AutoTrackerAgent.onViewClick(v);
				if (onHotCommentListener!=null){
					onHotCommentListener.onClickComment(mItem);
				}
			});
			ivShare.setOnClickListener(v->{
				AutoTrackerAgent.onViewClick(v);
				if (onHotCommentListener!=null){
					onHotCommentListener.onClickShare(mItem);
				}
			});
			tvLikeNum.setOnClickListener(v->{
				AutoTrackerAgent.onViewClick(v);
				if (onHotCommentListener!=null){
					onHotCommentListener.onClickLike(mItem);
				}
			});
			adapter = new HotSubCommentAdapter();
			subRV.setLayoutManager(new LinearLayoutManager(ctx));
			subRV.setRecycledViewPool(recycledViewPool);
			subRV.setAdapter(adapter);
		}
		private void bind(HotComment item){
			this.mItem = item;
			// A null item sets mItem to null but leaves the views showing whatever the holder
			// displayed before.
			if (item!=null){
				GlideApp.with(imvHead).load(item.headPic).placeholder(R.mipmap.tm_qing_news_default_head).transform(new CropCircleTransformation()).into(imvHead);
				// The fixed label is joined before the format specifier, so the result is the
				// label followed by the title.
				tvOriginal.setText(String.format(Locale.CHINESE,"原文："+"%s",item.informationTitle));
				tvName.setText(item.memberNickname);
				tvContent.setText(item.commentContent);
				tvLikeNum.setText(String.valueOf(item.likeCount));
				Drawable drawable;
				// A positive likeId selects the red text and the liked icon. Zero or a negative
				// value selects grey text and the plain icon.
				if (item.likeId>0){
					tvLikeNum.setTextColor(Color.parseColor("#d81e06"));
					drawable = tvLikeNum.getContext().getDrawable(R.drawable.tm_qing_news_hot_liked);
				}else {
					tvLikeNum.setTextColor(Color.parseColor("#999999"));
					drawable = tvLikeNum.getContext().getDrawable(R.drawable.tm_qing_news_hot_like);
				}
				// The icon goes to the left of the count and is sized from its own intrinsic
				// bounds.
				tvLikeNum.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);

				// The sub list is reset and redrawn only when the sub adapter reports a change,
				// which spares a full nested redraw on every rebind.
				if (adapter.needUpdate(item.children)){
					adapter.setDatas(item.children);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	public void clear(){
		mDatas.clear();
	}

	/**
	 * This appends rather than replaces, and null or empty input is ignored, so call clear first
	 * when loading a fresh list.
	 */
	public void setData(List<HotComment> hotComments) {
		if (hotComments!=null&&!hotComments.isEmpty()){
			mDatas.addAll(hotComments);
		}
	}

	/**
	 * The lookup uses HotComment.equals and returns -1 when the comment is not in the list.
	 */
	public int indexOf(HotComment hotComment) {
		return mDatas.indexOf(hotComment);
	}

	public void setOnHotCommentListener(OnHotCommentListener onHotCommentListener) {
		this.onHotCommentListener = onHotCommentListener;
	}

	public interface OnHotCommentListener{
		void onClickLike(HotComment item);
		void onClickComment(HotComment item);
		void onClickShare(HotComment item);
	}
}
