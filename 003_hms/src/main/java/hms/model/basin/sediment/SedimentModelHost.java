/*
 * Exposes a ParamRange model and maps a parameter name to an integer index.
 */
package hms.model.basin.sediment;

import hms.ParamRange;

public interface SedimentModelHost
  { public ParamRange getModel();
    public int lookupIndex(String paramName);
  }
