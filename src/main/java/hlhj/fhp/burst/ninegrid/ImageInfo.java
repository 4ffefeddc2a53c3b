package hlhj.fhp.burst.ninegrid;

import java.io.Serializable;

/** One picture of a grid: the link shown in the cell and the link of the full picture. */
public class ImageInfo implements Serializable {
    public String thumbnailUrl;
    public String bigImageUrl;
}
