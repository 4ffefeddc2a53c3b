/*
 * Lets the user pick a recognition type and an image, sends the image to the OCR SDK and puts the
 * recognised lines into an editable box that can be saved as a record. onAttach opens the static
 * greenDAO session once per process, before any view exists. onViewCreated builds the type tabs
 * and requests an access token when a key was set through setAKSK. Picking an image copies it to
 * the cache before recognition. Saving inserts a record and broadcasts a refresh action for the
 * history screen.
 */
package com.pelnelix.ventures.tm_ocr.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_ocr.R;
import com.pelnelix.ventures.tm_ocr.entity.DaoSession;
import com.pelnelix.ventures.tm_ocr.entity.TMMemoryEntity;
import com.pelnelix.ventures.tm_ocr.entity.TMMemoryEntityDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 文字识别：选识别类型和图片，交给识别服务（用 setAKSK 给的 key），结果可修改后存入识别记录（greenDAO），
 * 记录页见 TMOCRHistoryActivity
 */
public class TMOCRFragment extends TMFragment {

    /**
     * Request code that matches the image picker's result in onActivityResult.
     */
    private static final int REQ_IMAGE = 1;
    /**
     * Tab labels; each label's position is the type number stored with a saved record, so the
     * order must stay in step with the type numbers listed on TMMemoryEntity.
     */
    private static final String[] TYPES = {"文字", "银行卡", "身份证", "驾驶证", "行驶证", "车牌", "票据"};

    /**
     * Static, so keys set through setAKSK before any fragment exists reach every instance.
     */
    private static String ak;
    private static String sk;
    /**
     * Shared by all instances and returned by getDaoInstant; it stays null until some instance has
     * been attached.
     */
    private static DaoSession daoSession;

    private LinearLayout typeLl;
    private EditText resultEt;
    /**
     * Index of the selected tab, 0 once the view is built; it is saved with each record.
     */
    private int type;
    private int themeColor;

    /**
     * 识别服务的 key，在 fragment 显示前给出
     */
    public static void setAKSK(String ak, String sk) {
        TMOCRFragment.ak = ak;
        TMOCRFragment.sk = sk;
    }

    /**
     * 识别记录库，fragment 第一次创建时打开
     */
    public static DaoSession getDaoInstant() {
        return daoSession;
    }

