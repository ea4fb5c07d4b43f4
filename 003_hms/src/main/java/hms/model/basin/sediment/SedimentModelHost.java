package hms.model.basin.sediment;

import hms.Quantity;

/**
 * Exposes the model quantity and maps a parameter name to an index.
 */
public interface SedimentModelHost
  { public Quantity getModel();
    public int lookupIndex(String paramName);
  }
