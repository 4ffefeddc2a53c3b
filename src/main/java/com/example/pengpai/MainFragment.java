/*
 * Hosts the home page: it inflates a layout holding the container flMain, asks the server which
 * home page style to use, and puts the matching child fragment into flMain. The request starts in
 * onViewCreated, so the container already exists when either loader runs its replace. A response
 * whose data.index_style is "1" loads MainFragmentDefault, and any other value loads
 * MainFragmentXiAn. An error or a cancelled request falls back to the default page.
 */
package com.example.pengpai;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.pengpai.server.model.PoliticsModel;
import com.example.pengpai.server.model.PoliticsModelImpl;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMFragment;

public class MainFragment extends TMFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*获取首页地址*/
        getIndexStyle();
    }

    private void getIndexStyle() {
        PoliticsModel politicsModel = PoliticsModelImpl.getInstance(getContext());
        politicsModel.getIndexStyle(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                // An empty body, or an empty JSON array "[]", counts as having no configuration.
                if (TextUtils.isEmpty(response) || response.equals("[]")) {
                    throw new RuntimeException("entrance error");
                }
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                // data must be present, must not be JSON null and must be an object; every other
                // shape throws below.
                if (jsonObject != null && jsonObject.has("data") && !jsonObject.get("data").isJsonNull() && jsonObject.get("data").isJsonObject()) {
                    JsonObject jsonData = jsonObject.getAsJsonObject("data");
                    if (jsonData.has("index_style")) {
                        // 1：url页面       2：语音主播+轮播图
                        String index_style = jsonData.get("index_style").getAsString();
                        // Only the exact string "1" picks the default page. For example, "2" or
                        // "3" picks the voice page.
                        if (index_style.equals("1")) {
                            loadDefaultFragment();
                        } else {
                            loadVoiceFragment();
                        }
                    } else {
                        throw new RuntimeException("entrance error");
                    }
                } else {
                    throw new RuntimeException("entrance error");
                }
            }

            @Override
            public void onError(Object tag, Throwable error) {
                // When the request fails, the default page is shown so that flMain still gets
                // content.
                loadDefaultFragment();
            }

            @Override
            public void onCancel(Object tag, Throwable cause) {
                loadDefaultFragment();
            }
        });
    }

    private void loadDefaultFragment() {
        MainFragmentDefault defaultFragment = new MainFragmentDefault();
        // The child replaces any page already in flMain, so only one page is shown. The callback
        // can arrive after state is saved, hence commitAllowingStateLoss.
        getChildFragmentManager().beginTransaction().replace(R.id.flMain, defaultFragment).commitAllowingStateLoss();
    }

    /**
     * This uses the same replace as loadDefaultFragment, so the voice page takes the place of any
     * page already in flMain.
     */
    private void loadVoiceFragment() {
        MainFragmentXiAn mainFragmentXiAn = new MainFragmentXiAn();
        getChildFragmentManager().beginTransaction().replace(R.id.flMain, mainFragmentXiAn).commitAllowingStateLoss();
    }
}
