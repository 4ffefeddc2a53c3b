/*
 * Runs as a bottom-docked dialog-style activity where the user types a comment on a video, with an
 * emoticon panel that switches with the soft keyboard. The intent supplies videoId, platId and,
 * optionally, commentId and pid. A positive platId posts through addComment; any other value posts
 * through addCommentMedia. On success it sets a result code that tells a top-level comment from a
 * reply, then finishes. A tap that lands outside the content area also finishes it.
 */
package com.pelbelio.news.mobile.live_xm.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bravanex.chatkeyboard.lib.Kb;
import cn.bravanex.chatkeyboard.lib.callback.OnEmoticonClickListener;
import cn.bravanex.chatkeyboard.lib.data.PageSet;
import cn.bravanex.emoticions.xlh.XlhEmoticonUtils;
import cn.bravanex.emoticions.xlh.XlhResolverFactory;
import cn.bravanex.emoticons.def.DefEmoticonUtils;
import cn.bravanex.emoticons.def.DefResolverFactory;
import cn.bravanex.emoticons.emoticons.Emoticon;
import cn.bravanex.emoticons.emoticons.XEmoticon;

import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.AddVideoCommentRes;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class VideoDYinDialog extends TMActivity {

    private Disposables disposables = new Disposables();
    private ImageButton send_comment_dy;
    private EditText etInput;
    /**
     * Read from the intent with a default of 0.
     */
    private int videoId;
    /**
     * Only set when the intent has a pid extra; stays 0 otherwise, and 0 selects the top-level
     * result in addCommentMedia.
     */
    private int pid;
    private LinearLayout linear_content;
    /**
     * Chooses the endpoint: above 0 uses addComment, 0 or below uses addCommentMedia.
     */
    private int platId;
    private Kb mKb;
    private XEmoticon xEmoticon;
    private CheckBox cb_emoticons;
    private LinearLayout ckb_face_container;
    /**
     * Stays null unless a commentId extra is passed; empty or null means the comment is top-level
     * in addComment.
     */
    private String mCommentId = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dy_write);
        ckb_face_container = findViewById(R.id.face_container);
        etInput = findViewById(R.id.et_input);
        cb_emoticons = findViewById(R.id.ckb_emoticons);
        send_comment_dy = findViewById(R.id.send_comment_dy);
        linear_content = findViewById(R.id.linear_content);
        initEmoji();
        videoId = getIntent().getIntExtra("videoId",0);
        platId = getIntent().getIntExtra("platId",0);
        if(getIntent().hasExtra("commentId"))
        {
            mCommentId = getIntent().getStringExtra("commentId");
        }
        if(getIntent().hasExtra("pid"))
        {
            pid = getIntent().getIntExtra("pid",0);
        }
        // Input is trimmed first, so blank or whitespace-only text sends nothing and shows no
        // message.
        send_comment_dy.setOnClickListener(v ->{
            String key = etInput.getText().toString().trim();
            if (!TextUtils.isEmpty(key))
            {
                if(platId > 0)
                {
                    addComment(key,mCommentId);
                } else{
                    addCommentMedia(key);
                }


            }

        });

        // Returning false leaves the IME action to the default EditText handling.
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return false;
            }
        });
    }

    /**
     * Done in onStart so that each time the activity starts, the window is transparent, pinned to
     * the bottom, full width and as tall as its content.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);// 设置window背景为透明色
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initEmoji(){
        // emoticon checkbox
        cb_emoticons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Branches on the keyboard helper's state code: 100 shows the panel, 101 opens the
                // soft keyboard on etInput, 102 closes it; other codes do nothing.
                int state = mKb.getKbState();
                if (state == 100) {
                    mKb.showKb();
                } else if (state == 101) {
                    mKb.openSoftKeyboard(etInput);
                } else if (state == 102) {
                    mKb.closeSoftKeyboard();
                }
            }
        });

        // 组装表情
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create())
                .build();
        ArrayList<Emoticon> emoticons = DefEmoticonUtils.getEmoticonList();
        ArrayList<Emoticon> emoticons2 = XlhEmoticonUtils.getEmoticonList();
        // One page set per emoticon source, each laid out in 7 columns and shown by its own tab
        // icon.
        PageSet pageSet = new PageSet.Builder()
                .setColumn(7)
                .setEmoticons(emoticons)
                .setIcon(R.mipmap.d_weixiao)
                .build();
        PageSet pageSet2 = new PageSet.Builder()
                .setColumn(7)
                .setEmoticons(emoticons2)
                .setIcon(R.mipmap.lxh_xiaohaha)
                .build();
        // The panel is attached to ckb_face_container. Clicks insert into etInput, and only the
        // DELETE_OPERATION state removes from it.
        mKb = new Kb.Builder(this)
                .addPageSet(pageSet)
                .addPageSet(pageSet2)
                .setOnEmoticonClickListener(new OnEmoticonClickListener() {
                    @Override
                    public void onEmoticonClick(Emoticon emoticon, int position, int pageSize) {
                        xEmoticon.insert2View(etInput, emoticon);
                    }

                    @Override
                    public void onOperation(String state) {
                        if ("DELETE_OPERATION".equals(state)) {
                            XEmoticon.deleteEvent(etInput);
                        }
                    }
                })
                .with(ckb_face_container)
                .build();
        // The checkbox listener calls mKb, so it can only be checked after mKb is built; it fires
        // only if this changes the checked state.
        cb_emoticons.setChecked(true);
    }


    /**
     * CommonUtils.toLogin returns null when no user is available, and then nothing is sent. The
     * send button is made unclickable while the request runs so it cannot be sent twice, and is
     * made clickable again on a non-200 code or an error.
     */
    public void addComment(String comment,String comment_id ){
        if((TextUtils.isEmpty(comment))){
            ToastUtil.showToast("评论内容不能为空");
            return;
        }
        TMUser user = CommonUtils.toLogin(this);
        if(user != null){
            send_comment_dy.setClickable(false);
            Disposable d = Api.getInstance().service.addVideoComment(videoId,  user.getMember_id(),comment_id, comment)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AddVideoCommentRes>() {
                        @Override
                        public void accept(AddVideoCommentRes addVideoCommentRes) {
                            if(addVideoCommentRes.code != 200){
                                ToastUtil.showToast(addVideoCommentRes.msg);
                                send_comment_dy.setClickable(true);
                            }else {
                                Intent intent = new Intent();
                                // An empty mCommentId gives result 100011 with the video id in the
                                // videoID extra; a reply gives 100012 with no data.
                                if(TextUtils.isEmpty(mCommentId))
                                {
                                    intent.putExtra("videoID",videoId);
                                    setResult(100011, intent);
                                }else {
                                    setResult(100012);
                                }
                                // VideoUtils.addComment runs only on this path; addCommentMedia
                                // does not call it.
                                VideoUtils.addComment(videoId, "视频");
                                etInput.setText(null);
                                ToastUtil.showToast("评论成功");
                                finish();
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                            ToastUtil.showToast("评论失败");
                            send_comment_dy.setClickable(true);
                        }
                    });
        disposables.add(d);
        }


        }
    /**
     * Same flow as addComment but posts with pid, and pid 0 gives result 100011 with the videoID
     * extra, any other pid 100012.
     */
    private void addCommentMedia(String key) {
        if(TextUtils.isEmpty(key)){
            ToastUtil.showToast( "评论内容不能为空");
            return;
        }
        TMUser user = CommonUtils.toLogin(this);
        if(user != null){
            send_comment_dy.setClickable(false);
            Disposable d =Api.getInstance().service.commentVideo(videoId, user.getMember_id(), key,pid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseResult -> {
                        // Any code other than 200 counts as failure: the server message is shown
                        // and the button is usable again.
                        if(baseResult.code != 200){
                            ToastUtil.showToast(baseResult.msg);
                            send_comment_dy.setClickable(true);
                        }else {
                            Intent intent = new Intent();
                            if(pid==0)
                            {
                                intent.putExtra("videoID",videoId);
                                setResult(100011, intent);
                            }else {
                                setResult(100012);
                            }

                            etInput.setText(null);
                            ToastUtil.showToast( "评论成功");
                            finish();
                        }

                    }, throwable -> {
                        throwable.printStackTrace();
                        ToastUtil.showToast("评论失败");
                        send_comment_dy.setClickable(true);
                    });
            disposables.add(d);
        }

    }

    @Override
    public void onDestroy() {
        // Clears pending comment requests so their callbacks do not run after the activity is
        // destroyed.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * 点击内容区域以外时关闭页面
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down outside linear_content the activity finishes, but the event is still
        // dispatched normally. Other actions go to the window first and then to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldFinish(v, ev)) {
                finish();
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the raw event coordinates with the content's position in the window. The bounds are
     * strict, so a touch exactly on an edge counts as outside. For example, with top 1200 and
     * height 400, y 1300 stays open and y 1000 finishes.
     */
    public boolean isShouldFinish(View v, MotionEvent event) {
        boolean isFinish = false;
        int[] leftTop = {0, 0};
        //获取内容区域当前的location位置
        linear_content.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + linear_content.getHeight();
        int right = left + linear_content.getWidth();
        if (event.getX() > left && event.getX() < right
                && event.getY() > top && event.getY() < bottom) {
            isFinish = false;
        } else {
            isFinish = true;
        }
        return isFinish;
    }

}
