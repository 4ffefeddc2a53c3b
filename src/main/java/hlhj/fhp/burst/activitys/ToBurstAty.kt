/*
 * Screen where the user writes a post of up to 300 characters and attaches either images or one
 * video, then submits it. Media arrive from the picker, from the camera activity's result or from
 * an EventBus event. They are kept in pics, the display list ending in the "jiahao" add entry, and
 * in picFiles, while type tracks the mode (0 nothing, 1 images, 2 video). On commit, each file
 * first fetches an upload config and then uploads either through OssUploadTask or through the
 * local upload call. Every finished upload records its URL and calls checkUpload, which sends the
 * PUB_STORY request once all image URLs, or both the video and thumbnail URLs, are present.
 */
package hlhj.fhp.burst.activitys

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.alibaba.sdk.android.oss.OSSClient
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.internal.LinkedTreeMap
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.tbruyelle.rxpermissions.RxPermissions
import com.pelnelix.ventures.api.callback.RxStringCallback
import com.pelnelix.ventures.bean.utils.TMEnterUtil
import com.pelnelix.ventures.bean.utils.TMLocationUtils
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import com.pelnelix.ventures.model.TMModelManager
import com.pelnelix.ventures.model.TMUploadUtil
import com.pelnelix.ventures.tools.TMText
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.FileUtil
import hlhj.fhp.burst.R
import hlhj.fhp.burst.base.BaseAty
import hlhj.fhp.burst.bean.BaseBean
import hlhj.fhp.burst.bean.QnBean
import hlhj.fhp.burst.bean.TempBean
import hlhj.fhp.burst.customView.ChooseDialog
import hlhj.fhp.burst.customView.LoadingDialog
import hlhj.fhp.burst.customView.NewGlideEngin

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_to_burst_aty.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
发表页面
 */
class ToBurstAty : BaseAty(), ChooseDialog.OnChooseCommitListener {



    /**
     * 0 with no media, 1 for images, 2 for a video. While it is non-zero, media of the other kind
     * is refused, and the commit handler branches on it.
     */
    var type = 0
    private lateinit var adp: BaseQuickAdapter<String, BaseViewHolder>
    lateinit var loadingDialog: LoadingDialog
    var oss: OSSClient? = null
    /**
     * Number of images the current commit must upload. checkUpload posts only when
     * tempAlreadyUploadPic reaches this size.
     */
    var tempNeedUploadSize = 0
    /**
     * URLs in the order uploads finish, so the comma-joined source follows completion order rather
     * than pick order.
     */
    var tempAlreadyUploadPic = mutableListOf<String>()
    /**
     * This is lateinit and is assigned only when a video is added; the commit's video branch reads
     * it.
     */
    lateinit var videoFile: File
    var tmModelManager: TMModelManager? = null
    /**
     * URL of the uploaded video (tag video_v); cleared at the start of each video commit.
     */
    var tempVideoV = ""
    /**
     * URL of the uploaded thumbnail (tag video_i). checkUpload posts the video only once this and
     * tempVideoV are both non-empty.
     */
    var tempVideoI = ""

