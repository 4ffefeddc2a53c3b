/*
 * Lets the user write a disclose with text, a special column, a category, a location, an anonymity
 * flag and attached photos or videos, then creates it, or modifies an existing one when a news id
 * arrives in the arguments. initViews wires the toolbar and pickers and reads the arguments.
 * Picker results come back through onActivityResult, which inserts media items into imageAdapter
 * ahead of its trailing placeholder and starts their uploads at once. Upload listeners record
 * results on each Image, and publish refuses to submit until every media item carries its uploaded
 * attachment. The chosen column, category and location live in fields that the pickers fill and
 * publish reads.
 */
package org.quavetor.app.ui

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnevex.matisse.Matisse
import com.ixnevex.matisse.MimeType
import com.pelnelix.ventures.devkit.common.UploadListener
import com.pelnelix.ventures.devkit.utils.UploadUtils
import java.io.File
import kotlinx.android.synthetic.main.fragment_create_disclose.*
import org.greenrobot.eventbus.EventBus
import org.quavetor.app.R
import org.quavetor.app.context.AppCookie
import org.quavetor.app.context.UserManager
import org.quavetor.app.event.EditDynamicSuccessEvent
import org.quavetor.app.model.Attchment
import org.quavetor.app.model.Category
import org.quavetor.app.model.Disclose
import org.quavetor.app.model.Image
import org.quavetor.app.model.Poi
import org.quavetor.app.model.SpecialColumn
import org.quavetor.app.network.CommApi
import org.quavetor.app.util.BitmapUtil
import org.quavetor.app.util.Glide4Engine
import org.quavetor.app.util.SyncLocationManager
import org.quavetor.app.util.ToolUtil
import org.quavetor.app.widget.ChooseItemBottom
import org.quavetor.app.widget.SelectPhotoBottom
import org.quavetor.lib.network.request
import org.quavetor.lib.ui.BaseFragment
import org.quavetor.lib.utils.CommUtils
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.isNotEmpty
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * create disclose or edit disclose
 */

class CreateDiscloseFragment : BaseFragment() {

    lateinit var selectPhotoBottom:SelectPhotoBottom
    lateinit var imageAdapter: BaseQuickAdapter<Image, BaseViewHolder>
    /**
     * Cache of columns fetched from the server; once set, loadSpecialColumns shows the picker
     * without another request.
     */
    private var specialColumns: List<SpecialColumn>? = null
    private var selectedSpecialColumn: SpecialColumn?=null
    /**
     * Cache of categories, filled the same way by chooseCategory.
     */
    private var categories: List<Category>? = null
    private var selectedCategory:Category ?= null
    private var selectedPoi:Poi ?= null
    /**
     * Set only when a non-empty newsId argument arrives; it picks modifyDisclose over
     * createDisclose in publish and keeps news_id on the submitted bean.
     */
    private var isEdit = false
    /**
     * Disclose loaded for editing; publish copies its news_id into the bean it sends.
     */
    private var originDisclose : Disclose ?=null

    /**
     * Maximum video size in megabytes, compared by overSize against file length divided by 1024 *
     * 1024.
     */
    private var videoSizeLimit = 0

    override fun getLayoutId() = R.layout.fragment_create_disclose


