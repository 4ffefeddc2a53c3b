/*
 * Fragment that shows a list of related Information items in a two-column grid. newInstance stores
 * the list in the fragment's arguments and onViewCreated reads it back to build the adapter, so
 * the list survives the system recreating the fragment.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.photosAboutAdapter;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;

/**
 * The last page of a gallery: the related galleries, two a row.
 */
public class TMNewsPhotosAboutFragment extends Fragment {
    private static final String ABOUTS = "abouts";

    /**
     * Information must be Parcelable to go into the Bundle; a null list is stored as null and
     * becomes an empty list when read.
     */
    public static TMNewsPhotosAboutFragment newInstance(ArrayList<Information> abouts) {
        TMNewsPhotosAboutFragment fragment = new TMNewsPhotosAboutFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ABOUTS, abouts);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_fragment_photos_about, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Arguments are absent if the fragment was built without newInstance; an empty list is
        // shown then, so the adapter never gets null.
        ArrayList<Information> abouts = getArguments() == null ? null : getArguments().getParcelableArrayList(ABOUTS);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(new photosAboutAdapter(abouts == null ? new ArrayList<>() : abouts));
    }
}
