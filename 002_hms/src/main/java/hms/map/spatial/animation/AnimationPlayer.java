package hms.map.spatial.animation;

import hms.map.core.draw.Paintable;

import java.awt.Graphics;
import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

public class AnimationPlayer implements Paintable {

    /**
     * Because this is a set, a listener added twice is notified once, and notification order is
     * not fixed.
     */
    private Set<AnimationListener> listeners = new HashSet<>();

    ZonedDateTime startTime;
    ZonedDateTime endTime;
    private long stepMinutes;

    ZonedDateTime currentTime;

    private long periodMillis;
    boolean loopPlay;

    private Timer timer = null;

    public AnimationPlayer() {
    }

    public void addListener(AnimationListener listener) {
        listeners.add(listener);
    }

    /**
     * Resets the player to the start of the animation range.
     */
    public void goToStart() {
        setCurrentTime(startTime);
    }

    public void stepBackward() {
        // Throws if called before configure, while currentTime is still null.
        setCurrentTime(currentTime.minusMinutes(stepMinutes));
    }

    public void play() {
        notifyPlayingChanged(true);

        // Only one timer runs at a time. The first tick comes immediately, so play advances one
        // step at once.
        if (this.timer != null) {
            timer.cancel();
        }

        timer = new Timer("Animation Player Thread");
        // The period is read here, so a later setFrameRate takes effect only on the next play.
        timer.scheduleAtFixedRate(new AnimationTask(this), 0, periodMillis);
    }

    /**
     * Stops the clock in timer, freezes time where it's at.
     */
    public void stop() {

        if (this.timer != null) {
            // The timer is cancelled but kept; play replaces it with a new one.
            this.timer.cancel();
        }

        notifyPlayingChanged(false);
    }

    public void stopAndRewind() {
        stop();
        goToStart();
    }

    public void stepForward() {
        setCurrentTime(currentTime.plusMinutes(stepMinutes));
    }

    /**
     * Resets the player to the end of the animation range.
     */
    public void goToEnd() {
        setCurrentTime(endTime);
    }

    private void notifyTimeChanged() {
        listeners.stream().forEach(listener -> listener.onTimeChanged(currentTime));
    }

    private void notifyPlayingChanged(boolean playing) {
        listeners.stream().forEach(listener -> listener.onPlayingChanged(playing));
    }

    /**
     * Sets the current time, clamped to the animation range, and notifies the
     * listeners. A null time is ignored.
     */
    synchronized public void setCurrentTime(ZonedDateTime newTime) {
        if (newTime == null) {
            return;
        }

        // Clamping puts steps past either end exactly on the boundary time, which AnimationTask
        // relies on to detect the end.
        if (newTime.isBefore(startTime)) {
            newTime = startTime;
        } else if (newTime.isAfter(endTime)) {
            newTime = endTime;
        }

        currentTime = newTime;

        notifyTimeChanged();
    }

    /**
     * Sets the time range, step minutes, frame rate and looping for the
     * animation, and moves the current time to the start.
     */
    public void configure(ZonedDateTime startTime, ZonedDateTime endTime, long stepMinutes, int frameRate, boolean loopPlay) {
        // Listeners are not notified of the reset to the start time.
        this.startTime = startTime;
        this.currentTime = startTime;
        this.endTime = endTime;
        this.stepMinutes = stepMinutes;
        // Integer division: 24 fps gives 41 ms, and a frame rate of 0 throws ArithmeticException.
        this.periodMillis = 1000 / frameRate;
        this.loopPlay = loopPlay;
    }

    @Override
    public void paint(Graphics g) {
        listeners.stream().forEach(listener -> listener.paintFrame(currentTime, g));
    }

    public void setFrameRate(int frameRate) {
        this.periodMillis = 1000 / frameRate;
    }

    public void setLoopPlay(boolean loop) {
        this.loopPlay = loop;
    }
}
