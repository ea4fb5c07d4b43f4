/*
 * Shows a ForecastBlend's elements as a five-column Swing table of ForeBlendRow copies: element
 * name, blend method, taper, missing value and enabled flag. loadRows takes a snapshot of the
 * model into rows when the table model is built. setValueAt and isCellEditable keep the other
 * columns in line with the chosen method, and isOutOfSync compares the rows with the model to tell
 * whether edits are pending. Blend methods are held as localized display strings, so every
 * comparison goes through the same Messages keys.
 */
package hms.gui.calib;

import hms.Messages;
import hms.model.basin.blend.BlendType;
import hms.model.forecast.BlendElement;
import hms.model.forecast.ForecastBlend;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ForeBlendTableModel extends AbstractTableModel {
    /**
     * Parallel arrays indexed by column: entry i of the names and the classes describes the same
     * column, and the switch in getValueAt must use that same order.
     */
    private final String[] columnNames;
    private final Class<?>[] columnClasses;
    private List<ForeBlendRow> rows;
    private final ForecastBlend model;

     ForeBlendTableModel(ForecastBlend model) {
        super();
        columnNames = new String[]{
                Messages.getString("ForeBlendEditor_ColElement"),
                Messages.getString("ForeBlendEditor_ColBlendMethod"),
                Messages.getString("ForeBlendEditor_ColTaper"),
                Messages.getString("ForeBlendEditor_Missing"),
                Messages.getString("ForeBlendEditor_Enable")
        };
        // Only the enabled column is Boolean, so JTable renders it as a check box; the taper and
        // missing columns are edited as text.
        columnClasses = new Class[]{
                String.class,
                String.class,
                String.class,
                String.class,
                Boolean.class
        };

        this.model = model;
        loadRows();
    }

    void loadRows() {
        // A new list replaces the old one, so a list obtained earlier from getRows keeps the old
        // rows.
        rows = new ArrayList<>();
        for (BlendElement basinEntry : model.getElements()) {
            String elementName = basinEntry.getName();
            BlendType blendType = basinEntry.getBlendType();

            // A blend type with no display string throws here rather than producing a row without
            // a method name.
            String blendMethod = switch (blendType) {
                case LINEAR_TAPER_BLEND -> Messages.getString("ForeBlendEditor_BlendMethod_Taper");
                case STEP_BLEND -> Messages.getString("ForeBlendEditor_BlendMethod_Step");
                case NO_BLEND -> Messages.getString("ForeBlendEditor_BlendMethod_None");
                default -> throw new IllegalStateException("Unexpected value: " + blendType);
            };

            String lastReviewDate;
            // The taper column is filled only for linear taper blending with a defined taper; any
            // other type, or an undefined taper, gives an empty cell.
            if (basinEntry.getBlendType().equals(BlendType.LINEAR_TAPER_BLEND) && basinEntry.getTaper().isDefined()) {
                lastReviewDate = basinEntry.getTaper().toString();
            } else {
                lastReviewDate = "";
            }
            String forecast;
            if (basinEntry.getMissing().isDefined()) {
                forecast = basinEntry.getMissing().toString();
            } else {
                forecast = "";
            }

            // A NO_BLEND element always shows as disabled, even when the model marks it enabled;
            // isOutOfSync applies the same rule, so that case alone is not seen as a change.
            boolean enabled = basinEntry.isEnabled() && blendType != BlendType.NO_BLEND;
            ForeBlendRow row = new ForeBlendRowBuilder()
                    .withTargetName(elementName)
                    .withBlendMethod(blendMethod)
                    .withFirstValue(lastReviewDate)
                    .withSecondValue(forecast)
                    .withEnabled(enabled)
                    .build();
            rows.add(row);
        }
    }

     List<ForeBlendRow> getRows() {
        return rows;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ForeBlendRow row = rows.get(rowIndex);
        Object result = null;
        switch (columnIndex) {
            case 0 -> result = row.getTargetName();
            case 1 -> result = row.getBlendMethod();
            case 2 -> result = row.getFirstValue();
            case 3 -> result = row.getSecondValue();
            case 4 -> result = row.isEnabled();
            default -> { /* Do nothing */ }
        }
        return result;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Negative rows and null values are ignored, and no event is fired for them.
        if (rowIndex < 0 || aValue == null) {
            return;
        }

        ForeBlendRow row = rows.get(rowIndex);
        switch (columnIndex) {
            case 1:
                if (aValue instanceof String) {
                    row.setBlendMethod((String) aValue);
                    // Choosing no blending clears both values and disables the row; choosing step
                    // clears only the taper. The row event below repaints the sibling cells whose
                    // values and editability just changed.
                    if (aValue.equals(Messages.getString("ForeBlendEditor_BlendMethod_None"))) {
                        row.setFirstValue("");
                        row.setSecondValue("");
                        row.setEnabled(false);
                    } else if (aValue.equals(Messages.getString("ForeBlendEditor_BlendMethod_Step"))) {
                        row.setFirstValue("");
                    }
                    fireTableRowsUpdated(rowIndex, rowIndex);
                }
                break;
            case 2:
                if (aValue instanceof String) {
                    row.setFirstValue((String) aValue);
                }
                break;
            case 3:
                if (aValue instanceof String) {
                    row.setSecondValue((String) aValue);
                }
                break;
            case 4:
                if (aValue instanceof Boolean) {
                    row.setEnabled(((Boolean) aValue).booleanValue());
                }
                break;
            // Column 0 and unknown columns return before the cell event, so no event is fired for
            // them.
            default:
                return; //do nothing
        }
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Editability follows the row's current method string: the taper cell only under taper
        // blending, and the missing and enabled cells under any method except none.
        if (columnIndex == 0) {
            return false;
        } else if (columnIndex == 1) {
            return true;
        } else {
            String blendMethod = rows.get(rowIndex).getBlendMethod();
            if (columnIndex == 2) {
                return blendMethod.equals(Messages.getString("ForeBlendEditor_BlendMethod_Taper"));
            } else if (columnIndex == 3 || columnIndex == 4) {
                return !blendMethod.equals(Messages.getString("ForeBlendEditor_BlendMethod_None"));
            }
            return false;
        }
    }

     /**
      * Returns true at the first row that differs from its model element; a row whose name matches
      * no element is skipped rather than counted as a change.
      */
     boolean isOutOfSync() {
        for (ForeBlendRow row : rows) {
            BlendElement modelEntry = model.findElement(row.getTargetName());
             if (modelEntry == null) {
                continue;
            }
            if (modelEntry.getBlendType() != row.getBlendType()) {
                return true;
            }
             if ((modelEntry.isEnabled() && modelEntry.getBlendType() != BlendType.NO_BLEND) != row.isEnabled()) {
                 return true;
             }
             // The expected taper text is empty for every type other than linear taper, matching
             // the empty cell that loadRows writes for those types.
             if (!(modelEntry.getBlendType() == BlendType.LINEAR_TAPER_BLEND ? modelEntry.getTaper().toString() : "").equals(row.getFirstValue())) {
                 return true;
             }
             if (!modelEntry.getMissing().toString().equals(row.getSecondValue())) {
                 return true;
             }
        }
        return false;
    }
}
