/*
 * Moves the animation to the slider's position while the user drags the thumb. The new time is the
 * model's start time plus the slider value times getStepCount, in minutes.
 */
package hms.gui.results.animation;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderChangeListener implements ChangeListener {
    final AnimationToolbar owner;

    SliderChangeListener(AnimationToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Only drags update the controller; plain setValue calls and a null start time are
        // ignored. For example, value 5 with a step count of 60 gives the start time plus 300
        // minutes.
        if (this.owner.timeSlider.getValueIsAdjusting() && this.owner.animationModel.getStartTime() != null) {
            this.owner.animationController.setCurrentTime(this.owner.animationModel.getStartTime()
                    .plusMinutes(this.owner.timeSlider.getValue() * this.owner.animationModel.getStepCount()));
        }
    }
}
