/*
 * Specializes the media grid for images and adds a camera path. Options come from intent extras.
 * Grid picks and camera shots both end in deliver, which turns content Uris into file paths and
 * returns them under "select_result". A camera shot is written into a MediaStore row created
 * beforehand; its Uri survives recreation through the saved state, and the row is deleted when the
 * shot is cancelled or no camera app exists.
 */
package com.pelnelix.ventures.plugins.multi_image_selector;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelnelix.ventures.plugins.MediaGridActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chooses images (extras "max_select_count", "select_count_mode", "show_camera",
 * "start_camera"); the result's "select_result" lists their file paths.
 */
public class MultiImageSelectorActivity extends MediaGridActivity {
    /**
     * Values of the "select_count_mode" extra.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    private static final int REQUEST_CAMERA = 100;

    /**
     * The MediaStore row the camera writes into; null when no capture is pending.
     */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored because the activity may be recreated while the camera app is in front.
            cameraUri = savedInstanceState.getParcelable("camera_uri");
        }
        if (getIntent().getBooleanExtra("show_camera", true)) {
            Button camera = new Button(this);
            camera.setText("拍照");
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCamera();
                }
            });
            bar.addView(camera);
        }
        // Runs only on first creation, so a recreated activity does not open the camera again.
        if (savedInstanceState == null && getIntent().getBooleanExtra("start_camera", false)) {
            openCamera();
        }
    }

    private void openCamera() {
        // Inserts an empty image row to get a Uri for EXTRA_OUTPUT. If the insert fails, nothing
        // opens; if no app handles the capture, the row is deleted again.
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        if (cameraUri != null && intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        } else if (cameraUri != null) {
            getContentResolver().delete(cameraUri, null, null);
            cameraUri = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || cameraUri == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // A camera shot is returned on its own, without any grid picks.
            deliver(Collections.singletonList(cameraUri));
        } else {
            getContentResolver().delete(cameraUri, null, null);
            cameraUri = null;
            // When the picker was opened straight into the camera, cancelling closes it without
            // setting a result, so the caller gets RESULT_CANCELED.
            if (getIntent().getBooleanExtra("start_camera", false)) {
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_uri", cameraUri);
    }

    @Override
    protected Uri collection() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected int maxCount() {
        // The defaults match MultiImageSelector's: 9 images and multi mode.
        return getIntent().getIntExtra("max_select_count", 9);
    }

    @Override
    protected boolean single() {
        return getIntent().getIntExtra("select_count_mode", MODE_MULTI) == MODE_SINGLE;
    }

    @Override
    protected void displayThumb(Uri uri, ImageView imageView) {
        Glide.with(this).load(uri).into(imageView);
    }

    @Override
    protected void deliver(List<Uri> chosen) {
        ArrayList<String> paths = new ArrayList<>();
        // Items without a resolvable path are dropped, so the list can be shorter than the chosen
        // list or even empty; the result is RESULT_OK in every case.
        for (Uri uri : chosen) {
            String path = pathOf(this, uri);
            if (path != null) {
                paths.add(path);
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        finish();
    }
}
