/*
 * Fragment holding one PhotoView that loads its image path with Glide. The path travels in the
 * arguments from newInstance; the host calls resetView to undo any zoom.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.pelnelix.ventures.tm_qing_news.R;

/**
 * One photo of a gallery, zoomable; leaving its page sets it back to its whole size.
 */
public class TMNewsPhotosFragment extends Fragment {
    private static final String IMG_PATH = "img_path";
    /**
     * Set in onViewCreated and null before then, which resetView checks.
     */
    private PhotoView photoView;

    public static TMNewsPhotosFragment newInstance(String imgPath) {
        TMNewsPhotosFragment fragment = new TMNewsPhotosFragment();
        Bundle args = new Bundle();
        args.putString(IMG_PATH, imgPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_fragment_photos, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        photoView = view.findViewById(R.id.photo_view);
        // Turns on the view's zoom handling before the image arrives.
        photoView.enable();
        String path = getArguments() == null ? null : getArguments().getString(IMG_PATH);
        // Glide.with(this) ties the request to this fragment's lifecycle.
        Glide.with(this).load(path).into(photoView);
    }

    /** Back to the whole photo. */
    public void resetView() {
        if (photoView != null) {
            photoView.setScaleX(1f);
            photoView.setScaleY(1f);
            // Besides the view's own scale, the current drawable is handed to the view again so
            // the image is shown afresh.
            photoView.setImageDrawable(photoView.getDrawable());
        }
    }
}
