package com.pelbelio.news.mobile.live_xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioCommentActivity;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioPlayActivity;
import com.pili.pldroid.player.widget.PLVideoView;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.share.login.ShareDialog;
import com.pelnelix.ventures.tm_qing_news.web.OutChainH5Activity;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The audio tab and the TV tab of the app config, from the app's start: the audio channels' plates
 * (album grid, audio cards with their next page, cover flow, list rows), an album's cover and its
 * page; an album played through the music player with next, previous and its floating player; an
 * audio's comments; the TV and radio pages' stream players and links, the link page's back and
 * share.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioAndTvTest {

    private final AppRunner runner = new AppRunner();
    private BottomNavigationActivity main;

    @Before
    public void setUp() throws Exception {
        resetPlayer();
        // Android binds the app's music service for the player: the service itself, not a stand-in.
        System.setProperty("robolectric.bindRealServices", "true");
        AppRunner.startBackend();
        // The served audio file as the platform player would find it.
        String audio = TMServerConfig.BASE_URL + "/files/video/audio.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(120000, 0));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("robolectric.bindRealServices");
        resetPlayer();
        AppRunner.stopBackend();
    }

    /** The player lives as long as the app; each test starts the app anew. */
    private static void resetPlayer() throws Exception {
        Field instance = MusicPlayer.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void theAudioTabsPlatesAndAnAlbum() {
        start("音频");
        assertTrue(until(() -> texts().contains("早间新闻 第1期")));
        assertTrue(texts().containsAll(Arrays.asList("听新闻", "有声书", "广播", "专辑", "早间新闻", "城市故事", "最新", "早间新闻 第2期")));
        // the card plate shows its first two; pulling up at the end brings the next page
        RecyclerView list = (RecyclerView) rowOf("早间新闻 第1期").getParent();
        assertEquals(6, list.getAdapter().getItemCount());
        pullUp(list);
        assertTrue(until(() -> texts().contains("城市故事 第1集") && texts().contains("没有更多数据了")));

        tap(find(main.getWindow().getDecorView(), "有声书"));
        assertTrue(until(() -> texts().containsAll(Arrays.asList("精选", "名家朗读 第1期", "名家朗读 第2期", "连播", "长篇连播 第1回", "长篇连播 第2回"))));

        // the album's cell shows its cover
        ImageView cover = rowOf("早间新闻").findViewById(R.id.image_cover);
        assertTrue(until(() -> cover.getDrawable() instanceof BitmapDrawable));
        texts();
        assertTrue(cover.isShown() && cover.getWidth() > 0 && cover.getHeight() > 0);
        tap(rowOf("早间新闻"));
        assertTrue(until(() -> runner.current() instanceof AudioPlayActivity && texts().contains("共2集")));
        assertTrue(texts().containsAll(Arrays.asList("音频专辑", "早间新闻", "新闻广播", "每天早上七点的本地新闻", "早间新闻 第1期", "早间新闻 第2期")));
    }

    @Test
    public void anAlbumPlaysWithNextPreviousAndTheFloatingPlayer() {
        start("音频");
        assertTrue(until(() -> texts().contains("早间新闻 第1期")));
        // a card's play button plays the list it is in, from that card
        tap(rowOf("早间新闻 第1期").findViewById(R.id.start));
        MusicPlayer player = MusicPlayer.getInstance();
        assertTrue(until(player::isPlaying));
        assertEquals("audio_301", player.getMusicListId());
        assertEquals("101", player.getMusic(player.getPlayingIndex()).getMusicId());

        tap(rowOf("早间新闻"));
        assertTrue(until(() -> texts().contains("播放全部")));
        tap(runner.current().findViewById(R.id.linear_play_all));
        assertTrue(until(() -> runner.current() instanceof AudioDetailsActivity && texts().contains("早间新闻 第1期")));
        assertEquals(2, player.getMusicCount());
        tap(runner.current().findViewById(R.id.image_next));
        assertTrue(until(() -> player.getPlayingIndex() == 1 && texts().contains("早间新闻 第2期")));
        tap(runner.current().findViewById(R.id.image_last));
        assertTrue(until(() -> player.getPlayingIndex() == 0 && texts().contains("早间新闻 第1期")));
        assertTrue(player.isPlaying());
        // each played audio counted as listened to
        assertTrue(kept("video_reports", "video_id", "101") && kept("video_reports", "video_id", "102"));

        runner.back();
        assertTrue(runner.current() instanceof AudioPlayActivity);
        View floating = runner.current().getWindow().getDecorView().findViewById(com.ixnevex.fc.musicplayer.R.id.image_start);
        assertTrue(floating != null && floating.isShown());
    }

    @Test
    public void anAudiosCommentsListedAddedAndAnswered() {
        runner.login(10000);
        start("音频");
        assertTrue(until(() -> texts().contains("早间新闻 第1期")));
        tap(rowOf("早间新闻 第1期"));
        assertTrue(until(() -> runner.current() instanceof AudioDetailsActivity));
        tap(runner.current().findViewById(R.id.image_comment));
        assertTrue(until(() -> runner.current() instanceof AudioCommentActivity && texts().contains("每天都听")));
        assertTrue(texts().contains("全部评论(1)"));

        EditText input = runner.current().findViewById(R.id.et_send);
        input.setText("  ");
        tap(runner.current().findViewById(R.id.send_comment_ib));
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("好听");
        tap(runner.current().findViewById(R.id.send_comment_ib));
        assertTrue(until(() -> texts().contains("全部评论(2)") && texts().contains("好听")));
        assertTrue(kept("xm_video_comments", "comment_content", "好听"));

        tap(rowOf("每天都听").findViewById(R.id.tv_comment_button));
        assertTrue(until(() -> runner.current().findViewById(R.id.ll_child_comment).isShown()));
        input.setText("我也是");
        tap(runner.current().findViewById(R.id.send_comment_ib));
        assertTrue(until(() -> texts().contains("我也是")));
        JsonObject reply = last("xm_video_comments");
        assertEquals("我也是", reply.get("comment_content").getAsString());
        assertEquals(3, reply.get("pid").getAsInt());
    }

    @Test
    public void theTvPagePlaysAStreamAndOpensItsLinks() {
        runner.login(10000);
        // the 视频 tab's 广播 channel loads the same radio page, then stays behind the 电视 tab
        start("视频");
        View videoTab = main.getTabs().get(main.getCurrentIndex()).fragment.getView();
        assertTrue(until(() -> find(videoTab, "广播") != null));
        tap(find(videoTab, "广播"));
        String radioPage = TMServerConfig.BASE_URL + "/application/tvradio/h5/gbList.html";
        assertTrue(until(() -> web(videoTab, radioPage) != null));
        View videoTabRadioPlayer = playerOf(web(videoTab, radioPage));
        tab("电视");
        assertTrue(until(() -> texts().containsAll(Arrays.asList("直播", "电视", "广播"))));
        View tab = main.getTabs().get(main.getCurrentIndex()).fragment.getView();
        tap(find(tab, "电视"));
        String page = TMServerConfig.BASE_URL + "/application/tvradio/h5/tvList.html";
        assertTrue(until(() -> web(tab, page) != null));
        WebView web = web(tab, page);
        View player = playerOf(web);

        // a station tapped on the page: its script calls the bridge the fragment added
        ((AndroidInterface) shadowOf(web).getJavascriptInterface("android")).nativePlayVideo("rtmp://127.0.0.1/tv/news", "新闻综合频道");
        View shown = player;
        assertTrue(until(shown::isShown));
        assertEquals("rtmp://127.0.0.1/tv/news", ((PLVideoView) player.findViewById(R.id.PLVideoView)).getVideoPath());
        tap(player.findViewById(R.id.close_video));
        assertFalse(player.isShown());

        // a station tapped on the radio page plays there, not on the TV page; the page shown, left
        // and shown again holds one web view
        tap(find(tab, "广播"));
        assertTrue(until(() -> web(tab, radioPage) != null));
        tap(find(tab, "电视"));
        tap(find(tab, "广播"));
        assertTrue(until(() -> web(tab, radioPage) != null));
        WebView radio = web(tab, radioPage);
        View webLl = radio;
        while (webLl.getId() != R.id.web_ll) {
            webLl = (View) webLl.getParent();
        }
        assertEquals(1, webViews(webLl));
        ((AndroidInterface) shadowOf(radio).getJavascriptInterface("android")).nativePlayVideo("rtmp://127.0.0.1/radio/news", "新闻广播 FM93.8");
        View radioPlayer = playerOf(radio);
        assertTrue(until(radioPlayer::isShown));
        assertEquals("rtmp://127.0.0.1/radio/news", ((PLVideoView) radioPlayer.findViewById(R.id.PLVideoView)).getVideoPath());
        assertEquals(View.GONE, shown.getVisibility());
        assertEquals(View.GONE, videoTabRadioPlayer.getVisibility());

        // the page's link to the radio list opens in the news module's page, with the member on this host
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.replace("tvList", "gbList")));
        assertTrue(until(() -> runner.current() instanceof OutChainH5Activity));
        assertEquals(page.replace("tvList", "gbList") + "?user_id=1", runner.current().getIntent().getStringExtra("url"));
        // the page's back and share show their pictures on its top bar: share offers the platforms, back closes the page
        Activity link = runner.current();
        texts();
        Rect bar = AppRunner.at(link.findViewById(R.id.title_container));
        for (int id : new int[]{R.id.iv_back, R.id.share}) {
            ImageView button = link.findViewById(id);
            assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0 && button.getDrawable() != null);
            assertTrue(bar.contains(AppRunner.at(button)));
        }
        tap(link.findViewById(R.id.share));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        tap(link.findViewById(R.id.iv_back));
        assertTrue(link.isFinishing());
    }

    @Test
    public void theTvPagesCreateButtonFollowsSignInAndOut() {
        start("电视");
        View create = main.getTabs().get(main.getCurrentIndex()).fragment.getView().findViewById(R.id.create_btn);
        assertEquals(View.INVISIBLE, create.getVisibility());
        // member 1 is one of the backend's hosts
        runner.login(10000);
        assertTrue(until(() -> create.getVisibility() == View.VISIBLE));
        TMSharedPUtil.clearTMUser(runner.app());
        assertEquals(View.INVISIBLE, create.getVisibility());
    }

    /** The app started again (past the consent) and the bottom tab with that title tapped. */
    private void start(String title) {
        main = (BottomNavigationActivity) runner.launchAgain();
        tab(title);
    }

    /** The bottom tab with that title tapped. */
    private void tab(String title) {
        AppRunner.tapTab(main, title);
        runner.run(100);
    }

    private void tap(View view) {
        view.performClick();
        runner.run(100);
    }

    private boolean until(BooleanSupplier condition) {
        return runner.runUntil(condition, 10000);
    }

    /** What the top screen shows on a tall screen (lists lay out all their rows). */
    private List<String> texts() {
        View decor = runner.current().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 4000);
        return AppRunner.texts(runner.current());
    }

    /** The list row that shows the text. */
    private View rowOf(String text) {
        texts();
        View view = find(runner.current().getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown web view that loaded the page. */
    private static WebView web(View view, String page) {
        if (view instanceof WebView && page.equals(shadowOf((WebView) view).getLastLoadedUrl())) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = web(((ViewGroup) view).getChildAt(i), page);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    /** How many web views the view holds. */
    private static int webViews(View view) {
        int count = view instanceof WebView ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += webViews(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    /** The stream player over the page that shows the web view. */
    private static View playerOf(View web) {
        while (web.findViewById(R.id.video_fl) == null) {
            web = (View) web.getParent();
        }
        return web.findViewById(R.id.video_fl);
    }

    /** A finger drawn up over the list's end. */
    private void pullUp(RecyclerView list) {
        list.scrollBy(0, 10000);
        View refresh = (View) list.getParent();
        float[] ys = {350, 300, 100, -100, -300};
        for (int i = 0; i < ys.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 100, -300, 0));
    }

    private static boolean kept(String list, String field, String value) {
        for (JsonElement e : Backend.store.list(list)) {
            if (e.getAsJsonObject().has(field) && value.equals(e.getAsJsonObject().get(field).getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject last(String list) {
        JsonArray all = Backend.store.list(list);
        return all.get(all.size() - 1).getAsJsonObject();
    }
}
