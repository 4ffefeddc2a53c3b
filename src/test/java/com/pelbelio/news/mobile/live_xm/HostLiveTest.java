/*
 * Runs the host's live screens against the fake backend, with a signed-in member. setUp starts
 * LiveXmBackend, keeps TmDevkit's static instance so that tearDown can restore it after
 * streamerFor replaces it, grants the camera, storage, audio and location permissions, and signs
 * in. Each test clicks views and fakes the results of the activities a screen starts with
 * receiveResult. It then checks the outcome both on screen and in Backend.store's collections. The
 * helpers find views and list rows by the text they show, using the recursive find, and lay lists
 * out so that their rows exist.
 */
package com.pelbelio.news.mobile.live_xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jzxiang.pickerview.TimePickerDialog;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.pelnelix.ventures.yskzhqsyiekh.SystemLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import backend.Backend;

/**
 * A host's lives (member 1 may host): creating one from the history (the form refused empty, a
 * type, a cover cropped, a place from the map), the crop's rule, a cover photographed, editing the
 * picture live, the history opening the streamer that fc_live_type names, and the push screen with
 * no stream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemLocation.class)
public class HostLiveTest {

    /**
     * 11 is the live_id of the backend's 春季马拉松 live, as streamerFor's check of the started intent
     * shows. Tests pass it to screens and look for it in the stored live states.
     */
    private static final int MARATHON = 11;
    private final AppRunner runner = new AppRunner();
    /**
     * This holds sTmDevkit as it was before the test, because streamerFor clears it and makes it
     * again.
     */
    private Object devkit;

    @Before
    public void setUp() throws Exception {
        LiveXmBackend.start();
        // The field is static, so it is read with a null receiver.
        devkit = devkitField().get(null);
        runner.grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        runner.login(5000);
    }

    @After
    public void tearDown() throws Exception {
        // The saved devkit is put back first, so later tests in the same JVM see it rather than
        // one built from a changed fc_live_type.
        devkitField().set(null, devkit);
        AppRunner.stopBackend();
    }

    @Test
    public void aLiveCreatedFromTheHistoryIsKeptAndListedWaiting() throws Exception {
        Activity history = runner.open(new Intent(runner.app(), LiveHistoryListActivity.class));
        history.findViewById(R.id.create_img).performClick();
        // run(500) returns the screen that is current once the click's started activity is up.
        FragmentActivity create = (FragmentActivity) runner.run(500);
        assertTrue(create instanceof CreateLiveActivity);
        create.findViewById(R.id.create_btn).performClick();
        // With every field empty, the form's first refusal is the missing title.
        assertEquals("请输入直播标题", ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.title_et)).setText("城东区新春庙会");
        ((EditText) create.findViewById(R.id.desc_et)).setText("庙会现场直播");
        // The kept start_time gains seconds, "2099-03-01 09:00:00". The history shows the same
        // pair of times as "2099.03.01 09:00 - 11:00".
        pickTime(create, R.id.start_time_layout, "2099-03-01 09:00");
        pickTime(create, R.id.end_time_layout, "2099-03-01 11:00");
        create.findViewById(R.id.type_layout).performClick();
        // The type 体育 is kept as category_id 3, as asserted below.
        tap(ShadowDialog.getLatestDialog(), "体育");
        // the cover: a picture from the album, cropped
        create.findViewById(R.id.get_cover_layout).performClick();
        tap(ShadowDialog.getLatestDialog(), "从手机相册选取");
        Activity picker = runner.run(100);
        // The album picker is not driven. Its result is faked as a select_result list holding one
        // file path, delivered to the create screen for the intent that started the picker.
        shadowOf(create).receiveResult(picker.getIntent(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture(1600, 1200)))));
        picker.finish();
        Activity crop = runner.run(300);
        crop.findViewById(R.id.ensure).performClick();
        // The crop screen's own result intent is handed back to the create screen as its answer.
        shadowOf(create).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // the place: the map centres on the device's fix and names the backend's place there
        SystemLocation.fixAt(SystemLocation.address(36.6391, 101.8117, "青海省", "西宁市", "城东区", "互助中路", "西宁火车站", "630102", "0971"));
        create.findViewById(R.id.location_layout).performClick();
        Activity map = runner.run(500);
        map.findViewById(R.id.ensure).performClick();
        shadowOf(create).receiveResult(map.getIntent(), Activity.RESULT_OK, shadowOf(map).getResultIntent());
        // The address shown joins province, city, district and street, which gives 青海省西宁市城东区互助中路.
        // The place name 西宁火车站 is not part of it.
        assertTrue(AppRunner.texts(create).contains("青海省西宁市城东区互助中路"));

        create.findViewById(R.id.create_btn).performClick();
        // The create screen finishes once the backend has taken the live.
        assertTrue(runner.runUntil(create::isFinishing, 5000));
        JsonObject kept = Backend.store.list("xm_lives").get(0).getAsJsonObject();
        assertEquals("城东区新春庙会", kept.get("title").getAsString());
        assertEquals(3, kept.get("category_id").getAsInt());
        assertEquals("2099-03-01 09:00:00", kept.get("start_time").getAsString());
        assertEquals("36.6391", kept.get("latitude").getAsString());
        assertEquals("青海省西宁市城东区互助中路", kept.get("address").getAsString());
        // cover is a path under BASE_URL. The uploaded crop is fetched back: the 1600-wide picture
        // comes back 500 wide.
        try (InputStream in = new URL(TMServerConfig.BASE_URL + kept.get("cover").getAsString()).openStream()) {
            assertEquals(500, BitmapFactory.decodeStream(in).getWidth());
        }
        assertTrue(runner.runUntil(() -> AppRunner.texts(history).containsAll(Arrays.asList("城东区新春庙会", "2099.03.01 09:00 - 11:00")), 5000));
        // A new live with a future start is listed with the status 待直播.
        assertEquals("待直播", rowOf(history, "城东区新春庙会").<TextView>findViewById(R.id.status_btn).getText().toString());
    }

    @Test
    public void theCropHasTheAskedRatioAndIsNoLargerThanTheAskedSize() throws Exception {
        FragmentActivity create = (FragmentActivity) runner.open(new Intent(runner.app(), CreateLiveActivity.class));
        // 16:9 at most 500 wide, as the create screen asks: a large picture is cut down, a small one kept small
        assertEquals(Arrays.asList(500, 281), crop(create, picture(1600, 1200)));
        assertEquals(Arrays.asList(200, 113), crop(create, picture(200, 400)));
    }

    @Test
    public void aCropThatCannotBeWrittenGivesNoCover() throws Exception {
        FragmentActivity create = (FragmentActivity) runner.open(new Intent(runner.app(), CreateLiveActivity.class));
        // a file stands where the crop's folder would be made (earlier crops' folder set aside)
        File photos = new File(CropActivity.imgCacheDir);
        File earlier = new File(photos.getPath() + ".earlier");
        photos.getParentFile().mkdirs();
        photos.renameTo(earlier);
        assertTrue(photos.createNewFile());
        try {
            create.findViewById(R.id.get_cover_layout).performClick();
            tap(ShadowDialog.getLatestDialog(), "从手机相册选取");
            Activity picker = runner.run(100);
            shadowOf(create).receiveResult(picker.getIntent(), Activity.RESULT_OK, new Intent()
                    .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture(1600, 1200)))));
            picker.finish();
            Activity crop = runner.run(300);
            crop.findViewById(R.id.ensure).performClick();
            // The crop screen still closes when it cannot write.
            assertTrue(crop.isFinishing());
            shadowOf(create).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
            runner.run(50);
            // the picker's picture, uncropped, is not taken as the cover
            assertTrue(create.findViewById(R.id.get_cover_img).isShown());
        } finally {
            // The finally block removes the blocking file and restores the earlier folder even if
            // an assertion fails, so that later crops can write.
            photos.delete();
            earlier.renameTo(photos);
        }
    }

    @Test
    public void aPhotoTakenForTheCoverIsCroppedFromTheFileTheCameraWrote() throws Exception {
        // The camera branch is taken with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FragmentActivity create = (FragmentActivity) runner.open(new Intent(runner.app(), CreateLiveActivity.class));
        create.findViewById(R.id.get_cover_layout).performClick();
        tap(ShadowDialog.getLatestDialog(), "拍摄");
        // No camera runs. The test writes the photo to the Uri in the started intent's
        // EXTRA_OUTPUT through the content resolver, as a camera app would.
        Intent camera = shadowOf(create).getNextStartedActivity();
        // the camera app writes the photo where the intent asks, as its grant allows
        try (OutputStream out = create.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(new File(picture(1600, 1200)).toPath()));
        }
        // The result carries no data, so the create screen must read the photo from the file it
        // asked for.
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Activity crop = runner.run(300);
        crop.findViewById(R.id.ensure).performClick();
        // This is the extra key under which the crop screen returns the Uri of the cropped file.
        Uri out = shadowOf(crop).getResultIntent().getParcelableExtra("com.pelbelio.news.mobile.live_xm.OutputUri");
        runner.run(50);
        // A 1600-wide photo, cropped, comes out 500 wide.
        assertEquals(500, BitmapFactory.decodeFile(out.getPath()).getWidth());
    }

    @Test
    public void anUpdateOfThePictureLiveIsEditedAndAnotherDeleted() {
        Activity edit = runner.open(new Intent(runner.app(), LiveImgEditActivity.class)
                .putExtra("live_id", MARATHON).putExtra("live_title", "春季马拉松"));
        // This waits until the backend's updates for the marathon are listed.
        assertTrue(runner.runUntil(() -> AppRunner.texts(edit).contains("选手们已在起点集合。"), 5000));
        // The edit button opens an input dialog prefilled with the row's text.
        rowOf(edit, "领跑集团通过十公里。").findViewById(R.id.tv_edit_btn).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        EditText text = input.findViewById(R.id.edit_input);
        assertEquals("领跑集团通过十公里。", text.getText().toString());
        text.setText("领跑集团通过二十公里。");
        input.findViewById(R.id.tv_sure).performClick();
        assertTrue(runner.runUntil(() -> AppRunner.texts(edit).contains("领跑集团通过二十公里。"), 5000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        rowOf(edit, "选手们已在起点集合。").findViewById(R.id.tv_delet).performClick();
        // Deleting asks for confirmation first; the row goes only after 确定.
        assertTrue(AppRunner.texts(edit).contains("您确定要删除该条图文直播吗?"));
        tap(ShadowDialog.getLatestDialog(), "确定");
        assertTrue(runner.runUntil(() -> !AppRunner.texts(edit).contains("选手们已在起点集合。"), 5000));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        List<JsonElement> kept = new ArrayList<>();
        Backend.store.list("xm_graphics").forEach(kept::add);
        assertEquals(1, kept.size());
        // After the edit, the one remaining record's content is a JSON array of blocks. Each block
        // has a type, here 1, and a list of texts.
        assertEquals("[{\"type\":1,\"content\":[\"领跑集团通过二十公里。\"]}]", kept.get(0).getAsJsonObject().get("content").toString());
    }

    @Test
    public void theHistoryOpensTheStreamerThatTheConfigNames() throws Exception {
        // fc_live_type LIVE_QINIU opens SWCameraStreamingActivity. LIVE_HUAWEI opens
        // HwLivePushActivity with the live's id, an rtmp publish URL and its end time.
        assertEquals(SWCameraStreamingActivity.class.getName(), streamerFor(TmDevkit.LIVE_QINIU).getComponent().getClassName());
        Intent huawei = streamerFor(TmDevkit.LIVE_HUAWEI);
        assertEquals(HwLivePushActivity.class.getName(), huawei.getComponent().getClassName());
        assertEquals(MARATHON, huawei.getIntExtra("live_id", 0));
        assertTrue(huawei.getStringExtra("stream_publish_url").startsWith("rtmp://"));
        // end_time is the marathon's end, "2099-12-31 12:00:00", as milliseconds parsed in the
        // default locale and time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse("2099-12-31 12:00:00").getTime(),
                huawei.getLongExtra("end_time", 0));
    }

    @Test
    public void aFinishedLiveInTheHistoryStartsNoPush() {
        Activity history = runner.open(new Intent(runner.app(), LiveHistoryListActivity.class));
        assertTrue(runner.runUntil(() -> AppRunner.texts(history).contains("春季马拉松"), 5000));
        TextView status = rowOf(history, "防汛工作会议").findViewById(R.id.status_btn);
        assertEquals("已完成", status.getText().toString());
        status.performClick();
        // Clicking a finished live's status starts nothing, so the history stays the current
        // screen.
        assertEquals(LiveHistoryListActivity.class, runner.run(100).getClass());
    }

    @Test
    public void thePushScreenFindsNoStreamAndClosingEndsTheLive() {
        Activity push = runner.open(pushScreen());
        // A new push screen shows its timer at 00:00 and the 切换 and 关闭 buttons.
        assertTrue(AppRunner.texts(push).containsAll(Arrays.asList("00:00", "切换", "关闭")));
        push.findViewById(R.id.start).performClick();
        assertTrue(runner.runUntil(() -> AppRunner.texts(push).contains("直播已断开，是否重连？"), 5000));
        assertEquals(1, lastState());
        // leaving through the dialog does not tell the server; closing from the screen does
        tap(ShadowDialog.getLatestDialog(), "取消");
        // The clock is advanced 200 ms so that the screen's closing steps run.
        runner.advance(Duration.ofMillis(200));
        assertTrue(push.isFinishing());

        Activity again = runner.open(pushScreen());
        again.findViewById(R.id.close_this).performClick();
        assertTrue(AppRunner.texts(again).contains("立即结束直播？"));
        tap(ShadowDialog.getLatestDialog(), "确定");
        // Confirming the close tells the server, which answers with the 直播已完成 toast and a stored
        // state of 2.
        assertTrue(runner.runUntil(() -> "直播已完成".equals(ShadowToast.getTextOfLatestToast()), 5000));
        runner.advance(Duration.ofMillis(200));
        assertTrue(again.isFinishing());
        assertEquals(2, lastState());
    }

    /** What the history's row of the marathon starts, with fc_live_type in the app's config as the devkit reads it at start. */
    private Intent streamerFor(int liveType) throws Exception {
        // The saved base config is edited and saved again, so that TmDevkit.init reads the new
        // fc_live_type.
        JsonObject config = new JsonParser().parse(TMSharedPUtil.getTMBaseConfigString(runner.app())).getAsJsonObject();
        config.addProperty("fc_live_type", liveType);
        TMSharedPUtil.saveTMBaseConfig(runner.app(), config.toString());
        // The static is cleared before init so the devkit is made again from the config just
        // saved.
        devkitField().set(null, null);
        TmDevkit.init(runner.app());
        Activity history = runner.open(new Intent(runner.app(), LiveHistoryListActivity.class));
        assertTrue(runner.runUntil(() -> AppRunner.texts(history).contains("春季马拉松"), 5000));
        rowOf(history, "春季马拉松").findViewById(R.id.status_btn).performClick();
        Activity streamer = runner.run(100);
        // Both screens are finished so that neither is the current screen on the next call.
        streamer.finish();
        history.finish();
        return streamer.getIntent();
    }

    /**
     * The push screen gets the marathon's id, a local rtmp URL and an end time 3600_000 ms, one
     * hour, from now.
     */
    private Intent pushScreen() {
        return new Intent(runner.app(), HwLivePushActivity.class).putExtra("live_id", MARATHON)
                .putExtra("stream_publish_url", "rtmp://127.0.0.1/live/live_11")
                .putExtra("end_time", System.currentTimeMillis() + 3600_000L);
    }

    /**
     * Returns the status of the last record in xm_live_states after checking that the record is
     * the marathon's. An empty collection fails on index -1.
     */
    private static int lastState() {
        List<JsonElement> states = new ArrayList<>();
        Backend.store.list("xm_live_states").forEach(states::add);
        JsonObject last = states.get(states.size() - 1).getAsJsonObject();
        assertEquals(MARATHON, last.get("live_id").getAsInt());
        return last.get("status").getAsInt();
    }

    private static Field devkitField() throws Exception {
        // sTmDevkit is private and static, hence setAccessible.
        Field f = TmDevkit.class.getDeclaredField("sTmDevkit");
        f.setAccessible(true);
        return f;
    }

    /** Opens the time picker of the field and sets the time as its wheels would hand it. */
    private void pickTime(FragmentActivity create, int field, String time) throws Exception {
        create.findViewById(field).performClick();
        runner.run(50);
        // The picker is found by its fragment tag "all". The wheels are not turned: onDateSet is
        // called directly with the millis of the text, parsed as yyyy-MM-dd HH:mm in the default
        // time zone.
        TimePickerDialog picker = (TimePickerDialog) create.getSupportFragmentManager().findFragmentByTag("all");
        ((CreateLiveActivity) create).onDateSet(picker, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE).parse(time).getTime());
        picker.dismiss();
        runner.run(50);
    }

    /** The size of the cover that the create screen's crop gives for a picture. */
    private List<Integer> crop(FragmentActivity create, String picture) {
        create.findViewById(R.id.get_cover_layout).performClick();
        tap(ShadowDialog.getLatestDialog(), "从手机相册选取");
        Activity picker = runner.run(100);
        shadowOf(create).receiveResult(picker.getIntent(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture))));
        picker.finish();
        Activity crop = runner.run(300);
        crop.findViewById(R.id.ensure).performClick();
        Uri out = shadowOf(crop).getResultIntent().getParcelableExtra("com.pelbelio.news.mobile.live_xm.OutputUri");
        runner.run(50);
        Bitmap cut = BitmapFactory.decodeFile(out.getPath());
        return Arrays.asList(cut.getWidth(), cut.getHeight());
    }

    /**
     * Writes a temporary JPEG of the given size, filled with one colour at quality 90, and returns
     * its absolute path as a picker would.
     */
    private static String picture(int width, int height) throws Exception {
        File file = File.createTempFile("picked", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** The list row of the screen that shows the text. */
    private static View rowOf(Activity screen, String text) {
        List<RecyclerView> lists = new ArrayList<>();
        find(screen.getWindow().getDecorView(), RecyclerView.class, lists);
        for (RecyclerView list : lists) {
            // Laying each list out at 1080x1920 makes its rows exist as children. Only rows that
            // fit in that area are searched.
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                List<TextView> texts = new ArrayList<>();
                find(list.getChildAt(i), TextView.class, texts);
                for (TextView t : texts) {
                    if (text.contentEquals(t.getText())) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        // Throws when no laid-out row of any list shows the text.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Clicks the first TextView in the dialog whose text equals the label, searching in tree
     * order. Throws when none matches.
     */
    private static void tap(Dialog dialog, String label) {
        List<TextView> texts = new ArrayList<>();
        find(dialog.getWindow().getDecorView(), TextView.class, texts);
        for (TextView t : texts) {
            if (label.contentEquals(t.getText())) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /**
     * Adds the view itself and then every matching descendant, depth-first in child order, to
     * found.
     */
    private static <T extends View> void find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
