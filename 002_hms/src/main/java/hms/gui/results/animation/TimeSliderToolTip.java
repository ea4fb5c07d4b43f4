/*
 * Supplies the popup text: the time at the current slider value, which is the start time plus the
 * value times the step minutes, in the slider's format. Both text methods return the same string.
 */
package hms.gui.results.animation;

import javax.swing.JToolTip;

class TimeSliderToolTip extends JToolTip {

    final TimeSlider slider;

    TimeSliderToolTip(TimeSlider slider) {
        this.slider = slider;
        super();
    }

    @Override
    public String getTipText() {
        // For example, value 3 with a 60-minute step shows the start time plus 180 minutes.
        return this.slider.startTime.plusMinutes(this.slider.getValue()
                * this.slider.stepMinutes).format(this.slider.timeFormat);
    }

    @Override
    public String getToolTipText() {
        return this.slider.startTime.plusMinutes(this.slider.getValue()
                * this.slider.stepMinutes).format(this.slider.timeFormat);
    }
}
