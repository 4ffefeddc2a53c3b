/*
 * Exposes a "getVideos" action that builds video-only MediaOptions from the first argument and
 * starts MediaPickerActivity with request code 18. onActivityResult turns the selected MediaItems
 * into their original file paths and resolves the callback with a JSON array of strings. A
 * cancelled or failed pick also resolves successfully, with an empty array, so JavaScript never
 * receives an error from this plugin.
 */
package com.pelnelix.ventures.plugins.videopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelnelix.ventures.plugins.videopicker.mediapicker.MediaItem;
import com.pelnelix.ventures.plugins.videopicker.mediapicker.MediaOptions;
import com.pelnelix.ventures.plugins.videopicker.mediapicker.activities.MediaPickerActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TMVideoPicker extends CordovaPlugin {

    private CallbackContext mCallbackContext;
    /**
     * Replaced on each successful result; it may be null if the picker returned nothing.
     */
    private List<MediaItem> mMediaSelectedList;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;

        boolean bReturn = false;

        MediaOptions.Builder builder = new MediaOptions.Builder();

        boolean isMulti = true;

        // Options are parsed before the action name is checked, so malformed arguments throw
        // JSONException even for unknown actions.
        if (args.length() > 0) {
            JSONObject param = args.getJSONObject(0);
            if (param.has("maxVideos")) {
                // maxVideos is set only when supplied; otherwise the builder's own limit applies.
                builder.setMaxVideos(param.getInt("maxVideos"));
            }

            if (param.has("isMulti")) {
                isMulti = param.getBoolean("isMulti");
            }

        }

        // selectVideo limits the picker to videos, and isMulti (default true) decides multi or
        // single selection.
        MediaOptions config = builder.selectVideo()
                .canSelectMultiVideo(isMulti)
                .build();

        if (action.equals("getVideos")) {
            Activity currentActivity = cordova.getActivity();
            Context iContext = currentActivity.getApplicationContext();
            Intent intent = new Intent(iContext, MediaPickerActivity.class);
            intent.putExtra("extra_media_options", config);
            // Must equal the constant in onActivityResult, or results are ignored.
            final int REQUEST_CODE_PICKER = 18;
            // Passing this plugin makes Cordova deliver the result to the onActivityResult below.
            cordova.startActivityForResult(this, intent, REQUEST_CODE_PICKER);
            bReturn = true;
        }

        return bReturn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final int REQUEST_CODE_PICKER = 18;
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PICKER) {

            // A null list is treated like an empty selection and yields [].
            mMediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);

            final ArrayList<String> videoPaths = new ArrayList<>();

            if (mMediaSelectedList != null) {
                for (MediaItem item : mMediaSelectedList) {
                    // Each item is resolved to its original path using the app context, e.g. two
                    // items give ["/v1.mp4","/v2.mp4"].
                    videoPaths.add(item.getPathOrigin(cordova.getContext()));
                }
            }

            JSONArray videos = new JSONArray(videoPaths);
            mCallbackContext.success(videos);
        } else if (requestCode == REQUEST_CODE_PICKER && mCallbackContext != null) {
            mCallbackContext.success(new JSONArray());
        }
    }
}
