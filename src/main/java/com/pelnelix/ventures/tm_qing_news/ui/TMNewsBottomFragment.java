/*
 * Shows a TMNewsNoLazyPageFragment for one plate inside the bottom layout, after hiding the host's
 * title when the activity implements TitleChange. The plate id comes, in order, from the plate_id
 * argument, the plantId in a JSON json_parameter argument, or the stored base config's plateId,
 * which is also where the line spacing is applied. gotoNext adds the page only if the container is
 * still empty.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NewsUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.BottomConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.ServiceConfigResp;
import com.pelnelix.ventures.tools.change_activity.TitleChange;

public class TMNewsBottomFragment extends TMFragment {
    private String parameter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_bottom_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getActivity() instanceof TitleChange) {
            ((TitleChange) getActivity()).hideTitle();
        }

        NewsUtils.initModule(getContext());

        Bundle bundle = getArguments();
        // 0 means none; Bundle.getInt also yields 0 when plate_id is absent, which sends control
        // to the next source.
        int plateId = 0;
        if (bundle != null) {
            plateId = bundle.getInt("plate_id");
            parameter = bundle.getString("json_parameter");
        }
        // For example, plate_id 7 opens plate 7 directly without reading json_parameter or the
        // config.
        if (plateId>0){//直接跳转
            gotoNext(plateId);
        }else if (!TextUtils.isEmpty(parameter)){ //微件
            try {
                ServiceConfigResp serviceConfigResp = new Gson().fromJson(parameter, ServiceConfigResp.class);
                if (serviceConfigResp != null) {
                    // A null or non-numeric plantId throws and is swallowed below; a parsed 0 or
                    // negative value is still passed on.
                    plateId = Integer.parseInt(serviceConfigResp.plantId);
                    gotoNext(plateId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            String tmBaseConfigString = TMSharedPUtil.getTMBaseConfigString(view.getContext());
            BottomConfig bottomConfig = new Gson().fromJson(tmBaseConfigString, BottomConfig.class);
            // An empty plateId means nothing is shown.
            if (bottomConfig != null && !TextUtils.isEmpty(bottomConfig.plateId)) {
                try {
                    // Only spacings of at least 1.0 replace the shared ServerConfig value.
                    if (bottomConfig.textLineSpace >= 1.0f) {
                        ServerConfig.textViewLineSpance = bottomConfig.textLineSpace;
                    }
                    plateId = Integer.parseInt(bottomConfig.plateId);
                    gotoNext(plateId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void gotoNext(int plateId){
        // Guards against stacking a second page when the child manager already holds one, such as
        // after the fragment is recreated.
        if (getChildFragmentManager().findFragmentById(R.id.frameLayout_bottom) != null) return;
        TMNewsNoLazyPageFragment tmNewsNoLazyPageFragment = new TMNewsNoLazyPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("plate_id", plateId);
        tmNewsNoLazyPageFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().add(R.id.frameLayout_bottom, tmNewsNoLazyPageFragment).commit();
    }

}
