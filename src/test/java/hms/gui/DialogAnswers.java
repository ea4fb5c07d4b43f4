package hms.gui;

import static hms.GisMenuFlowTest.find;

import java.awt.Window;
import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the modal dialogs a menu item opens, in turn, from another thread: a file chooser takes
 * the file given and approves it, an option pane takes the value given (a choice, a typed name;
 * anything for a message; a consumer of the pane fills its form) and closes with OK.
 */
public final class DialogAnswers extends Thread {

    private final Deque<Object> answers;

    private DialogAnswers(Object... answers) {
        this.answers = new ArrayDeque<>(Arrays.asList(answers));
        setDaemon(true);
    }

    /** Starts answering the next dialogs with the answers given. */
    public static DialogAnswers start(Object... answers) {
        DialogAnswers thread = new DialogAnswers(answers);
        thread.start();
        return thread;
    }

    /** Waits until every answer is given; false when a dialog did not come. */
    public boolean finish() throws InterruptedException {
        join(60000);
        return answers.isEmpty();
    }

    @Override
    public void run() {
        for (int i = 0; i < 600 && !answers.isEmpty(); i++) {
            try {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(this::answer);
            } catch (Exception e) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void answer() {
        for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog d) || !d.isShowing() || !d.isModal() || answers.isEmpty()) {
                continue;
            }
            JFileChooser chooser = find(d, JFileChooser.class);
            JOptionPane pane = find(d, JOptionPane.class);
            if (chooser != null) {
                chooser.setSelectedFile((File) answers.pop());
                chooser.approveSelection();
                return;
            }
            if (pane != null) {
                Object answer = answers.pop();
                if (answer instanceof Consumer<?> form) {
                    // fills the form the pane shows before its OK
                    ((Consumer<JOptionPane>) form).accept(pane);
                }
                pane.setInputValue(answer);
                pane.setValue(JOptionPane.OK_OPTION);
                return;
            }
        }
    }
}
