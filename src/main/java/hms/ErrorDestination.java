package hms;

/**
 * Where a reported message goes: the message list of the program (its log), or in addition a
 * dialog that the user must close.
 */
public enum ErrorDestination {
    DISPLAYLIST,
    POPUP
}
