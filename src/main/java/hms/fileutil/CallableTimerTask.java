package hms.fileutil;

import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Runs a Callable from a Timer; a failure is logged, since nobody waits for the result. */
class CallableTimerTask extends TimerTask {

    private final Callable<?> task;

    CallableTimerTask(Callable<?> task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.call();
        } catch (Exception e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }
}
