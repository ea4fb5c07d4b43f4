package hms.gui.widgets;

import hms.gui.widget.TrackedTextField;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

/**
 * A field for a file path that remembers its loaded path and checks the path it holds: whether
 * it is a usable path, whether the file is missing, and whether it names a file of the project
 * itself (a bare file name, which the project resolves in its own folder).
 */
public class FileField extends TrackedTextField {

    public FileField(int maxLength) {
        this("", maxLength);
    }

    public FileField(String path, int maxLength) {
        super(path, false, maxLength);
    }

    /** True when the text is a non-empty path the file system accepts. */
    public boolean isValidPath() {
        String text = getText().trim();
        if (text.isEmpty()) {
            return false;
        }
        try {
            Path.of(text);
            return true;
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /** True when the text names a file in the project's own folder (no folder of its own). */
    public boolean isProjectFileReference() {
        String text = getText().trim();
        return !text.isEmpty() && new File(text).getParent() == null;
    }

    /** True when the text is a path with a folder and no file exists there. */
    public boolean isMissingFile() {
        if (!isValidPath() || isProjectFileReference()) {
            return false;
        }
        return !new File(getText().trim()).exists();
    }
}
