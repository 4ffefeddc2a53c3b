/*
 * Runs the Matisse picker end to end. A content provider under the media authority serves a fixed
 * set of files, the builder launches MatisseActivity for a result, and pick taps grid cells in a
 * given order, confirms, and returns the result intent. The tests then check which paths come back
 * for a mime-type filter and for a selection limit.
 */
package com.ixnevex.matisse;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnevex.matisse.engine.ImageEngine;
import com.ixnevex.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking photos as the report form does it: up to two images,
 * whose paths come back through obtainPathResult.
 */
@RunWith(RobolectricTestRunner.class)
public class MatisseTest {

    /**
     * The device's shared media: two photos and a video.
     */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Rows are matched to the projection by position (id, path, mime type), so the query
            // must ask for three columns. Only rows whose mime type is among the selection args
            // are kept, in descending id order.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[][] rows = {{3L, "/sdcard/DCIM/c.jpg", "image/jpeg"}, {2L, "/sdcard/DCIM/b.mp4", "video/mp4"},
                    {1L, "/sdcard/DCIM/a.png", "image/png"}};
            for (Object[] row : rows) {
                if (Arrays.asList(args).contains(row[2])) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Intent pick(java.util.Set<MimeType> types, int max, int... cells) {
        // Registering under "media", the MediaStore authority, makes the picker's media queries
        // reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Matisse.from(host)
                .choose(types)
                .maxSelectable(max)
                .imageEngine(new ImageEngine() {
                    @Override
                    public void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri) {
                        // Writes the URI into the content description instead of loading a bitmap,
                        // so no image loading is needed.
                        imageView.setContentDescription(uri.toString());
                    }
                })
                .forResult(7);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);

        // Builds the picker from the intent the builder started, so it receives the chosen types
        // and maximum.
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, request.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView grid = (RecyclerView) root.getChildAt(1);
        // An exact 720 by 1200 measure and layout makes the RecyclerView create its cell views;
        // before layout, getChildAt would find none.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1200);
        // Cells are tapped in the order given, and that order sets the order of the returned
        // paths.
        for (int cell : cells) {
            grid.getChildAt(cell).performClick();
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();

        ShadowActivity result = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        return result.getResultIntent();
    }

    @Test
    public void chosenPhotosComeBackAsPaths() {
        // only the photos are offered, newest first; paths come back in the order chosen
        Intent data = pick(MimeType.ofImage(), 2, 1, 0);
        // With images only, cell 0 is c.jpg (id 3) and cell 1 is a.png (id 1), so tapping 1 then 0
        // yields a.png, then c.jpg.
        assertEquals(Arrays.asList("/sdcard/DCIM/a.png", "/sdcard/DCIM/c.jpg"), Matisse.obtainPathResult(data));
    }

    @Test
    public void aTapPastTheMaximumChoosesNothingMore() {
        Intent data = pick(MimeType.ofImage(), 1, 1, 0);
        // With a maximum of 1, the first tap picks a.png, and the later tap on cell 0 adds
        // nothing.
        assertEquals(Arrays.asList("/sdcard/DCIM/a.png"), Matisse.obtainPathResult(data));
    }

    @Test
    public void aChosenVideoAlsoComesBackAsTheVideoPath() {
        // Only b.mp4 passes the video filter, so it sits at cell 0.
        Intent data = pick(MimeType.ofVideo(), 1, 0);
        assertEquals("/sdcard/DCIM/b.mp4", data.getStringExtra("extra_result_video_uri"));
    }
}
