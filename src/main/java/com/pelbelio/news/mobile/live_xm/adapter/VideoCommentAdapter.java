/*
 * Feeds a RecyclerView of video comments from a list the caller passes in, showing each comment
 * with emoticon-aware text, a circular avatar and a like toggle. Each holder sets its click
 * handlers once, when it is created, and looks up its comment by position at tap time.
 * onBindViewHolder decides for each row whether the reply button, the like controls and the delete
 * action appear. Reply, delete and report taps go out through listeners the host sets, while a
 * like tap goes straight to VideoPlayRequest. The delete check compares the ids from setMatrixId
 * and setMatrixComein, so they only take effect on rows bound after they are set.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bravanex.emoticions.xlh.XlhResolverFactory;
import cn.bravanex.emoticons.def.DefResolverFactory;
import cn.bravanex.emoticons.emoticons.XEmoticon;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.rep.VideoCommentResult;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayRequest;
import com.pelbelio.news.mobile.live_xm.view.pop.ReportPop;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 视频评论列表适配器
 */
public class VideoCommentAdapter extends RecyclerView.Adapter<VideoCommentAdapter.VideoCommentHolder> {

    /**
     * Matrix id of the video's publisher, set by setMatrixComein; zero or below turns off the
     * publisher branch of the delete check.
     */
    private int videoMatrixId;
    private List<VideoCommentResult.ListBean> mList;
    private Context mContext;
    /**
     * When true, each row shows a reply button labelled with its reply count.
     */
    private boolean isFirst;
    /**
     * Set only by the four-argument constructor; when true, the like checkbox and count are
     * hidden.
     */
    private boolean isDYinComeIn = false;
    private VideoCommentItemClickListener listener;
    /**
     * Compared with videoMatrixId in onBindViewHolder; equal values let the viewer delete every
     * comment in the list.
     */
    public int matrixId;
    private OnDeleteComment deleteComment;//删除监听器
    private RequestOptions options = new RequestOptions()
            .placeholder(R.mipmap.live_xm_default_head)
            .error(R.mipmap.live_xm_default_head);
    /**
     * Built in each constructor, with the Xlh resolver registered before the built-in one.
     */
    private final XEmoticon xEmoticon;
    private ReportPop.OnReportListener<VideoCommentResult.ListBean> onReportListener;
    public void setMatrixId(int id){
        matrixId = id;
    }
    public void  setMatrixComein(int matrixId){
        this.videoMatrixId = matrixId;
    }

    /**
     * 删除评论，刷新页面
     */
    public void removeComment(VideoCommentResult.ListBean item) {
        if (mList != null && item != null) {
            // indexOf matches by equals, so only the first matching entry is removed, and an item
            // not in the list is ignored.
            int index = mList.indexOf(item);
            if (index != -1) {
                mList.remove(index);
                // Notifying only the removed index lets RecyclerView animate the removal and shift
                // later rows without a full rebind.
                notifyItemRemoved(index);
            }
        }
    }
  
