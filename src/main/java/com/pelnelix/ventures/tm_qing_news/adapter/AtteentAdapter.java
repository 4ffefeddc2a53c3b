/*
 * Binds MatrixListInfo items to cells, each a quarter of the window wide, showing a round logo, a
 * name, an optional view count and a follow button. A full bind draws a cell from matrixlists,
 * while the payload overload redraws it from the MatrixListInfo that attendListener passes to
 * notifyItemChanged. Tapping the button requires a logged-in user and shows a loading image while
 * MatrixAttentUtils.followOrCancel runs. The outcome is then written into matrixlists and the rows
 * are refreshed. Tapping the logo opens the item's page through a method looked up by reflection.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.MatrixAttentUtils;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.MatrixListInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AtteentAdapter extends RecyclerView.Adapter<AtteentAdapter.AttenViewHolder> {

    private List<MatrixListInfo> matrixlists = new ArrayList<>();

    @Override
    public AttenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttenViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_matrix_item_attent_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(AttenViewHolder holder, int position) {
        // The bound item is stored on the holder so that the logo click listener, set once in the
        // constructor, uses whichever item this cell currently shows.
        holder.matrixlist = matrixlists.get(position);
        holder.text_from.setText(matrixlists.get(position).getMatrix_name());
        Glide.with(holder.itemView.getContext()).load(matrixlists.get(position).getMatrix_logo())
                .apply(new RequestOptions().circleCrop())
                .into(holder.matrix_head);
        // The text_attent background must be a GradientDrawable or this cast throws. Its stroke is
        // recolored on this row's own copy: grey when getFollow() is 1, the theme color otherwise.
        GradientDrawable drawable = (GradientDrawable) holder.text_attent.getBackground().mutate();
        // Only a follow value of exactly 1 counts as followed. Any other value shows the follow
        // prompt in the theme color.
        if (matrixlists.get(position).getFollow() == 1) {
            holder.text_attent.setText("已关注");
            holder.text_attent.setTextColor(Color.parseColor("#D4D4D4"));
            drawable.setStroke(2, Color.parseColor("#D4D4D4"));
            holder.text_attent.setBackground(drawable);
        } else {
            holder.text_attent.setText("+ 关注");
            holder.text_attent.setTextColor(holder.themeColor);
            drawable.setStroke(2, holder.themeColor);
            holder.text_attent.setBackground(drawable);
        }
        holder.scan_num.setText(String.valueOf(matrixlists.get(position).getScan_num()));
        // ServerConfig.showScanNum acts as a global switch: 1 shows the view-count block, and any
        // other value hides it.
        if (ServerConfig.showScanNum == 1) {
            holder.linear_scan.setVisibility(View.VISIBLE);
        } else {
            holder.linear_scan.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind and captures this bind's position, which
        // attendListener uses to write the result back into matrixlists.
        holder.text_attent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attendListener(holder.itemView.getContext(), holder.add_attentioned, holder.text_attent, holder.animation, matrixlists.get(position), position);
            }
        });
    }

    @Override
    public void onBindViewHolder(AttenViewHolder holder, int position, List<Object> payloads) {
        // An empty or null payload list falls back to the full bind. Otherwise only the first
        // payload is used, cast to MatrixListInfo. The cast holds because the only payloads passed
        // in this class come from attendListener, and both are MatrixListInfo objects.
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            MatrixListInfo matrixListInfo = (MatrixListInfo) payloads.get(0);
            holder.matrixlist = matrixListInfo;
            holder.text_from.setText(matrixListInfo.getMatrix_name());
            Glide.with(holder.itemView.getContext()).load(matrixListInfo.getMatrix_logo())
                    .apply(new RequestOptions().circleCrop())
                    .into(holder.matrix_head);
            // Applies the same button styling as the full bind, but reads it from the payload
            // object instead of from matrixlists.
            GradientDrawable drawable = (GradientDrawable) holder.text_attent.getBackground().mutate();
            if (matrixListInfo.getFollow() == 1) {
                holder.text_attent.setText("已关注");
                holder.text_attent.setTextColor(Color.parseColor("#D4D4D4"));
                drawable.setStroke(2, Color.parseColor("#D4D4D4"));
                holder.text_attent.setBackground(drawable);
            } else {
                holder.text_attent.setText("+ 关注");
                holder.text_attent.setTextColor(holder.themeColor);
                drawable.setStroke(2, holder.themeColor);
                holder.text_attent.setBackground(drawable);
            }
            holder.scan_num.setText(String.valueOf(matrixListInfo.getScan_num()));
            if (ServerConfig.showScanNum == 1) {
                holder.linear_scan.setVisibility(View.VISIBLE);
            } else {
                holder.linear_scan.setVisibility(View.GONE);
            }
            // Unlike the full bind, this path also forces the cell's container visible.
            holder.linear_grid_default.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return matrixlists.size();
    }

    /**
     * Replaces every row, so an empty argument clears the list. The elements are added into
     * matrixlists, and the caller's list object itself is not kept.
     */
    public void addList(List<MatrixListInfo> stringList) {
        matrixlists.clear();
        matrixlists.addAll(stringList);
        notifyDataSetChanged();
    }

    public class AttenViewHolder extends RecyclerView.ViewHolder {
        private ImageView matrix_head;
        private TextView text_from;
        private TextView scan_num;
        private TextView text_attent;
        private int themeColor;
        /**
         * Loaded once per holder and reused for every follow request made from this cell.
         */
        private final Animation animation;
        private ImageView add_attentioned;
        private LinearLayout linear_grid_default;
        private LinearLayout linear_scan;
        private MatrixListInfo matrixlist;

        public AttenViewHolder(View itemView) {
            super(itemView);
            matrix_head = itemView.findViewById(R.id.matrix_head);
            text_from = itemView.findViewById(R.id.text_from);
            scan_num = itemView.findViewById(R.id.scan_num);
            text_attent = itemView.findViewById(R.id.text_attent);
            add_attentioned = itemView.findViewById(R.id.add_attentioned);
            linear_grid_default = itemView.findViewById(R.id.linear_grid_default);
            linear_scan = itemView.findViewById(R.id.linear_scan);
            //每项的宽度设为屏幕宽度的四分之一
            int width = UIUtils.getWindowWidth(itemView.getContext());
            ViewGroup.LayoutParams layoutParams = linear_grid_default.getLayoutParams();
            // For example, a 1080 px window gives 270 px, while a 1081 px window gives 270.25,
            // which is truncated to 270.
            layoutParams.width = (int) (width / 4.0);
            linear_grid_default.setLayoutParams(layoutParams);
            themeColor = ServerConfig.getThemeColor(itemView.getContext());
            matrix_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The class and its startPersonMatrix(Context, int) method are resolved by
                        // name at click time. If either is missing or the call throws, the
                        // exception is caught and printed, and a failure toast is shown.
                        Class<?> startMatrixUtils = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
                        Method start = startMatrixUtils.getMethod("startPersonMatrix", Context.class, int.class);
                        start.invoke(start, itemView.getContext(), matrixlist.getMatrix_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(itemView.getContext(), "跳转失败");
                    }
                }
            });
            animation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.tm_qing_news_matrix_loading_animation);
            LinearInterpolator interpolator = new LinearInterpolator();
            // The LinearInterpolator makes the loading animation advance at a constant rate.
            animation.setInterpolator(interpolator);
        }
    }


    /**
     * Nothing happens unless CommonUtils.toLogin returns a user. Otherwise the button is hidden
     * and the loading image animates until followOrCancel answers. That call receives the item id,
     * the user id and the item's current follow value. Both callbacks stop the animation and show
     * the button again.
     */
    private void attendListener(Context context, ImageView add_attentioned, TextView text_attent, Animation animation, MatrixListInfo matrixlist, int position) {
        TMUser tmUser = CommonUtils.toLogin(context);
        if (tmUser != null) {
            add_attentioned.setVisibility(View.VISIBLE);
            text_attent.setVisibility(View.GONE);
            add_attentioned.startAnimation(animation);
            MatrixAttentUtils.followOrCancel(matrixlist.getMatrix_id(), ServerConfig.getUserId(context), matrixlist.getFollow(), new MatrixAttentUtils.FollowCallBack() {
                @Override
                public void onSucc(MatrixListInfo result, String message) {
                    if (result != null) {
                        //如果点击了关注则刷新adapter
                        if (result.getFollow() == 1) {
                            matrixlists.remove(matrixlist);
                            matrixlists.add(result);
                            notifyDataSetChanged();
                        } else {
                            matrixlists.set(position, result);
                            notifyItemChanged(position, result);
                        }
                    } else {
                        //点击后判断是取消还是关注
                        if (matrixlist.getFollow() == 1) {
                            matrixlist.setFollow(0);
                        } else {
                            matrixlist.setFollow(1);
                        }
                        matrixlists.set(position, matrixlist);
                        notifyItemChanged(position, matrixlist);
                    }
                    ToastUtils.showToast(context, message);
                    add_attentioned.clearAnimation();
                    add_attentioned.setVisibility(View.GONE);
                    text_attent.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail(String error) {
                    // On failure matrixlists is left unchanged. Only the loading state is undone
                    // and the error text is shown.
                    add_attentioned.clearAnimation();
                    add_attentioned.setVisibility(View.GONE);
                    text_attent.setVisibility(View.VISIBLE);
                    ToastUtils.showToast(context, error);
                }
            });
        }
    }
}