    override fun initViews() {
        super.initViews()

        setTitle("新建报料")
        CommUtils.setTitleTextColor(toolbarTitle)
        toolbar.navigationIcon?.let {
            activity?.let { it1 -> CommUtils.changeDrawableColor(it, it1) }
        }

        SyncLocationManager.getInstance().requestOnceLocation(null)

        ToolUtil.editTextSlide(et_content)
        CommUtils.setTitleTextColor(toolbarRightTextView)
        toolbarRightTextView.onClick {
            publish()
        }
        // The notice text replaces the layout's default only when the cookie holds a non-empty
        // value.
        if (AppCookie.noticeText?.isEmpty() == false) {
            tv_notice.text = AppCookie.noticeText
        }

        videoSizeLimit = AppCookie.videoSize
        // A missing or non-positive configured size falls back to 50, so a 60 MB video (62914560
        // bytes) fails the check and a 40 MB one passes.
        if (videoSizeLimit <= 0) videoSizeLimit = 50

        selectPhotoBottom = SelectPhotoBottom(activity!!)
        selectPhotoBottom.setOnSelectListener(SelectPhotoListener(this))

        tv_special_columns.onClick {

            loadSpecialColumns()

        }

        tv_category.onClick {
            chooseCategory()
        }

        tv_address.onClick(handler = AddressClickHandler(this))

        rv_pics.layoutManager = GridLayoutManager(activity!!, 3)
        imageAdapter = PicAdapter(this, R.layout.item_pic_create)
        rv_pics.adapter = imageAdapter
        // The list starts with only the placeholder item; media items are always inserted before
        // it, so it stays last.
        imageAdapter.replaceData(arrayListOf(Image(103)))



        var newsId = ""

        var specID = ""

        // Both keys are written by getBundle, and a missing key leaves the empty default, which
        // means create mode with no preset column.
        arguments?.let {
            if (it.containsKey("newsId"))
                newsId = it.getString("newsId", "")
            if (it.containsKey("specID"))
                specID = it.getString("specID", "")
        }

        if (newsId.isNotEmpty()) {
            isEdit = true
            setTitle("编辑报料")
            loadDisclose(newsId)
        }

        // With a preset column id, the columns are fetched and the match is selected silently
        // instead of opening the picker.
        if (specID.isNotEmpty())
            loadSpecialColumns(specID)

    }

    /**
     * Fills every form field from the server copy; a null result or a request error shows a toast
     * and closes the activity, since editing cannot go on without it.
     */
    private fun loadDisclose(newsId: String) {
        CommApi.getDiscloseEditDetail(newsId)
                .request(childFragmentManager, { disclose ->
                    if (disclose != null) {
                        // Passing the stored column id makes loadSpecialColumns preselect it
                        // rather than show the picker.
                        loadSpecialColumns(disclose.special_column_id!!)
                        originDisclose = disclose
                        et_content.setText(disclose.burst_content)


                        // The category is rebuilt from the id and name on the disclose, so publish
                        // can proceed without fetching the category list.
                        val category = Category()
                        category.id = disclose.category_id!!
                        category.name = disclose.categoryName!!
                        tv_category.text = category.name
                        selectedCategory = category


                        val newPoi = Poi()
                        newPoi.address = disclose.address
                        selectedPoi = newPoi

                        cb_anonymous.isChecked = disclose.anonymous == 1

                        //所在位置
                        if (!TextUtils.isEmpty(disclose.address)) {
                            val poi = Poi()
                            poi.address = disclose.address
                            selectedPoi = poi

                        }
                        tv_address.text = selectedPoi!!.address

                        //附件
                        if (disclose.attchment.isNotEmpty()) {
                            // Loaded attachments are marked progress 100 and given their
                            // attachment objects up front, so publish's upload check treats them
                            // as already complete.
                            val list: MutableList<Image> = ArrayList()
                            for (attchment in disclose.attchment!!) {
                                val image = Image(disclose.type!!)
                                image.path = attchment.url
                                // For images the attachment is the picture itself; for a video,
                                // attchment holds the cover_map thumbnail and videoAttchment the
                                // video file, matching the two fields a fresh video upload fills.
                                if (disclose.type == 1) {
                                    image.attchment = attchment
                                } else if (disclose.type == 2) {
                                    val videoImage = Attchment()
                                    videoImage.url = disclose.cover_map!!
                                    image.attchment = videoImage
                                    image.videoAttchment = attchment
                                }
                                image.progress = 100
                                list.add(image)
                            }
                            val images = list.toMutableList()
                            // The placeholder is appended again because replaceData drops the one
                            // added in initViews.
                            images.add(Image(103))
                            imageAdapter.replaceData(images)
                        }
                    } else {
                        ToastUtil.showToast("获取报料详情失败")
                        activity?.finish()
                    }
                }) {
                    ToastUtil.showToast(it.message)
                    activity?.finish()
                }

    }


