package hms.gui;

import hms.gui.actions2.MainFrame;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.forecast.Forecast;

import java.awt.Frame;

/**
 * The settings of one forecast alternative (ForecastDialogTask opens it): those of its run, and
 * Run computes the forecast. Where the opener has no forecast record yet (the task inserts it
 * after the dialog opens) the settings go to the forecast of the alias's name once there is one.
 */
public class ForecastDialog extends RunDialog {
    private final transient Forecast record;
    private final String alias;

    public ForecastDialog(Frame owner, Forecast record, String alias, MainFrame frame) {
        super(owner, record, frame);
        this.record = record;
        this.alias = alias;
        setTitle(getTitle() + (record == null ? " [" + alias + "]" : ""));
    }

    public ForecastDialog(Forecast record, String alias) {
        super(record);
        this.record = record;
        this.alias = alias;
        setTitle(getTitle() + (record == null ? " [" + alias + "]" : ""));
    }

    @Override
    protected Run target() {
        return record != null ? record : ModelRegistry.getProject().getForecastManager().getForecast(alias);
    }

    /** What CountTask computes: 3, a forecast. */
    @Override
    protected int computeKind() {
        return 3;
    }
}
