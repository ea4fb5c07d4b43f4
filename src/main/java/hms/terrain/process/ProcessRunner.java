package hms.terrain.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs an external program (a command and its arguments, found on the PATH), logs what it prints
 * and waits for it to end.
 */
public class ProcessRunner {

    private static final Logger LOGGER = Logger.getLogger(ProcessRunner.class.getName());

    /** Runs the command; returns its exit status, or -1 when it could not be run. */
    public int run(List<String> command) {
        LOGGER.fine(() -> String.join(" ", command));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = output.readLine()) != null) {
                    String text = line;
                    LOGGER.info(() -> command.get(0) + ": " + text);
                }
            }
            int status = process.waitFor();
            if (status != 0) {
                LOGGER.warning(() -> String.join(" ", command) + " ended with status " + status);
            }
            return status;
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            return -1;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            return -1;
        }
    }
}
