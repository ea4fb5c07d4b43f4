package hms.map.spatial.animation;

import java.util.TimerTask;

/**
 * Timer task that steps the animation player forward on each tick and, at the
 * end of the range, either loops back to the start or stops.
 */
class AnimationTask extends TimerTask {

    final AnimationPlayer player;

    AnimationTask(AnimationPlayer player) {
        this.player = player;
    }

    /**
     * Runs on the timer thread, so listeners are called from that thread.
     */
    @Override
    public void run() {
        player.stepForward();

        // Example: 0:00 to 1:00 in 25-minute steps goes 0:25, 0:50, then 1:15 clamped to 1:00,
        // which matches; with looping, the next time is 0:00.
        if (player.currentTime.equals(player.endTime)) {
            if (player.loopPlay) {
                player.setCurrentTime(player.startTime);
            } else {
                player.stop();
            }
        }
    }

}
