/*
 * Path text field that keeps FileField's behaviour but redefines validity: a path counts as valid
 * when its record reports the path as changed from the model's, rather than by FileField's own
 * test.
 */
package hms.gui.datasource;

import hms.gui.widgets.FileField;

/**
 * Text field used to enter information in the file path editor field.
 */
class FilePathField extends FileField {

    final PatternRecord entry;
    final FilePathEditor editor;
    
    FilePathField(FilePathEditor editor, String path, int maxLength, PatternRecord entry) {
        super(path, maxLength);
        this.editor = editor;
        this.entry = entry;
    }
    
    /**
     * Validity test on this field, delegated to the entry.
     * @return True if the entry's path differs from the one in the model.
     */
    @Override
    public boolean isValidPath() {
        // An unedited path reports false here, so the renderer shows it without the valid colour.
        return entry.isPathModified();
    }
    
}