    /**
     * An empty specID means the user asked for the picker; a non-empty one preselects the column
     * whose id, as a string, equals it. If no id matches, nothing is selected and no picker
     * appears.
     */
    private fun loadSpecialColumns(specID: String = "") {

        if (specialColumns.isNotEmpty()) {
            showSpecialColumns()
        } else {

            CommApi.getSpecialColumns().request(childFragmentManager, { list ->
                if (list.isNotEmpty()) {
                    specialColumns = list
                    if (specID.isNotEmpty()) {
                        for (it in list!!) {
                            if (it.id.toString() == specID) {
                                selectedSpecialColumn = it
                                tv_special_columns.text = it.short_title
                            }
                        }

                    } else {
                        showSpecialColumns()
                    }
                } else {
                    ToastUtil.showToast("暂无分类")
                }
            }) {
                ToastUtil.showToast(it.message)
            }
        }

    }

    /**
     * Fetches categories on first use and caches them; an empty list from the server leaves the
     * cache unset, so the next tap asks again.
     */
    private fun chooseCategory() {

        if (categories.isNotEmpty()) {
            showCategory()
        } else {
            CommApi.getDiscloseCategory().request(childFragmentManager, { list ->
                if (list.isNotEmpty()) {
                    categories = list
                    showCategory()
                } else {
                    ToastUtil.showToast("暂无分类")
                }
            }) {
                ToastUtil.showToast(it.message)
            }
        }
    }

    private fun showCategory() {

        // The picker shows names in list order, so the returned index maps straight back into
        // categories.
        val category = ChooseItemBottom(activity!!, categories!!.map { it.name },
                object : ChooseItemBottom.OnSelectedListener {
                    override fun onSelected(index: Int) {
                        selectedCategory = categories!![index]
                        tv_category.text = selectedCategory!!.name
                    }
                })
        category.show()

    }

    private fun showSpecialColumns() {
        // Titles are listed in the same order as specialColumns, so the index picks the matching
        // column.
        val specialColumn = ChooseItemBottom(activity!!,
                specialColumns!!.map { it.short_title },
                object : ChooseItemBottom.OnSelectedListener {
                    override fun onSelected(index: Int) {
                        selectedSpecialColumn = specialColumns!![index]
                        tv_special_columns.text = selectedSpecialColumn!!.short_title
                    }
                })
        specialColumn.show()
    }

    /**
     * Only one video can be chosen per pick; the result arrives as REQUEST_VIDEO.
     */
    internal fun pickVideo() {
        Matisse.from(this)
                .choose(MimeType.ofVideo())
                .maxSelectable(1)
                .imageEngine(Glide4Engine())
                .showSingleMediaType(true)
                .forResult(REQUEST_VIDEO)
    }

    internal fun pickPhoto() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .maxSelectable(9 - imageAdapter.data.size + 1)
                .imageEngine(Glide4Engine())
                .forResult(REQUEST_IMAGE)
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled picker leaves the form unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_POI -> {
                    if (data != null && data.hasExtra("poi")) {
                        selectedPoi = data.getParcelableExtra("poi")
                        tv_address.text = selectedPoi!!.address
                    } else {
                        selectedPoi = null
                        tv_address.text = "所在位置"
                    }
                }

