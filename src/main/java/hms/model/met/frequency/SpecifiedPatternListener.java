package hms.model.met.frequency;

/**
 * A listener on a specified storm pattern that registers with the pattern when made (the pattern
 * then tells it of a new storm duration or pattern name) and stops with release. The storm editor
 * drops its helper through notifyChanged, so here that name also stops the listener.
 */
public class SpecifiedPatternListener extends PatternChangeListener {

    private SpecifiedPattern pattern;

    public SpecifiedPatternListener(SpecifiedPattern pattern) {
        super(pattern);
        this.pattern = pattern;
        if (pattern != null) {
            pattern.handle(this);
        }
    }

    /** Takes the listener off its pattern; later calls do nothing. */
    public void release() {
        if (pattern != null) {
            pattern.removeChild(this);
            pattern = null;
        }
    }

    @Override
    public void notifyChanged() {
        release();
    }
}
