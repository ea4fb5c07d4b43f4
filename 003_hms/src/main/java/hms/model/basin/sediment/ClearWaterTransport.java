/*
 * Clear-water transport method built on HinderedSettling: it reports a count of zero, passes its
 * transport arguments unchanged to computeHindered, and when reading records consumes only its end
 * marker.
 */
package hms.model.basin.sediment;

import hms.MessageLog;
import hms.util.PropertyEntry;
import hms.model.basin.BasinElement2;

import java.io.PrintWriter;
import java.util.List;

public class ClearWaterTransport extends HinderedSettling
  { public ClearWaterTransport(BasinElement2 basin) {
		super(basin);
	}

	@Override
    public ClearWaterMethod getMethod()
      { return ClearWaterMethod.CLEAR_WATER; }
    @Override
    public int getCount(MessageLog messages)
      { return 0; }
    @Override
    public double computeTransport(FallVelocityMethod method, double initialCapacity, double particleSize, double effectiveDepth)
      { return this.computeHindered(method, initialCapacity, particleSize, effectiveDepth); }
    @Override
    public void applyRecords(List<PropertyEntry> records)
      { for(PropertyEntry rec : records)
          { if ((! rec.used) && rec.name.equalsIgnoreCase("EndSettlingVelocity"))
              { rec.used = true;
                break;
              }
          }
      }
    @Override
    public void writeSummary(PrintWriter summary)
      { super.writeSummary(summary);
        // Printed after the parent's summary lines, so the end marker closes them.
        summary.println("     End Settling Velocity:");
      }
  }
