package hms;

/** How serious a reported message is; the name is shown before the message's number. */
public enum ErrorLevel {
    ERROR,
    WARNING,
    NOTE
}
