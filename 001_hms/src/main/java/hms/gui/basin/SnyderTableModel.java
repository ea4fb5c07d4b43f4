/*
 * Backs the Snyder parameter table. Each row is a SnyderRecord taken from the inherited summaries,
 * and columns 0 to 7 map to subbasin, method and six parameters. Every accessor rebuilds the row
 * list by filtering the summaries, so row indices always refer to that filtered list. Values are
 * read and written as text through the record's getters and setters.
 */
package hms.gui.basin;

import hms.gui.sediment.SummaryProvider;
import hms.model.basin.clark.SnyderParameter;
import hms.model.basin.clark.UnitSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SnyderTableModel extends SummaryTableModel {

    /**
     * Header texts for the first two columns, the same in both unit systems.
     */
    static final String subbasinHeader = hms.Messages.get("Global_Snyder_Subbasin");
    static final String methodHeader = hms.Messages.get("Global_Snyder_Method");

    SnyderTableModel(SummaryContext context) {
        super(context);
    }

    @Override
    public void initColumns() {
        // unit system 1 selects the English-unit headers
        if (context.getUnitSystem() == 1) {
            this.columnNames = new String[]{subbasinHeader, methodHeader, hms.Messages.get("Global_Snyder_Length_En"),
                    hms.Messages.get("Global_Snyder_CentroidLength_En"), hms.Messages.get("Global_Snyder_WeightedSlope_En"),
                    hms.Messages.get("Global_Snyder_Urbanization"), hms.Messages.get("Global_Snyder_Sand"), hms.Messages.get("Global_Snyder_PeakingCoefficient")};
        } else {
            this.columnNames = new String[]{subbasinHeader, methodHeader, hms.Messages.get("Global_Snyder_Length_SI"),
                    hms.Messages.get("Global_Snyder_CentroidLength_SI"), hms.Messages.get("Global_Snyder_WeightedSlope_SI"),
                    hms.Messages.get("Global_Snyder_Urbanization"), hms.Messages.get("Global_Snyder_Sand"), hms.Messages.get("Global_Snyder_PeakingCoefficient")};
        }
        // Every column is typed as String because values travel as text both ways; the array
        // length follows the header count, eight here. The base initialisation runs only after
        // both arrays are filled.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        super.initColumns();
    }

    @Override
    public List<String> getFieldNames() {
        // Six names in the same order as columns 2 to 7; the subbasin and method columns have no
        // field name.
        List<String> fieldNames = new ArrayList<>(Arrays.asList(SnyderParameter.STREAM_LENGTH.getName(false),
                SnyderParameter.CENTROID_LENGTH.getName(false), SnyderParameter.WEIGHTED_SLOPE.getName(false),
                SnyderParameter.PERCENT_URBAN.getName(false), SnyderParameter.PERCENT_SAND.getName(false),
                SnyderParameter.CP.getName(false)));
        return fieldNames;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // The row index points into the filtered list from getMatchingRows, not into summaries.
        // Column 0, the subbasin name, has no branch and cannot be changed here, and columns past
        // 7 are ignored. String.valueOf turns a null value into the text "null".
        SnyderRecord row1 = getMatchingRows().get(rowIndex);

        if (1 == columnIndex) {
            row1.setMethod(String.valueOf(value));
        } else if (2 == columnIndex) {
            row1.setLength(String.valueOf(value));
        } else if (3 == columnIndex) {
            row1.setCentroidLength(String.valueOf(value));
        } else if (4 == columnIndex) {
            row1.setWeightedSlope(String.valueOf(value));
        } else if (5 == columnIndex) {
            row1.setUrbanization(String.valueOf(value));
        } else if (6 == columnIndex) {
            row1.setSand(String.valueOf(value));
        } else if (7 == columnIndex) {
            row1.setPeakingCoefficient(String.valueOf(value));
        }
    }

    @Override
    public int getRowCount() {
        return getMatchingRows().size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Column 0 returns the subbasin name; columns 1 to 7 mirror setValueAt, and any other
        // column yields null.
        SnyderRecord row = getMatchingRows().get(rowIndex);
        if (0 == columnIndex) {
            return row.getSubbasin();
        }

        if (1 == columnIndex) {
            return row.getMethod();
        } else if (2 == columnIndex) {
            return row.getLength();
        } else if (3 == columnIndex) {
            return row.getCentroidLength();
        } else if (4 == columnIndex) {
            return row.getWeightedSlope();
        } else if (5 == columnIndex) {
            return row.getUrbanization();
        } else if (6 == columnIndex) {
            return row.getSand();
        } else if (7 == columnIndex) {
            return row.getPeakingCoefficient();
        }
        return null;
    }

    /**
     * Builds a new list on every call. It keeps only SnyderRecord summaries whose basin units
     * equal UnitSystem.FT_WORTH, in summary order. For example, five summaries of which three
     * qualify give rows 0 to 2.
     */
    private List<SnyderRecord> getMatchingRows() {
        List<SnyderRecord> matchingRows = new ArrayList<>();
        for (SummaryProvider s : super.summaries) {
            if (s instanceof SnyderRecord) {
                SnyderRecord r = (SnyderRecord) s;
                if (r.getBasin().getUnits().equals(UnitSystem.FT_WORTH)) {
                    matchingRows.add(r);
                }
            }
        }
        return matchingRows;
    }


    @Override
    public boolean isSet(int row, int column) {
        // Column 0 is never reported as set. Columns 1 to 7 ask the record whether that field is
        // editable, and any other column counts as set.
        SnyderRecord snyderRecord = getMatchingRows().get(row);
        if (0 == column) {
            return false;
        }
        if (1 == column) {
            return snyderRecord.isMethodEditable();
        }
        if (2 == column) {
            return snyderRecord.isLengthEditable();
        }
        if (3 == column) {
            return snyderRecord.isCentroidLengthEditable();
        }
        if (4 == column) {
            return snyderRecord.isWeightedSlopeEditable();
        }
        if (5 == column) {
            return snyderRecord.isUrbanizationEditable();
        }
        if (6 == column) {
            return snyderRecord.isSandEditable();
        }
        if (7 == column) {
            return snyderRecord.isPeakingCoefficientEditable();
        }
        return true;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Ignores the record flags that isSet reads: every column except the subbasin name accepts
        // edits.
        return col != 0;
    }

}
