// Stand-in for the display options builder of the obfuscated Universal Image Loader (b.d.b.c_2):
// hands on to Universal Image Loader 1.9.5's DisplayImageOptions.Builder.
package b.d.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 extends DisplayImageOptions.Builder {

    /** bitmapConfig */
    public c_2 j(Bitmap.Config config) {
        bitmapConfig(config);
        return this;
    }

    /** build */
    public d k() {
        return new d(build());
    }

    /** cacheInMemory */
    public c_2 l() {
        cacheInMemory(true);
        return this;
    }

    /** displayer */
    public c_2 m(b.d.b.o.b_2 displayer) {
        displayer(displayer);
        return this;
    }

    /** imageScaleType */
    public c_2 n(b.d.b.n.c_2 scaleType) {
        imageScaleType(scaleType.type);
        return this;
    }

    /** resetViewBeforeLoading */
    public c_2 o() {
        resetViewBeforeLoading(true);
        return this;
    }

    /** showImageOnFail */
    public c_2 p(int imageRes) {
        showImageOnFail(imageRes);
        return this;
    }
}
