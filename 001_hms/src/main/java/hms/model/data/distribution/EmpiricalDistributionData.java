/*
 * Describes a distribution read from a probability table found by name in ModelRegistry.
 * setTableName attaches a TableObserver to the named table, and that observer calls onTableChanged
 * whenever the table is edited, which clears the cached distribution. createDistribution reads the
 * table's values and cumulative probabilities, normalises the probabilities so the last one is 1,
 * and turns them into point weights for an EnumeratedRealDistribution. validateShift reports a
 * missing name, an unknown or invalid table, or a negative first probability. dispose detaches the
 * observer.
 */
package hms.model.data.distribution;

import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.Parameter2;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.EnumeratedRealDistribution;

public class EmpiricalDistributionData extends ProbabilityDistribution {
    private String tableName;
    private TableObserver table;
    
    public EmpiricalDistributionData (ModelContext context, boolean isController) {
        super (context, isController);
        tableName = "";
        table = null;
    }
    
    public EmpiricalDistributionData (EmpiricalDistributionData copyFrom, ModelContext context) {
        super (copyFrom, context);
        tableName = copyFrom.getTableName();
        // The copy watches the same source table through its own TableObserver; if that table
        // cannot be found, the table field stays null and later lookups fall back to the registry.
        if (tableName != null && tableName.length()>0) {
            TableData sourceTable = copyFrom.lookupTable(true);
            if (sourceTable != null) {
                table = new TableObserver (this, sourceTable);
            }
        }
    }
    
    @Override
    public void dispose () {
        // The observer is detached and dropped before the base dispose, and its detach also clears
        // its owner reference.
        if (table != null) {
            table.detach();
            table = null;
        }
        super.dispose();
    }
    
    // Falls back to a global lookup when the observed table is missing.
    private TableData lookupTable (boolean searchGlobal) {
        TableData table = null;
        try {
            // With no observer, this.table is null and this line throws; the catch gives that case
            // the same registry lookup, and with searchGlobal false either path can return null.
            table = (TableData) this.table.getPairedData();
            if (table == null && searchGlobal) table = ModelRegistry.findPointAlt(tableName, PairedDataType.PROBABILITY_DISTRIBUTION);
        } catch (NullPointerException e) {
            if (searchGlobal) table = ModelRegistry.findPointAlt(tableName, PairedDataType.PROBABILITY_DISTRIBUTION);
        }
        return table;
    }
    
    
    @Override
    public DistributionType getType () {
        return DistributionType.EMPIRICAL;
    }
    
    /**
     * No field here is built from the parameter's defaults, so parameter and precision changes
     * leave nothing to rebuild.
     */
    @Override
    void onModelChange(Parameter2<?> parm) {
    }
    
    @Override
    public void setDigits (int value) {
    }
    
