package hms.gui;

/** Told when a step a task waits on (such as a choice in a dialog) completes, with its result. */
public interface TaskListener {

    void onComplete(String result);
}
