package hms.model.basin.sediment;

/**
 * A client told when the gradation curve of an {@link ErosionParameters} changes. It registers
 * with the parameters when made; {@link #detach()} (or {@link #unregister()}) ends that. The
 * editors name the event onCurveChanged, onGradeCurveNameChanged, onErosionSourceChanged and
 * parametersChanged: each is called with the new curve name, so a subclass overrides the one it
 * uses. Each default does nothing.
 */
public class ErosionParametersListener
{
    private ErosionParameters parameters;

    public ErosionParametersListener(ErosionParameters parameters)
    {
        this.parameters = parameters;
        if (parameters != null)
            parameters.addListener(this);
    }

    /** Called by the parameters with the new curve name. */
    void curveNameChanged(String name)
    {
        onCurveChanged(name);
        onGradeCurveNameChanged(name);
        onErosionSourceChanged(name);
        parametersChanged(name);
    }

    public void onCurveChanged(String name)
    {
    }

    public void onGradeCurveNameChanged(String name)
    {
    }

    public void onErosionSourceChanged(String name)
    {
    }

    public void parametersChanged(String name)
    {
    }

    /** Takes this listener off its parameters; later calls do nothing. */
    public void unregister()
    {
        ErosionParameters p = this.parameters;
        this.parameters = null;
        if (p != null)
            p.removeListener(this);
    }

    public void detach()
    {
        unregister();
    }
}
