package hms.gui.results;

import hms.Hms;
import hms.IconResources;
import hms.io.DialogUtil;
import hms.gui.Closeable2;
import hms.gui.Refreshable;
import hms.gui.ResultsView;
import hms.model.element.ComponentType;
import hms.model.element.DataSelection;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * Base for result sheets. Both constructors set up the same window decorations and listeners,
 * differing only in the close listener and in which text field they fill.
 */
public abstract class ResultFrame extends JInternalFrame implements
		Refreshable, Closeable2, ResultsView {
	// models

	/** data model selection */
	protected DataSelection model;
	protected String forecastText;
	protected String depthAreaText;
	protected String title;
	protected ResultUpdater updater;

	// initializer

	/**
	 * Creates a new Results sheet.
	 * 
	 * @param model
	 *            the data model selection
	 * @param title
	 *            the sheet title
	 */
	public ResultFrame(DataSelection model, String title) {
		this.setFrameIcon(IconResources.getIcon("EX_SummaryTable"));
		this.setClosable(true);
		this.setMaximizable(true);
		this.setIconifiable(true);
		this.setResizable(true);
		this.addInternalFrameListener(Hms.hmsFrame());
		this.addInternalFrameListener(new ResultFrameListener(this));
		// The frame does not dispose itself when its close button is pressed. Closing goes through
		// the listeners added above and through close(), so the updater and dialog-manager cleanup
		// always runs.
		this.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);

		// set the models
		this.model = model;
		// The text fields start empty rather than null so the getters return a usable string for
		// plain result sheets.
		this.forecastText = "";
		this.depthAreaText = "";

		this.title = title;
	}

	/**
	 * Creates a new Forecast or DepthArea Result sheet.
	 * 
	 * @param model
	 *            the data model selection
	 * @param text
	 *            the forecast or DepthArea text
	 * @param title
	 *            the sheet title
	 */
	public ResultFrame(DataSelection model, String text, String title) {
		this.setFrameIcon(IconResources.getIcon("EX_SummaryTable"));
		this.setClosable(true);
		this.setMaximizable(true);
		this.setIconifiable(true);
		this.setResizable(true);
		this.addInternalFrameListener(Hms.hmsFrame());
		// Text sheets get their own close listener instead of ResultFrameListener.
		this.addInternalFrameListener(new TextResultFrameListener(this));
		this.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);

		// set the models
		this.model = model;

		// Only DEPTH_AREA and FORECAST selections store the text. The other text field is set to
		// empty.
		if (model.getType().equals(ComponentType.DEPTH_AREA)) {
			this.depthAreaText = text;
			this.forecastText = "";
		} else if (model.getType().equals(ComponentType.FORECAST)) {
			this.forecastText = text;
			this.depthAreaText = "";
		}

		this.title = title;
	}

	/** Schedules an update on the event dispatch thread. */
	@Override
	public void updateLater() {
		// Returns at once; the UpdateTask runs later on the event dispatch thread.
		SwingUtilities.invokeLater(new UpdateTask(this, this));
	}

	/**
	 * The visibility check makes a second call do nothing, so the updater is released and the
	 * dialog removed once. The updater must be set while the frame is visible.
	 */
	public void close() {
		if (isVisible()) {
			setVisible(false);

			updater.release();
			updater = null;

			Hms.hmsDialogManager().removeDialog(this);

			dispose();
		}
	}

	public abstract void refresh();

	/**
	 * Adjusts the size of the window to what it asks for, maxing out at some
	 * point.
	 */
	protected void fitSize() {
		// The width is capped at 550 pixels, or 90% of the parent when the parent is narrower. For
		// example, a 400 pixel parent gives 360.
		int maxWidth = 550;

		try {
			int parentWidth = this.getParent().getWidth();

			if (parentWidth < maxWidth) {
				maxWidth = (int) (.9 * (double) parentWidth);
			}
		} catch (NullPointerException e) {
			// parent is null, no biggie
		}

		// pack() computes the preferred height first; the width is then overridden with the cap.
		this.pack();
		this.setSize(maxWidth, this.getHeight());
	}

	public String getSheetTitle() {
		return this.title;
	}
	public String getDepthAreaText() {
		return this.depthAreaText;
	}
	public String getForecastText() {
		return this.forecastText;
	}
	public String getModelName() {
		return this.model.getName();
	}
	public ComponentType getModelType() {
		return this.model.getType();
	}
	@Override
	public void refreshDialog() {
		DialogUtil.refresh(updater, true);
	}
}
