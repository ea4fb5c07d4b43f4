package hms.gui.basin;

/**
 * Updates the discharge type drop-down box.
 */
class DischargeTypeUpdater implements Runnable {
    final hms.model.basin.kwave.OutflowType outflowType;
	final KinematicReachPanel panel;
	
	/**
	 * Creates a new instance of this class.
	 *
	 * @param h the panel
	 * @param al1 the outflow type
	 */
	DischargeTypeUpdater(KinematicReachPanel h, hms.model.basin.kwave.OutflowType al1) {
		panel = h;
		outflowType = al1;
	}
	
	/**
	 * Runs this.
	 */
	public void run() {
		// don't do anything if disposed
		if (panel.disposed) return;
		
		// Any type other than SPECIFIED_OUTFLOW selects the discharge-equals-inflow entry. The
		// selected item and the last selection are set together. outflowType must not be null.
		if (outflowType.equals(hms.model.basin.kwave.OutflowType.SPECIFIED_OUTFLOW)) {
			panel.initMethodBox.setSelectedItem(hms.Messages.get("HKW_Init_SpecifiedDischarge"));
			panel.initMethodBox.setLastSelection(hms.Messages.get("HKW_Init_SpecifiedDischarge"));
		} else {
			panel.initMethodBox.setSelectedItem(hms.Messages.get("HKW_Init_DischargeEqualInflow"));
			panel.initMethodBox.setLastSelection(hms.Messages.get("HKW_Init_DischargeEqualInflow"));
		}
	}
}
