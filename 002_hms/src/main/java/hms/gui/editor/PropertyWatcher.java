package hms.gui.editor;

import hms.model.property.PropertyListener;
import hms.model.property.PropertyManager;

/**
 * Passes each property change from the manager on to the target panel, until disposed.
 */
class PropertyWatcher extends PropertyListener
  {
    private UncertaintyPanel target;
    final UncertaintyPanel owner;

    public PropertyWatcher(UncertaintyPanel paramUncertaintyPanel, PropertyManager paramPropertyManager, UncertaintyPanel paramTargetPanel)
    {
      super(paramPropertyManager);
      this.owner = paramUncertaintyPanel;
      this.target = paramTargetPanel;
    }

    @Override
    public void dispose()
    {
      super.dispose();
      // Any change that still arrives after this ends in the caught exception instead of reaching
      // the panel.
      this.target = null;
    }

    @Override
    public void propertyChanged(String paramString1, String paramString2) {
      try {
        this.target.handlePropertyChange(paramString1, paramString2);
      } catch (NullPointerException localNullPointerException) {
        // target is cleared on dispose
      }
    }
  }
