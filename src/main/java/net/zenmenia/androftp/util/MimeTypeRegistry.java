package net.zenmenia.androftp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.zenmenia.androftp.R;

import org.xmlpull.v1.XmlPullParserException;

public class MimeTypeRegistry {
    private static MimeTypeRegistry instance = null;
    private static Map<String, String> extensionToMime = new HashMap<>();
    private static Map<String, Integer> mimeToIcon = new HashMap<>();

    public static synchronized MimeTypeRegistry getInstance() {
        MimeTypeRegistry mimeTypeRegistry;
        synchronized (MimeTypeRegistry.class) {
            mimeTypeRegistry = instance;
        }
        return mimeTypeRegistry;
    }

    /**
     * If parsing throws, instance stays null, so the next call tries again.
     */
    public static synchronized MimeTypeRegistry getOrCreate(Context context) {
        MimeTypeRegistry mimeTypeRegistry;
        synchronized (MimeTypeRegistry.class) {
            if (instance == null) {
                MimeTypeParser mimeTypeParser = null;
                try {
                    mimeTypeParser = new MimeTypeParser(context, context.getPackageName());
                } catch (PackageManager.NameNotFoundException e) {
                }
                XmlResourceParser xml = context.getResources().getXml(R.xml.mimetypes);
                try {
                    instance = mimeTypeParser.parse(xml);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mimeTypeRegistry = instance;
        }
        return mimeTypeRegistry;
    }

    /**
     * The extension is stored as given, whereas addType lowercases it. Because getMimeType
     * lowercases its key, a mixed-case key added here is never found.
     */
    public void addMapping(String mimeType, String extension) {
        extensionToMime.put(extension, mimeType);
    }

    public void addType(String mimeType, String extension, int iconId) {
        extensionToMime.put(extension.toLowerCase(), mimeType);
        mimeToIcon.put(mimeType, Integer.valueOf(iconId));
    }

    public String getMimeType(String fileName) {
        String result;
        String mimeType = null;
        // dotIndex > 0 skips the registry for names without a dot and for names whose only dot
        // is first. The key keeps the dot: "photo.JPG" looks up ".jpg".
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex > 0) {
            mimeType = extensionToMime.get(fileName.substring(dotIndex).toLowerCase());
        }
        // Fall back to the system map when the registry has no entry
        if (mimeType != null || (mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dotIndex + 1))) == null) {
            result = mimeType;
        } else {
            result = mimeType.toLowerCase();
        }
        return result == null ? "*/*" : result;
    }
}
