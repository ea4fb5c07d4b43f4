package hms;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import hms.model.data.DataComparators;


/**
 * Reports the program's numbered messages. A message is its number's text from the bundle (see
 * {@link Messages}) with the arguments filled in, shown after its level and number, for example
 * "ERROR 10162: ...". Every report goes to the logger named "hms", which the message list of the
 * program reads (ERROR as SEVERE, WARNING as WARNING, NOTE as INFO); a report for
 * {@link ErrorDestination#POPUP} is also shown in a dialog when there is a screen.
 */
public final class ErrorProcessor {

    private static final Logger LOG = Logger.getLogger("hms");

    private ErrorProcessor() {
    }

    /** Reports message {@code code} with its arguments. */
    public static void notifyError(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        post(getFormattedMessage(level, code, args), level, destination);
    }

    /** Reports a text that is already formatted. */
    public static void notifyError(String message, ErrorLevel level, ErrorDestination destination) {
        post(message, level, destination);
    }

    /** Reports a text that is already formatted (and carries its own level). */
    public static void notifyError(String message, ErrorDestination destination) {
        post(message, levelOf(message), destination);
    }

    private static ErrorLevel levelOf(String message) {
        for (ErrorLevel level : ErrorLevel.values()) {
            if (message != null && message.startsWith(level.name() + " ")) {
                return level;
            }
        }
        return ErrorLevel.NOTE;
    }

    /** Reports an unexpected failure with its stack trace. */
    public static void notifyError(Throwable problem) {
        String text = problem.getMessage() == null ? problem.toString() : problem.getMessage();
        LOG.log(Level.SEVERE, text, problem);
    }

    /** The text of message {@code code} with its arguments, without level and number. */
    public static String getMessage(int code, Object[] args) {
        return Messages.format(code, args);
    }

    /** The message as it is reported: level, number and text, e.g. "WARNING 12522: ...". */
    public static String getFormattedMessage(ErrorLevel level, int code, Object[] args) {
        String key = String.valueOf(code);
        String text = Messages.find(key) == null ? Messages.joinArgs(args) : Messages.format(key, args);
        return text.isEmpty() ? level.name() + " " + code : level.name() + " " + code + ": " + text;
    }

    /**
     * Whether the open project's files may be changed and saved: a project is open and its
     * folder can be written. The editing controls are disabled otherwise.
     */
    public static boolean canProjectFilesBeSaved() {
        String projectDirectory = DataComparators.getProjectDirectory();
        return projectDirectory != null && new File(projectDirectory).canWrite();
    }

    private static void post(String message, ErrorLevel level, ErrorDestination destination) {
        Level logLevel = switch (level) {
            case ERROR -> Level.SEVERE;
            case WARNING -> Level.WARNING;
            case NOTE -> Level.INFO;
        };
        LOG.log(logLevel, message);
        if (destination == ErrorDestination.POPUP && !GraphicsEnvironment.isHeadless()) {
            int type = switch (level) {
                case ERROR -> JOptionPane.ERROR_MESSAGE;
                case WARNING -> JOptionPane.WARNING_MESSAGE;
                case NOTE -> JOptionPane.INFORMATION_MESSAGE;
            };
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, message, level.name(), type));
        }
    }
}
