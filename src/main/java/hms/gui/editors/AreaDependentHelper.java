package hms.gui.editors;

import hms.model.met.frequency.AreaDependentPattern;
import hms.model.met.frequency.ListenerNotifier;

/**
 * Kept by the hypothetical storm editor while the storm's pattern is area dependent: a listener
 * registered with the pattern for as long as the editor shows it. release takes it off the
 * pattern.
 */
class AreaDependentHelper extends ListenerNotifier {
	private AreaDependentPattern pattern;

	AreaDependentHelper(HypotheticalStormPanel target, AreaDependentPattern pattern) {
		super(pattern);
		this.pattern = pattern;
		pattern.handle(this);
	}

	void release() {
		if (pattern != null) {
			pattern.removeChild(this);
			pattern = null;
		}
	}
}
