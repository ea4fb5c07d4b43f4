/*
 * Keeps a subbasin's sediment transport settings: two SedimentParams (sediment and cohesive
 * transport), a fall velocity method and the basin's ErosionParameters. The kind-based setters
 * build fresh params only when the kind actually changes, then notify ModelListeners from a
 * snapshot of the listener list taken under its lock. readProperties consumes matching
 * PropertyEntry records, switches kinds through those setters and hands the whole list to the new
 * params so they read their own entries. validate checks transport settings only for the
 * TWO_D_RHEM erosion method, and disposeParameters releases the parameters and detaches every
 * listener.
 */
package hms.model.basin.sediment;

import hms.model.basin.erosion.ErosionMethod;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.util.PropertyEntry;
import hms.model.basin.Subbasin2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ErosionModel extends BasinContext implements ErosionProvider, SedimentTransportHost
{
    private static final Logger logger = Logger.getLogger(ErosionModel.class.getName());

    private SedimentParams sedimentTransport;

    private SedimentParams cohesiveTransport;

    private FallVelocityMethod fallVelocity;

    private ErosionParameters erosionParameters;


    /**
     * Guarded by synchronizing on the list itself; the notify methods copy it under that lock so
     * callbacks run unlocked and may add or remove listeners.
     */
    private final List<ModelListener> listeners;

    /**
     * Both transports start as kind NONE sized to the basin's layer count, and fall velocity
     * defaults to RUBEY.
     */
    public ErosionModel(Subbasin2 basin)
    {
        super(basin);
        this.erosionParameters = new ErosionParameters(basin, basin.getLayers());
        this.sedimentTransport = SedimentParams.create(SedimentKind.NONE, this, basin.getLayerCount());
        this.cohesiveTransport = SedimentParams.create(SedimentKind.NONE, this, basin.getLayerCount());
        this.fallVelocity = FallVelocityMethod.RUBEY;
        this.listeners = new ArrayList<>();
    }

    /**
     * Transport params are copied with this object as their new host and erosion parameters are
     * rebuilt for the new basin from the template's; listeners are not carried over.
     */
    public ErosionModel(ErosionModel template, Subbasin2 basin)
    {
        super(basin);
        this.sedimentTransport = SedimentParams.copy(template.sedimentTransport, this);
        this.cohesiveTransport = SedimentParams.copy(template.cohesiveTransport, this);
        this.fallVelocity = template.fallVelocity;
        this.erosionParameters = new ErosionParameters(basin, template.erosionParameters);
        this.listeners = new ArrayList<>();
    }

    public void addListener(ModelListener listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }

    public void removeListener(ModelListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    /**
     * Nulling erosionParameters makes a second call skip disposal, but getErosionParameters then
     * returns null.
     */
    public void disposeParameters()
    {
        if (erosionParameters != null)
        {
            erosionParameters.dispose();
            erosionParameters = null;
        }
        if (!listeners.isEmpty())
        {
            synchronized (listeners)
            {
                // Iterating a copy keeps the loop valid if a listener's detach edits the list.
                ArrayList<ModelListener> copy = new ArrayList<>(listeners);
                for (ModelListener listener : copy)
                    listener.detach();
                listeners.clear();
            }
        }
    }

    /**
     * Each transport is resized independently; a null one is skipped.
     */
    public void setLayerCount(int layerCount)
    {
        if (sedimentTransport != null)
            sedimentTransport.setLayerCount(layerCount);
        if (cohesiveTransport != null)
            cohesiveTransport.setLayerCount(layerCount);
    }

    /**
     * Returns the count of errors only: the two NONE-kind messages are warnings and add nothing.
     * Example: TWO_D_RHEM with fall velocity UNSPECIFIED and both kinds NONE gives 1, plus two
     * warnings, plus whatever the basin model reports.
     */
    public int validate(MessageLog messages)
    {
        int problems = 0;
        Object[] param = new Object[1];
        param[0] = this.getBasin().getName();

        // The method is read through the basin's erosion model, not from this object.
        if (((Subbasin2) this.getBasin()).getErosionModel().getErosionMethod() == ErosionMethod.TWO_D_RHEM)
        {
            if (getRecord().equals(FallVelocityMethod.UNSPECIFIED))
            {
                messages.addMessage(49941, param, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                problems++;
            }
            if (getSedimentTransport().getKind().equals(SedimentKind.NONE))
            {
                messages.addMessage(49942, param, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            else
            {
                problems += getSedimentTransport().validate(messages);
            }
            if (getTransport().getKind().equals(SedimentKind.NONE))
            {
                messages.addMessage(49943, param, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            else
            {
                problems += getTransport().validate(messages);
            }
        }

        // Runs for every erosion method, not only TWO_D_RHEM.
        if (this.getBasinModel() != null)
        {
            problems += this.getBasinModel().validate(messages, this.getBasin().getName());
        }
        return problems;
    }
    
    
    

    @Override
    public synchronized SedimentParams getTransport()
    {
        return cohesiveTransport;
    }
    
    /**
     * Tries the internal name first, then the enum constant name; if both fail the exception is
     * only logged and the kind stays UNSPECIFIED.
     */
    public synchronized void setCohesiveByName(String name)
    {
        SedimentKind kind = SedimentKind.fromInternalName(name);
        if (kind.equals(SedimentKind.UNSPECIFIED))
        {
            try
            {
                kind = SedimentKind.valueOf(name);
            }
            catch (IllegalArgumentException iae)
            {
                logger.log(Level.WARNING, iae, iae::getMessage);
            }
        }
        setCohesiveInternal(kind);
    }
    

    @Override
    public synchronized void setMethod(SedimentKind method)
    {
        setCohesiveInternal(method);
    }

    /**
     * Stores a copy bound to this host; unlike setMethod, no listener is notified.
     */
    public synchronized void setCohesiveTransport(SedimentParams value)
    {
        this.cohesiveTransport = SedimentParams.copy(value, this);
    }

    /**
     * An unchanged kind keeps the current params and their loaded values and sends no notice; any
     * other kind replaces them with new defaults sized to the basin's layer count.
     */
    private void setCohesiveInternal(SedimentKind kind)
    {
        if (this.cohesiveTransport != null && this.cohesiveTransport.getKind().equals(kind))
        {
            return;
        }
        this.cohesiveTransport = SedimentParams.create(kind, this, this.getBasin().getLayerCount());
        notifySediment(cohesiveTransport);
    }

    @Override
    public synchronized SedimentParams getSedimentTransport()
    {
        return sedimentTransport;
    }

    /**
     * Unlike setCohesiveByName, a name matching neither form lets the IllegalArgumentException
     * from valueOf reach the caller.
     */
    private synchronized void setSedimentByName(String name)
    {
        SedimentKind kind = SedimentKind.fromInternalName(name);
        if (kind.equals(SedimentKind.UNSPECIFIED))
        {
            kind = SedimentKind.valueOf(name);
        }
        this.setSedimentInternal(kind);

    }

    @Override
    public synchronized void setSedimentMethod(SedimentKind method)
    {
        this.setSedimentInternal(method);
    }

    /**
     * Stores a copy bound to this host without notifying listeners.
     */
    public synchronized void setSedimentTransport(SedimentParams value)
    {
        this.sedimentTransport = SedimentParams.copy(value, this);
    }

    private void setSedimentInternal(SedimentKind kind)
    {
        if (this.sedimentTransport != null && this.sedimentTransport.getKind().equals(kind))
        {
            return;
        }
        this.sedimentTransport = SedimentParams.create(kind, this, this.getBasin().getLayerCount());
        notifyCohesive(this.sedimentTransport);
    }


    public ErosionParameters getErosionParameters()
    {
        return this.erosionParameters;
    }

    /** The basin's sediment properties (unit weights by grain class). */
    public SedimentProperties2 getSedimentProperties()
    {
        return getBasinModel();
    }

    @Override
    public synchronized FallVelocityMethod getRecord()
    {
        return this.fallVelocity;
    }

    /**
     * Setting the current method again returns early, so listeners hear only real changes.
     */
    @Override
    public synchronized void setRecord(FallVelocityMethod method)
    {
        if (this.fallVelocity.equals(method))
            return;
        this.fallVelocity = method;
        notifyFallVelocity(this.fallVelocity);
    }

    /**
     * Snapshot the listeners under the lock, then call them unlocked.
     */
    private void notifyFallVelocity(FallVelocityMethod value)
    {
        List<ModelListener> addList;
        synchronized (listeners)
        {
            addList = new ArrayList<>(listeners);
        }
        addList.forEach(m -> m.fallVelocityChanged(value));
    }

    private void notifyCohesive(SedimentParams newMethod)
    {
        List<ModelListener> addList;
        synchronized (listeners)
        {
            addList = new ArrayList<>(listeners);
        }
        addList.forEach(m -> m.sedimentTransportChanged(newMethod));
    }

    private void notifySediment(SedimentParams newMethod)
    {
        List<ModelListener> addList;
        synchronized (listeners)
        {
            addList = new ArrayList<>(listeners);
        }
        addList.forEach(m -> m.cohesiveTransportChanged(newMethod));
    }

    /**
     * Entries already marked handled are skipped and each recognized entry is marked, so other
     * readers of the same list skip them; switching kinds here goes through the notifying setters.
     */
    public void readProperties(List<PropertyEntry> properties)
    {
        for (PropertyEntry r : properties)
        {
            if (r.handled)
                continue;
            if (r.name.equalsIgnoreCase("FallVelocityMethod"))
            {
                this.setRecord(FallVelocityMethod.fromInternalName(r.value));
                r.handled = true;
            }
            else if (r.name.equalsIgnoreCase("SedimentTransportPotential"))
            {
                this.setSedimentByName(r.value);
                r.handled = true;
                // The whole list is passed so the freshly created params pick up their own
                // entries.
                if (this.sedimentTransport != null)
                    sedimentTransport.loadProperties(properties);
            }
            else if (r.name.equalsIgnoreCase("CohesiveTransportPotential"))
            {
                this.setCohesiveByName(r.value);
                r.handled = true;
                if (cohesiveTransport != null)
                    cohesiveTransport.loadProperties(properties);
            }
        }
    }

    /**
     * Sediment transport is always written; cohesive transport only when its kind is not NONE; the
     * fall velocity line comes last.
     */
    public void writeSummary(PrintWriter writer)
    {
        sedimentTransport.writeSummary(writer);
        if (cohesiveTransport.getKind() != SedimentKind.NONE)
            cohesiveTransport.writeSummary(writer);
        writer.println("     Fall Velocity Method: " + getRecord());

    }
}