                REQUEST_IMAGE -> {
                    val selectList = Matisse.obtainPathResult(data)
                    if (selectList.isNotEmpty()) {
                        val images = selectList.map {
                            Image(1, it)
                        }.toMutableList()
                        images.forEach {
                            uploadImage(it)
                        }
                        val imageList = imageAdapter.data as MutableList
                        // Inserting at size - 1 keeps the placeholder last: [A, placeholder]
                        // becomes [A, new items..., placeholder].
                        imageList.addAll(imageAdapter.data.size - 1, images)
                        imageAdapter.notifyDataSetChanged()
                    } else
                        ToastUtil.showToast("选择失败")
                }
                REQUEST_VIDEO -> {
                    val selectList: MutableList<String> = ArrayList()
                    val videoPath = data!!.getStringExtra("extra_result_video_uri")
                    if (videoPath.isNullOrEmpty()) {
                        ToastUtil.showToast("所选视频不正确，请重新选择")
                        return
                    } else {
                        selectList.add(videoPath)
                    }
                    if (selectList.isNotEmpty()) {
                        val images = selectList.map {
                            // A frame from the video is saved as a PNG in the cache dir, named by
                            // the current time in milliseconds, and used as the thumbnail that
                            // uploadImage sends.
                            val retriever = MediaMetadataRetriever()
                            retriever.setDataSource(it)
                            val videoImg = retriever.frameAtTime
                            retriever.release()
                            val thumbPath = BitmapUtil.saveBitmap(videoImg, context!!.cacheDir.absolutePath, "${System.currentTimeMillis()}.png")
                            // This return leaves onActivityResult entirely, since map is inline,
                            // so no video item is added when the thumbnail could not be saved.
                            if (thumbPath == null || thumbPath.isEmpty()) return
                            Image(2, it, thumbPath)
                        }.toMutableList()

                        // The size check runs before any upload starts, so a too-large video is
                        // never added to the list.
                        if (images.any { overSize(it) }) {
                            ToastUtil.showToast("视频过长，上传失败，请控制在${videoSizeLimit}M以内")
                            return
                        }

                        // A video needs two uploads, the thumbnail through uploadImage and the
                        // file through uploadVideo; publish waits for both.
                        images.forEach {
                            uploadImage(it)
                            uploadVideo(it)
                        }
                        val imageList = imageAdapter.data as MutableList
                        imageList.addAll(imageAdapter.data.size - 1, images)
                        imageAdapter.notifyDataSetChanged()
                    } else
                        ToastUtil.showToast("选择失败")
                }
                REQUEST_TAKE_IMAGE_VIDEO -> {
                    val filePath = TakeVideoActivity.obtain(data)
                    if (filePath != null) {
                        // TakeVideoActivity decides whether the captured file is a picture or a
                        // video; only videos get the size check and the second upload.
                        if (TakeVideoActivity.isPicture(filePath)) {
                            val img = Image(1, filePath)
                            uploadImage(img)
                            imageAdapter.data.add(imageAdapter.data.size - 1, img)
                        } else {
                            val videoImg = TakeVideoActivity.obtainThumbnail(data)
                            val img = Image(2, filePath, videoImg)
                            if (overSize(img)) {
                                ToastUtil.showToast("视频过长，上传失败，请控制在${videoSizeLimit}M以内")
                                return
                            }
                            uploadImage(img)
                            uploadVideo(img)
                            imageAdapter.data.add(imageAdapter.data.size - 1, img)
                        }
                        imageAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

    }

    /**
     * Returns true when the file is larger than videoSizeLimit megabytes; a file exactly at the
     * limit passes.
     */
    private fun overSize(image: Image): Boolean {
        val file = File(image.path)
        val fileSize = file.length()

        val fileSizeM = fileSize / (1024 * 1024.0)
        if (fileSizeM > videoSizeLimit)
            return true
        return false
    }

    /**
     * Clears any earlier failure flag so a retry shows as in progress, then uploads the picture
     * itself, or for a video its thumbnail.
     */
    internal fun uploadImage(image: Image) {
        image.uploadFail = false
        imageAdapter.notifyItemChanged(imageAdapter.data.indexOf(image))
        val filePath: String?
        val fileName: String?
        if (image.type == 2) {
            filePath = image.thumbPath
            val thumbPath = image.thumbPath
            // The thumbnail's name is the text after its last slash, for example "/cache/123.png"
            // gives "123.png".
            fileName = thumbPath?.substring(thumbPath.lastIndexOf("/") + 1)
        } else {
            filePath = image.path
            fileName = image.fileName
        }

        UploadUtils(context).uploadFiles(fileName, filePath, ImageUploadListener(this, image))
    }

    /**
     * Uploads the video file itself; its listener is separate from the thumbnail's so each result
     * lands on its own field.
     */
    private fun uploadVideo(image: Image) {
        image.uploadFail = false
        imageAdapter.notifyItemChanged(imageAdapter.data.indexOf(image))
        UploadUtils(context).uploadFiles(image.fileName, image.path, UploadVideoListener(this, image))
    }

    /**
     * Checks run in order of content, column, category, and the first missing one shows its toast
     * and stops.
     */
    private fun publish() {
        val content = et_content.text.toString().trim()
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入报料内容")
            return
        }
        if (selectedSpecialColumn == null) {
            ToastUtil.showToast("请选择专栏类型")
            return
        }
        if (selectedCategory == null) {
            ToastUtil.showToast("请选择报料类型")
            return
        }

        val discloseBean = Disclose()

        if (isEdit) {
            discloseBean.news_id = originDisclose?.news_id
        }
        discloseBean.photo = UserManager.photo
        discloseBean.nickname = UserManager.nickname
        discloseBean.burst_content = content
        discloseBean.category_id = selectedCategory!!.id
        discloseBean.special_column_id = selectedSpecialColumn!!.id.toString()
        // A list holding only the placeholder yields null from getType, so a text-only disclose is
        // sent as the image type.
        discloseBean.type = getType()?:Disclose.TYPE_IMAGE
        // With no location chosen, the default location label text is sent as the address.
        discloseBean.address = selectedPoi?.address?:"所在位置"
        discloseBean.anonymous = if(cb_anonymous.isChecked) 1 else 0


        // Size above one means at least one media item sits beside the placeholder.
        if (imageAdapter.data.size > 1) {
            // the trailing "add" item (type 103) is excluded from the upload check
            val uncompleteList = imageAdapter.data.filter {
                it.type != 103
            }.any {
                // An image is complete once its attachment is set without a failure; a video also
                // needs its video attachment.
                if (it.type == 1)
                    it.attchment == null || it.uploadFail
                else
                    it.attchment == null || it.videoAttchment == null || it.uploadFail
            }
            if (uncompleteList) {
                ToastUtil.showToast("有资料未上传完成")
                return
            }

            // Item 0 is the first media item because the placeholder is last; for a video its
            // attachment is the uploaded thumbnail, which becomes the cover.
            val cover = imageAdapter.data[0].attchment!!.url
            discloseBean.cover_map = cover

            discloseBean.attchment = imageAdapter.data.asSequence()
                    .filter(PublishFilter)
                    .map(PublishMapper)
                    .toList()
        }

        val observable = if (isEdit) CommApi.modifyDisclose(discloseBean) else CommApi.createDisclose(discloseBean)


            // On success an edit posts EditDynamicSuccessEvent with the news id for other screens,
            // then the activity closes in both modes; on error the form stays open.
            observable.request(childFragmentManager, {
                if (isEdit) {
                    val refreshDynamicEvent = EditDynamicSuccessEvent(discloseBean.news_id!!)
                    EventBus.getDefault().post(refreshDynamicEvent)
                    ToastUtil.showToast("编辑成功")
                } else {
                    ToastUtil.showToast("发表成功")
                }
                activity!!.finish()
            }) {
                ToastUtil.showToast(it.message)
            }

    }

    /**
     * Returns the type of the first item that is an image or video, skipping the placeholder, or
     * null when there is none.
     */
    internal fun getType(): Int? {
        for (it in imageAdapter.data) {
            when (it.type) {
                1 -> return Disclose.TYPE_IMAGE
                2 -> return Disclose.TYPE_VIDEO
            }
        }
        return null
    }

    companion object {

        /**
         * Request codes that route picker and capture results in onActivityResult.
         */
        const val REQUEST_POI = 1001
        const val REQUEST_IMAGE = 1002
        const val REQUEST_VIDEO = 1003
        const val REQUEST_TAKE_IMAGE_VIDEO = 1004

        /**
         * Builds the arguments initViews reads; a non-empty newsId opens edit mode and a non-empty
         * specID preselects that column.
         */
        fun getBundle(newsId: String = "", specID: String = ""): Bundle {
            val bundle = Bundle()
            bundle.putString("newsId", newsId)
            bundle.putString("specID", specID)
            return bundle
        }
    }




}
