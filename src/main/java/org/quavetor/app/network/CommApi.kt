/*
 * Turns the service obtained from getMService into RxJava Observable calls for media uploads,
 * creating and editing disclose posts, comments, likes, collections, searches and config. List
 * endpoints are unwrapped with map so that callers receive only the response's data list. Several
 * calls read the photo, nickname, channel id and user id from UserManager when they run, so that
 * state must be filled in beforehand. Upload methods wrap their file body in a progress request
 * body, which reports to the ProgressListener the caller supplies.
 */
package org.quavetor.app.network

import io.reactivex.Observable
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.quavetor.app.context.UserManager
import org.quavetor.app.model.Category
import org.quavetor.app.model.Comment
import org.quavetor.app.model.ConfigResult
import org.quavetor.app.model.Disclose
import org.quavetor.app.model.Dynamic
import org.quavetor.app.model.Image
import org.quavetor.app.model.SpecialColumn
import org.quavetor.app.model.UpploadResult
import org.quavetor.lib.constant.CommConstants
import org.quavetor.lib.network.BaseApi
import org.quavetor.lib.utils.extends_.logd

/**
 * 爆料接口
 */
object CommApi :BaseApi<CommService>(){

    /**
     * When image.type is 2, the body is built by VideoImageProgressRequestBody from the path, and
     * the part name becomes the current milliseconds plus ".jpg" (for example 123.jpg) instead of
     * the file's own name. Every other type streams the file itself through
     * FileProgressRequestBody under its original name.
     */
    fun uploadImage(image: Image, progressListener: ProgressListener) : Observable<UpploadResult>{
        var fileName = File(image.path).name
        var fileBody: RequestBody
        if(image.type == 2){
            fileBody = VideoImageProgressRequestBody(image.path, progressListener)
            fileName = System.currentTimeMillis().toString() + ".jpg"
        }else{
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), File(image.path))
            fileBody = FileProgressRequestBody(requestFile,progressListener)
        }

        val file = MultipartBody.Part.createFormData("file", fileName,
            fileBody)
        // This form field is always "1" here, while uploadVideo sends "2" to the same uploadFile
        // endpoint. The channel and uid fields come from UserManager in both methods.
        val type = MultipartBody.Part.createFormData("type", "1")
        val channelId = MultipartBody.Part.createFormData("channel_id", UserManager.channelId)
        val uid = MultipartBody.Part.createFormData("uid", UserManager.userId)
        return getMService().uploadFile(file, type, channelId, uid)
    }

    /**
     * Unlike uploadImage, this method has no type-2 branch, so the file is always sent as is under
     * f.name, with progress reported through FileProgressRequestBody.
     */
    fun uploadVideo(image: Image, progressListener: ProgressListener) : Observable<UpploadResult>{
        val f = File(image.path)
        val requestFile= RequestBody.create(MediaType.parse("multipart/form-data"), f)
        val file = MultipartBody.Part.createFormData("file", f.name,
            FileProgressRequestBody(requestFile, progressListener))
        val type = MultipartBody.Part.createFormData("type", "2")
        val channelId = MultipartBody.Part.createFormData("channel_id", UserManager.channelId)
        val uid = MultipartBody.Part.createFormData("uid", UserManager.userId)
        return getMService().uploadFile(file, type, channelId, uid)
    }

    fun uploadAtt(type: Int, url: String) : Observable<UpploadResult>{
        return getMService().uploadFileNew(type, url)
    }

    /**
     * Attachment ids are joined with commas, so ids 3 and 7 give "3,7". A null attchment list
     * gives a null attid. disclose.type is passed in two argument positions, and only this call
     * passes special_column_id.
     */
    fun createDisclose(disclose: Disclose) : Observable<Any>{
        val attid = disclose.attchment?.joinToString(",") { it.id.toString() }
        logd("attid: " + attid)
        return getMService().createDisclose(
            disclose.photo,
            disclose.nickname,
            disclose.burst_content,
            disclose.category_id,
            disclose.type,
            disclose.address,
            attid,
            disclose.type,
            disclose.cover_map,
            disclose.anonymous,
            special_column_id = disclose.special_column_id
        )
    }

    /**
     * news_id!! throws a NullPointerException when the disclose has no news_id, so only an already
     * saved disclose can be modified. The other arguments match createDisclose except for the
     * special column.
     */
    fun modifyDisclose(disclose: Disclose) : Observable<Any>{
        val attid = disclose.attchment?.joinToString(",") { it.id.toString() }
        logd("attid: " + attid)
        return getMService().modifyDisclose(
            disclose.news_id!!,
            disclose.photo,
            disclose.nickname,
            disclose.burst_content,
            disclose.category_id,
            disclose.type,
            disclose.address,
            attid,
            disclose.type,
            disclose.cover_map,
            disclose.anonymous
        )
    }

    /**
     * pageIndex defaults to CommConstants.PAGE_START, so the first page is loaded when no page is
     * given.
     */
    fun getHotDiscloses(special_column_id: String, pageIndex: Int = CommConstants.PAGE_START) : Observable<List<Disclose>>{
        return getMService().getHotDiscloses(pageIndex, special_column_id = special_column_id).map { it.data }
    }

    fun getNewestDiscloses(pageIndex: Int, special_column_id: String) : Observable<List<Disclose>>{
        return getMService().getNewestDiscloses(pageIndex, special_column_id = special_column_id).map { it.data }
    }

    fun getMyDiscloses(pageIndex: Int = CommConstants.PAGE_START) : Observable<List<Disclose>>{
        return getMService().getMyDiscloses(pageIndex).map { it.data }
    }

    fun getDiscloseCategory() : Observable<List<Category>>{
        return getMService().getDiscloseCategory()
    }

    fun getSpecialColumns() : Observable<List<SpecialColumn>>{
        return getMService().getSpecialColumns()
    }

    fun getDiscloseDetail(newsId: String) : Observable<Disclose>{
        return getMService().getDiscloseDetail(newsId)
    }

    fun getDiscloseEditDetail(newsId: String) : Observable<Disclose>{
        return getMService().getDiscloseEditDetail(newsId)
    }

    /**
     * The photo and nickname sent with the comment always belong to the current UserManager user,
     * not to the Comment object.
     */
    fun addComment(comment: Comment) : Observable<Any>{
        return getMService().addComment(comment.news_id, UserManager.photo, UserManager.nickname,
            comment.content, comment.to_uid, comment.to_nickname, comment.parent_id)
    }

    /**
     * The arguments are forwarded in a different order than they are declared: type and toUid come
     * first, and newsId comes last after the user's photo and nickname.
     */
    fun likeOrDislike(type: Int, newsId: String, toUid: String) : Observable<Any>{
        return getMService().addFabulous(type, toUid, UserManager.photo, UserManager.nickname, newsId)
    }

    fun likeComment(commentId: String, toUid: String) : Observable<Any>{
        return getMService().addFabulousComment(toUid, UserManager.photo, UserManager.nickname, commentId)
    }

    fun collect(newsId: String) : Observable<Any>{
        return getMService().collect(newsId)
    }

    fun cancelCollect(newsId: String) : Observable<Any>{
        return getMService().cancelCollect(newsId)
    }

    /**
     * parentId defaults to null and is passed through unchanged, so the same endpoint serves both
     * top-level lists and lists under a parent.
     */
    fun getComments(pageIndex: Int, newsId: String, parentId: String? = null) : Observable<List<Comment>>{
        return getMService().getCommentOrReplyList(pageIndex, newsId, parentId).map { it.data }
    }

    /**
     * Asks for page 1 and passes Int.MAX_VALUE as the extra fourth argument that getComments
     * omits, aiming to fetch every item in a single response.
     */
    fun getAllComments(newsId: String, parentId: String? = null) : Observable<List<Comment>>{
        return getMService().getCommentOrReplyList(1, newsId, parentId, Int.MAX_VALUE).map { it.data }
    }

    fun getNewOneDynamic() : Observable<Dynamic> = getMService().getNewOneDynamic()

    fun getDynamicList(pageIndex : Int) : Observable<List<Dynamic>> =
        getMService().getDynamicList(pageIndex).map { it.data }

    fun searchDisclose(key: String, pageIndex: Int = CommConstants.PAGE_START) : Observable<List<Disclose>> =
        getMService().searchDisclose(key, pageIndex).map { it.data }

    fun getConfig() : Observable<ConfigResult> = getMService().getConfig()

    fun deleteDisclose(newsId: String) : Observable<Any> = getMService().deleteDisclose(newsId)

    /**
     * paramJson is sent unchanged as the request body with the type "application/json;
     * charset=utf8", and the caller's headers map goes to the service as it is.
     */
    fun editPoint(headers: HashMap<String, Any>, paramJson: String) : Observable<Any> {
        val encryptData = RequestBody.create(MediaType.parse("application/json; charset=utf8"), paramJson)
        return getMService().editPoint(headers, encryptData)
    }
}
