package hms.gui;

import hec.heclib.util.HecTime;
import hms.Messages;
import hms.gui.actions2.MainFrame;
import hms.io.ControlDurations;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.forecast.Forecast;
import hms.util.DefaultLabels;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The settings of one forecast alternative (ForecastDialogTask opens it): those of its run, with
 * its own time window in place of a control specification (start, forecast time and end, each a
 * date and a time, and the interval), and Run computes the forecast. OK takes them only with a
 * basin model, a met model and a window start <= forecast time <= end. Where the opener has no
 * forecast record yet (the task inserts it after the dialog opens) the settings go to the
 * forecast of the alias's name once there is one.
 */
public class ForecastDialog extends RunDialog {
    private final transient Forecast record;
    private final String alias;
    /** Date and time of the start, the forecast time and the end; made while the run's rows are. */
    private JTextField[] times;
    private JComboBox<String> interval;

    public ForecastDialog(Frame owner, Forecast record, String alias, MainFrame frame) {
        // set first: the run's rows (addWindowFields) show the forecast's window
        this.record = record;
        this.alias = alias;
        super(owner, record, frame);
        setTitle(getTitle() + (record == null ? " [" + alias + "]" : ""));
    }

    public ForecastDialog(Forecast record, String alias) {
        this.record = record;
        this.alias = alias;
        super(record);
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

    /** The start, forecast time and end (date, time) and the interval, in place of the control. */
    @Override
    protected void addWindowFields(JPanel fields) {
        times = new JTextField[6];
        String[] keys = { "ForecastEditor_Start", "ForecastEditor_ForecastTime", "ForecastEditor_End" };
        for (int i = 0; i < keys.length; i++) {
            times[2 * i] = new JTextField(10);
            times[2 * i + 1] = new JTextField(5);
            JPanel pair = new JPanel(new GridLayout(1, 2, 5, 0));
            pair.add(times[2 * i]);
            pair.add(times[2 * i + 1]);
            fields.add(new JLabel(Messages.get(keys[i])));
            fields.add(pair);
        }
        interval = new JComboBox<>(DefaultLabels.labels(-1).toArray(String[]::new));
        fields.add(new JLabel(Messages.get("ForecastEditor_Interval")));
        fields.add(interval);
        Forecast shown = record != null ? record
                : ModelRegistry.getProject() == null ? null : ModelRegistry.getProject().getForecastManager().getForecast(alias);
        if (shown != null) {
            HecTime[] window = { shown.getStartTime(), shown.getForecastTime(), shown.getEndTime() };
            for (int i = 0; i < window.length; i++) {
                times[2 * i].setText(window[i] != null && window[i].isDefined() ? window[i].date() : "");
                times[2 * i + 1].setText(window[i] != null && window[i].isDefined() ? window[i].time() : "");
            }
            interval.setSelectedItem(ControlDurations.toLabel(shown.getTimeInterval()));
        }
    }

    /** The time of the date and time fields i (0 start, 1 forecast time, 2 end). */
    private HecTime time(int i) {
        return new HecTime(times[2 * i].getText().trim(), times[2 * i + 1].getText().trim());
    }

    @Override
    protected String checkSettings() {
        if (String.valueOf(basin.getSelectedItem()).isEmpty() || String.valueOf(met.getSelectedItem()).isEmpty()) {
            return "ForecastDialog_NoComponents";
        }
        HecTime start = time(0);
        HecTime forecast = time(1);
        HecTime end = time(2);
        if (!start.isDefined() || !forecast.isDefined() || !end.isDefined() || !start.lessThan(end)
                || !start.lessThanEqualTo(forecast) || !forecast.lessThanEqualTo(end)
                || ControlDurations.fromLabel((String) interval.getSelectedItem()) <= 0) {
            return "ForecastDialog_InvalidWindow";
        }
        return null;
    }

    /** The run's settings, and the window where its times are valid. */
    @Override
    public void applySettings() {
        super.applySettings();
        if (target() instanceof Forecast forecast && checkSettings() == null) {
            forecast.setTimeWindow(time(0), time(1), time(2), ControlDurations.fromLabel((String) interval.getSelectedItem()));
        }
    }
}
