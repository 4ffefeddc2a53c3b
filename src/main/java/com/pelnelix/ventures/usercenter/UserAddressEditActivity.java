/*
 * Shows a form that creates a new shipping address or edits an existing one, then submits it to
 * the server. An optional "addressInfo" JSON extra is parsed in initIntent before initView runs,
 * because initView uses the parsed bean to pick the title and fill the fields. The region comes
 * from a city picker and is kept in three separate strings, since the district field only shows
 * the joined text. goSave checks the inputs in order and then calls either the add or the edit
 * endpoint. On success it posts AddressSettingEvent so the address list reloads, and then
 * finishes.
 */
package com.pelnelix.ventures.usercenter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.base.NewBaseActivity;
import com.pelnelix.ventures.usercenter.event.AddressSettingEvent;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.bean.UserAddressList;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

import org.greenrobot.eventbus.EventBus;

public class UserAddressEditActivity extends NewBaseActivity {

    private TextView nameTv,mobileTv,districtTv,detailTv;

    private SwitchCompat defaultSwitch;

    /**
     * Created with the activity but only usable after initView calls init with this activity;
     * showDistrictPicker relies on that order.
     */
    private CityPickerView mPicker=new CityPickerView();

    /**
     * Region parts kept apart from districtTv, which only shows them joined. They start empty for
     * a new address, are loaded from the extra in edit mode, and are replaced on each picker
     * selection. goSave copies them into the bean.
     */
    private String provinceTemp="",cityTemp="",districtTemp="";

