/*
 * Binds a GraphicInfo entry that may carry a picture, for a MultiType list. Strings in type 1
 * content blocks are joined into the body text. The first non-empty string found in a type 2 block
 * becomes the cover, loaded by Glide with rounded corners. Blocks of other types are ignored.
 * Title, author line, publish time and edit time are filled the same way as in the text-only
 * binder. The edit and delete buttons pass the bound entry to GraphicCallBack.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.live_xm.GraphicCallBack;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.GraphicInfo;
import com.pelbelio.news.mobile.live_xm.util.RoundedCornersTransform2;

import me.drakeet.multitype.ItemViewBinder;

public class LiveImg1Adapter extends ItemViewBinder<GraphicInfo, LiveImg1Adapter.ImgTxtViewHolder> {

    public static final String TAG = LiveImg1Adapter.class.getName();
    private GraphicCallBack graphicCallBack;
    private String title;

    public LiveImg1Adapter(GraphicCallBack graphicCallBack, String title) {
        this.graphicCallBack = graphicCallBack;
        this.title = title;
    }

    @NonNull
    @Override
    protected ImgTxtViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ImgTxtViewHolder(inflater.inflate(R.layout.item_live_xm_img_txt, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ImgTxtViewHolder holder, @NonNull GraphicInfo item) {
        StringBuilder content = new StringBuilder();
        // Holds the first usable picture URL; once set, later type 2 blocks do not replace it.
        String pic = null;
        holder.mItem = item;
        // The cover is cleared and hidden before the loop, so a recycled holder whose new entry
        // has no picture does not keep the previous entry's image. It becomes visible only when a
        // picture is found.
        Glide.with(holder.itemView).clear(holder.mImageCover);
        holder.mImageCover.setVisibility(View.GONE);
        for (GraphicInfo.ContentBean c : item.getContent()) {
            if (c.getContent() != null && !c.getContent().isEmpty()) {
                if (c.getType() == 1) {
                    for (String s : c.getContent()) {
                        content.append(s);
                    }
                } else if (c.getType() == 2) {
                    // The isEmpty(pic) guard keeps the first picture: with type 2 blocks ["u1"]
                    // and then ["u2"], pic stays "u1", and the second block loads "u1" again.
                    if (c.getContent() != null && !c.getContent().isEmpty() && TextUtils.isEmpty(pic)) {
                        pic = c.getContent().get(0);
                    }
                    // If a type 2 block's first string is empty, pic stays empty and a later type
                    // 2 block can still supply the cover.
                    if (TextUtils.isEmpty(pic)) {
                        holder.mImageCover.setVisibility(View.GONE);
                        continue;
                    }
                    Glide.with(holder.itemView)
                            .load(pic)
                            .apply(holder.optionsRounded)
                            .into(holder.mImageCover);
                    holder.mImageCover.setVisibility(View.VISIBLE);
                }
            }
        }
        // Only type 1 blocks contribute text; picture URLs never appear in the body.
        holder.mTvContent.setText(content);
        holder.mTvTitle.setText(title);
        // Formatted with the author name, using getUsername first and falling back to getUser_name
        // when it is empty.
        String p = holder.itemView.getContext().getResources().getString(R.string.higgess_news_live_img_txt_person);
        if(TextUtils.isEmpty(item.getUsername())){
           String s = String.format(p, item.getUser_name());
            holder.mTvPerson.setText(s);
        }else{
            String s = String.format(p, item.getUsername());
            holder.mTvPerson.setText(s);
        }
        // Publish time uses add_time and falls back to create_time.
        if(!TextUtils.isEmpty(item.getAdd_time())){
            holder.mTvTimePush.setText(item.getAdd_time());
        }else{
            holder.mTvTimePush.setText(item.getCreate_time());
        }
        // The all-zero update time counts as "not updated", so add_time is shown as the edit time.
        if("0000-00-00 00:00:00".equals(item.getUpdate_time())) {
            holder.mEtTime.setText(item.getAdd_time());
        } else {
            holder.mEtTime.setText(item.getUpdate_time());
        }
    }

    class ImgTxtViewHolder extends RecyclerView.ViewHolder {

        /**
         * Built once per holder in the constructor and reused for every bind.
         */
        private RequestOptions optionsRounded;
        private TextView mTvContent, mTvTitle, mTvPerson,mTvTimePush, mEtTime;
        private ImageView mImageCover;
        private GraphicInfo mItem;

        public ImgTxtViewHolder(View itemView) {
            super(itemView);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_content);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTvPerson = (TextView) itemView.findViewById(R.id.tv_person);
            mTvTimePush = (TextView) itemView.findViewById(R.id.tv_time_push);
            mEtTime = (TextView) itemView.findViewById(R.id.et_time);
            TextView tvDelete = (TextView) itemView.findViewById(R.id.tv_delet);
            TextView tvEditBtn = (TextView) itemView.findViewById(R.id.tv_edit_btn);
            mImageCover = (ImageView) itemView.findViewById(R.id.image_cover);
            // Rounds all four corners of the cover, using the radius value passed here.
            RoundedCornersTransform2 transform = new RoundedCornersTransform2(itemView.getContext(), 18, RoundedCornersTransform2.CornerType.ALL);
            optionsRounded = new RequestOptions().transform(transform);
            // Listeners are set once and read mItem at tap time, so they act on whichever entry
            // was bound last.
            tvEditBtn.setOnClickListener(view -> {
                if (graphicCallBack != null) {
                    graphicCallBack.onChildListener(mItem);
                }
            });
            tvDelete.setOnClickListener(view -> {
                if (graphicCallBack != null) {
                    graphicCallBack.onChildDeleteListener(mItem);
                }
            });
        }
    }
}
