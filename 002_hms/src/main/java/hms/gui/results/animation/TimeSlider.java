/*
 * Maps a span of time onto a slider whose positions are whole steps of stepMinutes from startTime,
 * and floats a popup above the thumb showing the time at the current position. The popup is
 * recomputed on every change of visibility, enablement or value. It is shown only while the slider
 * is showing and enabled and the toolbar has focus within it or is playing. An application-wide
 * focus listener and a mouse event listener are registered with the keyboard focus manager and the
 * toolkit. addNotify and removeNotify keep that registration to a single copy while the slider is
 * on screen and remove it when the slider leaves.
 */
package hms.gui.results.animation;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import javax.swing.JSlider;
import javax.swing.JToolTip;

/**
 * Displays the start and end times of the animations and lets the user choose the playback point.
 */
public class TimeSlider extends JSlider {

    private AnimationToolbar owner;

    boolean active = true;

    private PopupWindowManager popup;

    ZonedDateTime startTime =
            ZonedDateTime.of(2020, 7, 1, 0, 0, 0, 0, ZoneId.of("GMT"));
    private ZonedDateTime endTime =
            ZonedDateTime.of(2020, 7, 31, 0, 0, 0, 0, ZoneId.of("GMT"));
    /**
     * Minutes per slider position. The maximum is divided by it and the tooltip multiplies by it,
     * so a zero step would make the maximum computation throw.
     */
    int stepMinutes = 60;
    DateTimeFormatter timeFormat =
            DateTimeFormatter.ofPattern("HH:mm MMMM dd, yyyy");
    private JToolTip toolTip = new TimeSliderToolTip(this);
    private final FocusOwnerListener focusOwnerListener;
    private final OutsideClickListener outsideClickListener;

    /** Create a TimeSlider with a default time range */
    public TimeSlider(AnimationToolbar owner) {
        super(0, 100, 0);
        this.setMinimumSize(new Dimension(215, 20));
        this.setMaximumSize(new Dimension(215, 20));
        this.setPreferredSize(new Dimension(215, 20));
        this.setAlignmentY(Component.CENTER_ALIGNMENT);
        this.setPaintTicks(true);
        this.setPaintTrack(true);

        this.owner = owner;

        // The long minute count is cast to int before the integer division, so a partial last step
        // is dropped. The default span of 43,200 minutes with 60-minute steps gives a maximum of
        // 720.
        this.setMaximum((int) ChronoUnit.MINUTES.between(this.startTime, this.endTime)
                / this.stepMinutes);

        this.addAncestorListener(new AncestorRefreshListener(this));
        this.focusOwnerListener = new FocusOwnerListener(this);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(
                this.focusOwnerListener);

        this.outsideClickListener = new OutsideClickListener(this);
        Toolkit.getDefaultToolkit().addAWTEventListener(this.outsideClickListener,
                AWTEvent.MOUSE_EVENT_MASK);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Removing before adding keeps one registration, because the constructor has already
        // registered both listeners and addNotify can run again after each removeNotify.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(
                this.focusOwnerListener);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(
                this.focusOwnerListener);
        Toolkit.getDefaultToolkit().removeAWTEventListener(this.outsideClickListener);
        Toolkit.getDefaultToolkit().addAWTEventListener(this.outsideClickListener,
                AWTEvent.MOUSE_EVENT_MASK);
    }

    @Override
    public void removeNotify() {
        // Unregistering here stops the application-wide focus manager and toolkit from calling the
        // slider, and from keeping a reference to it, while it is off screen.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(
                this.focusOwnerListener);
        Toolkit.getDefaultToolkit().removeAWTEventListener(this.outsideClickListener);
        super.removeNotify();
    }

    /**
     * Install a time range in the slider. Resets the current value of the slider to 0 before
     * the new range is applied.
     * 
     * @param start Start time of the total range
     * @param end End time of the total range
     * @param stepMinutes The granularity of the range
     */
    void setTimeRange(ZonedDateTime start, ZonedDateTime end, int stepMinutes) {

        // The value is reset before the new maximum is set, so the slider starts at the first step
        // of the new range rather than at a clamped old position. This also refreshes the popup.
        this.setValue(0);

        // Update the range info

        this.startTime = start;
        this.endTime = end;
        this.stepMinutes = stepMinutes;

        this.setMaximum((int) ChronoUnit.MINUTES.between(this.startTime, this.endTime) / this.stepMinutes);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        this.updatePopup();
    }

    @Override
    public void setEnabled(boolean e) {
        super.setEnabled(e);
        this.updatePopup();
    }

    @Override
    public void setValue(int value) {
        super.setValue(value);
        this.updatePopup();
    }

    /*
     * Show the PopupWindow if visible, enabled, any descendant has focus, and a simulation is
     * animating. Remove it otherwise.
     */
    final void updatePopup() {
        // getLocationOnScreen is reached only when isShowing is true, which that call requires.
        if (this.isShowing() && this.isEnabled() && (this.owner.hasFocusWithin() || this.owner.isPlaying())) {
            Point location = this.getLocationOnScreen();

            // Places the popup relative to the thumb. For width 215, value 360 and maximum 720,
            // the x offset is 107.5 − 60, truncated to 47 pixels right of the slider's left edge.
            // A zero maximum puts it 60 pixels left of that edge.
            int x =
                    (int) (location.getX() - 60d + (this.getMaximum() == 0 ? 0d
                            : this.getWidth() * ((double) this.getValue() / this.getMaximum())));
            int y = (int) location.getY() - 25;

            // The first showing creates the popup manager; later ones reuse it with new contents
            // and position and repaint it.
            if (this.popup == null) {
                this.popup = new PopupWindowManager(this, this, this.toolTip, x, y);
            }
            else {
                this.popup.setContents(this, this.toolTip, x, y);
                this.popup.getPopupComponent().repaint();
            }
            this.popup.show();
        }
        else {
            this.hidePopup();
        }
    }

    /*
     * Remove the hover text box.
     */
    final void hidePopup() {
        if (this.popup != null) {
            this.popup.hide();
            // Clearing the reference makes the next updatePopup build a fresh manager.
            this.popup = null;
        }
    }

    @Override
    public void setValueIsAdjusting(boolean b) {
        // The toolbar is told before the slider's own adjusting flag changes, so it sees the new
        // state first.
        this.owner.setAnimationVisible(b);
        super.setValueIsAdjusting(b);
    }
}
