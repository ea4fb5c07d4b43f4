/*
 * Receives an animation's time changes, play-state changes and per-frame paint requests.
 */
package hms.map.spatial.animation;

import java.awt.Graphics;
import java.time.ZonedDateTime;

public interface AnimationListener {

    void onTimeChanged(ZonedDateTime newTime);

    void onPlayingChanged(boolean isPlaying);

    void paintFrame(ZonedDateTime newTime, Graphics g);

}