    /**
     * Null means a new address until goSave creates an empty bean; an empty id on the bean sends
     * the save to the add endpoint instead of the edit endpoint.
     */
    private UserAddressList.UserAddressBean addressBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        // Must run before initView, which reads addressBean to decide between the "new" and
        // "modify" title and whether to prefill the fields.
        initIntent();
        initView();
    }

    private void initIntent() {
        Intent intent=getIntent();
        if(intent!=null){
            // This is the JSON that UserAddressSettingActivity builds from a list item; without it
            // the screen stays in new-address mode.
            String addressJson=intent.getStringExtra("addressInfo");
            Gson gson=new Gson();
            if(!TextUtils.isEmpty(addressJson)){
                addressBean = gson.fromJson(addressJson, UserAddressList.UserAddressBean.class);
                provinceTemp = addressBean.getProvince();
                cityTemp = addressBean.getCity();
                districtTemp = addressBean.getDistrict();
            }
        }
    }

    private void initView() {
        nameTv =  findViewById(R.id.name);
        mobileTv =  findViewById(R.id.mobile);
        districtTv =  findViewById(R.id.district);
        detailTv =  findViewById(R.id.details);

        defaultSwitch =  findViewById(R.id.default_switch);
        setSwitchColor(defaultSwitch);
        mPicker.init(UserAddressEditActivity.this);

        TextView _title = findViewById(R.id.title_tv);

        if (addressBean == null) {
            _title.setText("新建地址");
        } else {
            _title.setText("修改地址");
            nameTv.setText(addressBean.getReal_name());
            mobileTv.setText(addressBean.getMobile());
            // Parts are joined with no separator, so the field only displays the region; the saved
            // values come from provinceTemp, cityTemp and districtTemp.
            districtTv.setText(addressBean.getProvince() + addressBean.getCity() + addressBean.getDistrict());
            detailTv.setText(addressBean.getDetails());
            defaultSwitch.setChecked(addressBean.getIs_default() == 1 ? true : false);
        }
    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        int id=view.getId();
        if(id==R.id.back_rl){
            finish();
        }else if(id==R.id.district){
            showDistrictPicker();
        }else if(id==R.id.save_tv){
            goSave();
        }
    }

    private void showDistrictPicker(){
        // The soft keyboard is hidden first so it does not cover the picker when a text field
        // still has focus.
        View view =getCurrentFocus();
        if(view!=null){
            InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // The picker opens on the current selection: the stored parts in edit mode, or empty
        // strings for a new address.
        CityConfig cityConfig = new CityConfig.Builder().confirTextColor(TMSharedPUtil.getTMThemeColor(this))
                .province(provinceTemp)
                .city(cityTemp)
                .district(districtTemp)
                .build();

        mPicker.setConfig(cityConfig);
        mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                districtTv.setText(province.getName()+city.getName()+district.getName());
                provinceTemp=province.getName();
                cityTemp=city.getName();
                districtTemp=district.getName();
            }
        });
        mPicker.showCityPicker();
    }

    private void goSave() {
        if(addressBean==null){
            // The bean is created on the first save attempt, so a retry after a failed check
            // reuses it; its id stays empty, so it still counts as new.
            addressBean = new UserAddressList.UserAddressBean();
        }
        // Each check shows a toast and returns at the first failure, but the fields that already
        // passed have been written into addressBean by then.
        String name = nameTv.getText().toString();
        if(TextUtils.isEmpty(name)){
            Toast.makeText(UserAddressEditActivity.this,"请输入姓名",Toast.LENGTH_SHORT).show();
            return;
        }else {
            addressBean.setReal_name(name);
        }

        String mobile = mobileTv.getText().toString();
        // Only the length is checked, so any 11 characters pass; for example, a 10-digit entry is
        // rejected.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            Toast.makeText(UserAddressEditActivity.this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
            return;
        } else {
            addressBean.setMobile(mobile);
        }

        String district = districtTv.getText().toString();
        // The check uses the displayed text; if it is non-empty, the three stored parts are
        // written into the bean even when the picker was never opened in edit mode.
        if (TextUtils.isEmpty(district)) {
            Toast.makeText(UserAddressEditActivity.this, "请选择地区", Toast.LENGTH_SHORT).show();
            return;
        } else {
            addressBean.setProvince(provinceTemp);
            addressBean.setCity(cityTemp);
            addressBean.setDistrict(districtTemp);
        }

        String details = detailTv.getText().toString();
        if (TextUtils.isEmpty(details)) {
            Toast.makeText(UserAddressEditActivity.this, "请输入详细地址", Toast.LENGTH_SHORT).show();
            return;
        } else {
            addressBean.setDetails(details);
        }

        addressBean.setIs_default(defaultSwitch.isChecked() ? 1 : 0);

        // The id alone decides the endpoint: a bean parsed from the extra keeps its server id, and
        // a new bean has none.
        if(TextUtils.isEmpty(addressBean.getId())){
            //新建地址
            goNewAddress();
        } else {
            //修改地址
            goSettingAddress();
        }
    }

    /**
     * 新建地址
     */
    private void goNewAddress() {
        TMEncryptBean tm = new TMEncryptBean();
        // A fresh encrypt header is built for each request and passed to the model instance.
        TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this, tm.getEncryptHeader());
        tmLoginedUserAjaxModel.addAddress(addressBean, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Gson gson = new Gson();
                JsonObject resultObject = gson.fromJson(response, JsonObject.class);
                // A reply without a "code" field, or one that parses to null, is treated the same
                // way as a transport error.
                if (resultObject != null && resultObject.has("code")) {
                    int code = resultObject.get("code").getAsInt();
                    if (200 == code) {
                        Toast.makeText(UserAddressEditActivity.this, "添加成功", Toast.LENGTH_LONG).show();
                        // UserAddressSettingActivity subscribes to this event and reloads its
                        // list, so the event is posted before finish.
                        EventBus.getDefault().post(new AddressSettingEvent());
                        finish();
                    }else{
                        // For a non-200 code the server's msg is shown only when it is present and
                        // non-empty; otherwise nothing is shown.
                        if (resultObject.has("msg") && !TextUtils.isEmpty(resultObject.get("msg").getAsString())) {
                            Toast.makeText(UserAddressEditActivity.this, resultObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                        }
                    }

                    //用户在线失效的状态下 501开始
                    if (code >= 501 && code < 550) {
                        // Codes 501 to 549 also pass through the msg branch above, and then the
                        // stored user is cleared and ModifyMemberSuccessEvent is posted.
                        TMSharedPUtil.clearTMUser(UserAddressEditActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                    }
                } else {
                    Toast.makeText(UserAddressEditActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // A cancelled request is ignored, but a failed one shows the same network error
                // text as an unreadable reply.
                Toast.makeText(UserAddressEditActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) { }
        });
    }

    /**
     * 修改地址
     */
    private void goSettingAddress() {
        TMEncryptBean tm = new TMEncryptBean();
        TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this, tm.getEncryptHeader());
        // The reply is handled the same way as in goNewAddress; only the endpoint and the success
        // text differ.
        tmLoginedUserAjaxModel.editAddress(addressBean, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Gson gson = new Gson();
                JsonObject resultObject = gson.fromJson(response, JsonObject.class);
                if (resultObject != null && resultObject.has("code")) {
                    int code = resultObject.get("code").getAsInt();
                    if (200 == code) {
                        Toast.makeText(UserAddressEditActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                        EventBus.getDefault().post(new AddressSettingEvent());
                        finish();
                    }else{
                        if (resultObject.has("msg") && !TextUtils.isEmpty(resultObject.get("msg").getAsString())) {
                            Toast.makeText(UserAddressEditActivity.this, resultObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                        }
                    }

                    //用户在线失效的状态下 501开始
                    if (code >= 501 && code < 550) {
                        // Same session-expiry range as in goNewAddress: the stored user is cleared
                        // and the event is posted.
                        TMSharedPUtil.clearTMUser(UserAddressEditActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                    }
                } else {
                    Toast.makeText(UserAddressEditActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(UserAddressEditActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) { }
        });
    }

    private void setSwitchColor(SwitchCompat switchCompat){
        // A ColorStateList takes the first state set that matches, so the empty set acts as the
        // fallback for the unchecked thumb (0xFFF1F1F1).
        DrawableCompat.setTintList(switchCompat.getThumbDrawable(),new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked},new int[0]},new int[]{themeColor,0xFFF1F1F1}));
        int trackColor;
        // The comparison is on a signed int. An opaque colour such as 0xFF3F51B5 is negative, so
        // it takes the else branch, and adding 0x4D000000 wraps the alpha from 0xFF to 0x4C,
        // giving 0x4C3F51B5. A colour like 0x7F3F51B5 is above the threshold, so 0x4D is
        // subtracted from its alpha, giving 0x323F51B5.
        if (themeColor > 0x4D000000) {
            trackColor = themeColor - 0x4D000000;
        } else {
            trackColor = themeColor + 0x4D000000;
        }
        // The checked track uses the adjusted theme colour; the unchecked track uses a fixed
        // translucent grey.
        DrawableCompat.setTintList(switchCompat.getTrackDrawable(),new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked},new int[0]},new int[]{trackColor,0x4D2F2F2F}));
    }
}
