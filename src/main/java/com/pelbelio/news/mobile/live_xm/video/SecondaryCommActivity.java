/*
 * Shows the replies under one video comment in a transparent window anchored to the bottom of the
 * screen. It loads all replies in one request and lets the user report, delete or add replies.
 * Intent extras give the video, comment and matrix ids. When platId > 0 the getSecondVideoComment
 * endpoint is used and the adapter gets matrix-comein 0; otherwise getVideoComments is used with
 * the passed matrix ids. Adding replies through VideoDYinDialog or deleting one adjusts
 * numChangeType and sets isAddComment, and closing sends that net change back to the caller.
 */
package com.pelbelio.news.mobile.live_xm.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelbelio.news.mobile.base.entity.APIResult;
import com.pelbelio.news.mobile.base.rep.VideoCommentResult;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.VideoCommentAdapter;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMLoginManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SecondaryCommActivity extends TMActivity implements View.OnClickListener{
	
	private RecyclerView mRecyclerView;
	private FrameLayout frame_head;
	private LinearLayout linear_bottom;

	/**
	 * The same list object is handed to the adapter, so loads clear and refill it in place rather
	 * than replacing it.
	 */
	private List<VideoCommentResult.ListBean> listSecondComment=new ArrayList<>();
	private ImageView img_close_child;
	private VideoCommentAdapter videoCommentAdapter;
	private int videoId;
	/**
	 * Read as a string extra, so it is null when the caller did not pass it.
	 */
	private String mCommentId;
	private int platId;
	private int pid;
	/**
	 * Set after any successful add or delete; only then does closing return a result.
	 */
	private boolean isAddComment=false;
	private int videoMatrixId;
	private int matrixId;
	/**
	 * Every subscription is added here and cleared in onDestroy, so callbacks stop once the
	 * activity is gone.
	 */
	private Disposables mDisposables=new Disposables();
	private int numChangeType=0;//评论数的变化量

	/**
	 * After a login the matrix id is fetched again so the adapter can reflect the new user's
	 * rights.
	 */
	private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
		@Override
		public void onLogin() {
			loadMatrixId();
		}

		@Override
		public void onLogout() {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_dy_second_comm);
		img_close_child=(ImageView)findViewById(R.id.img_close_child);
		mRecyclerView=(RecyclerView)findViewById(R.id.second_comm_recycler);
		frame_head=(FrameLayout)findViewById(R.id.frame_head);
		linear_bottom=(LinearLayout)findViewById(R.id.linear_bottom);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(SecondaryCommActivity.this));

		videoId = getIntent().getIntExtra("videoId", 0);
		mCommentId = getIntent().getStringExtra("commentId");
		platId = getIntent().getIntExtra("platId", 0);
		pid = getIntent().getIntExtra("pid", 0);
		videoMatrixId = getIntent().getIntExtra("video_matrixId", 0);
		matrixId = getIntent().getIntExtra("matrix_id", 0);

		TMLoginManager.registerLoginChangeListener(onLoginListener);

		videoCommentAdapter = new VideoCommentAdapter(listSecondComment, SecondaryCommActivity.this, false, true);
		// Branches on platId the same way getSecondComment does: a positive platId means
		// matrix-comein 0 and no matrix id for the adapter.
		if (platId > 0) {
			videoCommentAdapter.setMatrixComein(0);
		} else {
			videoCommentAdapter.setMatrixComein(videoMatrixId);
			videoCommentAdapter.setMatrixId(matrixId);
		}
		videoCommentAdapter.setDeleteComment(this::deleteComment);
		// The adapter passes (content, data), and the lambda swaps them into report's (item,
		// content) order.
		videoCommentAdapter.setOnReportListener((content, data) -> report(data, content, videoCommentAdapter));
		mRecyclerView.setAdapter(videoCommentAdapter);

		getSecondComment();

		img_close_child.setOnClickListener(this);
		frame_head.setOnClickListener(this);
		linear_bottom.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		AutoTrackerAgent.onViewClick(view);
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.img_close_child || id == R.id.frame_head) {
			// Both the close icon and the header area close the window through retuenData, so the
			// result is set before finish().
			retuenData();
		} else if (id == R.id.linear_bottom) {
			Intent videoIntent=new Intent(SecondaryCommActivity.this,VideoDYinDialog.class);
			videoIntent.putExtra("videoId",videoId);
			videoIntent.putExtra("commentId",mCommentId);
			videoIntent.putExtra("platId",platId);
			videoIntent.putExtra("pid",pid);
			// Request code 10012 is matched in onActivityResult together with result code 100012.
			startActivityForResult(videoIntent,10012);
		}
	}

	private void report(VideoCommentResult.ListBean item, String reportContent, VideoCommentAdapter adapter) {

		TMUser tmUsr = TMSharedPUtil.getTMUser(this);
		// With no logged-in user, no network call is made. The comment is only removed locally,
		// with the same toast as a sent report.
		if (tmUsr == null || tmUsr.getMember_id() == 0) {
			reportSucceed(item, reportContent, adapter);
			return;
		}

		String mComponents;
		// The component tag depends on the adapter's matrix id: a positive id means "fcmatrix",
		// otherwise "fcvideo".
		if (adapter.matrixId > 0) mComponents = "fcmatrix";
		else mComponents = "fcvideo";
		Disposable d = Api.getInstance().service.report(tmUsr.getMember_id(), tmUsr.getMember_name(),
				item.getComment_id(), item.getComment_content(), item.getMember_id(), item.getMember_nickname(), mComponents, reportContent)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseResult -> reportSucceed(item, reportContent, adapter), Throwable::printStackTrace);
		mDisposables.add(d);
	}

	private void reportSucceed(VideoCommentResult.ListBean item, String reportContent, VideoCommentAdapter adapter) {
		// One report option counts as hiding the comment and gets its own toast; every other
		// option gets the report-success toast.
		if ("不想看到此评论".equals(reportContent))
			ToastUtil.showToast("已屏蔽");
		else ToastUtil.showToast("举报成功");

		adapter.removeComment(item);
	}

	private void deleteComment(VideoCommentResult.ListBean item) {
		// Stops here when CommonUtils.toLogin yields no user.
		TMUser tmUser = CommonUtils.toLogin(this);
		if (tmUser == null) return;

		// Deleting is allowed when the two matrix ids are equal or the user wrote the comment. For
		// example, with ids 5 and 5 any comment can be deleted, but with 5 and 0 only the user's
		// own.
		if (videoMatrixId != matrixId && tmUser.getMember_id() != item.getMember_id()) {
			ToastUtil.showToast("没有删除该评论的权限");
			return;
		}

		Disposable d = Api.getInstance().service.deleteComment(item.getComment_id())
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(baseResult -> {
					ToastUtil.showToast("删除成功");
					isAddComment = true;
					numChangeType--;
					// Reloads the full list instead of removing the item, and lowers the net count
					// by one for the caller.
					getSecondComment();
				}, Throwable::printStackTrace);
		mDisposables.add(d);
	}

	private void retuenData(){
		// Without any add or delete, no result is set and the caller sees the default result.
		if(isAddComment) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("commentId", mCommentId);
			returnIntent.putExtra("num_change", numChangeType);
			setResult(100013, returnIntent);
		}
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back on key-up closes through retuenData so the net comment change is still
				// reported.
				retuenData();
				break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getWindow();
		// Turns the activity into a full-width sheet at the bottom of the screen that is only as
		// tall as its content.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void getSecondComment() {
		TMUser tmUser = TMSharedPUtil.getTMUser(this);
		if (platId > 0) {
			HashMap<String, Object> param = new HashMap<>();
			param.put("index", 1);
			// Index 1 with a page size this large fetches every reply in a single page, so there
			// is no paging.
			param.put("page_size", 9999999);
			param.put("comment_id", mCommentId);
			param.put("video_id", videoId);
			param.put("status", 1);
			// The member id is added only for a logged-in user whose id is non-zero; otherwise the
			// key is left out.
			if (tmUser != null && tmUser.getMember_id() != 0)
				param.put("login_member_id", tmUser.getMember_id());
			Disposable d = Api.getInstance().service.getSecondVideoComment(param)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<APIResult<VideoCommentResult>>() {
						@Override
						public void accept(APIResult<VideoCommentResult> baseRep) throws Exception {
							Log.e("result", baseRep.getData().toString());
							// Clear and then addAll replaces the shown list with the server's
							// list.
							listSecondComment.clear();
							listSecondComment.addAll(baseRep.getData().getList());
							videoCommentAdapter.notifyDataSetChanged();
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							Log.e("test", "onError");
							throwable.printStackTrace();
						}
					});
			mDisposables.add(d);
		} else {
			// An id of 0 stands for no logged-in user in this request.
			int userId = 0;
			if (tmUser != null && tmUser.getMember_id() != 0)
				userId = tmUser.getMember_id();
			Disposable d = Api.getInstance().service.getVideoComments(videoId, pid, userId, 1, 9999999)
					.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.subscribe(baseRep -> {
						listSecondComment.clear();
						listSecondComment.addAll(baseRep.listBeanList);
						videoCommentAdapter.notifyDataSetChanged();
					}, throwable -> throwable.printStackTrace());
			mDisposables.add(d);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result of 100012 from request 10012 counts as an added reply: the net count goes
		// up by one and the list reloads.
		if (requestCode == 10012 && resultCode == 100012) {
			isAddComment = true;
			numChangeType++;
			getSecondComment();
		}
	}

	private void loadMatrixId() {
		Disposable d = Api.getInstance().service.getMatrixId(ServerConfig.getUserId(this))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(matrixResp -> {
					// Updates the field used by deleteComment's permission check as well as the
					// adapter.
					matrixId = matrixResp.dataResp.matrix_id;
					if (videoCommentAdapter != null) {
						videoCommentAdapter.setMatrixId(matrixId);
						videoCommentAdapter.notifyDataSetChanged();
					}
				}, throwable -> throwable.printStackTrace());
		mDisposables.add(d);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener registered in onCreate so later logins no longer call back into
		// this finished activity.
		TMLoginManager.unregisterLoginChangeListener(onLoginListener);
		mDisposables.clear();
		super.onDestroy();
	}
}