    public VideoCommentAdapter(List<VideoCommentResult.ListBean> itemList, Context mContext, boolean isFirst) {
        this.mList = itemList;
        this.mContext = mContext;
        this.isFirst = isFirst;
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create()) //Xlh表情
                .addResolverFactory(DefResolverFactory.create())//内置表情
                .build();
    }

    public VideoCommentAdapter(List<VideoCommentResult.ListBean> itemList, Context mContext, boolean isFirst, boolean isDYinComeIn) {
        this.mList = itemList;
        this.mContext = mContext;
        this.isFirst = isFirst;
        this.isDYinComeIn = isDYinComeIn;
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create())
                .build();
    }

    @Override
    public VideoCommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves attaching the view to the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_comment, parent, false);
        VideoCommentHolder recordHolder = new VideoCommentHolder(view);
        return recordHolder;
    }

    @Override
    public void onBindViewHolder(final VideoCommentHolder holder, int position) {
        VideoCommentResult.ListBean item = mList.get(position);
        // Kept on the holder so the report popup opened from iv_close receives the comment this
        // row currently shows.
        holder.mItem = item;
        if (!isFirst) {
            holder.tvCommentButton.setVisibility(View.GONE);
        } else {
            holder.tvCommentButton.setVisibility(View.VISIBLE);
            // Example: a child_count of 3 gives the label "3回复".
            holder.tvCommentButton.setText(item.getChild_count() + "回复");
            holder.tvCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    if (listener != null) {
                        // getAdapterPosition is read at click time, so the index matches the data
                        // even after removals have shifted the row.
                        listener.onReplyClick(holder.getAdapterPosition());
                    }
                }
            });
        }

        holder.tvUserName.setText(item.getMember_nickname() + "");
        holder.tvTime.setText(item.getComment_time() + "");
        holder.praiseCountTv.setText(item.getLike_count() + "");
        xEmoticon.displayEmoticon(holder.tvContent, item.getComment_content());
        Glide.with(mContext).load(item.getHead_pic()).apply(options).into(holder.ivHeadPhoto);
        // Any non-zero like_id means the viewer has liked this comment.
        holder.cbPraise.setChecked(item.getLike_id() != 0);
        if(isDYinComeIn){
            // INVISIBLE rather than GONE keeps the space these views take, so the row layout does
            // not shift.
            holder.cbPraise.setVisibility(View.INVISIBLE);
            holder.praiseCountTv.setVisibility(View.INVISIBLE);
        }else{
            holder.cbPraise.setVisibility(View.VISIBLE);
            holder.praiseCountTv.setVisibility(View.VISIBLE);
        }
        // Delete is offered to the comment's author and, when the publisher id is set, to a viewer
        // whose matrixId equals it. Example: videoMatrixId 7 with matrixId 7 shows delete on every
        // row; with videoMatrixId 0, only rows whose member_id equals the logged-in user id show
        // it.
        if(videoMatrixId > 0){
            if(videoMatrixId == matrixId || ServerConfig.getUserId(mContext) == item.getMember_id()){
                holder.tvDelet.setVisibility(View.VISIBLE);
            } else {
                holder.tvDelet.setVisibility(View.GONE);

            }
        } else {
            if(ServerConfig.getUserId(mContext) == item.getMember_id()){
                holder.tvDelet.setVisibility(View.VISIBLE);
            } else {
                holder.tvDelet.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before any data arrives.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Non-static so its click handlers can reach mList, mContext and the adapter's listeners.
     */
    class VideoCommentHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivHeadPhoto;
        private TextView tvUserName;
        private TextView tvContent;
        private TextView tvTime;
        private TextView tvCommentButton;
        private CheckBox cbPraise;
        private TextView praiseCountTv;
        private VideoCommentResult.ListBean mItem;
        private TextView tvDelet;

        VideoCommentHolder(View itemView) {
            super(itemView);
            ivHeadPhoto = (CircleImageView) itemView.findViewById(R.id.iv_head_photo);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvCommentButton = (TextView) itemView.findViewById(R.id.tv_comment_button);
            cbPraise = (CheckBox) itemView.findViewById(R.id.praise_count_ib);
            praiseCountTv = (TextView) itemView.findViewById(R.id.praise_count_tv);
            tvDelet = itemView.findViewById(R.id.tv_delet);

            View closeView = itemView.findViewById(R.id.iv_close);
            cbPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // Disabled before the request so quick repeat taps cannot send overlapping
                    // like requests. CompoundButton has already toggled by the time onClick runs,
                    // so isChecked carries the new like state.
                    cbPraise.setEnabled(false);
                    // The comment is looked up by the holder's current layout position, because
                    // this handler is created once and reused for whatever row the holder is bound
                    // to.
                    VideoPlayRequest request = new VideoPlayRequest(mContext, mList.get(getLayoutPosition()));
                    request.commentPrasise(cbPraise.isChecked(), cbPraise, praiseCountTv);
                }
            });
            tvDelet.setOnClickListener(v -> {
                if (null != deleteComment) {
                    // With no delete listener set, the tap does nothing.
                    deleteComment.onDeleteListener(mList.get(getLayoutPosition()));
                }
            });
            // The listener field is read at tap time, so setOnReportListener also takes effect for
            // rows that already exist.
            closeView.setOnClickListener(v -> ReportPop.show(v, onReportListener, mItem));
        }
    }

    public static String unicodeToString(String str) {
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{2,4}))");
        Matcher matcher = pattern.matcher(str);
        char ch;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            str = str.replace(matcher.group(1), ch + "");
        }
        return str;
    }

    public void setOnItemClickListener(VideoCommentItemClickListener listener) {
        this.listener = listener;
    }

    public interface VideoCommentItemClickListener {
        void onReplyClick(int position);
    }

    public void setDeleteComment(OnDeleteComment comment) {
        this.deleteComment = comment;
    }

    public interface OnDeleteComment {
        void onDeleteListener(VideoCommentResult.ListBean item);
    }

    /**
     * 设置举报监听
     */
    public void setOnReportListener(ReportPop.OnReportListener<VideoCommentResult.ListBean> onReportListener) {
        this.onReportListener = onReportListener;
    }

}
