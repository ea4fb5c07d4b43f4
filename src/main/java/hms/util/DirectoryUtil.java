package hms.util;

import java.io.File;

/** Directory names read from project files. */
public final class DirectoryUtil {

    private DirectoryUtil() {
    }

    /** The directory as read, written with this system's separator (a file may come from another system). */
    public static String resolve(String directory) {
        return directory.replace('\\', File.separatorChar).replace('/', File.separatorChar);
    }
}
