/*
 * Wraps one data source, which is a paired-data record, a gage series or a grid, together with an
 * optional label or list of labels. Each private constructor fills one of the three reference
 * fields and leaves the other two null. The has and get pairs let callers test which kind is held
 * before they read it.
 */
package hms.model;

import hms.model.data.DataGage;
import hms.model.data.GridRecord;
import hms.model.data.PairedData;

import java.util.List;

class DataSourceRef
{
    PairedData record = null;
    DataGage series = null;
    GridRecord grid = null;
    String label;
    List<String> labels;

    private DataSourceRef(PairedData rec)
    {
        this.record = rec;
    }

    private DataSourceRef(DataGage series)
    {
        this.series = series;
    }

    private DataSourceRef(GridRecord grid)
    {
        this.grid = grid;
    }

    final boolean hasRecord()
    {
        return (this.record != null);
    }

    final boolean hasSeries()
    {
        return (this.series != null);
    }

    final boolean hasGrid()
    {
        return (this.grid != null);
    }

    final PairedData getRecord()
    {
        return this.record;
    }

    final DataGage getSeries()
    {
        return this.series;
    }

    final GridRecord getGrid()
    {
        return this.grid;
    }

    final String getSourceName()
    {
        // Tries record, then series, then grid, and the first non-null one supplies the name. A
        // reference holding none of them, as when null was passed to a constructor, raises
        // IllegalStateException.
        if(hasRecord())
        {
            return this.record.getFullName();
        }
        else if(hasSeries())
        {
            return this.series.getName();
        }
        else if(hasGrid())
        {
            return this.grid.getName3();
        }
        else
        {
            throw new IllegalStateException();
        }
    }

    private void setLabel(String name)
    {
        this.label = name;
    }

    final String getLabel()
    {
        return this.label;
    }

    private void setLabels(List<String> names)
    {
        this.labels = names;
    }

    final List<String> getLabels()
    {
        return this.labels;
    }

}
