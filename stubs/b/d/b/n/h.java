// Stand-in for the loading listener of the obfuscated Universal Image Loader (b.d.b.n.h): Universal
// Image Loader 1.9.5 calls it as its ImageLoadingListener and it hands each callback on to c()
// started, a(Bitmap) complete and b(a_2) failed.
package b.d.b.n;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public abstract class h implements ImageLoadingListener {

    /** loading complete */
    public abstract void a(Bitmap loadedImage);

    /** loading failed */
    public abstract void b(a_2 reason);

    /** loading started */
    public abstract void c();

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        c();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        b(a_2.valueOf(failReason.getType().name()));
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        a(loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
