package hms.model.basin.sediment;

import hms.MessageLog;
import hms.model.basin.BasinElement2;
import hms.model.data.DataListener;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.RecordValue;
import hms.model.data.TableData;
import hec.model.PairedValues;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * How the sediment an element erodes (or takes in as one total) is split over the grades of the
 * basin's grade scale: by a gradation curve, a diameter-percent table named here (the curve
 * callers also call the table or grade curve). Each grade takes the percent finer at its upper
 * diameter less the percent finer at its lower one (getFractions, in percent). The split is
 * enabled once a curve is named. Listeners registered through {@link ErosionParametersListener}
 * are told when the curve name changes.
 */
public class ErosionParameters
{
    private final BasinElement2 element;
    private final BasinElement grades;
    private String curveName = "";
    private final List<String> notes = new ArrayList<>();
    private final List<ErosionParametersListener> listeners = new ArrayList<>();

    /** Parameters of the element over the given grade scale, with no curve named. */
    public ErosionParameters(BasinElement2 element, BasinElement grades)
    {
        this.element = element;
        this.grades = grades;
    }

    /** A copy of the other's curve for the element, over the element's grade scale. */
    public ErosionParameters(BasinElement2 element, ErosionParameters other)
    {
        this.element = element;
        this.grades = element.getLayers();
        this.curveName = other.curveName;
    }

    // -- gradation curve (one value under the names its callers use) ---------------------------- //

    public String getCurveName()
    {
        return curveName;
    }

    public String getGradeCurveName()
    {
        return getCurveName();
    }

    public String getTableName()
    {
        return getCurveName();
    }

    /** Names the curve (null is taken as none); listeners hear only a real change. */
    public void setCurveName(String name)
    {
        String value = name == null ? "" : name;
        if (value.equals(curveName))
            return;
        curveName = value;
        fireCurveChanged(value);
    }

    public void setTableName(String name)
    {
        setCurveName(name);
    }

    /** Whether the load is split over the grades: a curve is named. */
    public boolean isEnabled()
    {
        return !getCurveName().isEmpty();
    }

    // -- fractions ---------------------------------------------------------------------------- //

    /**
     * Percent of the load in each grade of the scale, finest first: the curve's percent finer at
     * the grade's upper diameter less that at its lower one (mm). Diameters beyond the curve take
     * the percent of its nearer end. Zeros without a curve (or when the named table is missing).
     */
    public double[] getFractions()
    {
        BasinElement grades = getGrades();
        int n = grades == null ? 0 : grades.getCount();
        double[] fractions = new double[n];
        TableData table = isEnabled()
                ? ModelRegistry.findPointAlt(getCurveName(), PairedDataType.DIAMETER_PERCENT_TABLE) : null;
        if (table == null)
            return fractions;
        PairedValues points = table.getPairedValues(2);
        double[] d = points.getXArray();
        double[] p = points.getYArray();
        if (d.length == 0)
            return fractions;
        for (int i = 0; i < n; ++i)
        {
            ChildElement.Range range = grades.getGrade(i).getElement();
            fractions[i] = Math.max(percentFiner(d, p, range.getEnd()) - percentFiner(d, p, range.getStart()), 0.0);
        }
        return fractions;
    }

    /** The element's grade scale as it is now (it is replaced when the scale's version changes). */
    private BasinElement getGrades()
    {
        return element != null ? element.getLayers() : grades;
    }

    private static double percentFiner(double[] d, double[] p, double diameter)
    {
        int last = d.length - 1;
        if (diameter <= d[0])
            return p[0];
        if (diameter >= d[last])
            return p[last];
        int i = 1;
        while (d[i] < diameter)
            ++i;
        return p[i - 1] + (diameter - d[i - 1]) / (d[i] - d[i - 1]) * (p[i] - p[i - 1]);
    }

    /** The share (0 to 1) of the load in the grade at the index. */
    public double getFraction(int index)
    {
        return getFractions()[index] / 100.0;
    }

    // -- notes, checks, file ------------------------------------------------------------------ //

    public synchronized void addNote(String text)
    {
        notes.add(text);
    }

    /**
     * Counts the problems: no curve named, or a named curve that the project's paired data does
     * not hold. The caller reports them under the element's name.
     */
    public int validate(MessageLog log)
    {
        if (!isEnabled())
            return 1;
        if (ModelRegistry.findPointAlt(getCurveName(), PairedDataType.DIAMETER_PERCENT_TABLE) == null)
            return 1;
        return 0;
    }

    public synchronized void writeSummary(PrintWriter writer)
    {
        if (isEnabled())
            writer.println("     Gradation Curve Name: " + getCurveName());
        for (String note : notes)
            writer.println("     " + note);
    }

    /** Takes the curve name from a "Gradation Curve Name" record not yet handled. */
    public void loadProperties(List<PropertyEntry> properties)
    {
        for (PropertyEntry r : properties)
        {
            if (r.handled || r.key == null)
                continue;
            if (r.key.equalsIgnoreCase("GradationCurveName"))
            {
                setCurveName(r.value);
                r.handled = true;
            }
        }
    }

    /** Detaches every listener; the parameters are not used after this. */
    public void dispose()
    {
        List<ErosionParametersListener> copy;
        synchronized (listeners)
        {
            copy = new ArrayList<>(listeners);
        }
        for (ErosionParametersListener listener : copy)
            listener.detach();
    }

    // -- listeners ---------------------------------------------------------------------------- //

    void addListener(ErosionParametersListener listener)
    {
        synchronized (listeners)
        {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    void removeListener(ErosionParametersListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    private void fireCurveChanged(String name)
    {
        List<ErosionParametersListener> copy;
        synchronized (listeners)
        {
            copy = new ArrayList<>(listeners);
        }
        for (ErosionParametersListener listener : copy)
            listener.curveNameChanged(name);
    }

    private DataListener dataListener;

    /**
     * Takes a field of a parameter record: the "Gradation Curve Name" field sets the curve;
     * returns the number of problems (1 for a field these parameters do not hold).
     */
    public int applyRecord(String record, String field, RecordValue value)
    {
        return applyRecordByName(field, value);
    }

    /** Takes the record of the name ("Gradation Curve Name"); 1 for a name not held here. */
    public int applyRecordByName(String name, RecordValue value)
    {
        if (name != null && name.replace(" ", "").equalsIgnoreCase("GradationCurveName"))
        {
            setCurveName(value == null ? "" : value.getText());
            return 0;
        }
        return 1;
    }

    /** The listener on the project's data the curve is read through (its paired-data tables). */
    public void applyAttribute(DataListener listener)
    {
        this.dataListener = listener;
    }
}
