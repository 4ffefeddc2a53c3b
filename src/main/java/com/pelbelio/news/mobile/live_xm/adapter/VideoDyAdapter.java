/*
 * Drives a vertical short-video feed in which each row holds a looping player plus author, title,
 * like, comment, share and goods views. addList replaces the whole backing list and rebinds every
 * row. A bind with a payload refreshes only the share count, goods and comment count, taking them
 * from the VideoItem passed as payload, and leaves the player untouched. A full bind sets the
 * video source and chooses between a plain layout and a matrix layout with follow, avatar and
 * topic navigation, reached through reflection. Like, follow and comment taps go to the
 * DyCommentItemClick given at construction, together with the row position.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.player.FcDyPlayer;
import com.pelbelio.news.mobile.live_xm.pojo.GoodInfo;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.AppInfoUtils;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.devkit.view.goods.FloatingGoods;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoDyAdapter extends RecyclerView.Adapter<VideoDyAdapter.DYinViewHolder> {
    /**
     * Set as the tag of every player this adapter creates.
     */
    public static final String TAG = VideoDyAdapter.class.getName();
    private final List<VideoItem> videoItemList = new ArrayList<>();
    private DyCommentItemClick click;

    /**
     * Matrix id the feed was opened for; the plain layout is used only when both this and the
     * item's matrix id are zero.
     */
    private int matrixId;
    /**
     * Applied to every avatar and logo load so the images are cropped to a circle.
     */
    private RequestOptions options;//圆形裁剪

    //点赞评论适配器
    public VideoDyAdapter(DyCommentItemClick commentItemClick, int matrixIds) {
        this.click = commentItemClick;
        this.matrixId = matrixIds;
        options = new RequestOptions().circleCrop();

    }

    //视频item
    public VideoItem getVideoItem(int position) {
        // Out-of-range positions, including RecyclerView.NO_POSITION, return null instead of
        // throwing.
        return position >= 0 && position < videoItemList.size() ? videoItemList.get(position) : null;
    }

    public void replaceItem(int position, VideoItem item) {
        // Swaps only the list entry and sends no notify, so the row keeps its old content until
        // the caller triggers a rebind.
        if (position >= 0 && position < videoItemList.size()) {
            videoItemList.remove(position);
            videoItemList.add(position, item);
        }
    }


    @NonNull
    @Override
    public DYinViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DYinViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_dy_layout_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DYinViewHolder holder, int position) {
        // An empty payload list sends the call down the full-bind path.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull final DYinViewHolder holder, final int position, @NonNull List<Object> payloads) {
        //布局分为两部分，一部分是视频，一部分是底部点赞，评论，转发，以及点赞之类的内容
        if (payloads.size() > 0) {
            // Only the first payload is used, and it must be a VideoItem; any other payload type
            // throws ClassCastException here.
            VideoItem item = (VideoItem) payloads.get(0);
            holder.bind(item);
            //处理商品信息相关显示
            holder.showGoods(item);
            holder.text_comment.setText(item.getComment_num() + "");
        } else {
            // Full bind; the payload path above skips the player URL, like icon, title, logo and
            // click handlers.
            VideoItem item = videoItemList.get(position);
            if (item != null) {
                holder.bind(item);
                //处理商品信息相关显示
                holder.showGoods(item);
                //底部的点赞，转发，评论
                final double like_id = item.getLike_id();
                if(!TextUtils.isEmpty(item.getVideo_src())){
                    // The player URL is set only when the item has a video source.
                    holder.dy_player.setUrl(item.getVideo_src(),item.getVideo_img());
                }
                if(!TextUtils.isEmpty(item.getCreate_user())){
                    holder.text_author.setText("@"+item.getCreate_user());
                    holder.text_author.setVisibility(View.VISIBLE);
                }else{
                    holder.text_author.setVisibility(View.GONE);
                }
                Drawable drawable;
                if (like_id !=0) {
                    drawable = holder.checkBox.getResources().getDrawable(R.mipmap.live_xm_audio_like);
                    // SRC_ATOP tints the liked icon with the theme color while keeping the icon's
                    // own alpha shape.
                    drawable.setColorFilter(holder.themeColor, PorterDuff.Mode.SRC_ATOP);
                } else {
                    drawable = holder.checkBox.getResources().getDrawable(R.mipmap.video_dy_like_default);
                }
                holder.checkBox.setBackground(drawable);
                holder.text_comment.setText(item.getComment_num() + "");
                // When neither the feed nor the item has a matrix id, the plain layout is used.
                // Its follow, avatar and title listeners are cleared because a recycled holder may
                // still carry them from a matrix row.
                int thumbs_up_num;
                //如果没有矩阵信息,标题就展示视频标题，右边展示就给虚拟点赞
                if (matrixId == 0 && item.getMatrix_id() == 0) {
                    holder.image_attent.setVisibility(View.GONE);
                    holder.image_attent.setOnClickListener(null);
                    holder.image_head.setOnClickListener(null);
                    holder.text_title.setOnClickListener(null);
                    //标题
                    holder.text_title.setText(item.getVideo_title());
                    // Shows the like count stored on the item for display instead of the server
                    // counts.
                    thumbs_up_num = item.thumbsUpNumFront;
                    holder.text_like.setText(thumbs_up_num + "");
                } else {
                    // Adds the preset offset to the real count. Example: a default of 100 and an
                    // actual count of 3 show 103.
                    thumbs_up_num = item.getDefault_thumbs_up_num() + item.getThumbs_up_num();
                    holder.text_like.setText(thumbs_up_num + "");
                    // The follow button is hidden when member_identify is 1 or the viewer already
                    // follows.
                    if(item.getMember_identify() == 1 || item.getIs_follow() == 1){
                        holder.image_attent.setVisibility(View.GONE);
                    } else {
                        holder.image_attent.setVisibility(View.VISIBLE);
                    }
                    // These lambdas capture the bind-time position, and that is the position the
                    // callbacks receive.
                    holder.image_attent.setOnClickListener(view -> click.MatrixAttent(position, holder.image_attent));
                    //跳转到自媒体主页
                    holder.image_head.setOnClickListener((view) -> {
                        try {
                            // The navigation helper is looked up by name at tap time, so a missing
                            // class or method, or a failure inside it, lands in the catch and
                            // shows a toast. Videos are released only after the call returns, so a
                            // failed jump leaves playback running.
                            Class<?> myClass = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
                            Method m = myClass.getMethod("startPersonMatrix", Context.class, int.class);
                            m.invoke(m, holder.itemView.getContext(), item.getMatrix_id());
                            GSYVideoManager.releaseAllVideos();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast("跳转失败");
                        }
                    });
                    //标题能点击的到话题页面
                    if (!TextUtils.isEmpty(item.getTopic_name())) {
                        // The title becomes a spannable built by CommonUtils from the video title
                        // and the topic name.
                        holder.text_title.setText(CommonUtils.getSpannableString(holder.itemView.getContext(), item.getVideo_title(), item.getTopic_name()));
                        holder.text_title.setOnClickListener((view) -> {
                            try {
                                Class<?> myClass = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
                                Method m = myClass.getMethod("startTopicActivity", Context.class, String.class, int.class, String.class);
                                m.invoke(m, holder.itemView.getContext(), "topic", item.getTopic_id(), item.getTopic_name());
                                GSYVideoManager.releaseAllVideos();
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast("跳转失败");
                            }
                        });
                    } else {
                        //设置视频标题
                        holder.text_title.setText(item.getVideo_title());
                        // Clearing the listener stops a recycled row from opening an earlier
                        // item's topic.
                        holder.text_title.setOnClickListener(null);
                    }
                }
                //这里修改视频的Logo展示，有矩阵信息且有Logo信息，就展示矩阵Logo，否则就展示App的Logo
                if (!TextUtils.isEmpty(item.getMatrix_logo())) {
                    Glide.with(holder.itemView.getContext()).load(item.getMatrix_logo()).apply(options).into(holder.image_head);
                } else {
                    AppConfig.Config config = AppConfiger.getInstance().getConfig(holder.itemView.getContext());
                    RequestBuilder<Drawable> apply;
                    if (config != null&&!TextUtils.isEmpty(config.siteLogo)) {
                        apply = Glide.with(holder.image_head).load(config.siteLogo);
                    } else {
                        apply = Glide.with(holder.image_head).load(AppInfoUtils.getAppBitmap(holder.itemView.getContext()));
                    }
                    apply.apply(options).into(holder.image_head);
                }
                holder.text_share.setOnClickListener(view -> {
                    Context context = view.getContext();
                    VideoUtils.hookShare(context,item,"视频");
                });

                holder.text_comment.setOnClickListener(view -> click.CommItemClick(position));
                holder.tv_comment.setOnClickListener(view -> click.ItemTxtClick(position));

                //点赞逻辑
                holder.checkBox.setOnClickListener(view -> {
                    // praiseChecked is true when the item is not yet liked, so it gives the action
                    // being requested. The checkbox is then disabled so further taps are ignored
                    // until something enables it again.
                    click.onClickListener(position, item.getLike_id() == 0, holder.checkBox, holder.text_like);
                    holder.checkBox.setEnabled(false);
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return videoItemList.size();
    }

    public void addList(List<VideoItem> itemList) {
        // Clearing first makes this a full replace; elements are added to the adapter's own list,
        // so later additions to or removals from the caller's list do not reach the adapter.
        videoItemList.clear();
        videoItemList.addAll(itemList);
        // Every visible row then goes through the full bind again, including setUrl on its player.
        notifyDataSetChanged();
    }

    /**
     * Static, so it reaches item data only through the arguments of bind and showGoods.
     */
    static class DYinViewHolder extends RecyclerView.ViewHolder {
        private FcDyPlayer dy_player;
        private TextView text_title, text_author;
        private TextView text_like, text_comment, text_share;
        private ImageView image_head, image_attent;
        private CheckBox checkBox;
        private FloatingGoods mFloatingGoods;
        private int themeColor;
        private TextView tv_comment;
        private AppConfig.Config config;

        public DYinViewHolder(@NonNull View itemView) {
            super(itemView);
            dy_player = itemView.findViewById(R.id.fc_dy_player);
            tv_comment = itemView.findViewById(R.id.tv_comment);
            text_title = itemView.findViewById(R.id.text_title);
            text_author = itemView.findViewById(R.id.text_author);
            text_like = itemView.findViewById(R.id.text_like);
            text_comment = itemView.findViewById(R.id.text_comment);
            text_share = itemView.findViewById(R.id.text_share);
            image_head = itemView.findViewById(R.id.image_head);
            image_attent = itemView.findViewById(R.id.image_attent);
            checkBox = itemView.findViewById(R.id.checkbox);
            mFloatingGoods = itemView.findViewById(R.id.goods_view);
            //关闭触摸手势
            dy_player.setIsTouchWiget(false);
            dy_player.setIsTouchWigetFull(false);
            //设置子标签，让其可以根据复用，进行内存回收
            dy_player.setTag(VideoDyAdapter.TAG);
            //视频循环播放
            dy_player.setLooping(true);
            //获取主题颜色
            this.themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(itemView.getContext()));
            config = AppConfiger.getInstance().getConfig(itemView.getContext());
            // Read once per holder; with no config, the comment and like views keep the visibility
            // from the layout.
            if(config != null){
                if(config.isEnableCommentNum){
                    text_comment.setVisibility( View.VISIBLE);
                }else{
                    text_comment.setVisibility( View.GONE);
                }
                if(config.isEnableLikeNum){
                    text_like.setVisibility( View.VISIBLE);
                    checkBox.setVisibility(View.VISIBLE);
                }else{
                    text_like.setVisibility( View.GONE);
                    checkBox.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Refreshes only the share count from forwardNumFront, which is why both bind paths can
         * call it.
         */
        public void bind(VideoItem videoItem) {
            //设置转发数
            text_share.setText(String.valueOf(videoItem.forwardNumFront));
        }

        //展示商品或者隐藏商品
        public void showGoods(VideoItem item) {
            // A null item, or one without goods info, hides the floating goods view, so a recycled
            // row does not keep the previous item's goods.
            if (item == null || item.goodInfo == null) {
                mFloatingGoods.hide();
                return;
            }
            GoodInfo goodInfo = item.goodInfo;
            mFloatingGoods.setGoods(goodInfo.name, goodInfo.price, goodInfo.img, goodInfo.externalUrl);
        }
    }

    /**
     * Every method receives the position captured when the row was bound. onClickListener also
     * gets the checkbox and the like-count view so the host can update them.
     */
    public interface DyCommentItemClick {
        //点赞
        void onClickListener(final int position, final boolean praiseChecked, final CheckBox checkBox, final TextView tvThumbsUp);

        //关注
        void MatrixAttent(int position, ImageView imageAttent);

        //点击评论数
        void CommItemClick(int position);
        //点击评论输入
        void ItemTxtClick(int position);
    }

}
