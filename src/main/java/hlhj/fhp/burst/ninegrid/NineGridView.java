/*
 * Builds one ImageView per picture when an adapter is set and routes each cell's tap back to the
 * adapter with its index. onMeasure and onLayout size every cell as the same square and place them
 * row by row. The pictures come from the static loader, shared by every grid.
 */
package hlhj.fhp.burst.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Up to nine pictures in rows of three square cells, drawn by the one ImageLoader the app sets.
 */
public class NineGridView extends ViewGroup {

    /** Draws a picture link into a cell. */
    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);
    }

    /**
     * Null until setImageLoader runs; cells built before then stay empty.
     */
    private static ImageLoader imageLoader;
    private static final int COLUMNS = 3;
    private static final int MAX = 9;

    private final int gap;
    private NineGridViewAdapter adapter;

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    /**
     * Rebuilds every cell; from a list of twelve only the first nine get cells, while a tap still
     * passes the whole list.
     */
    public void setAdapter(NineGridViewAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        final List<ImageInfo> infos = adapter.getImageInfo();
        for (int i = 0; i < Math.min(infos.size(), MAX); i++) {
            ImageView cell = new ImageView(getContext());
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int index = i;
            cell.setOnClickListener(v -> adapter.onImageItemClick(getContext(), this, index, infos));
            addView(cell);
            if (imageLoader != null) imageLoader.onDisplayImage(getContext(), cell, infos.get(i).thumbnailUrl);
        }
        requestLayout();
    }

    /**
     * Example: width 300, no padding, gap 3: (300 - 6) / 3 = 98 px per cell; integer division can
     * leave a pixel or two unused at the right.
     */
    private int cellSize(int width) {
        return (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        // Rounds up: four cells need (4 + 2) / 3 = 2 rows.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        // With the example above, two rows give 2 * 98 + 3 = 199 px plus vertical padding; the
        // width is taken from the spec as is.
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + gap);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + gap);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
