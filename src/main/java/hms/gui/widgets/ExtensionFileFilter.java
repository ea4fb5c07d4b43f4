/*
 * Shows folders and the files whose last extension is in a list. Extensions are stored trimmed,
 * lower-cased with Locale.ROOT and without one leading dot, and file names are lower-cased the
 * same way, so adding ".TXT" accepts "notes.Txt". The same extension can be stored twice.
 */
package hms.gui.widgets;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and the files with one of its extensions (without
 * the dot, case ignored).
 */
public class ExtensionFileFilter extends FileFilter {

    private final List<String> extensions = new ArrayList<>();
    private String description = "";

    public ExtensionFileFilter() {
    }

    public ExtensionFileFilter(String extension) {
        addExtension(extension);
    }

    /**
     * For example, " .Csv " becomes "csv".
     */
    private static String clean(String extension) {
        String e = extension.trim().toLowerCase(Locale.ROOT);
        return e.startsWith(".") ? e.substring(1) : e;
    }

    public void addExtension(String extension) {
        // Null and blank extensions are skipped, so setExtension(null) leaves only folders
        // accepted.
        if (extension != null && !extension.isBlank()) {
            extensions.add(clean(extension));
        }
    }

    /** Makes the given extension the only one. */
    public void setExtension(String extension) {
        extensions.clear();
        addExtension(extension);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        // Only the text after the last dot counts, so "data.tar.gz" is checked as "gz", and a name
        // without a dot is never accepted.
        int dot = name.lastIndexOf('.');
        return dot >= 0 && extensions.contains(name.substring(dot + 1));
    }
}
