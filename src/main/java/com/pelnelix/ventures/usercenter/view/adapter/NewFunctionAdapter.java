/*
 * Renders the user-center page as a list of sections, one row per NewFunctionBean, and every row
 * inflates the same layout holding a title, a Banner and a nested MaxRecyclerView. Binding hides
 * all three, shows the title when it is non-empty, and then shows either the banner or the nested
 * list depending on the section type. Banner rows fetch ad images through TMUserAjaxModel and send
 * taps to bannerClick. Depending on the ad's form, bannerClick opens UserCenterAdvActivity, hands
 * off to gotoNewJS, or starts a ".find.normal" action. Other rows turn the type and styleType into
 * an item code for NewFunctionChildAdapter and pick a matching layout manager and spacing.
 */
package com.pelnelix.ventures.usercenter.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterAdvActivity;
import com.pelnelix.ventures.usercenter.UserCenterStyleBaseFragment;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.bean.NewFunctionBean;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.utils.DisplayUtil;
import com.pelnelix.ventures.usercenter.utils.GlideRoundTransform;
import com.pelnelix.ventures.usercenter.utils.SpaceItemDecoration;
import com.pelnelix.ventures.usercenter.widget.MaxRecyclerView;
import com.youth.bannertm.Banner;
import com.youth.bannertm.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewFunctionAdapter extends RecyclerView.Adapter<NewFunctionAdapter.FunctionViewHolder> {
    /**
     * Only STYLE_TYPE_1 is compared in this class. Grid and menu sections get their child item
     * codes only under it, and any other style leaves them at code 0.
     */
    public static final int STYLE_TYPE_1 = 1;
    public static final int STYLE_TYPE_2 = 2;
    public static final int STYLE_TYPE_3 = 3;

    private final Context context;
    /**
     * Held by reference, so getItemCount follows the caller's list. Binding also removes hidden
     * children from each bean's own data list in place.
     */
    private final List<NewFunctionBean> data;
    private final int styleType;
    private UserCenterStyleBaseFragment userCenterStyleBaseFragment;


    public NewFunctionAdapter(Context context, UserCenterStyleBaseFragment userCenterStyleBaseFragment, List<NewFunctionBean> data, int styleType) {
        this.context = context;
        this.data = data;
        this.styleType = styleType;
        this.userCenterStyleBaseFragment = userCenterStyleBaseFragment;
    }

    @NonNull
    @Override
    public FunctionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflateView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_center_function_menu, viewGroup, false);
        return new FunctionViewHolder(inflateView);
    }

    @Override
    public void onBindViewHolder(@NonNull FunctionViewHolder functionViewHolder, int position) {
        // Views are looked up on every bind because FunctionViewHolder caches none of them.
        MaxRecyclerView functionRv = functionViewHolder.itemView.findViewById(R.id.function_rv);
        Banner functionBanner = functionViewHolder.itemView.findViewById(R.id.function_banner);
        TextView functionTitleTv = functionViewHolder.itemView.findViewById(R.id.function_title_tv);

        // Everything is hidden first because holders are recycled, and a row that last showed a
        // banner must not keep it visible when rebound as a list.
        functionRv.setVisibility(View.GONE);
        functionBanner.setVisibility(View.GONE);
        functionTitleTv.setVisibility(View.GONE);

        NewFunctionBean newFunctionBean = data.get(position);

        if (!TextUtils.isEmpty(newFunctionBean.getTitle())) {
            functionTitleTv.setText(newFunctionBean.getTitle());
            functionTitleTv.setVisibility(View.VISIBLE);
        }

        // getType() must be non-null here, or equals throws.
        if (newFunctionBean.getType().equals("banner")) {
            functionBanner.setVisibility(View.VISIBLE);
            // Each bind of a banner row starts a new network request and replaces the banner's
            // images when the response arrives.
            requestAdvList(context, functionBanner);
        } else {
            functionRv.setVisibility(View.VISIBLE);
            // Code 0 is left for any type not matched below, including grid and menu under a style
            // other than STYLE_TYPE_1.
            int itemType = 0;

            if (newFunctionBean.getType().equals("long_banner")) {
                itemType = 31;
            } else if (newFunctionBean.getType().equals("short_banner")) {
                itemType = 41;
            } else if (newFunctionBean.getType().equals("grid") && styleType == STYLE_TYPE_1) {
                itemType = 21;
            } else if (newFunctionBean.getType().equals("menu") && styleType == STYLE_TYPE_1) {
                itemType = 11;
            }

            List<NewFunctionBean.DataBean> dataBeans;


            // A null data list becomes an empty child list, so the nested adapter still gets a
            // non-null list.
            if (newFunctionBean.getData() == null) {
                dataBeans = new ArrayList<>();
            } else {
                dataBeans = newFunctionBean.getData();
            }

            // Hidden children are removed from the bean's own list, so later binds see the already
            // filtered list. For example, [shown, hidden, shown] becomes two items for good.
            Iterator<NewFunctionBean.DataBean> iterator = dataBeans.listIterator();
            while (iterator.hasNext()) {
                NewFunctionBean.DataBean item = iterator.next();
                if (!item.isShow()) {
                    iterator.remove();
                }
            }

            NewFunctionChildAdapter adapter = new NewFunctionChildAdapter(context, userCenterStyleBaseFragment, dataBeans, itemType);

            // Starts from a one-column linear layout and then strips every decoration a recycled
            // view may carry. Without the strip, the count checks below would skip adding spacing,
            // or decorations would pile up.
            functionRv.setLayoutManager(new LinearLayoutManager(context));
            while (functionRv.getItemDecorationCount() > 0) {
                functionRv.removeItemDecorationAt(0);
            }

            // Code 41 gets spacing of 10dp converted to pixels and a 2-column grid. Code 31 gets
            // the same spacing but stays linear.
            if (itemType == 41) {
                if (functionRv.getItemDecorationCount() <= 0) {
                    functionRv.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(context, 10.0F), 1));
                }
                functionRv.setLayoutManager(new GridLayoutManager(context, 2));
            } else if (itemType == 31) {
                if (functionRv.getItemDecorationCount() <= 0) {
                    functionRv.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(context, 10.0F), 0));
                }
            } else if (itemType == 21) {
                // Code 21 uses a 4-column grid with no extra spacing. Codes 11 and 0 keep the
                // linear layout set above.
                functionRv.setLayoutManager(new GridLayoutManager(context, 4));
            }
            // Nested scrolling is turned off so the inner list does not scroll by itself inside
            // the outer list.
            functionRv.setNestedScrollingEnabled(false);
            functionRv.setAdapter(adapter);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * 获取轮播图
     */
    private void requestAdvList(Context context, Banner banner) {
        // Fetches the ad list asynchronously, and only onNext changes the banner.
        TMUserAjaxModel tmUserAjaxModel = TMUserAjaxModelImpl.getInstance(context);
        tmUserAjaxModel.getAdvList(new RxStringCallback() {

            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                // Gson returns null for an empty response, which skips the update. A "data" value
                // that is not an array makes getAsJsonArray throw.
                JsonObject object = gson.fromJson(response, JsonObject.class);
                if (object != null) {
                    if (object.has("data")) {
                        JsonArray data = object.get("data").getAsJsonArray();
                        ArrayList<ImageItem> imageItems = new ArrayList<>();
                        final ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.clear();
                        // imageItems and arrayList are filled in the same order, so a banner
                        // position indexes both. For example, tapping position 2 opens the third
                        // parsed item.
                        for (int i = 0; i < data.size(); i++) {
                            JsonObject asJsonObject = data.get(i).getAsJsonObject();
                            ImageItem imageItem = new Gson().fromJson(asJsonObject, ImageItem.class);
                            imageItems.add(imageItem);
                            arrayList.add(imageItem.image);
                        }

                        banner.setImageLoader(new ImageLoaderInterface() {
                            @Override
                            public void displayImage(Context context, Object path, View imageView) {
                                // Each image shows the banner drawable while loading and on error,
                                // with corners rounded by 10. Integer paths load as resources and
                                // everything else is cast to String.
                                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.banner).error(R.drawable.banner).transform(new GlideRoundTransform(context, 10));
                                if (path instanceof Integer) {
                                    Glide.with(context).load((Integer) path).apply(requestOptions).into((ImageView) imageView);
                                } else {
                                    Glide.with(context).load((String) path).apply(requestOptions).into((ImageView) imageView);
                                }
                            }

                            @Override
                            public View createImageView(Context context, Object path) {
                                return null;
                            }
                        });
                        banner.setImages(arrayList);
                        // The lambda captures imageItems from this response, so taps map to the
                        // list that produced the current images.
                        banner.setOnBannerListener(position -> bannerClick(context, imageItems.get(position)));

                        banner.start();
                    }
                }
            }

            // Errors and cancels are ignored, and the banner then stays visible with whatever it
            // showed before.
            @Override
            public void onError(Object tag, Throwable e) {
            }
            @Override
            public void onCancel(Object tag, Throwable e) {
            }
        });
    }

    /**
     * Form 0 needs a URL starting with "http", which also covers "https". Form 0 with any other
     * URL, and any form besides 0 and 1, does nothing.
     */
    private void bannerClick(Context context, ImageItem imageItem) {
        // form 0：跳转地址，1：跳入栏目
        if (imageItem.form == 0 && imageItem.url != null && imageItem.url.startsWith("http")) {
            Intent intent = new Intent(context, UserCenterAdvActivity.class);
            intent.putExtra("launchAdvertisingLinksAndroid", imageItem.url);
            // The title extra is a single space, not empty.
            intent.putExtra("launchAdvertisingTitleAndroid", " ");

            String isNewJS = getValueByName(imageItem.url, "isNewJS");
            String isnewjs = getValueByName(imageItem.url, "isnewjs");
            // 包含isNewJS=1或isnewjs=1参数时按新版js处理
            if ("1".equals(isNewJS) || "1".equals(isnewjs)) {
                gotoNewJS(context, imageItem.url);
            } else {
                context.startActivity(intent);
            }
        } else if (imageItem.form == 1) {
            // An implicit action built from the package name, so some activity in the app must
            // handle it, or startActivity throws.
            String action = context.getPackageName() + ".find.normal";
            Intent intent = new Intent(action);
            Bundle bundle = new Bundle();
            // 跳转片段添加
            bundle.putInt("type", 1);
            // 跳转片段初始化所传的name
            bundle.putString("model_name", "");
            // The ad's android_info is passed as the "url" extra for the target to open.
            bundle.putString("url", imageItem.android_info);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }


    public static String getValueByName(String url, String name) {
        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] keyValue = temp.split("&");
        for (String str : keyValue) {
            if (str.contains(name)) {
                result = str.replace(name + "=", "");
                break;
            }
        }
        return result;
    }

    // 新版js的处理方式
    private void gotoNewJS(Context context, String urlStr) {
        // The handler receives a fragment class name as "url" and its arguments as a JSON string
        // in "param".
        String actionStr = context.getPackageName() + ".find.normal";
        Intent pushIntent = new Intent(actionStr);
        Bundle bundle = new Bundle();
        // 跳转片段添加
        bundle.putString("url", "com.quavovik.tm_new_time.entrance.frag.TmNewJsFragment");
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("urlStr", urlStr);
        // When the URL contains this fixed marker string, tmHideNavgation=1 is added. For example,
        // param becomes {"urlStr":"…","tmHideNavgation":1}. Otherwise it is just {"urlStr":"…"}.
        if (urlStr.contains("tenma02xsdwmjs_woryx")) {
            jsonObject.addProperty("tmHideNavgation", 1);
        }
        bundle.putString("param", gson.toJson(jsonObject));
        bundle.putInt("type", 1);
        pushIntent.putExtras(bundle);
        context.startActivity(pushIntent);
    }


    /**
     * Gson fills these fields by name from each element of the "data" array. Only image, url, form
     * and android_info are read here.
     */
    private class ImageItem {
        int id;
        int unitName;
        int unitId;
        String image;
        boolean isLoginSkip;
        int sort;
        String url;
        int status;
        int form;
        String iosInfo;
        String android_info;

        String print() {
            String item = "id " + id + "  ";
            item += "image " + image + "  ";
            item += "url" + url + " ";
            return item;
        }
    }

    /**
     * Holds no view references, and onBindViewHolder looks up its children by id on each bind.
     */
    static class FunctionViewHolder extends RecyclerView.ViewHolder {
        public FunctionViewHolder(View itemView) {
            super(itemView);
        }
    }

}
