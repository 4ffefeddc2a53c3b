/*
 * Full-screen dialog that pages through a list of image URLs, loading each into a zoomable
 * PhotoView with Glide and showing a "current/total" counter. Callers build it, pass URLs through
 * one of the setImages overloads, which copy them into the dialog's own list and refresh the
 * pager, and then show it. Tapping an image or the pager dismisses the dialog. A long press, when
 * saving is allowed, asks for confirmation and then fetches the picture on a background thread.
 */
package org.quavetor.app.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.quavetor.app.R;
import org.quavetor.app.util.SavePicByUrlUtils;
import org.quavetor.lib.widget.CommDialog;

@SuppressLint("SetTextI18n")
public class ImageDetailDialog extends Dialog {
    private TextView tvPosition;
    private ViewPager vpImages;

    private ImageAdapter imageAdapter;
    /**
     * List owned by the dialog and read by both the adapter and the counter. setImages replaces it
     * wholesale; it is filled with addAll, so it is never the caller's list.
     */
    private List<String> imageUrls = new ArrayList<>();

    private Context context;
    /**
     * Read at long-press time, so changing it after the pages exist still takes effect.
     */
    private boolean canSave = true;

    public ImageDetailDialog(@NonNull Context context) {
        super(context, R.style.FullScreenStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // Inflated without a parent, so its size comes from the explicit MATCH_PARENT params given
        // to setContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image_detail, null);
        imageAdapter = new ImageAdapter();


        tvPosition = view.findViewById(R.id.tv_position);
        vpImages = view.findViewById(R.id.vp_content);
        vpImages.setAdapter(imageAdapter);
        vpImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                dismiss();
            }
        });
        vpImages.addOnPageChangeListener(onPageChangeListener);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initWindow();
    }

    private void initWindow() {
        Window window = getWindow();

        // Without a window, sizing, centring and the animation style are all skipped.
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
            window.setWindowAnimations(R.style.ImageDetailAnimStyle);
        }
    }

    /**
     * 设置是否可以保存图片
     *
     * @param canSave
     */
    public void setCanSave(boolean canSave) {
        this.canSave = canSave;
    }

    /**
     * 设置图片路径
     *
     * @param imageUrl
     * @return
     */
    public ImageDetailDialog setImage(String imageUrl) {
        // Wraps one URL in a single-item list, which also hides the counter.
        setImages(Collections.singletonList(imageUrl));
        return this;
    }

    /**
     * 设置图片路径
     *
     * @param imageUrls
     * @return
     */
    public ImageDetailDialog setImages(List<String> imageUrls) {
        setImages(imageUrls, 0);
        return this;
    }

    public ImageDetailDialog setImages(List<String> imageUrls, int selectedPosition) {
        // Null or empty input is ignored, and the current images and counter stay as they are.
        if (imageUrls != null && imageUrls.size() > 0) {
            this.imageUrls.clear();
            this.imageUrls.addAll(imageUrls);
            // The adapter is notified before setCurrentItem so the pager already knows the new
            // page count when it selects a page.
            imageAdapter.notifyDataSetChanged();

            vpImages.setCurrentItem(selectedPosition);
            tvPosition.setVisibility(imageUrls.size() > 1 ? View.VISIBLE : View.GONE);
            // The counter is set directly because setCurrentItem does not call onPageSelected when
            // the index is unchanged. With 3 URLs and selectedPosition 1 it reads "2/3".
            tvPosition.setText((selectedPosition + 1) + "/" + imageUrls.size());
        }
        return this;
    }

    class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and rebuild every page on
            // notifyDataSetChanged, so a new URL list is not shown with old pages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is inflated fresh, and its root view is the page key, matching the
            // identity check in isViewFromObject and the removal in destroyItem.
            View view = LayoutInflater.from(context).inflate(R.layout.item_image, container, false);

            PhotoView imageView = view.findViewById(R.id.iv_image);
            final ProgressBar progressBar = view.findViewById(R.id.pb_loading);
            imageView.enable();
            loadImage(imageView, progressBar, position);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    dismiss();
                }
            });

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(canSave){
                        // position is captured when the page is built; because every page is
                        // rebuilt on a data change, it keeps pointing at the matching entry in
                        // imageUrls.
                        savePic(imageUrls.get(position));
                    }

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            container.addView(view);
            return view;
        }

        private void savePic(final String url){
            // The cancel button has no listener, so only confirming starts work. That work then
            // runs SavePicByUrlUtils.getBitmap on a new thread rather than the UI thread.
            new CommDialog.Builder(context).setTitle("提示").setMessage("是否保存图片").setCancelButton("取消", null).setConfirmButton("确定", new CommDialog.OnClickListener() {
                @Override
                public void onClick(CommDialog dialog) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SavePicByUrlUtils.getBitmap(context, url);
                        }
                    }).start();
                }
            }).show();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private void loadImage(ImageView imageView, final ProgressBar progressBar, final int position) {
            // The spinner shows until Glide reports success or failure. Both callbacks return
            // false, so Glide still goes on to its own handling of the target.
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(context).load(imageUrls.get(position)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(imageView);
        }

    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Called after each page change; the position is zero-based, hence the +1.
            tvPosition.setText((position + 1) + "/" + imageUrls.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public interface OnDeleteListener {
        void onDelete(int position);
    }
}
