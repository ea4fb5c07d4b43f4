package hms.model.basin.sediment;

import java.time.LocalDateTime;

/**
 * Holds the temporal state of the simulation model at the previous and current times.
 */
class SimulationClock {

    /* the simulation start time */
    private LocalDateTime startTime;

    /* the previous time */
    private LocalDateTime previousTime;

    /* the current time */
    private LocalDateTime currentTime;

    /* the elapsed seconds from the start */
    private double elapsedSeconds;

    /**
     * Sets the times to the same start.
     *
     * @param startTime the simulation start
     */
    private void reset(LocalDateTime startTime) {
        // All three times equal the start, and no time has elapsed.
        this.startTime = startTime;

        this.previousTime = startTime;
        this.currentTime = startTime;
        this.elapsedSeconds = 0.0;
    }

    /**
     * Updates the elapsed time and the current time.
     *
     * @param timeStepSeconds the time step (in seconds)
     */
    private void advance(double timeStepSeconds) {
        // The current time is rebuilt from the start on each step rather than stepped forward, so
        // sub-second parts of time steps do not add up drift. For 90061.4 s elapsed, days is 1 and
        // seconds is (int) (3661.4 + 0.5) = 3661, giving start plus 1 day and 1:01:01.
        elapsedSeconds += timeStepSeconds;

        // update the previous time to the previous current
        previousTime = currentTime;

        int days = (int) (elapsedSeconds / 86400.0);
        int seconds = (int) (elapsedSeconds - 86400 * days + 0.5);

        // derive the next current time from the start time
        currentTime = startTime.plusDays(days).plusSeconds(seconds);
    }

    /**
     * Gets the previous date time.
     *
     * @return the previous date time
     */
    final LocalDateTime getPreviousTime() {
        return previousTime;
    }

    /**
     * Gets the current date time.
     *
     * @return the current date time
     */
    final LocalDateTime getCurrentTime() {
        return currentTime;
    }
}
