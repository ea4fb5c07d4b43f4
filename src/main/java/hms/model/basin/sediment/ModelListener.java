package hms.model.basin.sediment;

/**
 * Follows an erosion model's transport settings: registered with the model when made, told when
 * its sediment transport method, cohesive transport method or fall velocity method changes, until
 * detached. The model names the events sedimentTransportChanged, cohesiveTransportChanged and
 * fallVelocityChanged; editors override settlingParamsChanged, cohesiveParamsChanged and
 * fallVelocityMethodChanged, which those reach. Each default does nothing else.
 */
public class ModelListener implements Resettable
  { private ErosionModel model;
    public ModelListener(ErosionModel model)
      { this.model = model;
        if (model != null)
            model.addListener(this);
      }
    public void sedimentTransportChanged(SedimentParams params)
      { settlingParamsChanged(params); }
    public void cohesiveTransportChanged(SedimentParams params)
      { cohesiveParamsChanged(params); }
    public void fallVelocityChanged(FallVelocityMethod method)
      { fallVelocityMethodChanged(method); }
    public void settlingParamsChanged(SedimentParams params)
      { }
    public void cohesiveParamsChanged(SedimentParams params)
      { }
    public void fallVelocityMethodChanged(FallVelocityMethod method)
      { }
    /** The editor lets go of the model: detach. */
    @Override
    public void reset()
      { detach(); }
    /** Takes this listener off its model; later calls do nothing. */
    public void detach()
      { ErosionModel m = this.model;
        this.model = null;
        if (m != null)
            m.removeListener(this);
      }
  }
