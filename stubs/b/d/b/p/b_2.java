// Stand-in for the image downloader of the obfuscated Universal Image Loader (b.d.b.p.b_2): Universal
// Image Loader 1.9.5's BaseImageDownloader, whose other-source hook it hands on to the (URI, String)
// hook that subclasses override.
package b.d.b.p;

import android.app.ActivityThread;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;

public class b_2 extends BaseImageDownloader {

    /**
     * Subclasses take no Context here; 1.9.5 wants one for its content, assets and drawable
     * schemes, so it gets the application's.
     */
    public b_2() {
        super(ActivityThread.currentApplication());
    }

    /** A scheme that the library doesn't know (ftp, local, ...) comes here. */
    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        int colon = imageUri.indexOf(':');
        try {
            // the multi-argument constructor quotes what a URI can't hold (spaces and the like)
            return getStreamFromOtherSource(new URI(imageUri.substring(0, colon), imageUri.substring(colon + 1), null), imageUri);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** The hook that subclasses override; the library itself supports no other scheme. */
    protected InputStream getStreamFromOtherSource(URI uri, String imageUri) throws FileNotFoundException {
        try {
            return super.getStreamFromOtherSource(imageUri, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
