/*
 * Lists the user's shipping addresses and lets them add, edit or delete one. The screen fetches
 * the list when it is created, and it also reloads whenever an AddressSettingEvent arrives. It
 * registers with EventBus in onCreate and unregisters in onDestroy, so it stays subscribed while
 * UserAddressEditActivity is open on top of it. Edits pass the chosen address to the edit screen
 * as JSON, and deletes go through a confirmation dialog. Each server reply is checked for code 200
 * and for the 501 to 549 session-expiry range.
 */
package com.pelnelix.ventures.usercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.base.NewBaseActivity;
import com.pelnelix.ventures.usercenter.event.AddressSettingEvent;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.bean.UserAddressList;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.view.adapter.AddressAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserAddressSettingActivity extends NewBaseActivity {

    /**
     * Shown only when the fetched list has no entries.
     */
    private View emptyView;

    private RecyclerView recyclerView;

    private AddressAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_setting);
        // The check avoids registering twice, which EventBus rejects for the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        requestData();
    }

    private void initView() {
        TextView title = findViewById(R.id.title_tv);
        title.setText("管理收货地址");
        emptyView = findViewById(R.id.empty_iv);

        recyclerView = findViewById(R.id.recycler_view);
        adapter = new AddressAdapter();
        adapter.setListener(new AddressAdapter.OnItemSelectListener() {
            @Override
            public void itemEdit(UserAddressList.UserAddressBean userAddressBean) {
                // The bean is serialized under the same "addressInfo" key that
                // UserAddressEditActivity.initIntent parses, which puts that screen into edit
                // mode.
                Gson gson = new Gson();
                String addressInfo = gson.toJson(userAddressBean);
                Intent intent = new Intent(UserAddressSettingActivity.this,UserAddressEditActivity.class);
                intent.putExtra("addressInfo",addressInfo);
                startActivity(intent);
            }

            @Override
            public void itemDelete(UserAddressList.UserAddressBean userAddressBean) {
                // The delete request is sent only from the positive button; the negative button
                // just dismisses the dialog.
                new AlertDialog.Builder(UserAddressSettingActivity.this).setMessage("确认删除地址").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAddress(userAddressBean);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void requestData() {
        // The member id of the stored user selects whose addresses are fetched.
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        TMEncryptBean tm = new TMEncryptBean();
        TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this, tm.getEncryptHeader());
        tmLoginedUserAjaxModel.getAddressList(tmUser.getMember_id(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Gson gson = new Gson();
                JsonObject resultObject = gson.fromJson(response, JsonObject.class);
                if (resultObject != null && resultObject.has("code")) {
                    int code = resultObject.get("code").getAsInt();
                    if (200 == code) {
                        // On code 200 the "data" object is expected to map onto UserAddressList;
                        // other codes leave the current list on screen.
                        JsonObject dataObject = resultObject.get("data").getAsJsonObject();
                        UserAddressList userAddressList = gson.fromJson(dataObject,UserAddressList.class);
                        refreshData(userAddressList);
                    }

                    //用户在线失效的状态下 501开始
                    if (code >= 501 && code < 550) {
                        // A session-expiry code clears the stored user and broadcasts
                        // ModifyMemberSuccessEvent.
                        TMSharedPUtil.clearTMUser(UserAddressSettingActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                    }

                } else {
                    Toast.makeText(UserAddressSettingActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(UserAddressSettingActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) { }
        });
    }

    private void refreshData(UserAddressList userAddressList) {
        // The adapter is updated first, and then the empty view is toggled based on the list size;
        // a size of 0 shows the placeholder.
        adapter.refreshData(userAddressList.getList());
        if (userAddressList.getList().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void deleteAddress(UserAddressList.UserAddressBean userAddressBean) {
        TMEncryptBean tm = new TMEncryptBean();
        TMLoginedUserAjaxModel tmLoginedUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this, tm.getEncryptHeader());
        // Only the address id is sent to the delete endpoint.
        tmLoginedUserAjaxModel.deleteAddress(userAddressBean.getId(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Gson gson = new Gson();
                JsonObject resultObject = gson.fromJson(response, JsonObject.class);
                if (resultObject != null && resultObject.has("code")) {
                    int code = resultObject.get("code").getAsInt();
                    if (200 == code) {
                        Toast.makeText(UserAddressSettingActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                        // The subscriber method is reused as a plain refetch, and its event
                        // argument is not read, so passing null works.
                        refreshAddressInfo(null);
                    }

                    //用户在线失效的状态下 501开始
                    if (code >= 501 && code < 550) {
                        TMSharedPUtil.clearTMUser(UserAddressSettingActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                    }

                } else {
                    Toast.makeText(UserAddressSettingActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(UserAddressSettingActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) { }
        });
    }

    /**
     * 刷新地址数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAddressInfo(AddressSettingEvent addressSettingEvent) {
        // EventBus calls this on the main thread when the edit screen posts after a successful
        // save, so the list is fetched again.
        requestData();
    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        int id=view.getId();
        if(id==R.id.back_rl){
            finish();
        }else if(id==R.id.add_address_tv){
            // No extra is attached, so the edit screen opens with a null bean and the "new
            // address" title.
            Intent intent=new Intent(UserAddressSettingActivity.this,UserAddressEditActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration in onCreate, so a finished screen no longer receives
        // refresh events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
