/*
 * Shows a list of comments in a RecyclerView, each row with avatar, name, emoticon-rendered text,
 * time, like count, an optional reply count and a delete control. Callers fill the list through
 * setData and removeComment and register reply, like, delete and report callbacks. The adapter
 * hands those callbacks to each ViewHolder when the holder is created. The holder's click handlers
 * then pass back the comment and position stored at the last bind. Whether delete shows depends on
 * the two matrix ids set here and on the user id read from ServerConfig.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bravanex.emoticions.xlh.XlhResolverFactory;
import cn.bravanex.emoticons.def.DefResolverFactory;
import cn.bravanex.emoticons.emoticons.XEmoticon;

import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CropCircleTransformation;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Comment;
import com.pelnelix.ventures.tm_qing_news.widget.pop.ReportPop;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
    // 1 shows the reply count on each item
    private int type;
    /**
     * Set through setMatrixComeIn. A value above 0 switches onBindViewHolder to the rule that also
     * compares it with matrixId.
     */
    private int infoMatrixId;
    /**
     * Created once in the constructor and never replaced, so getItemCount never sees null.
     */
    private List<Comment> data;
    private int matrixId;

    /**
     * These listeners are copied into each ViewHolder when it is created. Set them before the list
     * first lays out, because holders that already exist keep the old values.
     */
    private OnItemClickListener<Comment> replyClickListener;
    private OnItemClickListener<Comment> likeClickListener;

    private OnItemClickListener<Comment> delteCommentListener;

    private ReportPop.OnReportListener<Comment> onReportListener;

    /**
     * Built once per adapter and shared by every row to render the comment text. The Xlh resolver
     * factory is added before the default one.
     */
    private final XEmoticon xEmoticon;

    public void setMatrixId(int matrixId) {
        this.matrixId = matrixId;
    }

    public void setMatrixComeIn(int matrixId) {
        this.infoMatrixId = matrixId;
    }

    public CommentsAdapter(int type) {
        this.type = type;
        this.data = new ArrayList<>();
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create())
                .build();
    }

    /**
     * With add false, the old rows are dropped first. A null or empty list with add false
     * therefore leaves the adapter empty. With add true, the new comments are appended after the
     * existing ones.
     */
    public void setData(List<Comment> data, boolean add) {
        if (!add) {
            this.data.clear();
        }
        if ((data != null) && (!data.isEmpty())) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void removeComment(Comment comment) {
        if (data == null || comment == null) return;
        // Finds the comment by equals. The call is skipped when it is absent, so a repeated call
        // for the same comment does nothing.
        int index = data.indexOf(comment);
        if (index != -1) {
            data.remove(index);
            // Notifies only the removed row, so the other rows are not rebound and keep the
            // position they stored at their last bind.
            notifyItemRemoved(index);
        }
    }

    public void setReplyClickListener(OnItemClickListener<Comment> listener) {
        this.replyClickListener = listener;
    }

    public void setLikeClickListener(OnItemClickListener<Comment> listener) {
        this.likeClickListener = listener;
    }

    public void setDeleteCommentListener(OnItemClickListener<Comment> listener) {
        this.delteCommentListener = listener;
    }


    public void setOnReportListener(ReportPop.OnReportListener<Comment> listener) {
        this.onReportListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the current listener values into the holder, which keeps them for its whole life.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_comments_item, parent, false), replyClickListener, likeClickListener, delteCommentListener, onReportListener);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Comment item = data.get(position);
        holder.item = item;
        // Stores the position that the click callbacks will report until this holder is bound
        // again.
        holder.position = holder.getAdapterPosition();
        holder.tvName.setText(item.nickname);
        xEmoticon.displayEmoticon(holder.tvContent, item.content);
        holder.tvDate.setText(item.commentTime);
        if (type == 1) {
            // The label is "回复" followed by the count, for example "回复3" when childCount is 3.
            holder.replyNum.setText("回复" + item.childCount);
            holder.replyNum.setVisibility(View.VISIBLE);
        } else {
            holder.replyNum.setVisibility(View.GONE);
        }
        GlideApp.with(holder.ivmHead).load(item.headPic).placeholder(R.mipmap.tm_qing_news_default_head).transform(new CropCircleTransformation()).into(holder.ivmHead);
        holder.startNum.setText(String.valueOf(item.likeCount));
        // A nonzero likeId marks the comment as already liked by this user, which selects the red
        // icon.
        setLike(holder.startNum, item.likeId != 0);

        // When infoMatrixId is above 0, delete shows if the two matrix ids match or the current
        // user wrote the comment. For example, with both ids at 5, every row shows it. Otherwise
        // only the author's own comments show it.
        if(infoMatrixId > 0){
            if(infoMatrixId == matrixId || ServerConfig.getUserId(holder.itemView.getContext()) == item.memberId){
                holder.delet.setVisibility(View.VISIBLE);
            }else{
                holder.delet.setVisibility(View.GONE);
            }
        }else {
            if(ServerConfig.getUserId(holder.itemView.getContext()) == item.memberId){
                holder.delet.setVisibility(View.VISIBLE);
            }else{
                holder.delet.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Replaces only the left compound drawable. Indexes 1 to 3 of getCompoundDrawables are the
     * top, right and bottom drawables, which are kept as they are.
     */
    private static void setLike(TextView likeView, boolean isLike) {
        Drawable drawable;
        if (isLike) {
            drawable = likeView.getContext().getDrawable(R.mipmap.tm_qing_news_comment_like_red);
        } else {
            drawable = likeView.getContext().getDrawable(R.mipmap.tm_qing_news_comment_like);
        }
        likeView.setCompoundDrawablesWithIntrinsicBounds(drawable, likeView.getCompoundDrawables()[1], likeView.getCompoundDrawables()[2], likeView.getCompoundDrawables()[3]);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        private Comment item;
        private int position;

        private ImageView ivmHead;
        private TextView tvName;
        private TextView tvContent;
        private TextView tvDate;
        private TextView replyNum;
        private TextView startNum;
        private TextView delet;

        ViewHolder(View itemView, OnItemClickListener<Comment> replyClickListener, OnItemClickListener<Comment> likeClickListener,
                   OnItemClickListener<Comment> deletListener, ReportPop.OnReportListener<Comment> onReportListener) {
            super(itemView);
            ivmHead = (ImageView) itemView.findViewById(R.id.ivm_head);
            tvName = (TextView) itemView.findViewById(R.id.name);
            tvContent = (TextView) itemView.findViewById(R.id.content);
            tvDate = (TextView) itemView.findViewById(R.id.date);
            replyNum = (TextView) itemView.findViewById(R.id.reply_num);
            startNum = (TextView) itemView.findViewById(R.id.star_num);
            delet = (TextView)itemView.findViewById(R.id.delet);
            View closeView = itemView.findViewById(R.id.iv_close);
            replyNum.setOnClickListener(v -> {
                if (replyClickListener != null) {
                    replyClickListener.onItemClick(replyNum, item, position);
                }
            });
            startNum.setOnClickListener(v -> {
                if (likeClickListener != null) {
                    TMUser user = TMSharedPUtil.getTMUser(itemView.getContext());
                    if (user != null && user.getMember_id() > 0) {
                        // Updates the screen before the callback runs. With likeCount 4 and likeId
                        // 0, the view shows 5 and the red icon. With likeId nonzero, it shows 3
                        // and the plain icon. The item's own fields are not changed here.
                        if (item.likeId == 0) {
                            startNum.setText(String.valueOf(item.likeCount + 1));
                        } else {
                            startNum.setText(String.valueOf(item.likeCount - 1));
                        }
                        setLike(startNum, item.likeId == 0);
                    }
                    // Runs whenever a like listener is set, whether or not a user with a positive
                    // member id was found.
                    likeClickListener.onItemClick(startNum, item, position);
                }
            });

            delet.setOnClickListener(v ->{
                if(deletListener != null) deletListener.onItemClick(startNum, item, position);
            });

            // Opens the report popup anchored on the close view, with the comment from the last
            // bind.
            closeView.setOnClickListener(v -> ReportPop.show(v, onReportListener, item));
        }
    }
}
