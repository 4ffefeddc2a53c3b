/*
 * Collects the details of a new live broadcast and uploads them as one multipart request: title,
 * summary, start and end time, category, a cover image cropped to 16:9, and a map location.
 * onCreate wires the views and starts loading the category list, and that result builds the
 * category dialog. onClick sends each tap to a time picker, the album dialog (after a permission
 * check) or the map screen. Their results come back through onDateSet and onActivityResult, which
 * store them in fields. create reads those fields, validates them in order and picks the V1 or V2
 * endpoint from the app config. On a successful reply it posts a LiveCreatedEvent and closes the
 * screen.
 */
package com.pelbelio.news.mobile.live_xm;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.base.entity.LiveType;
import com.pelbelio.news.mobile.base.event.LiveCreatedEvent;
import com.pelbelio.news.mobile.base.rep.LiveRep;
import com.pelbelio.news.mobile.base.rep.LiveTypeRep;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.base.widget.dialog.DialogUtil;
import com.pelbelio.news.mobile.base.widget.dialog.LoadingDialog;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.crop.UCrop;
import com.pelbelio.news.mobile.live_xm.lbs.MapAddressActivity;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class CreateLiveActivity extends AppCompatActivity implements View.OnClickListener, OnDateSetListener {

    /**
     * Computed once when the class is initialised; onCreate places its first cover file under
     * imgCacheDir, which is a folder inside this root.
     */
    public static String rootDir = Environment.getExternalStorageDirectory()
            .toString() + File.separator + "pelbelio_news";
    public static String imgCacheDir = rootDir + "/photos";

    private Dialog typeDiaLog;
    private ImageView coverImg;
    private FrameLayout getCoverImg;
    /**
     * Target for the image the album dialog produces; getPermisson replaces it on each pick,
     * request code 10000 crops it, and any non-OK activity result deletes it.
     */
    private File coverFile;

    private TextView typeTv;
    private FrameLayout startTimeLayout;
    private FrameLayout endTimeLayout;
    private TextView startTimeTv;
    private TextView endTimeTv;
    /**
     * Both time layouts share one picker callback, so this records which layout opened the picker
     * and lets onDateSet choose which field to fill.
     */
    private View currentTimeLayout;
    private TextView locationTv;
    /**
     * Both stay 0 until the map screen returns; create rejects the form while either one is
     * exactly zero.
     */
    double lat;
    double lng;
    private String address;
    private LoadingDialog loadingDialog = null;
    /**
     * Zero means no category chosen yet; initListDialog's click handler sets it and create checks
     * it.
     */
    private int currentCategoryId;

    private TimePickerDialog mPickerDialog;
    /**
     * Set only by handleCropResult after a successful crop; create treats null as no cover chosen.
     */
    private String saveImagePath;

    /**
     * Besides the labels, this pattern also fixes the start_time and end_time values sent to the
     * server, because create reads them back from the TextViews; it has no seconds field.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);

    /**
     * Read in onCreate before getLivetype runs, because both network calls use it to choose
     * between the V1 and V2 services.
     */
    private AppConfig.Config config;

    /**
     * Only create's upload is added here; onDestroy clears it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoa01_activity_create_live);

        try {
            // Color.parseColor throws on a string it cannot parse, so the catch leaves the
            // button's layout background in that case.
            findViewById(R.id.create_btn).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        }catch (Exception e){
            e.printStackTrace();
        }

        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        CommonUtils.initTitleBar(this,findViewById(R.id.title_container));

        // Named with the current millisecond time; createNewFile throws IOException when the
        // parent folder is missing, and that error is only printed.
        coverFile = new File(imgCacheDir + "/" + System.currentTimeMillis() + ".jgp");
        try {
            coverFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        loadingDialog = new LoadingDialog(this);
        FrameLayout typeLayout = findViewById(R.id.type_layout);
        coverImg = findViewById(R.id.cover_img);
        getCoverImg = findViewById(R.id.get_cover_img);
        View getCoverLayout = findViewById(R.id.get_cover_layout);
        typeTv = findViewById(R.id.type_tv);
        startTimeLayout = findViewById(R.id.start_time_layout);
        startTimeTv = findViewById(R.id.start_time_tv);
        endTimeLayout = findViewById(R.id.end_time_layout);
        endTimeTv = findViewById(R.id.end_time_tv);
        FrameLayout locationLayout = findViewById(R.id.location_layout);
        locationTv = findViewById(R.id.location_tv);

        ImageView back = findViewById(R.id.back_img);
        TextView back_tv = findViewById(R.id.back_tv);
        TextView tv_title = findViewById(R.id.tv_title);
        CommonUtils.setImageColor(back);
        CommonUtils.setTitleColor(back_tv);
        CommonUtils.setTitleColor(tv_title);

        findViewById(R.id.create_btn).setOnClickListener(this);
        getCoverLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        back_tv.setOnClickListener(view -> finish());
        back.setOnClickListener(view -> finish());
        // 获取配置
        config = AppConfiger.getInstance().getConfig(this);

        // Starts loading the categories; typeDiaLog stays null until the reply arrives.
        getLivetype();


    }

    private EditText getTitleEt() {
        // Looked up on every call instead of being cached in a field.
        return findViewById(R.id.title_et);
    }

    private EditText getDescEt() {
        return findViewById(R.id.desc_et);
    }


    @Override
    public void onClick(View view) {
        // The click is reported to the tracker before any branch runs.
        AutoTrackerAgent.onViewClick(view);

        int id = view.getId();
        if (id == R.id.create_btn) {
            create();
        } else if (id == R.id.get_cover_layout) {
            // 选图
            getPermisson();
        } else if (id == R.id.type_layout) {
            // 弹出分类选择
            if (typeDiaLog != null) {
                typeDiaLog.show();
            } else {
                ToastUtil.showToast("分类加载中，请稍后重试");
                // Retries the load; when the reply arrives the dialog is only built, not shown, so
                // the user has to tap again.
                getLivetype();
            }
        } else if (id == R.id.start_time_layout) {
            // 选择开始时间
            long now = System.currentTimeMillis();
            // Both the initial value and the minimum are the current time, so the picker cannot go
            // back into the past.
            initPicker("直播开始时间", Type.MONTH_DAY_HOUR_MIN, now, now);
            // Must be set before the picker is shown so that onDateSet can match it against
            // startTimeLayout.
            currentTimeLayout = view;
            mPickerDialog.show(getSupportFragmentManager(), "all");
        } else if (id == R.id.end_time_layout) {
            // 选择结束时间
            if (start <= 0) {
                // start keeps its default of 0 until onDateSet stores a chosen start time.
                ToastUtil.showToast("请选择直播开始时间");
                return;
            }
            // The chosen start is both the initial value and the lower bound, so the end cannot be
            // picked before it.
            initPicker("直播结束时间", Type.MONTH_DAY_HOUR_MIN, start, start);
            currentTimeLayout = view;
            mPickerDialog.show(getSupportFragmentManager(), "all");
        } else if (id == R.id.location_layout) {
            // 选择地理信息
            Intent intent = new Intent();
            intent.setClass(this, MapAddressActivity.class);
            // onActivityResult matches this request code and reads lat, lng and addr from the
            // result.
            startActivityForResult(intent, 10001);
        }
    }

    /**
     * Builds a fresh picker on each call and replaces mPickerDialog; the confirmed value comes
     * back through onDateSet because this activity is the callback.
     */
    private void initPicker(String title, Type type, long currenttime, long min) {
        // 3650 days × 86,400,000 ms = 315,360,000,000; the maximum is ten years from now, whatever
        // minimum is passed in.
        long tenYears = 315360000000L;
        mPickerDialog = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId("取消")
                .setSureStringId("确认")
                .setTitleStringId(title)
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setCyclic(false)
                .setMinMillseconds(min)
                .setMaxMillseconds(System.currentTimeMillis() + tenYears)
                .setCurrentMillseconds(currenttime)
                .setThemeColor(getResources().getColor(R.color.higgess_news_base_app_blue_color))
                .setType(type)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.higgess_news_base_text_color666))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.higgess_news_base_app_blue_color))
                .setWheelItemTextSize(12)
                .build();
    }

    /**
     * Epoch milliseconds from the picker; 0 means not chosen, which the end-time branch of onClick
     * relies on.
     */
    private long start;
    private long end;

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // Compares object references with the two layouts that onClick stored.
        if (currentTimeLayout == startTimeLayout) {
            start = millseconds;
            startTimeTv.setText(format.format(new Date(start)));
        } else if (currentTimeLayout == endTimeLayout) {
            end = millseconds;
            endTimeTv.setText(format.format(new Date(end)));
        }
    }

    /**
     * 创建直播
     */
    private void create() {
        // 获取参数
        // 名称
        String title = getTitleEt().getText().toString().trim();
        // The checks run in a fixed order, and the first failure shows its toast and returns, so
        // the user only sees one message at a time.
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showToast("请输入直播标题");
            return;
        }

        // 简介
        String summary = getDescEt().getText().toString().trim();
        if (TextUtils.isEmpty(summary)) {
            ToastUtil.showToast("请输入直播简介");
            return;
        }

        // 开始时间
        String start_time = startTimeTv.getText().toString();
        // Uses the displayed text, not the start field, so the value sent is the minute-precision
        // string produced by format.
        if (TextUtils.isEmpty(start_time)) {
            ToastUtil.showToast("请选择开始时间");
            return;
        }
        // 结束时间
        String end_time = endTimeTv.getText().toString();
        if (TextUtils.isEmpty(end_time)) {
            ToastUtil.showToast("请选择结束时间");
            return;
        }

        // 分类
        if (currentCategoryId == 0) {
            ToastUtil.showToast("请选择直播分类");
            return;
        }

        if (saveImagePath == null) {
            ToastUtil.showToast("请选择直播封面");
            return;
        }

        // A coordinate of exactly 0 on either axis counts as no location chosen.
        if (lat == 0 || lng == 0) {
            ToastUtil.showToast("无效的位置");
            return;
        }

        // The end must be more than 60,000 ms after the start: 10:00 to 10:01 gives exactly 60,000
        // and is rejected, while 10:00 to 10:02 passes.
        if ((end - start) <= 60 * 1000) {
            ToastUtil.showToast("结束时间不能早于开始时间");
            return;
        }
        // 封面
        File file = new File(saveImagePath + "");
        // 用户id
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        // When no user is stored, user_id is sent as 0 and reporter is null, which toBody turns
        // into two spaces.
        int userId = 0;
        String usrName = null;
        if (tmUser != null) {
            userId = tmUser.getMember_id();
            usrName = CommonUtils.getUserName(tmUser);
        }

        // Every text field is sent as its own text/plain part, keyed by the server's field name.
        HashMap<String, RequestBody> param = new HashMap<>();
        param.put("user_id", toBody(userId + ""));
        param.put("channel_id", toBody(ServerConfig.getChannelId(this)));
        param.put("title", toBody(title));
        param.put("summary", toBody(summary));
        param.put("start_time", toBody(start_time));
        param.put("end_time", toBody(end_time));
        param.put("longitude", toBody(lng + ""));
        param.put("latitude", toBody(lat + ""));
        // The fallback is also written back into the address field, so later calls see it.
        if (TextUtils.isEmpty(address)) address = "未知地址";
        param.put("address", toBody(address));
        param.put("reporter", toBody(usrName));
        param.put("category_id", toBody(currentCategoryId + ""));

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The file goes out under the part name fm_img with a fixed file name, whatever the
        // cropped file is called.
        MultipartBody.Part body = MultipartBody.Part.createFormData("fm_img", "temg.jpg", requestFile);

        // Both the success and the error callbacks dismiss this dialog.
        loadingDialog.show();

        Observable<LiveRep> observable = Api.getInstance().service.createQiniuLive(param, body);
        // V2 is chosen only when liveVersion equals "V2" exactly; it also sends config.header, and
        // any other value keeps the V1 service.
        if (config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")) {
            observable = Api2.getService().createQiniuLiveV2(config.header, param, body);
        }
        // The request runs on the IO scheduler and its callbacks run on the main thread, where
        // they can touch views.
        disposables.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(liveRep -> {
                    loadingDialog.dismiss();
                    // When isRet is false the dialog closes with no message and the screen stays
                    // open.
                    if (liveRep.isRet()) {
                        // Posted on the default EventBus for any subscriber, just before this
                        // screen finishes.
                        EventBus.getDefault().post(new LiveCreatedEvent());
                        finish();
                    }
                }, throwable -> {
                    loadingDialog.dismiss();
                    throwable.printStackTrace();
                    ToastUtil.showToast("创建直播失败，请重试");
                }));
    }

    /**
     * 获取直播类型
     */
    private void getLivetype() {
        // Uses the same V1/V2 switch as create; if this fails the error is only printed,
        // typeDiaLog stays null and the type tap retries the load.
        Observable<LiveTypeRep> observable = Api.getInstance().service.getLiveTypeList(ServerConfig.getChannelId(this), ServerConfig.getUserId(this));
        if (config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")) {
            observable = Api2.getService().getLiveTypeListV2(config.header, ServerConfig.getChannelId(this), ServerConfig.getUserId(this));
        }
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(liveTypeRep -> initListDialog(liveTypeRep.getData()), Throwable::printStackTrace);
    }

    /**
     * Null or empty input becomes two spaces, so every part has a non-empty body.
     */
    private static RequestBody toBody(String tempString) {
        String text = TextUtils.isEmpty(tempString) ? "  " : tempString;
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), text);
        return body;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, from the map or crop screens as well, deletes coverFile if it exists.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // 选图后返回
                List<String> result = data.getStringArrayListExtra("select_result");
                // Request code 100 is the album dialog's; only the first selected path is cropped.
                startCrop(result.get(0));
            } else if (requestCode == 10000) {
                // Code 10000 crops the file that was handed to the album dialog as coverFile.
                startCrop(coverFile.getAbsolutePath());
            } else if (requestCode == 69) {
                // 69 is the request code that startCrop uses.
                handleCropResult(data);
            }else if (requestCode == 10001) {
                lat = data.getDoubleExtra("lat", 0);
                lng = data.getDoubleExtra("lng", 0);
                address = data.getStringExtra("addr");
                locationTv.setText(address);
            }
        } else {
            if (coverFile != null && coverFile.exists()) {
                coverFile.delete();
            }
        }
    }


    private void startCrop(String path) {
        // Turns the path into a file URI and asks CropActivity for a fixed 16:9 crop, passing
        // values under package-prefixed extra keys.
        Uri uri = Uri.parse("file://" + path);
        Intent intent = new Intent();
        intent.setClass(this, CropActivity.class);
        intent.putExtra("com.pelbelio.news.mobile.live_xm.InputUri", uri);
        intent.putExtra("com.pelbelio.news.mobile.live_xm.AspectRatioSet", true);
        intent.putExtra("com.pelbelio.news.mobile.live_xm.AspectRatioX", (float) 16.0);
        intent.putExtra("com.pelbelio.news.mobile.live_xm.AspectRatioY", (float) 9.0);
        intent.putExtra("com.pelbelio.news.mobile.live_xm.MaxSizeSet", true);

        startActivityForResult(intent, 69);
    }

    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // 裁剪成功的真实地址（需要解码）
            String filePath = resultUri.getEncodedPath();
            String imagePath = Uri.decode(filePath);
            // Hides the placeholder, shows the cropped image, then stores the path that create
            // uploads.
            getCoverImg.setVisibility(View.INVISIBLE);
            String path = "file://" + imagePath;
            Glide.with(this).load(path).into(coverImg);
            saveImagePath = imagePath;

        }
    }

    private void initListDialog(final List<LiveType> list) {
        // The click handler keeps a reference to the list; one choice sets the label text, the tag
        // and the category id sent by create.
        typeDiaLog = new DialogUtil(this).createListDialog(position -> {
            typeTv.setText(list.get(position).getName());
            typeTv.setTag(list.get(position));
            currentCategoryId = list.get(position).getId();
        }, list);
    }

    /**
     * 获取权限
     */
    public void getPermisson() {
        // Runtime permission checks apply from API 23 on; older versions open the album dialog
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            int permission1 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int permission2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int permission3 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

            // If any of the three checks fails, a request goes out under code 1024 and its answer
            // arrives in onRequestPermissionsResult.
            if (permission1 != PackageManager.PERMISSION_GRANTED
                    || permission2 != PackageManager.PERMISSION_GRANTED || permission3 != PackageManager.PERMISSION_GRANTED) {
                // 没有授权，编写申请权限代码
                // 第一个参数是Activity，第三个参数就是请求码
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                        1024);
            } else {
                // 已授权，弹出选图对话框
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                // A timestamp to the second names a new cover file at the external storage root;
                // the album dialog is then opened with it and with request code 100.
                String filename = timeStampFormat.format(new Date());
                coverFile = new File(Environment.getExternalStorageDirectory(), filename + ".jpg");
                Dialog dialog = new AlbumDialog(this).createAlbumDialog(this, coverFile, 100);
                dialog.show();
            }
        } else {
            // Same steps as the granted branch above.
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String filename = timeStampFormat.format(new Date());
            coverFile = new File(Environment.getExternalStorageDirectory(), filename + ".jpg");
            Dialog dialog = new AlbumDialog(this).createAlbumDialog(this, coverFile, 100);
            dialog.show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes fall through and do nothing.
        if (requestCode == 1024) {
            // 判断有没有授权，0表示授权
            if (grantResults.length > 1 && grantResults[0] == 0 && grantResults[1] == 0) {
                // Reached only when both requested permissions were granted; an empty result array
                // goes to the toast instead.
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                String filename = timeStampFormat.format(new Date());
                coverFile = new File(Environment.getExternalStorageDirectory(), filename + ".jpg");
                Dialog dialog = new AlbumDialog(this).createAlbumDialog(this, coverFile, 100);
                dialog.show();
            } else {
                ToastUtil.showToast("需要获取相关权限");
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Disposes a pending upload so its callbacks do not touch the dialog or views after the
        // activity is gone.
        disposables.clear();
        super.onDestroy();
    }
}
