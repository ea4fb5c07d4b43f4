package hms.gui;

/** What a chooser dialog lets the user do with the item chosen: EDIT makes it the selector's choice. */
public enum DialogMode {
    EDIT
}
