/*
 * Listens to a PairedDataManager and refreshes an UncertaintyPanel when paired data is added,
 * removed or changed. All three callbacks handle an event the same way. Probability distribution
 * events reload the distribution data and then the distribution choices, parameter value events
 * reload parameter values, and other types are ignored. After dispose the target is null and the
 * callbacks do nothing.
 */
package hms.gui.editor;

import hms.model.data.PairedDataEvent;
import hms.model.data.PairedDataEditor;
import hms.model.data.paired.PairedDataManager;
import hms.model.data.PairedDataType;

class PairedDataWatcher extends PairedDataEditor
  {
    /**
     * Panel refreshed by the callbacks; not final because dispose clears it.
     */
    private UncertaintyPanel target;
    final UncertaintyPanel owner;

    public PairedDataWatcher(UncertaintyPanel owner, PairedDataManager manager, UncertaintyPanel target)
    {
      super(manager);
      this.owner = owner;
      this.target = target;
    }

    @Override
    public void dispose()
    {
      super.dispose();
      // Cleared after the superclass dispose, so a callback that still arrives hits a
      // NullPointerException on target, which each callback catches and drops.
      this.target = null;
    }

    @Override
    public void dataAdded(PairedDataEvent event) {
      try {
        if (event.getType().equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
          // Data is reloaded before the choices, both with the flag false.
          this.target.reloadDistributionData(false);
          this.target.reloadDistributionChoices(false);
        } else if (event.getType().equals(PairedDataType.PARAMETER_VALUE)) {
          this.target.reloadParameterValues();
        }
      } catch (NullPointerException npe) {
        // target is cleared on dispose
      }
    }

    @Override
    public void dataRemoved(PairedDataEvent event) {
      try {
        if (event.getType().equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
          this.target.reloadDistributionData(false);
          this.target.reloadDistributionChoices(false);
        } else if (event.getType().equals(PairedDataType.PARAMETER_VALUE)) {
          this.target.reloadParameterValues();
        }
      } catch (NullPointerException npe) {
        // target is cleared on dispose
      }
    }

    @Override
    public void dataChanged(String oldName, PairedDataEvent event) {
      try {
        if (event.getType().equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
          this.target.reloadDistributionData(false);
          this.target.reloadDistributionChoices(false);
        } else if (event.getType().equals(PairedDataType.PARAMETER_VALUE)) {
          this.target.reloadParameterValues();
        }
      } catch (NullPointerException npe) {
        // target is cleared on dispose
      }
    }
  }
