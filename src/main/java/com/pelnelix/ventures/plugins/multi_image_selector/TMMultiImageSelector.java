/*
 * Exposes an "openMultiImageSelector" action that reads options from the first argument,
 * configures a MultiImageSelector and launches MultiImageSelectorActivity with the same options as
 * intent extras. The chosen paths come back through onActivityResult and are sent to JavaScript as
 * an array of {"image": path} objects. The anonymous plugin passed to startActivityForResult is
 * the one that receives the result, so it sends both the success array and the "No images
 * selected" error. Both result handlers report through the shared mCallbackContext field, which
 * each execute call overwrites.
 */
package com.pelnelix.ventures.plugins.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

import com.pelnelix.ventures.config.TMConstant;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TMMultiImageSelector extends CordovaPlugin {

    /**
     * Cleared before each launch, then replaced by the list read from the result intent.
     */
    private ArrayList<String> mSelectPath = new ArrayList<String>();
    /**
     * Holds only the latest call's callback, so a second call before a result arrives leaves the
     * first JavaScript callback unanswered.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        if (action.equals("openMultiImageSelector")) {
            // Defaults when no option is given: up to 9 images, multi-select, camera entry shown,
            // no direct jump into the camera.
            int count = 9;
            boolean isMulti = true;

            /**
             * isShowCamera: 是否显示相机, 默认显示
             * isStartCamera: 是否支持直接进入相机, 默认不支持
             */
            boolean isShowCamera = true;
            boolean isStartCamera = false;

            // Only the first argument is read, and absent keys keep their defaults; for example
            // {"count":3,"isMulti":false} gives single mode with count 3. A key of the wrong type
            // makes getInt/getBoolean throw JSONException out of execute.
            if (args != null && args.length() > 0) {
                JSONObject option = args.getJSONObject(0);
                if (option.has("count")) {
                    count = option.getInt("count");
                }
                if (option.has("isMulti")) {
                    isMulti = option.getBoolean("isMulti");
                }
                if (option.has("isShowCamera")) {
                    isShowCamera = option.getBoolean("isShowCamera");
                }
                if (option.has("isStartCamera")) {
                    isStartCamera = option.getBoolean("isStartCamera");
                }
            }

            MultiImageSelector multiImageSelector = MultiImageSelector.create();
            multiImageSelector.count(count);
            //设置图片选择模式，多选/单选
            if (isMulti) {
                multiImageSelector.multi();
            } else {
                multiImageSelector.single();
            }
            multiImageSelector.showCamera(isShowCamera);
            //是否可以直接进入相机界面
            multiImageSelector.startCamera(isStartCamera);
            // 清空已选中的照片
            mSelectPath.clear();

            // 打开选择器列表
            Intent intent = new Intent(cordova.getContext(), MultiImageSelectorActivity.class);

            // whether show camera
            intent.putExtra("show_camera", isShowCamera);

            // whether start camera
            intent.putExtra("start_camera", isStartCamera);

            // max select image amount
            intent.putExtra("max_select_count", count);
            // select mode
            intent.putExtra("select_count_mode", isMulti ? MultiImageSelectorActivity.MODE_MULTI : MultiImageSelectorActivity.MODE_SINGLE);

            // Cordova routes the result for REQ_CODE_SELECT_IMAGE to this anonymous plugin rather
            // than to the outer class.
            cordova.startActivityForResult(new CordovaPlugin() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // 获取返回的图片列表
                    if (resultCode == Activity.RESULT_OK && requestCode == TMConstant.REQ_CODE_SELECT_IMAGE) {
                        // A RESULT_OK result is expected to carry "select_result"; a null data
                        // intent or a missing list would throw in the loop below.
                        mSelectPath = data.getStringArrayListExtra("select_result");

                        JSONArray result = new JSONArray();

                        // Each path becomes its own object, e.g. ["/a.jpg"] gives
                        // [{"image":"/a.jpg"}]; a path that fails to be put is silently left out.
                        for (String path : mSelectPath) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("image", path);
                                result.put(obj);
                            } catch (JSONException e) {

                            }
                        }
                        mCallbackContext.success(result);
                    } else if (requestCode == TMConstant.REQ_CODE_SELECT_IMAGE) {
                        // Any non-OK result with this request code, such as a cancel, rejects the
                        // JavaScript call.
                        mCallbackContext.error("No images selected");
                    }
                }
            }, intent, TMConstant.REQ_CODE_SELECT_IMAGE);
            // Returning true marks the action as handled; any other action name returns false
            // below.
            return true;
        }
        return false;
    }

    /**
     * Handles only the success case for the same request code and sends the same {"image": path}
     * array; it has no error branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == TMConstant.REQ_CODE_SELECT_IMAGE) {
            mSelectPath = data.getStringArrayListExtra("select_result");

            JSONArray result = new JSONArray();

            for (String path : mSelectPath) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("image", path);
                    result.put(obj);
                } catch (JSONException e) {

                }
            }
            mCallbackContext.success(result);
        }
    }
}
