/*
 * Opens the burst picture preview on a tap in the grid, replacing the adapter's empty tap handler.
 */
package hlhj.fhp.burst.ninegrid.preview;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import hlhj.fhp.burst.activitys.PreviewAtyBurst;
import hlhj.fhp.burst.ninegrid.ImageInfo;
import hlhj.fhp.burst.ninegrid.NineGridView;
import hlhj.fhp.burst.ninegrid.NineGridViewAdapter;

/** A grid whose pictures open, full size, in the burst picture preview. */
public class NineGridViewClickAdapter extends NineGridViewAdapter {

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        super(context, imageInfo);
    }

    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
        // Collects the full-size link of every picture, in grid order, and sends the list as the
        // imgs extra; only the list goes, not the tapped index.
        ArrayList<String> imgs = new ArrayList<>();
        for (ImageInfo info : imageInfo) imgs.add(info.bigImageUrl);
        context.startActivity(new Intent(context, PreviewAtyBurst.class).putExtra("imgs", imgs));
    }
}
