// Stand-in for the fade-in displayer of the obfuscated Universal Image Loader (b.d.b.o.b_2):
// Universal Image Loader 1.9.5's FadeInBitmapDisplayer.
package b.d.b.o;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b_2 extends FadeInBitmapDisplayer {
    public b_2(int durationMillis) {
        super(durationMillis);
    }
}
