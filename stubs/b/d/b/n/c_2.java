// Stand-in for the image scale types of the obfuscated Universal Image Loader (b.d.b.n.c_2): each
// hands on to Universal Image Loader 1.9.5's ImageScaleType.
package b.d.b.n;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public enum c_2 {
    IN_SAMPLE_POWER_OF_2(ImageScaleType.IN_SAMPLE_POWER_OF_2),
    IN_SAMPLE_INT(ImageScaleType.IN_SAMPLE_INT);

    public final ImageScaleType type;

    c_2(ImageScaleType type) {
        this.type = type;
    }
}
