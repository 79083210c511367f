/*
 * Builds a MimeTypeRegistry from an XML resource. Each start tag named "type" contributes its
 * extension and mimetype attributes, plus an icon when that icon resolves in the given package's
 * resources. The constructor fetches those resources and throws NameNotFoundException for an
 * unknown package. parse then walks the event stream up to END_DOCUMENT. Because the registry
 * keeps its maps in static fields, every parse adds to the same shared tables instead of starting
 * fresh.
 */
package net.zenmenia.androftp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MimeTypeParser {
    private XmlPullParser parser;
    private MimeTypeRegistry registry;
    private String packageName = null;
    private Resources resources = null;

    public MimeTypeParser(Context context, String packageName) throws PackageManager.NameNotFoundException {
        this.packageName = packageName;
        this.resources = context.getPackageManager().getResourcesForApplication(packageName);
    }

    public MimeTypeRegistry parse(XmlResourceParser xmlResourceParser) throws IOException, XmlPullParserException {
        String name;
        this.parser = xmlResourceParser;
        this.registry = new MimeTypeRegistry();
        for (int eventType = this.parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = this.parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                name = this.parser.getName();
                // Only "type" tags are read; the "MimeTypes" wrapper and any other tag are
                // skipped.
                if (!name.equals("MimeTypes") && name.equals("type")) {
                    String extension = this.parser.getAttributeValue(null, "extension");
                    String mimeType = this.parser.getAttributeValue(null, "mimetype");
                    String icon = this.parser.getAttributeValue(null, "icon");
                    if (icon == null) {
                        this.registry.addMapping(mimeType, extension);
                    } else {
                        // The first character is dropped and no default type is passed, so the
                        // rest must name both type and entry, as "@drawable/ic_x" becomes
                        // "drawable/ic_x". A name that does not resolve falls back to a mapping
                        // without an icon.
                        int iconId = this.resources.getIdentifier(icon.substring(1), null, this.packageName);
                        if (iconId > 0) {
                            this.registry.addType(mimeType, extension, iconId);
                        } else {
                            this.registry.addMapping(mimeType, extension);
                        }
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                name = this.parser.getName();
                name.equals("MimeTypes");
            }
        }
        return this.registry;
    }
}
