/*
 * Centre-crops a picked image to a requested aspect ratio and hands the result back as a JPEG in
 * the cache directory. onCreate decodes the input Uri and computes the crop once, keeping the
 * bitmap in a field. The confirm button writes it out and returns RESULT_OK with the file Uri,
 * while cancel or back just finishes with the default cancelled result. A missing Uri or an
 * unreadable image shows a toast and closes the screen.
 */
package com.pelnelix.ventures.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.kevin.crop.UCrop;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 头像裁剪：按传入的宽高比（com.kevin.crop.AspectRatioX/Y）从图片中间裁出一块，确定后存为 JPEG，
 * 以 RESULT_OK 把文件 Uri 放在 com.kevin.crop.OutputUri 中返回
 */
public class UCCropActivity extends UCBaseActivity {

    private Bitmap cropped;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uc_crop);
        Intent intent = getIntent();
        Uri inputUri = intent.getParcelableExtra("com.kevin.crop.InputUri");
        float ratioX = intent.getFloatExtra("com.kevin.crop.AspectRatioX", 0F);
        float ratioY = intent.getFloatExtra("com.kevin.crop.AspectRatioY", 0F);
        // cropped is null only on the early-exit path below, and the click listeners are set only
        // after it, so onClick can use it without a check.
        cropped = inputUri == null ? null : crop(inputUri, ratioX, ratioY);
        if (cropped == null) {
            Toast.makeText(this, getString(R.string.common_file_not_exists), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_iv)).setImageBitmap(cropped);
        findViewById(R.id.crop_cancel_tv).setOnClickListener(this);
        findViewById(R.id.crop_confirm_tv).setOnClickListener(this);
    }

    /**
     * 宽高比为 0 时不裁，原图输出
     */
    private Bitmap crop(Uri uri, float ratioX, float ratioY) {
        Bitmap source;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            source = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
        // Missing ratio extras default to 0, which returns the decoded image uncropped.
        if (source == null || ratioX <= 0 || ratioY <= 0) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        // Width first: a 1000×800 image at 1:1 gives height 1000, which is too tall, so height
        // becomes 800 and width 800, cropped from x = 100, y = 0.
        int cropHeight = Math.round(width * ratioY / ratioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * ratioX / ratioY);
        }
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.crop_confirm_tv) {
            // A timestamped name keeps earlier crops from being overwritten.
            File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } catch (Exception e) {
                // On a write failure the screen stays open, so confirm can be tapped again.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            // The result uses UCrop's output-Uri key, so callers read it as they would a UCrop
            // result.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(out)));
            finish();
        } else if (id == R.id.crop_cancel_tv || id == R.id.back_rl) {
            finish();
        }
    }
}
