/*
 * Builds the top header of a news home screen inside a caller-supplied container, choosing one of
 * ten layouts by the numeric topStyle from app config and wiring its search, scan, publish and
 * user-center buttons. The constructor starts a server request for the publish menu, and loadMenu
 * fills menuDataList on the main thread, so the publish buttons only open a popup once that list
 * is non-empty. Publish buttons first request runtime permissions, then show either an anchored
 * dropdown list or a bottom grid popup. Both popups pass the tapped position to popupWindowClick,
 * which checks login and the account fields in menuResp before navigating. The weather header asks
 * for one location fix, falls back to the configured area, and then fetches weather text for that
 * area.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.matisse.Matisse;
import com.ixnevex.matisse.MimeType;
import com.ixnevex.matisse.engine.impl.GlideEngine;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.NmPopopWindowAdapter;
import com.pelnelix.ventures.tm_qing_news.adapter.PopupListAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.NewsDataUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.MenuResp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Not a View itself: it inflates header layouts into a given ViewGroup and keeps the widgets,
 * location client and popups that later callbacks need.
 */
public class TMMainHeadView {

    /**
     * Taken from fragment.getContext() at construction, so the fragment must already be attached;
     * setBackgroundAlpha later casts this to Activity.
     */
    private Context mContext;

    /**
     * Assigned only by the style 6 header and stays null for every other style, which is why
     * updatePoint checks it before use.
     */
    private TextView tvGrads;

    /**
     * Bound to the host fragment; each request emits one boolean that is true only when all of the
     * listed permissions are granted.
     */
    private RxPermissions rxPermissions;

    /**
     * Rounds logo corners with a radius of 8dp converted to pixels; applied to the logos of styles
     * 2, 3 and 5 only.
     */
    private RequestOptions requestOptions;

    /**
     * Replaced on every initLocation call and destroyed and set to null inside the first location
     * callback, because the client runs in once-only mode.
     */
    private AMapLocationClient mLocationClient;

    /**
     * Fallback area label, seeded from config.area by style 3 and overwritten by the district of a
     * successful location fix.
     */
    private String mArea;

    //底部弹窗的内容视图
    private View view;

    /**
     * Nested publish-menu payload from the server; popupWindowClick reads identity, effect and
     * matrix_id from it, so it must be loaded before a menu item can be tapped.
     */
    private MenuResp menuResp;

    private Fragment mFragment;

    /**
     * A single PopupWindow, created lazily by whichever show method runs first and reused on every
     * later show.
     */
    private PopupWindow popupWindow;

    /**
     * Kept so each showPopWindow call can refresh the list against the current menuDataList before
     * showing.
     */
    private PopupListAdapter listAdapter;

    /**
     * Grid adapter for the style 10 bottom popup, kept for the same refresh-before-show reason.
     */
    private NmPopopWindowAdapter nmPopopWindowAdapter;

    public TMMainHeadView(Fragment fragment) {
        mFragment = fragment;
        mContext = fragment.getContext();
        rxPermissions = new RxPermissions(mFragment);
        // dip2px turns 8dp into device pixels, so the corner radius looks the same across screen
        // densities.
        requestOptions = new RequestOptions().transform(new RoundTransformation(CommonUtils.dip2px(mContext, 8)));
        // The menu loads asynchronously, so a publish button tapped before the response arrives
        // sees an empty list and does nothing.
        loadMenu();
    }

