/*
 * Computes seepage through a dam from stage-to-flow tables named by the user. A pool table gives
 * flow for head above the element's start elevation, and an optional tailwater table gives reverse
 * flow when downstream stage exceeds pool stage. The names are the stored state: setting a name
 * resolves it through ModelRegistry into a TableComponent, and the load helpers fall back to the
 * registry when no component exists. A cached minimum pool-table value is cleared whenever a name
 * changes or the component is reset, and listeners are notified after the state lock is released.
 * Names are read from property records, written to summaries, and kept in step with table renames
 * and deletions.
 */
package hms.model.basin.sediment;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.util.PropertyEntry;
import hms.model.Parameter2;
import hms.model.basin.BasinElement4;
import hms.model.basin.hydraulics.ControlStructureComponent;
import hms.model.basin.hydraulics.HydraulicComponent;
import hms.model.basin.hydraulics.TableComponent;
import hms.model.data.DataComparators;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DamSeepage extends SeepageMethod {
    private static final Logger LOGGER = Logger.getLogger(DamSeepage.class.getName());
    /**
     * The names are what gets persisted. The components are derived from them and stay null when a
     * name is empty or not found in the registry.
     */
    private String poolTableName = "";
    private String tailwaterTableName = "";
    private TableComponent poolTable = null;
    private TableComponent tailwaterTable = null;
    /**
     * Holds -3.4028234663852886E38 until getMinimumValue computes it, and is set back to that
     * value whenever a table name changes or reset runs.
     */
    private double minimumValue;

    public DamSeepage(BasinElement4 element) {
        super(element);
        this.minimumValue = -3.4028234663852886E38D;
    }

    /**
     * Each copy gets its own TableComponent owned by this instance, built over the data the source
     * resolves. A source with no component falls back to a registry lookup by name, and the cached
     * minimum is not copied.
     */
    public DamSeepage(DamSeepage copy, BasinElement4 element) {
        super(copy, element);
        this.poolTableName = copy.poolTableName;
        this.tailwaterTableName = copy.tailwaterTableName;
        this.poolTable = null;
        if (this.poolTableName != null && this.poolTableName.length() > 0) {
            TableData poolTableData = copy.loadPoolTable(true);
            if (poolTableData != null) {
                this.poolTable = new TableComponent(this, poolTableData);
            }
        }

        this.tailwaterTable = null;
        if (this.tailwaterTableName != null && this.tailwaterTableName.length() > 0) {
            TableData tailwaterTableData = copy.loadTailwaterTable(true);
            if (tailwaterTableData != null) {
                this.tailwaterTable = new TableComponent(this, tailwaterTableData);
            }
        }

        this.minimumValue = -3.4028234663852886E38D;
    }

    @Override
    public ControlStructureComponent getType() {
        return ControlStructureComponent.TABULAR_DAM_SEEPAGE;
    }

    /**
     * When poolTable is null the dereference throws. With searchOnNull set, the table is then
     * looked up in the registry by name without caching a component; with searchOnNull false, a
     * missing component yields null.
     */
    private TableData loadPoolTable(boolean searchOnNull) {
        TableData table = null;

        try {
            table = this.poolTable.getData();
        } catch (NullPointerException ex) {
            if (searchOnNull) {
                table = ModelRegistry.findPointAlt(this.poolTableName, PairedDataType.STAGE_FLOW_TABLE);
            }
        }

        return table;
    }

    /**
     * Same lookup as loadPoolTable, applied to the tailwater component and name.
     */
    private TableData loadTailwaterTable(boolean searchOnNull) {
        TableData table = null;

        try {
            table = this.tailwaterTable.getData();
        } catch (NullPointerException ex) {
            if (searchOnNull) {
                table = ModelRegistry.findPointAlt(this.tailwaterTableName, PairedDataType.STAGE_FLOW_TABLE);
            }
        }

        return table;
    }

    @Override
    public int validate() {
        int errors = 0;
        String poolTableName = this.getPoolTableName();
        if (poolTableName != null && poolTableName.length() != 0) {
            TableData pt = this.loadPoolTable(true);
            if (pt == null) {
                Object[] args = new Object[]{poolTableName, this.getElement().getName()};
                this.getElement().addMessage(43401, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errors;
            } else {
                errors += pt.validate();
            }
        } else {
            Object[] args = new Object[]{this.getElement().getName()};
            this.getElement().addMessage(43400, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        }

        String tailwaterTableName = this.getTailwaterTableName();
        if (tailwaterTableName != null && tailwaterTableName.length() > 0) {
            TableData tt = this.loadTailwaterTable(true);
            if (tt == null) {
                Object[] args = new Object[]{tailwaterTableName, this.getElement().getName()};
                this.getElement().addMessage(43401, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errors;
            } else {
                errors += tt.validate();
            }
        }

        return errors;
    }

    @Override
    public double computeOutflow(double stage) {
        // A marker stage is returned unchanged, so an undefined stage propagates as an undefined
        // outflow.
        if (stage == -3.4028234663852886E38D) {
            return -3.4028234663852886E38D;
        } else {
            // Outflow is cleared first, so a missing pool table leaves zero as the stored result
            // before limits apply.
            this.setOutflow(0.0D);
            double outflow = 0.0D;
            double stageStart = this.getElement().getDefinition().getElevation(this.getElement().getUnitSystem());
            // Head is measured above the element's start elevation. Stage 105 over an elevation of
            // 100 gives head 5, which is looked up in the pool table; a head of 0 or below gives
            // no seepage.
            double head = stage - stageStart;
            TableData pt = this.loadPoolTable(true);
            if (pt != null) {
                if (head > 0.0D) {
                    outflow = pt.interpolate(head, this.getElement().getUnitSystem());
                } else {
                    outflow = 0.0D;
                }

                this.setOutflow(outflow);
            }

            doubleContainer cOutflow = new doubleContainer();
            cOutflow.value = outflow;
            // applyLimits may change the flow through the container, and the limited value is the
            // one stored and returned.
            this.applyLimits(stage, cOutflow);
            outflow = cOutflow.value;
            this.setOutflow(outflow);
            return this.getOutflow();
        }
    }

    @Override
    public synchronized void copyFrom(HydraulicComponent sourceData) {
        if (sourceData instanceof DamSeepage) {
            super.copyFrom(sourceData);
            DamSeepage ds = (DamSeepage)sourceData;
            this.setPoolTableName(ds.getPoolTableName());
            this.setTailwaterTableName(ds.getTailwaterTableName());
        }
    }

    public String getPoolTableName() {
        this.stateLock.lock();

        String name;
        try {
            name = this.poolTableName;
        } finally {
            this.stateLock.unlock();
        }

        return name;
    }

    public String getTailwaterTableName() {
        this.stateLock.lock();

        String name;
        try {
            name = this.tailwaterTableName;
        } finally {
            this.stateLock.unlock();
        }

        return name;
    }

    /**
     * A name equal under the name comparator changes nothing and notifies no one, while a null on
     * either side always counts as a change. On a change the old component is disposed, and a new
     * one is made only if the registry has the table, so an unknown name leaves poolTable null.
     * The notification runs in finally after unlocking, so listeners never run while stateLock is
     * held.
     */
    public void setPoolTableName(String name) {
        boolean changed = false;
        this.stateLock.lock();

        try {
            if (this.poolTableName == null || name == null || DataComparators.nameComparator().compare(this.poolTableName, name) != 0) {
                changed = true;
                this.poolTableName = name;
                if (this.poolTable != null) {
                    this.poolTable.dispose();
                    this.poolTable = null;
                }

                if (this.poolTableName != null && this.poolTableName.length() > 0) {
                    TableData table = ModelRegistry.findPointAlt(this.poolTableName, PairedDataType.STAGE_FLOW_TABLE);
                    if (table != null) {
                        this.poolTable = new TableComponent(this, table);
                    }
                }

                return;
            }
        } finally {
            this.stateLock.unlock();
            if (changed) {
                this.notifyPoolTableChanged();
            }

        }
    }

    /**
     * Same rules as setPoolTableName, applied to the tailwater name and component.
     */
    public void setTailwaterTableName(String name) {
        boolean changed = false;
        this.stateLock.lock();

        try {
            if (this.tailwaterTableName == null || name == null || DataComparators.nameComparator().compare(this.tailwaterTableName, name) != 0) {
                changed = true;
                this.tailwaterTableName = name;
                if (this.tailwaterTable != null) {
                    this.tailwaterTable.dispose();
                    this.tailwaterTable = null;
                }

                if (this.tailwaterTableName != null && this.tailwaterTableName.length() > 0) {
                    TableData table = ModelRegistry.findPointAlt(this.tailwaterTableName, PairedDataType.STAGE_FLOW_TABLE);
                    if (table != null) {
                        this.tailwaterTable = new TableComponent(this, table);
                    }
                }

                return;
            }
        } finally {
            this.stateLock.unlock();
            if (changed) {
                this.notifyTailwaterTableChanged();
            }

        }
    }

    /**
     * Clears the cached minimum so it is recomputed from the new table. The listener list is then
     * copied under its monitor, so the callbacks iterate over a snapshot rather than the shared
     * list.
     */
    private void notifyPoolTableChanged() {
        this.minimumValue = -3.4028234663852886E38D;
        List<?> listeners;
        synchronized(this.listenerList) {
            listeners = new ArrayList<>(this.listenerList);
        }

        listeners.stream().filter(PoolTableListener.class::isInstance).map(PoolTableListener.class::cast).forEach((l) -> l.poolTableChanged(this.poolTableName));
    }

    /**
     * Tailwater changes also clear the cached minimum, although the minimum is taken only from the
     * pool table. Only PoolTableListener instances are called.
     */
    private void notifyTailwaterTableChanged() {
        this.minimumValue = -3.4028234663852886E38D;
        List<?> listeners;
        synchronized(this.listenerList) {
            listeners = new ArrayList<>(this.listenerList);
        }

        listeners.stream().filter(PoolTableListener.class::isInstance).map(PoolTableListener.class::cast).forEach((l) -> l.tailwaterTableChanged(this.tailwaterTableName));
    }

    @Override
    protected void parameterChanged(Parameter2<?> newValue) {
    }

    @Override
    public double getMinimumValue() {
        if (this.minimumValue == -3.4028234663852886E38D) {
            TableData table = this.loadPoolTable(true);
            if (table != null) {
                HecDoubleArray x = new HecDoubleArray();
                table.getValues(x, new HecDoubleArray());
                this.minimumValue = x.minimum().value();
                if (table.getUnitSystem() == 1) {
                    this.minimumValue *= HecDataConversion.conversionFactor(200, 100);
                }
            }
        }

        return this.minimumValue;
    }

    @Override
    public void writeDetails(PrintWriter pw) {
        pw.println();
        pw.println("     Dam Seepage: " + this.getType().toString());
        pw.println("     Dam Seepage Outlet: " + (this.isAuxiliary() ? "Auxiliary" : "Main"));
        pw.println("     Pool-To-Tailwater Table Name: " + this.getPoolTableName());
        String tailwaterTableName = this.getTailwaterTableName();
        if (tailwaterTableName != null && tailwaterTableName.length() > 0) {
            pw.println("     Tailwater-To-Pool Table Name: " + tailwaterTableName);
        }

        pw.println("     End Dam Seepage:");
    }

    @Override
    public void readRecords(List<PropertyEntry> records) {
        int size = records.size();

        for(int j = 0; j < size; ++j) {
            PropertyEntry rec = records.get(j);
            if (!rec.handled) {
                if (rec.key.equalsIgnoreCase("DamSeepageOutlet")) {
                    this.setAuxiliary(rec.value.equalsIgnoreCase("Auxiliary"));
                    rec.handled = true;
                } else if (rec.key.equalsIgnoreCase("Pool-To-TailwaterTableName")) {
                    this.setPoolTableName(rec.value);
                    rec.handled = true;
                } else if (rec.key.equalsIgnoreCase("Tailwater-To-PoolTableName")) {
                    this.setTailwaterTableName(rec.value);
                    rec.handled = true;
                } else if (rec.key.equalsIgnoreCase("EndDamSeepage")) {
                    rec.handled = true;
                } else if (rec.key.equalsIgnoreCase("End")) {
                    rec.handled = true;
                }
            }
        }

    }

    @Override
    public double computeReverseOutflow(double downstreamStage) {
        if (downstreamStage == -3.4028234663852886E38D) {
            return -3.4028234663852886E38D;
        } else if (downstreamStage < this.getElement().getDefinition().getElevation(this.getElement().getUnitSystem())) {
            return this.getOutflow();
        } else {
            double poolStage = this.getPoolStage();
            if (poolStage == -3.4028234663852886E38D) {
                return -3.4028234663852886E38D;
            } else {
                TableData table = null;
                double head;
                double outflow = 0.0D;
                if (downstreamStage > poolStage) {
                    head = downstreamStage - poolStage;
                    table = this.loadTailwaterTable(true);
                } else {
                    head = poolStage - downstreamStage;
                    table = this.loadPoolTable(true);
                }

                if (table == null) {
                    return 0.0D;
                } else {
                    if (downstreamStage > poolStage) {
                        outflow = table.interpolate(head, this.getElement().getUnitSystem());
                        outflow = -outflow;
                    } else {
                        outflow = table.interpolate(head, this.getElement().getUnitSystem());
                    }

                    return outflow;
                }
            }
        }
    }

    @Override
    protected void reset() {
        super.reset();
        this.minimumValue = -3.4028234663852886E38D;
    }

    @Override
    public int renameTable(String oldName, String newName, PairedDataType type) {
        int count = super.renameTable(oldName, newName, type);
        if (type.equals(PairedDataType.STAGE_FLOW_TABLE)) {
            if (DataComparators.nameComparator().equals(oldName, this.getPoolTableName())) {
                this.setPoolTableName(newName);
                ++count;
            }

            if (DataComparators.nameComparator().equals(oldName, this.getTailwaterTableName())) {
                this.setTailwaterTableName(newName);
                ++count;
            }
        }

        return count;
    }

    @Override
    public int clearTable(String tableID, PairedDataType type) {
        int count = super.clearTable(tableID, type);
        if (type.equals(PairedDataType.STAGE_FLOW_TABLE)) {
            if (DataComparators.nameComparator().equals(tableID, this.getPoolTableName())) {
                this.setPoolTableName("");
                ++count;
            }

            if (DataComparators.nameComparator().equals(tableID, this.getTailwaterTableName())) {
                this.setTailwaterTableName("");
                ++count;
            }
        }

        return count;
    }

    @Override
    public void addTables(DataSet ds) {
        super.addTables(ds);
        String constantName = this.getPoolTableName();
        if (constantName != null && constantName.length() > 0) {
            TableData table = null;
            DataReference dr = null;

            try {
                table = this.loadPoolTable(false);
                if (table != null) {
                    dr = new DataReference(ds, constantName, PairedDataType.STAGE_FLOW_TABLE, table);
                } else {
                    dr = new DataReference(ds, constantName, PairedDataType.STAGE_FLOW_TABLE);
                }
            } catch (NullPointerException ex) {
                dr = new DataReference(ds, constantName, PairedDataType.STAGE_FLOW_TABLE);
            }

            ds.add(dr);
        }

        String tailwaterTableName = this.getTailwaterTableName();
        if (tailwaterTableName != null && tailwaterTableName.length() > 0) {
            TableData table = null;
            DataReference dr = null;

            try {
                table = this.loadTailwaterTable(false);
                if (table != null) {
                    dr = new DataReference(ds, tailwaterTableName, PairedDataType.STAGE_FLOW_TABLE, table);
                } else {
                    dr = new DataReference(ds, tailwaterTableName, PairedDataType.STAGE_FLOW_TABLE);
                }
            } catch (NullPointerException ex) {
                dr = new DataReference(ds, tailwaterTableName, PairedDataType.STAGE_FLOW_TABLE);
            }

            ds.add(dr);
        }

    }

    public static Parameter2<?> lookupTable(String tableID, int DataReferenceType) {
        return null;
    }
}
