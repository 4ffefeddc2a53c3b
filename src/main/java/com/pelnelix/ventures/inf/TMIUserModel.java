/*
 * Contract for account-related requests: profile and password changes, avatar, messages,
 * collections, history, comments, logout, account removal, upload config and file upload. Most
 * methods take a JSON request body string. The list queries take an ordered parameter map instead,
 * and logout and cancellation take no input. Results come back either parsed as TMResponse or,
 * through RxStringCallback, as raw strings.
 */
package com.pelnelix.ventures.inf;

import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.callback.RxStringCallback;

import java.io.File;
import java.util.LinkedHashMap;

public interface TMIUserModel {

    void updateMember(String baseRequestBody, RxResultCallback<TMResponse> callBack);

    void checkPass(String baseRequestBody, RxResultCallback<TMResponse> callBack);

    void changeHeadPic(String baseRequestBody, RxResultCallback<TMResponse> callBack);

    /**
     * This overload differs only in its callback, which receives the raw response string instead
     * of a TMResponse.
     */
    void changeHeadPic(String baseRequestBody, RxStringCallback callBack);

    void checkCode(String baseRequestBody, RxResultCallback<TMResponse> callBack);

    void updatePassword(String baseRequestBody, RxResultCallback<TMResponse> callBack);

    /**
     * A LinkedHashMap keeps parameters in insertion order, unlike the body-string calls.
     */
    void getMessage(LinkedHashMap<String, Object> map, RxResultCallback<TMResponse> callBack);

    void readMessage(String baseRequestBody, RxResultCallback<TMResponse> callBack);

    void deleteMessage(String baseRequestBody, RxResultCallback<TMResponse> callBack);

    void addCollection(String baseRequestBody, RxResultCallback<TMResponse> callBack);

    void deleteCollection(String baseRequestBody, RxResultCallback<TMResponse> callBack);

    void getCollection(LinkedHashMap<String, Object> map, RxResultCallback<TMResponse> callBack);

    void addHistory(String baseRequestBody, RxResultCallback<TMResponse> callBack);

    void deleteHistory(String baseRequestBody, RxResultCallback<TMResponse> callBack);

    void getHistory(LinkedHashMap<String, Object> map, RxResultCallback<TMResponse> callBack);

    void addComment(String baseRequestBody, RxResultCallback<TMResponse> callBack);

    void deleteComment(String baseRequestBody, RxResultCallback<TMResponse> callBack);

    void getComment(LinkedHashMap<String, Object> map, RxResultCallback<TMResponse> callBack);

    /**
     * Logout needs no request body.
     */
    void logout(RxResultCallback<TMResponse> callBack);

    void cancellation(RxResultCallback<TMResponse> callBack);

    void getUploadConfig(String baseRequestBody, RxResultCallback<TMResponse> callBack);

    /**
     * Same request as getUploadConfig, but the result arrives as a raw string.
     */
    void getUploadConfigK(String baseRequestBody, RxStringCallback callBack);

    /**
     * Sends the file together with the JSON body under the given name.
     */
    void fileUpload(String baseRequestBody, File upload_file, String fileName, RxResultCallback<TMResponse> callBack);

    /**
     * Same upload as fileUpload, but the result arrives as a raw string.
     */
    void fileUploadK(String baseRequestBody, File upload_file, String fileName, RxStringCallback callBack);
}
