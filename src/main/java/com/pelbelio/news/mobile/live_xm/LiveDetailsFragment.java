/*
 * Shows the details of one live broadcast, taken from a JSON string stored in the fragment's
 * arguments under "jsonData". onCreateView inflates the layout and onViewCreated binds its text
 * and image views. loadLazyData then parses the JSON into a LiveDetailsRes and copies the station,
 * time, category, address, summary and cover into those views, so the binding must happen first.
 */
package com.pelbelio.news.mobile.live_xm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.util.JsonUtils;

public class LiveDetailsFragment extends LazyFragment {
    private TextView liveForm, liveType,start_time,end_time, loc, intro;
    private ImageView imv,coverImg;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_fragment_live_details, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        liveForm = view.findViewById(R.id.liveForm);
        liveType =  view.findViewById(R.id.liveType);
        start_time =  view.findViewById(R.id.start_time);
        end_time =  view.findViewById(R.id.end_time);
        loc =  view.findViewById(R.id.loc);
        intro =  view.findViewById(R.id.intro);
        imv = view.findViewById(R.id.imv);
        coverImg = view.findViewById(R.id.coverImg);
    }

    @Override
    protected void loadLazyData() {
        // Without an arguments Bundle, or when JsonUtils gives null for the JSON, nothing is set
        // and the views keep their layout defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String json = bundle.getString("jsonData");
            LiveDetailsRes live = JsonUtils.fromJson(json, LiveDetailsRes.class);
            if(live!=null){
                // The station, live and category blocks are each null-checked, so a partial
                // payload fills only its matching views; address and summary go to setText with no
                // check.
                if (live.getStation() != null){
                    liveForm.setText(live.getStation().getTitle());
                    Glide.with(this).load(live.getStation().getLogo()).into(imv);
                }
                if (live.getLive() != null){
                    start_time.setText(live.getLive().getStart_time());
                    end_time.setText(live.getLive().getEnd_time());
                }
                if (live.getLive_news_category() != null){
                    liveType.setText(live.getLive_news_category().getName());
                }
                loc.setText(live.getAddress());
                intro.setText(live.getSummary());
                // Only the first attachment becomes the cover; an empty list or a null first entry
                // leaves coverImg as it is.
                if(live.getAttchments()!=null && !live.getAttchments().isEmpty()&& live.getAttchments().get(0)!=null){
                    Glide.with(this).load(live.getAttchments().get(0).getUrl()).into(coverImg);
                }

            }
        }
    }


}
