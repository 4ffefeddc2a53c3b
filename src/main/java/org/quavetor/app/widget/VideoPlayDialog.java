/*
 * Full-screen dialog that pages through image URLs, each loaded by Glide into a zoomable
 * PhotoView, with a "current/total" counter. setImages copies the URLs into the dialog's list,
 * refreshes the pager and selects a page. Tapping an image or the pager closes the dialog.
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

@SuppressLint("SetTextI18n")
public class VideoPlayDialog extends Dialog {
    private TextView tvPosition;
    private ViewPager vpImages;

    private ImageAdapter imageAdapter;
    /**
     * Owned by the dialog and read by the adapter for the page count and each page's URL, and by
     * the counter.
     */
    private List<String> imageUrls = new ArrayList<>();

    private Context context;
    private boolean canSave = true;

    public VideoPlayDialog(@NonNull Context context) {
        // Built with the FullScreenStyle theme; initWindow then stretches the window to
        // MATCH_PARENT in both directions.
        super(context, R.style.FullScreenStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // No parent is passed, so the layout gets its size from the MATCH_PARENT params handed to
        // setContentView.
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

        // Sizing, centring and the window animation style are applied only when a window exists.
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
    public VideoPlayDialog setImage(String imageUrl) {
        // A single URL becomes a one-item list, which hides the counter.
        setImages(Collections.singletonList(imageUrl));
        return this;
    }

    /**
     * 设置图片路径
     *
     * @param imageUrls
     * @return
     */
    public VideoPlayDialog setImages(List<String> imageUrls) {
        // Starts on the first page.
        setImages(imageUrls, 0);
        return this;
    }

    public VideoPlayDialog setImages(List<String> imageUrls, int selectedPosition) {
        // A null or empty list leaves the current pages and counter unchanged.
        if (imageUrls != null && imageUrls.size() > 0) {
            this.imageUrls.clear();
            this.imageUrls.addAll(imageUrls);
            // The adapter is notified before setCurrentItem so the pager can select an index
            // within the new count.
            imageAdapter.notifyDataSetChanged();

            vpImages.setCurrentItem(selectedPosition);
            tvPosition.setVisibility(imageUrls.size() > 1 ? View.VISIBLE : View.GONE);
            // The counter is written directly because setCurrentItem does not call onPageSelected
            // when the index stays the same. For example, 4 URLs shown from index 0 read "1/4".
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
            // Every page is reported as gone, so notifyDataSetChanged rebuilds all pages from the
            // new list.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The inflated root is returned as the page key; isViewFromObject compares by
            // identity, and destroyItem removes that same view.
            View view = LayoutInflater.from(context).inflate(R.layout.item_image, container, false);

            PhotoView imageView = view.findViewById(R.id.iv_image);
            final ProgressBar progressBar = view.findViewById(R.id.pb_loading);
            imageView.enable();
            loadImage(imageView, progressBar, position);

            // Tapping the image dismisses the whole dialog.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    dismiss();
                }
            });

            container.addView(view);
            return view;
        }

        private void savePic(final String url){

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private void loadImage(ImageView imageView, final ProgressBar progressBar, final int position) {
            // The spinner stays until Glide calls back with success or failure. Returning false
            // from both lets Glide carry on with its default handling of the target.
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
            // Runs on each page change; the zero-based position plus one gives the shown index, so
            // the third of five pages reads "3/5".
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