    @Override
    protected AbstractRealDistribution createDistribution () {
        if (distribution == null) {
            // Assumes the table can be found and has at least one row; validateShift reports a
            // missing table.
            TableData sourceTable = lookupTable(true);
            HecDoubleArray data = new HecDoubleArray();
            HecDoubleArray probabilities = new HecDoubleArray();
            sourceTable.getValues(data, probabilities);
            double[] dataValues = data.getDoubleArray();
            double[] probabilityValues = probabilities.getDoubleArray();
            int size = probabilityValues.length;
            // Cumulative probabilities are scaled so the last one is exactly 1: for 0.2, 0.5, 0.8
            // the scale is 1.25, giving 0.25, 0.625, 1.0.
            if (probabilityValues[size-1] != 1.0) {
                double scale = 1.0 / probabilityValues[size-1];
                for (int i=0; i<size; i++) probabilityValues[i] *= scale;
            }
            // Each weight is the rise in cumulative probability at its row, and the first row
            // takes its whole value, so the example gives weights 0.25, 0.375, 0.375, which sum to
            // 1.
            double[] weights = new double[size];
            weights[0] = probabilityValues[0];
            for (int i=1; i<size; i++) weights[i] = probabilityValues[i] - probabilityValues[i-1];
            distribution = new EnumeratedRealDistribution (null, dataValues, weights);
        }
        
        return distribution;
    }
    
    
    @Override
    public int validateShift() {
        // Adds at most one table error: no name, a name not found even in the registry, a table
        // failing isValid(2, 2), or a first cumulative probability below zero, which would become
        // a negative first weight.
        int count = super.validateShift();
        String table = getTableName();
        if (table != null && table.length() != 0) {
            TableData tableData = lookupTable(true);
            if (tableData == null) {
                Object[] args = new Object[3];
                args[0] = table;
                args[1] = getContext().getParameter().getElement().getName(true);  
                args[2] = getContext().getName();
                ErrorProcessor.notifyError(16801, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else if (!tableData.isValid(2, 2)) {
                Object[] args = new Object[1];
                args[0] = table; 
                ErrorProcessor.notifyError(16802, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else {
                HecDoubleArray data = new HecDoubleArray();
                HecDoubleArray probabilities = new HecDoubleArray();
                tableData.getValues(data, probabilities);
                if (probabilities.element(0).value() < 0.0) {
                    Object[] args = new Object[1];
                    args[0] = table;
                    ErrorProcessor.notifyError(16803, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;       
                }
            }
        } else {
            Object[] args = new Object[2];
            args[0] = getContext().getParameter().getElement().getName(true);  
            args[1] = getContext().getName();
            ErrorProcessor.notifyError(16800, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }   
        return count;
    }
    
    public synchronized String getTableName () {
        return tableName;
    }
    
    public synchronized void setTableName (String value) {
        // A name equal under the name comparator changes nothing; otherwise the old observer is
        // always detached, and a new one is attached only if the registry finds a table by the new
        // name.
        if (tableName != null && value != null && DataComparators.getNameComparator().compare(tableName, value) == 0) return;
        
        tableName = value;
        
        if (table != null) {
            table.detach();
            table = null;
        }
        if (tableName != null && tableName.length()>0) {
            TableData sourceTable = ModelRegistry.findPointAlt(tableName, PairedDataType.PROBABILITY_DISTRIBUTION);
            if (sourceTable != null) {
                table = new TableObserver (this, sourceTable);
            }
        }
        // Observers hear of the new name even when it is null, empty or names no table.
        notifyTableName(tableName);
    }

    @Override
    public void applyShifts (List<PropertyEntry> shifts) {
        super.applyShifts(shifts);
        ParamRange param = new ParamRange ();
        param.setDecimals(2);
        Iterator it = shifts.iterator();
        while (it.hasNext()) {
            PropertyEntry entry = (PropertyEntry) it.next();
            if (entry.handled) continue;
            // The table name is passed on as raw text, without parsing.
            if (entry.key.equalsIgnoreCase("ProbabilityTableName")) {
                entry.handled = true;
                setTableName(entry.value);
            } else if (entry.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                entry.handled = true;
                break;
            }
        }
    }

    @Override
    public void describe (PrintWriter out) {
        super.describe (out);
        out.println ("     Probability Table Name: " + getTableName());        
        out.println ("     End Probability Distribution: ");
    }
    
    private List<TableNameObserver> getListeners () {
        List<TableNameObserver> local = new ArrayList<TableNameObserver>();
        synchronized (listeners) {
            Iterator<ModelObserver> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ModelObserver tmp = iterator.next();
                if (tmp instanceof TableNameObserver) local.add ((TableNameObserver) tmp);
            }
        }
        return local;
    }
    
    private void notifyTableName (String data) {
        reset();
        List<TableNameObserver> local = getListeners();
        Iterator<TableNameObserver> it = local.iterator();
        while (it.hasNext()) {
            TableNameObserver tmp = it.next();
            tmp.onTableNameChanged(data);
        }
    }
    
    
    /**
     * Called by TableObserver for each change hook it receives from the watched table.
     */
    final void onTableChanged () {
        clearDistribution();
    }

}