    /**
     * Synchronized and null-checked, so the database is opened only once even when several
     * fragments attach.
     */
    private static synchronized void initDao(Context context) {
        if (daoSession != null) {
            return;
        }
        // Uses the application context for the helper. onCreate builds the record table when
        // tm_ocr.db is first created at version 1.
        DatabaseOpenHelper helper = new DatabaseOpenHelper(context.getApplicationContext(), "tm_ocr.db", 1) {
            @Override
            public void onCreate(Database db) {
                TMMemoryEntityDao.createTable(db, true);
            }
        };
        // Opening the writable database here runs onCreate when the file does not exist yet,
        // before the session is built.
        Database db = helper.getWritableDb();
        Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap = new HashMap<>();
        daoConfigMap.put(TMMemoryEntityDao.class, new DaoConfig(db, TMMemoryEntityDao.class));
        // Only the record DAO is registered, and the Session scope caches loaded entities for the
        // life of the session.
        daoSession = new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Opening the database here, before onCreateView, means save always finds a session.
        initDao(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_ocr_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The theme colour comes from shared preferences as a colour string; parseColor throws if
        // the string is not a valid colour.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getActivity()));
        view.findViewById(R.id.title_rl).setBackgroundColor(themeColor);
        ((TextView) view.findViewById(R.id.title_tv)).setText("文字识别");
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        view.findViewById(R.id.history_btn).setOnClickListener(this);
        view.findViewById(R.id.pick_btn).setOnClickListener(this);
        view.findViewById(R.id.save_btn).setOnClickListener(this);
        resultEt = view.findViewById(R.id.content_et);
        typeLl = view.findViewById(R.id.type_ll);
        // Builds one clickable label per type; the tag holds the label's index so onClick can tell
        // tabs from buttons.
        for (int i = 0; i < TYPES.length; i++) {
            TextView typeTv = new TextView(getActivity());
            typeTv.setText(TYPES[i]);
            typeTv.setPadding(20, 16, 20, 16);
            typeTv.setTag(i);
            typeTv.setOnClickListener(this);
            typeLl.addView(typeTv);
        }
        // Starts with type 0 highlighted, so the type field and the tab colours agree from the
        // start.
        selectType(0);
        // Without an ak no token is requested here; a failed request is only logged.
        if (!TextUtils.isEmpty(ak)) {
            OCR.getInstance(getActivity()).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
                @Override
                public void onResult(AccessToken result) {
                }

                @Override
                public void onError(OCRError error) {
                    error.printStackTrace();
                }
            }, getActivity().getApplicationContext(), ak, sk);
        }
    }

    /**
     * Stores the type and recolours every tab: the chosen one in the theme colour and the rest in
     * dark grey.
     */
    private void selectType(int type) {
        this.type = type;
        for (int i = 0; i < typeLl.getChildCount(); i++) {
            ((TextView) typeLl.getChildAt(i)).setTextColor(i == type ? themeColor : Color.DKGRAY);
        }
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        int id = v.getId();
        // Type labels are recognised by their Integer tag rather than by id, since they are
        // created without an id.
        if (v.getTag() instanceof Integer) {
            selectType((Integer) v.getTag());
        } else if (id == R.id.back_btn) {
            getActivity().finish();
        } else if (id == R.id.history_btn) {
            startActivity(new Intent(getActivity(), TMOCRHistoryActivity.class));
        } else if (id == R.id.pick_btn) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // The uri of the picked image comes back through onActivityResult under REQ_IMAGE.
            startActivityForResult(intent, REQ_IMAGE);
        } else if (id == R.id.save_btn) {
            save();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a uri are ignored.
        if (requestCode == REQ_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            recognize(data.getData());
        }
    }

    /**
     * 图片先拷到缓存目录再交给识别服务；识别出的各行放进结果框
     */
    private void recognize(Uri uri) {
        // Every recognition overwrites the same cache file, so only the latest image is kept.
        File file = new File(getActivity().getCacheDir(), "tm_ocr_image");
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream; any failure,
            // including a null stream, shows a toast and stops before recognition.
            byte[] buff = new byte[8192];
            int len;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "读取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        GeneralBasicParams params = new GeneralBasicParams();
        params.setImageFile(file);
        OCR.getInstance(getActivity()).recognizeGeneralBasic(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                StringBuilder text = new StringBuilder();
                // Appends a newline after each recognised line; trim then drops the last one.
                for (WordSimple word : result.getWordList()) {
                    text.append(word.getWords()).append('\n');
                }
                resultEt.setText(text.toString().trim());
            }

            @Override
            public void onError(OCRError error) {
                // The fragment may be detached by the time the error arrives, and with no activity
                // no toast is shown.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "识别失败：" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 结果框的文字存为一条记录，并通知记录页刷新
     */
    private void save() {
        // The trimmed text is what gets stored; blank text is refused with a toast.
        String value = resultEt.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            Toast.makeText(getActivity(), "没有可保存的内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // Time is stored as text formatted to the minute, not as a timestamp.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        // A null id lets greenDAO assign the next auto-increment id; the current tab's type is
        // stored with the text.
        daoSession.getTMMemoryEntityDao().insert(new TMMemoryEntity(null, type, time, value));
        // Sends the refresh action named by TMOCRHistoryActivity so its list can reload.
        getActivity().sendBroadcast(new Intent(TMOCRHistoryActivity.REFRESH_LIST));
        Toast.makeText(getActivity(), "已保存", Toast.LENGTH_SHORT).show();
    }
}
