/*
 * Classifies local files, FTP listing entries and bare names into types that carry an icon, a
 * label and a rank. The folder constants and UNKNOWN are built when the class loads. Other types
 * come only from register, which keys them by extension, and the from* methods consult that map.
 * Building a type resolves a drawable and a string through MainApplication.getInstance(), so the
 * application object must exist before this class is first touched.
 */
package net.zenmenia.androftp.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.zenmenia.androftp.MainApplication;
import net.zenmenia.androftp.R;

public class FileType {
    /**
     * All folder variants rank 0, while UNKNOWN ranks 3000.
     */
    public static final FileType FOLDER = new FileType("FOLDER", 0, null, R.drawable.ic_file_folder, R.string.file_type_format_folder, false);
    public static final FileType FOLDER_SYM = new FileType("FOLDER_SYM", 0, null, R.drawable.ic_file_folder, R.string.file_type_format_folder, false);
    public static final FileType FOLDER_SD = new FileType("FOLDER_SD", 0, null, R.drawable.ic_launcher_sdcard, R.string.file_type_format_folder, false);
    public static final FileType FOLDER_NAND = new FileType("FOLDER_NAND", 0, null, R.drawable.ic_launcher_nand, R.string.file_type_format_folder, false);
    public static final FileType FOLDER_USB = new FileType("FOLDER_USB", 0, null, R.drawable.ic_launcher_usb, R.string.file_type_format_folder, false);
    public static final FileType UNKNOWN = new FileType("UNKNOWN", 3000, null, R.drawable.ic_file_unknown, R.string.file_type_format_unknown, false);
    /**
     * Filled only by register. Registering an extension a second time replaces the earlier type.
     */
    private static final Map<String, FileType> TYPES_BY_EXTENSION = new HashMap<>();
    private String name;
    private String label;
    private Drawable icon;
    private int rank;

    /**
     * Icon and label are resolved once here, not on each getter call.
     */
    private FileType(String name, int rank, String extension, int iconId, int labelId, boolean flag) {
        this.name = name;
        this.rank = rank;
        this.icon = MainApplication.getInstance().getResources().getDrawable(iconId);
        this.label = MainApplication.getInstance().getString(labelId);
    }

    /**
     * Icon and label are looked up by resource name in the app's package. A null name keeps the
     * unknown icon or label. Lookups in fromFileName lowercase the extension, so only lowercase
     * keys registered here can ever match.
     */
    public static void register(String name, int rank, String extension, String iconName, String labelName, String flag) {
        Resources resources = MainApplication.getInstance().getResources();
        int iconId = R.drawable.ic_file_unknown;
        if (iconName != null) {
            iconId = resources.getIdentifier(iconName, "drawable", MainApplication.getInstance().getPackageName());
        }
        int labelId = R.string.file_type_format_unknown;
        if (labelName != null) {
            labelId = resources.getIdentifier(labelName, "string", MainApplication.getInstance().getPackageName());
        }
        TYPES_BY_EXTENSION.put(extension, new FileType(name, rank, extension, iconId, labelId, flag != null ? Boolean.parseBoolean(flag) : false));
    }

    /**
     * A true isDirectory() gives FOLDER before isSymbolicLink() is consulted; only when both are
     * false is getName() classified by name.
     */
    public static FileType fromItem(FTPFile remoteFile) {
        if (remoteFile.isDirectory()) {
            return FOLDER;
        }
        return remoteFile.isSymbolicLink() ? FOLDER_SYM : fromFileName(remoteFile.getName());
    }

    public static FileType fromFile(File file) {
        return file.isDirectory() ? FOLDER : fromFileName(file.getName());
    }

    /**
     * The text after the last dot is lowercased: "Photo.JPG" looks up "jpg". A name with no dot,
     * or an unregistered extension, gives UNKNOWN. "name." looks up the empty string.
     */
    public static FileType fromFileName(String fileName) {
        int dotIndex = fileName.lastIndexOf('.');
        return dotIndex < 0 ? UNKNOWN : TYPES_BY_EXTENSION.containsKey(fileName.substring(dotIndex + 1).toLowerCase()) ? TYPES_BY_EXTENSION.get(fileName.substring(dotIndex + 1).toLowerCase()) : UNKNOWN;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getLabel() {
        return this.label;
    }

    public String getName() {
        return this.name;
    }

    public int getRank() {
        return this.rank;
    }
}
