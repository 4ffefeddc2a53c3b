/*
 * Camera scanning is handed to a CaptureManager, which follows the activity because resume, pause,
 * destroy and state-saving calls are forwarded to it. It must therefore be created in onCreate,
 * before any of those run. The album button opens an image content picker. Its result comes back
 * in onActivityResult and is decoded synchronously on the main thread. On success the activity
 * finishes with the text; otherwise a toast is shown and the page stays open.
 */
package com.pelnelix.ventures.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.InputStream;

/**
 * 扫码页：相机取景（XViewfinderView 画框）交给 zxing 的 CaptureManager，结果按 IntentIntegrator 的约定返回；
 * 也可以从相册选一张二维码图片，识别出的内容以结果码 111111、"qr_image_result" 返回
 */
public class QRScannerActivity extends AppCompatActivity {

    /**
     * This is a custom code, not RESULT_OK, so callers must check for it before reading
     * qr_image_result.
     */
    public static final int RESULT_IMAGE = 111111;
    private static final int REQ_ALBUM = 2;

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_activity_scanner);
        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.album_tv).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQ_ALBUM);
        });
        capture = new CaptureManager(this, barcodeView);
        // Reads the scan settings from the launching Intent and restores any saved state. decode
        // then starts looking for a barcode.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful album pick that carries a Uri is handled; any other result is ignored.
        if (requestCode == REQ_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String text = decode(data);
            if (text == null) {
                Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            } else {
                setResult(RESULT_IMAGE, new Intent().putExtra("qr_image_result", text));
                finish();
            }
        }
    }

    private String decode(Intent data) {
        // The stream is closed even on failure. A non-image file gives a null bitmap, which fails
        // on the next line. That failure, like the reader finding no code, ends in the catch and
        // returns null.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Allocates width×height ints, for example 12 million for a 4000×3000 photo. The row
            // stride equals the width.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }
}
