/*
 * Sends follow and unfollow requests for a matrix on behalf of a member and reports each outcome
 * to a FollowCallBack on the main thread. followOrCancel picks the request from the current follow
 * flag. Both requests share the same mapping from response code to callback.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.MatrixListInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MatrixAttentUtils {

    /**
     * Only code 200 reaches onSucc, with info null. Other codes pass the server message to onFail,
     * and errors give onFail with a fixed message. Callbacks run on the main thread, and callBack
     * must not be null.
     */
    public static void followMatrix(int matrix_id, int member_id, FollowCallBack callBack) {
        Api.getInstance()
                .service
                .followMatrix(matrix_id,member_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        attenReturnBean -> {
                            if(attenReturnBean.code == 200){
                                callBack.onSucc(null,attenReturnBean.message);
                            }else{
                                callBack.onFail(attenReturnBean.message);
                            }
                        },throwable -> {
                            callBack.onFail("操作失败");
                            throwable.printStackTrace();
                        }
                );
    }

    public static void followOrCancel(int matrixId, int memberId,int follow, FollowCallBack callBack){
        // follow is the current state: 1 means already followed and triggers cancellation, and any
        // other value, such as 0 or 2, sends a follow request.
        if(1 == follow){
            cancelFollowMatrix(matrixId,memberId,callBack);
        }else {
            followMatrix(matrixId,memberId,callBack);
        }
    }

    /**
     * As in followMatrix, only code 200 reaches onSucc. Other codes pass the server message to
     * onFail.
     */
    public static void cancelFollowMatrix(int matrix_id, int member_id, FollowCallBack callBack) {
        Api.getInstance()
                .service
                .cancelFollowMatrix(matrix_id,member_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        baseResult -> {
                            if(baseResult.code == 200){
                                callBack.onSucc(null,baseResult.message);
                            }else{
                                callBack.onFail(baseResult.message);
                            }
                        },throwable -> {
                            // Errors reach onFail with the same fixed text as in followMatrix, and
                            // then the stack trace is printed.
                            callBack.onFail("操作失败");
                            throwable.printStackTrace();
                        }
                );
    }

    public interface FollowCallBack{
        /**
         * Both request methods here always pass null for info, so only message carries data.
         */
        void onSucc(MatrixListInfo info, String message);
        /**
         * Receives the server message for non-200 codes, or a fixed text on error.
         */
        void onFail(String mesaage);
    }
}
