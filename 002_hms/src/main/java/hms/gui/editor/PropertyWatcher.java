/*
 * Forwards each property change from a PropertyManager to an UncertaintyPanel's
 * handlePropertyChange, passing name and value unchanged; after dispose, the cleared target makes
 * callbacks do nothing.
 */
package hms.gui.editor;

import hms.model.property.PropertyListener;
import hms.model.property.PropertyManager;

class PropertyWatcher extends PropertyListener
  {
    private UncertaintyPanel target;
    final UncertaintyPanel owner;

    public PropertyWatcher(UncertaintyPanel owner, PropertyManager manager, UncertaintyPanel target)
    {
      super(manager);
      this.owner = owner;
      this.target = target;
    }

    @Override
    public void dispose()
    {
      super.dispose();
      this.target = null;
    }

    @Override
    public void propertyChanged(String name, String value) {
      try {
        // Any NullPointerException here is swallowed, including one raised inside
        // handlePropertyChange itself.
        this.target.handlePropertyChange(name, value);
      } catch (NullPointerException npe) {
        // target is cleared on dispose
      }
    }
  }
