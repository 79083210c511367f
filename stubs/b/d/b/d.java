// Stand-in for the display options of the obfuscated Universal Image Loader (b.d.b.d): carries
// Universal Image Loader 1.9.5's DisplayImageOptions, built by b.d.b.c_2.
package b.d.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class d {
    final DisplayImageOptions options;

    d(DisplayImageOptions options) {
        this.options = options;
    }
}