    /**
     * initView must run before adp is attached, since it creates the adapter. The adapter is built
     * over pics itself, so the "jiahao" entry added afterwards is still shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_to_burst_aty)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Paired with unregister in onDestroy; handCamera receives TempBean events through this
        // registration.
        EventBus.getDefault().register(this)
        tmModelManager = TMModelManager.getInstance(this)

        initView()
        pics.add("jiahao")
        loadingDialog = LoadingDialog(this)
        loadingDialog.setCancelable(false)
        recyclerview.adapter = adp
        // Three-column grid; with nine images plus the add entry, this gives four rows.
        recyclerview.layoutManager = GridLayoutManager(this, 3)

        // getCity runs only from the grant callback. If this block is skipped or the request is
        // denied, address stays empty and posts are sent with an empty address.
        if (!RxPermissions.getInstance(this).isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                || RxPermissions.getInstance(this).isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {

            RxPermissions.getInstance(this).request(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe { boo ->
                        if (boo) {
                            getCity()
                        }
                    }
        }
        initListener()

    }

    /**
     * Written by getCity's background thread and read when a post is sent; it stays empty until
     * the lookup completes.
     */
    var address: String = ""
    private fun getCity() {
        Thread {
            val location = TMLocationUtils.getLocation(this)
            // Built as city, space, dot, district, dot, street; for example, city A, district B
            // and street C give "A .B.C".
            address = "${location.addressComponent.city} .${location.addressComponent.district}.${location.addressComponent.street}"
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        // Only a non-empty theme color is parsed and applied to the commit button's drawable.
        if (!TextUtils.isEmpty(TMSharedPUtil.getTMThemeColor(this))) {
            (btCommit.background as GradientDrawable).setColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)))
        }
        common_back_iv.setOnClickListener {
            finish()
        }
        // Each entry in pics is either a local file path, shown as a cropped thumbnail, or the
        // "jiahao" entry, which shows the add button instead of an image.
        adp = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.pub_item, pics) {
            override fun convert(helper: BaseViewHolder?, item: String?) {

                val img = helper!!.getView<ImageView>(R.id.itemImg)
                val btGo = helper!!.getView<View>(R.id.btGo)
                // The add cell hides its delete button and opens the media chooser when tapped.
                if (item!! == "jiahao") {
                    btGo.visibility = View.VISIBLE
                    img.visibility = View.GONE
                    Glide.with(mContext)
                            .load(R.drawable.ic_bl_zhaopian)
                            .apply(RequestOptions().centerInside())
                            .into(img)
                    helper!!.setVisible(R.id.btDelet, false)
                    btGo.setOnClickListener(AddPicClickListener(this))
                } else {
                    btGo.visibility = View.GONE
                    img!!.visibility = View.VISIBLE
                    Glide.with(mContext)
                            .load(item)
                            .apply(RequestOptions().centerCrop())
                            .into(img)
                    helper!!.setVisible(R.id.btDelet, true)
                }
                val params = img.layoutParams as RelativeLayout.LayoutParams
                // In video mode only position 0 gets the play icon, because the video thumbnail is
                // inserted at index 0.
                if (type == 2) {
                    if (helper!!.adapterPosition == 0) {
                        helper!!.setVisible(R.id.ig_play, true)
                    } else {
                        helper!!.setVisible(R.id.ig_play, false)
                    }
                } else {
                    helper!!.setVisible(R.id.ig_play, false)
                }
                helper!!.getView<ImageView>(R.id.btDelet).setOnClickListener {
                    if (type == 1) {
                        // Image entries sit at the same index in pics and picFiles because both
                        // lists insert at 0 together. When only "jiahao" remains, type returns to
                        // 0 so either media kind can be chosen again.
                        pics.removeAt(helper!!.adapterPosition)
                        if (pics.size == 1) {
                            type = 0
                        }
                        picFiles.removeAt(helper!!.adapterPosition)

                        notifyItemRemoved(helper!!.adapterPosition)

                    } else if (type == 2) {
                        // Video mode holds a single media entry, so deleting it resets type to 0;
                        // videoFile and imgThumbFile keep their old values until the next video is
                        // added.
                        pics.removeAt(helper!!.adapterPosition)
                        type = 0
                        notifyItemRemoved(helper!!.adapterPosition)

                    }
                }
            }
        }
    }

    /**
     * Shared parser, also used by OssUploadListener for logging.
     */
    val gson = Gson()

    private fun getQnToken() {
        OkGo.get<String>(Contents.PUBLICK_URL + Contents.QNVIDEO)
                .params("token", TMSharedPUtil.getTMToken(this))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val s = response?.body()
                        val qnBean = Gson().fromJson(s, QnBean::class.java)
                        // Only code 1 stores the token, url and cdn; any other response leaves the
                        // previous values in place.
                        if (qnBean.code == 1) {
                            qnToekn = qnBean.data.token
                            qnUrl = qnBean.data.url
                            cdn = qnBean.data.cdn
                        }
                    }
                })
    }

    /**
     * False while the content is longer than 300 characters; the commit handler refuses to post
     * while it is false.
     */
    var isok = true

    private fun initListener() {
        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                var str = s.toString()
                val length = str.length
                // For example, 12 characters show as 12/300 followed by the unit; text over 300 is
                // allowed in the field but blocks commit.
                tvNum.text = "${length}/300字"
                if (length > 300) {
                    isok = false
                } else {
                    isok = true
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        btCommit.setOnClickListener {
            // Disabled first so a second tap cannot start a duplicate submit. The validation
            // branches and the request callbacks below turn it back on.
            btCommit?.setClickable(false)
            val tmUser = TMSharedPUtil.getTMUser(this)
            // Users without a mobile number are sent to the binding screen, and nothing is posted.
            if (TextUtils.isEmpty(tmUser.mobile)) {
                TMEnterUtil.gotoBindingmobile(this, "", "", "")
                btCommit?.setClickable(true)
            } else {
                if (!isok) {
                    Toast.makeText(this, "字数超过限制", Toast.LENGTH_SHORT).show()
                    btCommit?.setClickable(true)
                } else {
                    if (TextUtils.isEmpty(etContent.text)) {
                        Toast.makeText(this, "请输入报料内容", Toast.LENGTH_SHORT).show()
                        btCommit?.setClickable(true)
                    } else {
                        // The dialog was made non-cancelable in onCreate, so only the request and
                        // upload callbacks dismiss it.
                        loadingDialog.show()
                        when (type) {
                            0 -> {
                                if (picFiles.size == 0) {
                                    // A text-only post sends source_type 0 and no source
                                    // parameter.
                                    OkGo.get<String>(Contents.PUBLICK_URL + Contents.PUB_STORY)
                                            .params("token", TMSharedPUtil.getTMToken(this))
                                            .params("content", etContent.text.toString())
                                            .params("address", address)
                                            .params("source_type", 0)
                                            .execute(object : StringCallback() {
                                                override fun onSuccess(response: Response<String>?) {
                                                    loadingDialog.dismiss()
                                                    btCommit?.setClickable(true)

                                                    val body = response?.body()
                                                    val bean = Gson().fromJson(body, BaseBean::class.java)
                                                    if (bean.code == 1) {
                                                        Toast.makeText(this@ToBurstAty, "报料成功", Toast.LENGTH_SHORT).show()
                                                        finish()
                                                    } else {
                                                        Toast.makeText(this@ToBurstAty, "错误！", Toast.LENGTH_SHORT).show()
                                                    }
                                                }

                                                override fun onError(response: Response<String>?) {
                                                    loadingDialog.dismiss()
                                                    btCommit?.setClickable(true)
                                                }
                                            })
                                }
                            }
                            1 -> {
                                // The target count is fixed before any upload starts, and old URLs
                                // from an earlier attempt are dropped. For example, with 3 files,
                                // the third finished upload makes the list size 3 and triggers the
                                // post.
                                tempNeedUploadSize = picFiles.size
                                tempAlreadyUploadPic.clear()

                                for (i in 0 until picFiles.size) {
                                    val file = picFiles[i]
                                    val fileName = TMText.getFileName()
                                    // Each file gets its own config request and generated name;
                                    // all are started without waiting for one another.
                                    getUploadConfig(file, fileName, "image")

                                }
                            }
                            2 -> {
                                // Cleared so checkUpload cannot post with a URL left over from an
                                // earlier attempt.
                                tempVideoI = ""
                                tempVideoV = ""
                                // The video and its thumbnail are started one after another
                                // without waiting. The video name is the generated name with .png
                                // replaced by .mp4, and the tags route each URL to tempVideoV or
                                // tempVideoI.
                                getUploadConfig(videoFile, TMText.getFileName().replace(".png", ".mp4"), "video_v")
                                getUploadConfig(imgThumbFile, TMText.getFileName(), "video_i")

                            }


                        }

                    }
                }
            }

        }
    }

    /**
     * Fetches an upload config for one file, then uploads it. With upload_type "oss", the work
     * goes to OssUploadTask on a new thread; any other upload_type goes through fileUploadK with
     * "local". The video argument is a routing tag ("image", "video_v" or "video_i") carried
     * through to checkUpload.
     */
    fun getUploadConfig(file: File, fileName: String, video: String) {
        tmModelManager!!.getUploadConfigK(TMUploadUtil.getRandom(), object : RxStringCallback() {
            override fun onNext(tag: Any?, json: String?) {

                Log.i(TAG, "xxxonNext: getUploadConfig")
                val result = gson.fromJson(json, JsonObject::class.java)
                // A code other than 200 stops this file, shows the server's msg and resets the
                // screen; other files from the same commit may still be in flight.
                if (result.get("code").asInt != 200) {
                    Toast.makeText(this@ToBurstAty, result.get("msg").asString, Toast.LENGTH_LONG).show()
                    loadingDialog.dismiss()
                    btCommit?.setClickable(true)
                } else {
                    Log.i(TAG, "xxxonNext: ${gson.toJson(json)}")
                    // data is converted through JSON into a LinkedTreeMap, so OssUploadTask and
                    // OssUploadListener can read host, endpoint, bucket and cdn by key.
                    val uploadInfo = gson.fromJson(gson.toJson(result["data"]), LinkedTreeMap::class.java)
                    if (uploadInfo.containsKey("upload_type")) {
                        //判断存储方式
                        if (uploadInfo["upload_type"].toString() == "oss") {//oss方式的存储
                            // OssUploadTask.run creates the client and starts the put, so it is
                            // given its own thread rather than running here.
                            Thread(OssUploadTask(this@ToBurstAty, uploadInfo, file, fileName, video)).start()
                        } else {
                            tmModelManager!!.fileUploadK("local", file, fileName, object : RxStringCallback() {
                                override fun onNext(tag: Any?, json: String?) {
                                    val result = gson.fromJson(json, JsonObject::class.java)
                                    Log.i(TAG, "xxx:fileUpload: ${gson.toJson(json)}")
                                    if (result.get("code").asInt != 200) {
                                        Toast.makeText(this@ToBurstAty, result.get("msg").asString, Toast.LENGTH_LONG).show()
                                        loadingDialog.dismiss()
                                        btCommit?.setClickable(true)
                                    } else {
                                        // Only a non-empty data.url counts as a finished upload;
                                        // the bookkeeping that follows matches
                                        // OssUploadListener.onSuccess.
                                        if (result.has("data")) {
                                            val js = gson.fromJson(gson.toJson(result["data"]), JsonObject::class.java)
                                            if (js.has("url")) {
                                                if (!TextUtils.isEmpty(js.get("url").asString)) {
                                                    val headPic = js.get("url").asString
                                                    if (!TextUtils.isEmpty(headPic)) {
                                                        tempAlreadyUploadPic.add(headPic)
                                                        if (video == "video_v") {
                                                            tempVideoV = headPic
                                                        } else if (video == "video_i") {
                                                            tempVideoI = headPic
                                                        }
                                                        checkUpload(tempAlreadyUploadPic, video)
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }

                                override fun onError(tag: Any, throwable: Throwable) {
                                    Log.i(TAG, "xxx:onError ")
                                    loadingDialog.dismiss()
                                    btCommit?.setClickable(true)
                                }

                                override fun onCancel(tag: Any, throwable: Throwable) {
                                    Log.i(TAG, "xxx:onCancel ")
                                }
                            })

                        }
                    }
                }

            }

            override fun onError(tag: Any, e: Throwable) {
                e.printStackTrace()
                loadingDialog.dismiss()
                btCommit?.setClickable(true)
            }

            override fun onCancel(tag: Any, e: Throwable) {

            }
        })
    }

    /**
     * Called after each finished upload. If the completion condition for the tag is not yet met,
     * it returns without posting and waits for the next call.
     */
    fun checkUpload(tempAlreadyUploadPic: MutableList<String>, video: String) {
        when {
            video != "video_i" && video != "video_v" -> {
                // Any tag other than the two video tags takes the image path. The post waits until
                // every expected image URL has arrived.
                if (tempAlreadyUploadPic.size == tempNeedUploadSize) {
                    var pic: String = ""
                    // Joins the URLs with commas; for example, [a, b, c] gives "a,b,c", which is
                    // sent as source with source_type 1.
                    for (i in 0 until tempNeedUploadSize) {
                        if (i == 0) {
                            pic += tempAlreadyUploadPic[i]
                        } else {
                            pic += "," + tempAlreadyUploadPic[i]
                        }
                    }
                    OkGo.get<String>(Contents.PUBLICK_URL + Contents.PUB_STORY)
                            .params("token", TMSharedPUtil.getTMToken(this))
                            .params("content", etContent.text.toString())
                            .params("source_type", 1)
                            .params("source", pic)
                            .params("address", address)
                            .execute(object : StringCallback() {
                                override fun onSuccess(response: Response<String>?) {
                                    loadingDialog.dismiss()
                                    btCommit?.setClickable(true)
                                    val body = response?.body()
                                    val bean = Gson().fromJson(body, BaseBean::class.java)
                                    if (bean.code == 1) {
                                        Toast.makeText(this@ToBurstAty, "报料成功", Toast.LENGTH_SHORT).show()
                                        finish()
                                    } else {
                                        Toast.makeText(this@ToBurstAty, "错误！", Toast.LENGTH_SHORT).show()
                                    }
                                }

                                override fun onError(response: Response<String>?) {
                                    loadingDialog.dismiss()
                                    btCommit?.setClickable(true)
                                }
                            })

                }
            }
            else -> {
                // Whichever of the two video uploads finishes second triggers the post; source is
                // the video URL and video_thumb is the thumbnail URL.
                if (!TextUtils.isEmpty(tempVideoI) && !TextUtils.isEmpty(tempVideoV)) {

                    OkGo.get<String>(Contents.PUBLICK_URL + Contents.PUB_STORY)
                            .params("token", TMSharedPUtil.getTMToken(this))
                            .params("content", etContent.text.toString())
                            .params("source_type", 2)
                            .params("source", tempVideoV)
                            .params("address", address)
                            .params("video_thumb", tempVideoI)
                            .execute(object : StringCallback() {
                                override fun onSuccess(response: Response<String>?) {

                                    btCommit?.setClickable(true)
                                    loadingDialog.dismiss()

                                    val str = response?.body()
                                    val bean = Gson().fromJson(str, BaseBean::class.java)
                                    // Gson returns null for an empty body, so bean is
                                    // null-checked. Both outcomes close the screen after the
                                    // toast.
                                    if (bean != null && bean.code == 1) {
                                        Toast.makeText(this@ToBurstAty, "发布成功", Toast.LENGTH_SHORT).show()
                                        finish()
                                    } else {
                                        Toast.makeText(this@ToBurstAty, "发布失败", Toast.LENGTH_SHORT).show()
                                        finish()
                                    }
                                }

                                override fun onError(response: Response<String>?) {
                                    loadingDialog.dismiss()
                                    btCommit?.setClickable(true)
                                }
                            })

                }
            }
        }


    }

    /**
     * Backs the adapter. New media are inserted at index 0, so the "jiahao" entry stays last and
     * counts toward the size limits below.
     */
    val pics = ArrayList<String>()
    /**
     * Image files to upload, kept index-aligned with the image entries of pics. The video path
     * uses videoFile and imgThumbFile instead.
     */
    val picFiles = ArrayList<File>()
    private var imgthumbUrl = ""
    /**
     * Request code for CameraAty, distinct from PICK_IMG (1) and PICK_VIDEO (2) so
     * onActivityResult can tell the results apart.
     */
    val CAMERA_RESULT = 11
    private var qnUrl = ""
    private var qnToekn = ""
    private var cdn = ""
    private var qnkey = ""
    private val picUrls = ArrayList<String>()
    /**
     * Callback from ChooseDialog; the captured media returns through onActivityResult under
     * CAMERA_RESULT.
     */
    override fun shoot() {

        val intent = Intent(this, CameraAty::class.java)
        startActivityForResult(intent, CAMERA_RESULT)
    }

    private val PICK_IMG = 1//选择图片
    /**
     * Opens the image-only picker with up to nine selections; the paths return under PICK_IMG.
     */
    override fun img() {

        Matisse.from(this)
                .choose(MimeType.ofImage())
                .maxSelectable(9)
                .showSingleMediaType(true)
                .countable(true)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Zhihu)
                .imageEngine(NewGlideEngin())
                .forResult(PICK_IMG)
    }

    private val PICK_VIDEO = 2//选择视频

    /**
     * Opens the video-only picker with a single selection; the path returns under PICK_VIDEO.
     */
    override fun video() {
        Matisse.from(this)
                .choose(MimeType.ofVideo())
                .maxSelectable(1)
                .showSingleMediaType(true)
                .countable(true)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Zhihu)
                .imageEngine(NewGlideEngin())
                .forResult(PICK_VIDEO)
    }

    /**
    图片路径结果
     */
    lateinit var imgThumbFile: File

    /**
     * Routes each request code to the image, video or camera handling. Every branch keeps the rule
     * that images and a video are never mixed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMG) {
                // A video is already attached, so images are refused and nothing changes.
                if (type == 2) {
                    Toast.makeText(this, "只能选择图片或视频", Toast.LENGTH_LONG).show()
                } else {
                    type = 1
                    val list = Matisse.obtainPathResult(data)
                    for (i in 0 until list.size) {
                        // Because pics includes "jiahao", a size below 10 allows up to nine
                        // images. For example, with 8 images (size 9), picking 3 adds one and
                        // shows the limit toast twice.
                        if (pics!!.size < 10) {
                            pics!!.add(0, list[i])

                            picFiles.add(0, File(list[i]))
                        } else if (pics!!.size == 10) {
                            Toast.makeText(this, "最多上传9张图片", Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(this, "最多上传9张图片", Toast.LENGTH_LONG).show()
                        }
                    }
                    adp.notifyDataSetChanged()
                }

            } else if (requestCode == PICK_VIDEO) {
                if (type == 1) {
                    Toast.makeText(this, "只能选择图片或视频", Toast.LENGTH_LONG).show()
                } else {
                    type = 2
                    // type is set to 2 before this check. With a video already attached, pics
                    // holds 2 entries (thumbnail plus "jiahao"), so the new video is refused.
                    if (pics!!.size >= 2) {
                        Toast.makeText(this, "最多只能上传一个视频", Toast.LENGTH_LONG).show()
                    } else {
                        /**
                        视频路径结果
                         */
                        val list = Matisse.obtainPathResult(data)
                        //获得视频的第一张截图
                        videoFile = File(list[0])
                        val m = MediaMetadataRetriever()          //实例化MediaMetadataRetriever对象
                        m.setDataSource(list[0])             //用MediaMetadataRetriever对象的setDataSource方法设置文件源。
                        val bitmap = m.frameAtTime
                        m.release()
                        // The frame is saved to a file so it can be shown in the grid and later
                        // uploaded as the video_i thumbnail.
                        imgThumbFile = FileUtil.createImageFile(bitmap, this)
                        pics.add(0, imgThumbFile.path)
                        adp.notifyDataSetChanged()

                    }

                }

            } else if (requestCode == CAMERA_RESULT) {
                // CameraAty returns a TempBean. Its type selects the captured-video or
                // captured-picture branch below, matching handCamera.
                val bean = data!!.getSerializableExtra("bean") as TempBean
                if (bean.type == 110) {
                    //拍摄的视频
                    if (type == 1) {
                        Toast.makeText(this, "只能选择图片或视频", Toast.LENGTH_LONG).show()
                    } else {
                        type = 2
                        if (pics?.size!! >= 2) {
                            Toast.makeText(this, "最多只能上传一个视频", Toast.LENGTH_LONG).show()
                        } else {
                            val bitmap = bean.bitmap
                            videoFile = File(bean.path)
                            imgThumbFile = FileUtil.createImageFile(bitmap, this)
                            pics.add(0, imgThumbFile.path)
                            adp.notifyDataSetChanged()

                        }
                    }
                } else if (bean.type == 120) {
                    //拍摄的图片
                    if (type == 2) {
                        Toast.makeText(this, "只能选择图片或视频", Toast.LENGTH_LONG).show()
                    } else {
                        type = 1
                        // The captured picture arrives as a Bitmap extra and is written to a file,
                        // so it uploads like a picked image.
                        val bitmap = data.getParcelableExtra<Bitmap>("bitmap")
                        val file = FileUtil.createImageFile(bitmap, this)
                        if (pics!!.size < 10) {
                            pics!!.add(0, file.path)
                            picFiles.add(0, file)
                        } else if (pics!!.size == 9) {
                            Toast.makeText(this, "最多上传9张图片", Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(this, "最多上传9张图片", Toast.LENGTH_LONG).show()
                        }
                        adp.notifyDataSetChanged()

                    }
                }
            }
        }
    }


    /**
     * Receives the same TempBean as the CAMERA_RESULT path, but from EventBus on the posting
     * thread. It applies the same mode checks and list updates, except that the picture bitmap
     * comes from the bean.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    @Throws(IOException::class)
    fun handCamera(bean: TempBean) {

        if (bean.type == 110) {
            //拍摄的视频
            if (type == 1) {
                Toast.makeText(this, "只能选择图片或视频", Toast.LENGTH_LONG).show()
            } else {
                type = 2
                if (pics.size >= 2) {
                    Toast.makeText(this, "最多只能上传一个视频", Toast.LENGTH_LONG).show()
                } else {
                    val bitmap = bean.bitmap
                    videoFile = File(bean.path)
                    imgThumbFile = FileUtil.createImageFile(bitmap, this)
                    pics.add(0, imgThumbFile.path)
                    adp.notifyDataSetChanged()

                }
            }
        } else if (bean.type == 120) {
            //拍摄的图片
            if (type == 2) {
                Toast.makeText(this, "只能选择图片或视频", Toast.LENGTH_LONG).show()
            } else {
                type = 1
                val bitmap = bean.bitmap
                val file = FileUtil.createImageFile(bitmap, this)
                if (pics!!.size < 10) {
                    pics!!.add(0, file.path)
                    picFiles.add(0, file)
                } else if (pics!!.size == 9) {
                    Toast.makeText(this, "最多上传9张图片", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this, "最多上传9张图片", Toast.LENGTH_LONG).show()
                }
                adp.notifyDataSetChanged()

            }
        }

    }

    /**
     * Each tap opens a new ChooseDialog with this activity as its listener, which leads to shoot,
     * img or video.
     */
    inner class AddPicClickListener(adp: BaseQuickAdapter<String, BaseViewHolder>) : View.OnClickListener {
        override fun onClick(v: View?) {
            ChooseDialog(this@ToBurstAty, this@ToBurstAty).show()
        }
    }

}
