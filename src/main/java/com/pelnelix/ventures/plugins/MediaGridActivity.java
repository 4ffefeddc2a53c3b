/*
 * Lists one MediaStore collection as a three-column grid of thumbnails, newest first, and tracks
 * which items the user picks. Subclasses choose the collection, the limit, single or multi mode,
 * how thumbnails load and what the result carries. onCreate builds the layout in code, loadItems
 * fills items and onItemTapped edits selected. Both the grid and the done button redraw from those
 * two lists.
 */
package com.pelnelix.ventures.plugins;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid both pickers of the web pages show: the device's images or videos, newest first;
 * a tap chooses (or un-chooses) one, "完成" hands the chosen ones back. In single mode the
 * first tap hands it back.
 */
public abstract class MediaGridActivity extends Activity {
    /**
     * Content Uris of the collection, newest first; grid positions index into this list.
     */
    protected final List<Uri> items = new ArrayList<>();
    /**
     * Picked Uris in tap order; this same list is handed to deliver.
     */
    protected final ArrayList<Uri> selected = new ArrayList<>();
    /** The bar above the grid, with the "完成" button. */
    protected LinearLayout bar;
    private Button doneButton;
    private BaseAdapter adapter;

    /** MediaStore collection to list. */
    protected abstract Uri collection();

    protected abstract int maxCount();

    protected abstract boolean single();

    protected abstract void displayThumb(Uri uri, ImageView imageView);

    /** Ends the activity with the chosen items as its result. */
    protected abstract void deliver(List<Uri> chosen);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver(selected);
            }
        });
        bar = new LinearLayout(this);
        bar.addView(doneButton);
        root.addView(bar);
        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        // The adapter must exist before loadItems, which notifies it, and doneButton must exist
        // before updateDone.
        adapter = new ThumbAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemTapped(items.get(position));
            }
        });
        // Height 0 with weight 1 lets the grid fill the space under the bar.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        loadItems();
        updateDone();
    }

    protected void loadItems() {
        // Only _ID is read, and each row becomes the collection Uri plus "/" plus the id, so id 42
        // gives <collection>/42. A SecurityException leaves the grid empty.
        Uri collection = collection();
        try (Cursor cursor = getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                items.add(Uri.withAppendedPath(collection, String.valueOf(cursor.getLong(0))));
            }
        } catch (SecurityException e) {
            // no storage permission: an empty grid
        }
        adapter.notifyDataSetChanged();
    }

    protected void onItemTapped(Uri uri) {
        if (single()) {
            selected.clear();
            selected.add(uri);
            deliver(selected);
            return;
        }
        // remove returns true when the item was already picked, and the item is then dropped.
        // Otherwise it is added only while fewer than maxCount are picked, so with 9 of 9 picked a
        // tap on a new item does nothing.
        if (!selected.remove(uri) && selected.size() < maxCount()) {
            selected.add(uri);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        // Shows, for example, "完成(3/9)", or "完成(3)" when maxCount is Integer.MAX_VALUE; the button
        // is disabled while nothing is picked.
        doneButton.setText("完成(" + selected.size() + (maxCount() == Integer.MAX_VALUE ? "" : "/" + maxCount()) + ")");
        doneButton.setEnabled(!selected.isEmpty());
    }

    /** The file path behind a MediaStore item, or the path of a file Uri. */
    public static String pathOf(Context context, Uri uri) {
        // File Uris need no lookup; other Uris are resolved through the DATA column, and the
        // result is null when the query returns no row.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private class ThumbAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(MediaGridActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The side length comes from the parent width only when a view is first made;
                // reused views keep their size.
                int size = parent.getWidth() / 3;
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            Uri uri = items.get(position);
            displayThumb(uri, imageView);
            // Picked items are dimmed to 40% opacity; the notifyDataSetChanged in onItemTapped
            // redraws this.
            imageView.setAlpha(selected.contains(uri) ? 0.4f : 1f);
            return imageView;
        }
    }
}