    /**
     * Order matters: click handlers request index 0 alone (camera), indices 0 to 2 (camera, fine
     * location, audio), or all five entries including the storage permissions.
     */
    private String[] permission = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public void loadMenu() {
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the list and fields below change only on the UI thread.
        Api.getInstance().service.getPublishMenu(ServerConfig.getUserId(mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(menuResp -> {
                    // The response wraps a nested menuResp; if that inner object is null the
                    // previous menu and list stay as they were.
                    if (menuResp.menuResp != null) {
                        this.menuResp = menuResp.menuResp;
                        // The list is replaced only when the server sends at least one item, so an
                        // empty response keeps any earlier entries.
                        if (this.menuResp.menuDataList != null && !this.menuResp.menuDataList.isEmpty()) {
                            menuDataList.clear();
                            // After copying, a personal-center entry with type -1 is appended; for
                            // example, three server items give four entries with the extra one at
                            // index 3, which popupWindowClick routes by that type.
                            menuDataList.addAll(this.menuResp.menuDataList);
                            //添加个人中心菜单
                            menuDataList.add(new MenuResp.MenuData(-1, "个人中心"));
                        }
                    }
                }, throwable -> {
                    // Network or parse errors are only printed, leaving menuDataList unchanged and
                    // the publish buttons inactive if it is still empty.
                    throwable.printStackTrace();
                });
    }

    /**
     * Refreshes the points label from the stored user; it does nothing until a style 6 header has
     * been built.
     */
    public void updatePoint() {
        if (tvGrads != null) {
            if (TMSharedPUtil.getTMUser(mContext) != null) {
                // UIUtils.getPointNumber formats the raw point value; the stored user is looked up
                // twice, once for the null check and once for the value.
                tvGrads.setText(UIUtils.getPointNumber(TMSharedPUtil.getTMUser(mContext).getPoint()));
            } else {
                // With no stored user the label falls back to "0".
                tvGrads.setText("0");
            }
        }
    }

    /**
     * 添加头部View
     *
     * @param config
     * @param contentView
     */
    public void addHeadView(AppConfig.Config config, ViewGroup contentView) {
        // The topStyle value selects the layout; values 1 to 10 each have a branch, and any other
        // value adds nothing to contentView.
        if (config.topStyle == 1) {
            // Inflated with attachToRoot false so the layout gets contentView's layout params, and
            // then added at the end with addView.
            View view = LayoutInflater.from(mContext).inflate(R.layout.tim_qing_news_default_head, contentView, false);
            ImageView imvMatrixa = view.findViewById(R.id.matrixa);
            ImageView imvLogo = view.findViewById(R.id.logo);
            ImageView search = view.findViewById(R.id.search);
            GlideApp.with(mContext).load(config.siteHomeLogo).into(imvLogo);
            // matrixSwitch controls the left icon; INVISIBLE rather than GONE keeps its space so
            // the logo does not shift.
            if (config.matrixSwitch) {
                imvMatrixa.setVisibility(View.VISIBLE);
                GlideApp.with(mContext).load(config.matrixLogo).into(imvMatrixa);
            } else {
                imvMatrixa.setVisibility(View.INVISIBLE);
            }
            CommonUtils.setImageColor(search);
            imvMatrixa.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                // The tap does nothing when media publishing is disabled or the menu has not
                // loaded yet.
                if (config.isEnableMedia) {
                    if (menuDataList != null && !menuDataList.isEmpty()) {
                        // All five permissions must be granted before the dropdown opens with type
                        // 0, which shows the left arrow and anchors the popup with a leftward
                        // gravity.
                        rxPermissions.request(permission[0], permission[1], permission[2], permission[3], permission[4])
                                .subscribe(aBoolean -> {
                                    if (aBoolean) {
                                        showPopWindow(imvMatrixa, 0);
                                    } else {
                                        Toast.makeText(mContext, "请开启必要的权限", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
            });
            search.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                mContext.startActivity(new Intent(mContext, TMNewsSearchActivity.class));
            });
            contentView.addView(view);
        } else if (config.topStyle == 2) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.tm_qings_news_white_search_head, contentView, false);
            ImageView whiteSearchLogo = view.findViewById(R.id.white_search_logo);
            LinearLayout linearWhiteSearch = view.findViewById(R.id.linear_white_search);
            ImageView imageWhiteheadScan = view.findViewById(R.id.image_whitehead_scan);
            GlideApp.with(mContext).load(config.siteLogo).apply(requestOptions).into(whiteSearchLogo);
            linearWhiteSearch.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                mContext.startActivity(new Intent(mContext, TMNewsSearchActivity.class));
            });
            imageWhiteheadScan.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                // Scanning needs the first three permissions, meaning camera, fine location and
                // audio.
                rxPermissions.request(permission[0], permission[1], permission[2])
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                try {
                                    // The scanner activity is looked up by class name at run time;
                                    // if that class is absent the exception is printed and nothing
                                    // opens.
                                    Intent intent = new Intent(mContext, Class.forName("com.pelnelix.ventures.qrcode.QRActivity"));
                                    mContext.startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(mContext, "请开启必要的权限", Toast.LENGTH_SHORT).show();
                            }
                        });
            });
            contentView.addView(view);
        } else if (config.topStyle == 3) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.tm_qing_news_yellow_wea_head, contentView, false);
            ImageView yellowWeaLogo = view.findViewById(R.id.yellow_wea_logo);
            TextView tvYellowArea = view.findViewById(R.id.tv_yellow_area);
            TextView yellowTemperature = view.findViewById(R.id.yellow_temperature);
            LinearLayout linearYellowSearch = view.findViewById(R.id.linear_yellow_search);
            GlideApp.with(mContext).load(config.siteLogo).apply(requestOptions).into(yellowWeaLogo);
            CommonUtils.setTitleColor(tvYellowArea);
            CommonUtils.setTitleColor(yellowTemperature);

            // The configured area is stored before the permission request so that the denied
            // branch and a failed location fix both have a value to show.
            this.mArea = config.area;
            //获取当前地址
            rxPermissions.request(permission[0], permission[1], permission[2])
                    .subscribe(aBoolean -> {
                        // This permission request fires as soon as the header is built, not on a
                        // tap; granted starts a one-shot location lookup, denied uses the
                        // configured area directly for both the label and the weather query.
                        if (aBoolean) {
                            initLocation(tvYellowArea, yellowTemperature);
                        } else {
                            tvYellowArea.setText(mArea);
                            getWeather(yellowTemperature, mArea);
                        }
                    });

            linearYellowSearch.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                mContext.startActivity(new Intent(mContext, TMNewsSearchActivity.class));
            });
            contentView.addView(view);
        } else if (config.topStyle == 5) {
            // Style 5 header: a search bar plus a camera icon that acts as the publish button.
            View view = LayoutInflater.from(mContext).inflate(R.layout.tm_qing_news_camera_head, contentView, false);
            ImageView cameraLogo = view.findViewById(R.id.camera_logo);
            LinearLayout linearCameraSearch = view.findViewById(R.id.linear_camera_search);
            ImageView imageCamera = view.findViewById(R.id.image_camera);
            GlideApp.with(mContext).load(config.siteLogo).apply(requestOptions).into(cameraLogo);
            CommonUtils.setImageColor(imageCamera);

            linearCameraSearch.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                mContext.startActivity(new Intent(mContext, TMNewsSearchActivity.class));
            });

            //发稿按钮
            imageCamera.setOnClickListener(v -> {
                // With media enabled, the tap opens the list popup with type 1 (right arrow,
                // rightward gravity); otherwise it only needs the camera permission and opens the
                // system camera.
                AutoTrackerAgent.onViewClick(v);
                if (config.isEnableMedia) {
                    if (menuDataList != null && !menuDataList.isEmpty()) {
                        rxPermissions.request(permission[0], permission[1], permission[2], permission[3], permission[4])
                                .subscribe(aBoolean -> {
                                    if (aBoolean) {
                                        showPopWindow(imageCamera, 1);
                                    } else {
                                        Toast.makeText(mContext, "请开启必要的权限", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                } else {
                    rxPermissions.request(permission[0]).subscribe(aBoolean -> {
                        if (aBoolean) {
                            // Started with startActivity rather than for a result, so the captured
                            // photo never comes back to this class.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            mContext.startActivity(intent);
                        } else {
                            Toast.makeText(mContext, "请开启相机权限", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            contentView.addView(view);
        } else if (config.topStyle == 4) {
            // Style 4 header shows the Gregorian date, the weekday and the lunar date text from
            // NewsDataUtils.
            View view = LayoutInflater.from(mContext).inflate(R.layout.tm_qing_news_wea_date_head, contentView, false);
            TextView weaServiceDate = view.findViewById(R.id.wea_service_date);
            TextView weaServiceWeak = view.findViewById(R.id.wea_service_weak);
            TextView weaServiceDateNl = view.findViewById(R.id.wea_service_date_nl);
            ImageView weaServiceSearch = view.findViewById(R.id.wea_service_search);
            ImageView weaServiceLogo = view.findViewById(R.id.wea_service_logo);
            View dot = view.findViewById(R.id.dot);
            GlideApp.with(mContext).load(config.siteHomeLogo).into(weaServiceLogo);
            CommonUtils.setTitleColor(weaServiceDate);
            CommonUtils.setTitleColor(weaServiceWeak);
            CommonUtils.setTitleColor(weaServiceDateNl);
            CommonUtils.setImageColor(weaServiceSearch);
            CommonUtils.setViewBgDrawableColor(dot);
            // The date texts are set once at inflation and are not refreshed while the header
            // stays on screen.
            weaServiceDate.setText(NewsDataUtils.getYLDate());
            weaServiceWeak.setText(NewsDataUtils.getWeek());
            weaServiceDateNl.setText(NewsDataUtils.lunar());
            weaServiceSearch.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                mContext.startActivity(new Intent(mContext, TMNewsSearchActivity.class));
            });
            contentView.addView(view);

        } else if (config.topStyle == 6) {
            // Style 6 header: a search bar, a points label and a user-center button.
            View view = LayoutInflater.from(mContext).inflate(R.layout.tm_qings_news_add_user_center, contentView, false);
            ImageView imageLogo = view.findViewById(R.id.image_logo);
            LinearLayout linearWhiteSearch = view.findViewById(R.id.linear_white_search);
            LinearLayout layout1 = view.findViewById(R.id.linear_grads);
            // Stored in the field so updatePoint can refresh the points later.
            tvGrads = view.findViewById(R.id.tv_grads);
            ImageView imageUserCenter = view.findViewById(R.id.image_userCenter);
            GlideApp.with(mContext).load(config.siteLogo).into(imageLogo);
            // With no stored user the label keeps the layout's default text until updatePoint is
            // called.
            if (TMSharedPUtil.getTMUser(mContext) != null) {
                tvGrads.setText(UIUtils.getPointNumber(TMSharedPUtil.getTMUser(mContext).getPoint()));
            }
            linearWhiteSearch.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                mContext.startActivity(new Intent(mContext, TMNewsSearchActivity.class));
            });
            imageUserCenter.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                try {
                    // Builds an implicit action from the package name plus a fixed suffix; the
                    // bundle carries a class name under "url", a JSON param string with
                    // tmHideNavgation set to 1, and type 1.
                    String action = mContext.getPackageName() + ".find.normal";
                    Intent pushIntent = new Intent(action);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "com.pelnelix.ventures.usercenter.UserCenterNew2Fragment");
                    JsonObject param = new JsonObject();
                    param.addProperty("tmHideNavgation", 1);
                    bundle.putString("param", new Gson().toJson(param));
                    bundle.putInt("type", 1);
                    pushIntent.putExtras(bundle);
                    // Any exception, for example when no activity matches the action, is caught
                    // and printed, so the tap then does nothing.
                    mContext.startActivity(pushIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            contentView.addView(view);
        } else if (config.topStyle == 7) {
            // Style 7 header: a wide logo loaded from siteHomeLogo plus a search bar.
            View view = LayoutInflater.from(mContext).inflate(R.layout.tm_qings_news_long_logo_head, contentView, false);
            ImageView whiteLongLogo = view.findViewById(R.id.white_long_logo);
            LinearLayout linearWhiteSearch = view.findViewById(R.id.linear_white_search);
            linearWhiteSearch.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                mContext.startActivity(new Intent(mContext, TMNewsSearchActivity.class));
            });
            GlideApp.with(mContext).load(config.siteHomeLogo).into(whiteLongLogo);
            contentView.addView(view);

        } else if (config.topStyle == 8) {
            // Style 8 header: the shorter siteLogo plus a search bar.
            View view = LayoutInflater.from(mContext).inflate(R.layout.tm_qings_news_long_short_head, contentView, false);
            ImageView whiteShortLogo = view.findViewById(R.id.white_short_logo);
            LinearLayout linearWhiteSearch = view.findViewById(R.id.linear_white_search);
            linearWhiteSearch.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                mContext.startActivity(new Intent(mContext, TMNewsSearchActivity.class));
            });
            GlideApp.with(mContext).load(config.siteLogo).into(whiteShortLogo);
            contentView.addView(view);
        } else if (config.topStyle == 9) {
            // Style 9 header: logo, search bar and a scan button that works like the style 2 scan
            // button.
            View view = LayoutInflater.from(mContext).inflate(R.layout.tm_qings_news_out_qrcode_head, contentView, false);
            ImageView whiteShortLogo = view.findViewById(R.id.white_short_logo);
            LinearLayout linearWhiteSearch = view.findViewById(R.id.linear_white_search);
            ImageView imageScan = view.findViewById(R.id.image_whitehead_scan);
            linearWhiteSearch.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                mContext.startActivity(new Intent(mContext, TMNewsSearchActivity.class));
            });
            imageScan.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                rxPermissions.request(permission[0], permission[1], permission[2])
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                try {
                                    Intent intent = new Intent(mContext, Class.forName("com.pelnelix.ventures.qrcode.QRActivity"));
                                    mContext.startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(mContext, "请开启相机权限", Toast.LENGTH_SHORT).show();
                            }
                        });
            });
            GlideApp.with(mContext).load(config.siteLogo).into(whiteShortLogo);
            contentView.addView(view);
        } else if (config.topStyle == 10){
            //内蒙新闻头部，直接挂到父布局上
            View view = LayoutInflater.from(mContext).inflate(R.layout.tm_qing_news_neimeng_head,contentView);
            // The style 10 layout is inflated with attachToRoot true, so inflate returns
            // contentView itself and no addView call follows; these lookups therefore search the
            // whole container.
            ImageView matrixa = view.findViewById(R.id.matrixa);
            LinearLayout linear_white_search = view.findViewById(R.id.linear_white_search);
            ImageView camera = view.findViewById(R.id.camera);
            ImageView imageWhiteheadScan = view.findViewById(R.id.image_whitehead_scan);
            // The camera icon is tinted from the config values.
            CommonUtils.setCameraColor(camera,config);
            GlideApp.with(mContext).load(config.siteHomeLogo).into(matrixa);
            linear_white_search.setOnClickListener(v-> {
                AutoTrackerAgent.onViewClick(v);
                mContext.startActivity(new Intent(mContext, TMNewsSearchActivity.class));
            });
            //首页发稿按钮
            camera.setOnClickListener(v->{
                // Same media and permission logic as the style 5 camera, except the enabled path
                // opens the bottom grid popup instead of the dropdown list.
                AutoTrackerAgent.onViewClick(v);
                if (config.isEnableMedia) {
                    if (menuDataList != null && !menuDataList.isEmpty()) {
                        rxPermissions.request(permission[0], permission[1], permission[2], permission[3], permission[4])
                                .subscribe(aBoolean -> {
                                    if (aBoolean) {
                                        showNmPopupwindow();
                                    } else {
                                        Toast.makeText(mContext, "请开启必要的权限", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                } else {
                    rxPermissions.request(permission[0]).subscribe(aBoolean -> {
                        if (aBoolean) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            mContext.startActivity(intent);
                        } else {
                            Toast.makeText(mContext, "请开启相机权限", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            // Scan button for style 10, with the same three permissions and the same by-name
            // activity lookup as styles 2 and 9.
            imageWhiteheadScan.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                rxPermissions.request(permission[0], permission[1], permission[2])
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                try {
                                    Intent intent = new Intent(mContext, Class.forName("com.pelnelix.ventures.qrcode.QRActivity"));
                                    mContext.startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(mContext, "请开启相机权限", Toast.LENGTH_SHORT).show();
                            }
                        });
            });

        }
    }

    /**
     * 获取当前位置信息
     *
     * @param tvArea
     * @param temperature
     */
    private void initLocation(TextView tvArea, TextView temperature) {
        //声明定位回调监听器
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            // The callback does the UI updates directly on the views passed to initLocation, which
            // are the style 3 area label and temperature text.
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The client is destroyed at the first callback because it was set up for a single
                // fix; clearing the field lets a later initLocation start fresh.
                if (mLocationClient != null) {
                    mLocationClient.onDestroy();
                    mLocationClient = null;
                }
                if (aMapLocation != null) {
                    // The code treats error code 0 as success and shows the district name; any
                    // other code, or a null location, shows a toast and falls back to mArea for
                    // both the label and the weather query.
                    if (aMapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        String area = aMapLocation.getDistrict();
                        mArea = area;
                        tvArea.setText(area);
                        getWeather(temperature, area);
                    } else {
                        //定位失败
                        ToastUtils.showToast(mContext, "获取位置信息失败");
                        tvArea.setText(mArea);
                        getWeather(temperature, mArea);
                    }
                } else {
                    ToastUtils.showToast(mContext, "获取位置信息失败");
                    tvArea.setText(mArea);
                    getWeather(temperature, mArea);
                }
            }
        };
        //声明AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = null;

        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        // High-accuracy mode together with once-location gives one fix and then triggers the
        // single callback above.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果：
        mLocationOption.setOnceLocation(true);
        //初始化定位
        if (mLocationClient != null) {
            // Any earlier client is destroyed before it is replaced, so two clients never report
            // into the same labels.
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(mContext);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.stopLocation();
        // stopLocation is called before startLocation on the new client, which resets it before
        // the single request begins.
        mLocationClient.startLocation();
    }

    /**
     * Fetches weather for an area name from a fixed path on SERVICE_URL and writes the description
     * followed by the formatted temperature string into the given TextView.
     */
    private void getWeather(TextView temperature, String area) {
        Api.getInstance().service.getWeather(ServerConfig.SERVICE_URL + "/saas/api/getweather", area)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tmWeather -> {
                    // If the response has no data or no weather block the label is left as it is;
                    // errors are only printed.
                    if (tmWeather.dataBean != null && tmWeather.dataBean.weather != null) {
                        // The temperature is inserted into a format string resource, and the
                        // description text goes in front of it, giving one line such as a
                        // description followed by the temperature.
                        String msg = mContext.getResources().getString(R.string.tm_qing_news_weather_temperature, tmWeather.dataBean.weather.nowWeather.temperature);
                        temperature.setText(tmWeather.dataBean.weather.nowWeather.weather + msg);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * The menu shown by both popups; the same list instance is passed to each adapter, and
     * loadMenu updates it in place.
     */
    private List<MenuResp.MenuData> menuDataList = new ArrayList<>();

    /**
     * Creates the list popup on the first call only, so the arrow side and the width chosen then
     * are kept for later shows; type 0 selects the left arrow, any other value the right arrow.
     */
    private void showPopWindow(ImageView imageCamera, int type) {
        if (popupWindow == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.tm_qing_news_popup_layout, null);
            ListView listView = view.findViewById(R.id.popup_listView);
            ImageView imageLeft = view.findViewById(R.id.image_left);
            ImageView imageRight = view.findViewById(R.id.image_right);
            if (type == 0) {
                imageLeft.setVisibility(View.VISIBLE);
                imageRight.setVisibility(View.GONE);
            } else {
                imageLeft.setVisibility(View.GONE);
                imageRight.setVisibility(View.VISIBLE);
            }
            listAdapter = new PopupListAdapter(menuDataList, mContext);
            listView.setAdapter(listAdapter);
            // A tapped row forwards its position to popupWindowClick and then dismisses the popup.
            listView.setOnItemClickListener((parent, view1, position, id) -> {
                popupWindowClick(position);
                popupWindow.dismiss();
            });
            // The width is the widest measured row, so the popup fits its longest label; the
            // height wraps the list.
            popupWindow = new PopupWindow(view, measureContentWidth(listAdapter), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            // Focusable plus outside-touchable lets the back key or a tap outside dismiss the
            // popup.
            popupWindow.setFocusable(true);
        }
        //更新菜单
        listAdapter.notifyDataSetChanged();
        if (type == 0) {
            // Offsets are in pixels: type 0 drops 20px to the right below the anchor with left
            // gravity, and type 1 sits 20px left and 20px down with right gravity.
            popupWindow.showAsDropDown(imageCamera, 20, 0, Gravity.LEFT);
        } else {
            popupWindow.showAsDropDown(imageCamera, -20, 20, Gravity.RIGHT);
        }
    }

    /**
     * Measures every adapter row with unconstrained specs and returns the largest width, for
     * example rows of 120, 180 and 150 pixels give 180; an empty adapter gives 0.
     */
    private int measureContentWidth(PopupListAdapter adapter) {
        ViewGroup mMeasureParent = null;
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            // A row view is reused only while the view type stays the same; a type change drops it
            // so the adapter inflates a matching view.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            // A throwaway FrameLayout serves only as the parent for getView so rows can resolve
            // their layout params; it is never shown.
            if (mMeasureParent == null) {
                mMeasureParent = new FrameLayout(mContext);
            }
            itemView = adapter.getView(i, itemView, mMeasureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            final int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        return maxWidth;
    }


    /**
     * 内蒙底部弹窗
     */
    private void showNmPopupwindow() {
        // Builds the bottom grid popup only on the first call, with five columns, full width and
        // wrapped height.
        if (popupWindow == null) {
            // The content view is kept in a field because showAtLocation below uses it as the
            // parent argument.
            view =
                    LayoutInflater.from(mContext).inflate(R.layout.tm_qing_news_nm_popupwindow_layout, null);
            RecyclerView recycler = view.findViewById(R.id.recycler);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,5);
            recycler.setLayoutManager(gridLayoutManager);

            //这里创建Adapter
            nmPopopWindowAdapter = new NmPopopWindowAdapter(menuDataList);
            // The adapter receives menuDataList, and its click listener routes positions through
            // the same popupWindowClick as the list popup.
            recycler.setAdapter(nmPopopWindowAdapter);
            nmPopopWindowAdapter.setOnItemClickListener(
                    position -> {
                        popupWindowClick(position);
                        popupWindow.dismiss();
                    });
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(mContext.getDrawable(R.drawable.tm_qing_news_nm_popupwindow_bg));
            popupWindow.setOutsideTouchable(true);
            // On dismiss the window alpha goes back to 1, undoing the dimming applied before each
            // show.
            popupWindow.setFocusable(true);
            //关闭时恢复背景透明度
            popupWindow.setOnDismissListener(() -> setBackgroundAlpha(1f));
        }
        //弹出时背景变暗
        setBackgroundAlpha(0.4f);
        // The window is dimmed to 0.4 before the popup appears, and the grid is refreshed from the
        // current menu.
        nmPopopWindowAdapter.notifyDataSetChanged();
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
    //设置背景透明度
    private void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the host activity's own window, so mContext must be an Activity;
        // FLAG_DIM_BEHIND is added on every call.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) mContext).getWindow().setAttributes(lp);
    }


    /**
     * Handles a tapped menu position for both popups; nothing proceeds unless CommonUtils.toLogin
     * returns a user, otherwise the popup simply closes.
     */
    private void popupWindowClick(int position) {
        TMUser tmUser = CommonUtils.toLogin(mContext);
        if (tmUser == null) {
            popupWindow.dismiss();
            return;
        }
        // Type 11 opens the question-and-answer editor before any account checks, so it is
        // reachable even when identity or effect is 0.
        if (menuDataList.get(position).type == 11) {
            //问答
            NavigateUtils.navigateMedia(mContext, "QA_type");
            popupWindow.dismiss();
        } else {
            // For every other type, identity 0 routes to the asset screen and effect 0 shows a
            // frozen-account toast; both return before the type dispatch, so the personal-center
            // entry is gated too.
            if(menuResp.identity == 0){
                NavigateUtils.navigateAsset(mContext);
                popupWindow.dismiss();
                return;
            } else{
                if(menuResp.effect == 0){
                    ToastUtils.showToast(mContext,"当前账号已冻结");
                    popupWindow.dismiss();
                    return;
                }
            }

            // Dispatches on the item type: 1 article, 4 video picker, 10 short video, 6 live, -1
            // personal center, 2 picture, 99 manuscript; any other type does nothing here and the
            // caller still dismisses the popup.
            if (menuDataList.get(position).type == 1) {
                //"文章"
                NavigateUtils.navigateMedia(mContext, "article_type");
            } else if (menuDataList.get(position).type == 4) {
                //视频
                Map<String, String> maps = new HashMap<>();
                // The class_type value video_type is passed through the picker to the follow-up
                // screen named by class name.
                maps.put("class_type", "video_type");
                // Opens the picker from the fragment for exactly one video with no counter, and
                // request code 100 means the result arrives in that fragment's onActivityResult.
                Matisse.from(mFragment)
                        .choose(MimeType.ofVideo())
                        .theme(R.style.Matisse_Dracula_ixnevex)
                        .showSingleMediaType(true)
                        .countable(false)
                        .maxSelectable(1)
                        .imageEngine(new GlideEngine())
                        .setTurnToClass("com.ixnevex.matrixnum.ui.activity.PostMediaActivity")
                        .setKeyValues(maps)
                        .forResult(100);
            } else if (menuDataList.get(position).type == 10) {
                //小视频
                NavigateUtils.navigateShort(mContext);
            } else if (menuDataList.get(position).type == 6) {
                //直播
                NavigateUtils.navigateLive(mContext, "live_type", menuResp.matrix_id);
            } else if (menuDataList.get(position).type == -1) {
                //个人中心
                NavigateUtils.navigatePersonMatrix(mContext, menuResp.matrix_id);
            } else if (menuDataList.get(position).type == 2) {
                //图片
                NavigateUtils.navigatePic(mContext);
            } else if (menuDataList.get(position).type == 99) {
                //投稿
                NavigateUtils.navigateManuscript(mContext);
            }
        }

    }
}
