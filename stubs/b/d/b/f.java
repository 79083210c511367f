// Stand-in for the image loader of the obfuscated Universal Image Loader (b.d.b.f): hands every
// call on to Universal Image Loader 1.9.5's ImageLoader singleton, which the app initialises
// (ImageLoader.getInstance().init) before any image is shown.
package b.d.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class f {
    private static final f INSTANCE = new f();

    private f() {
    }

    /** getInstance */
    public static f f() {
        return INSTANCE;
    }

    /** cancelDisplayTask */
    public void a(ImageView imageView) {
        ImageLoader.getInstance().cancelDisplayTask(imageView);
    }

    /** clearMemoryCache */
    public void b() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /** displayImage */
    public void d(String uri, ImageView imageView, d options, b.d.b.n.h listener) {
        ImageLoader.getInstance().displayImage(uri, imageView, options.options, listener);
    }

    /** stop */
    public void k() {
        ImageLoader.getInstance().stop();
    }
}
