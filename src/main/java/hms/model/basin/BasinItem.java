package hms.model.basin;

import hms.Validation;

/**
 * An item of a basin model as the copy/create/remove tasks handle it: it can check its own
 * parameters before being copied, and carries a note given on creation.
 */
public interface BasinItem {

    /** Checks the item; an invalid result carries the message shown to the user. */
    Validation validate();

    void setNote(String note);
}
