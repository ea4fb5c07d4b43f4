package hms.gui.basin.editor;

import hms.Messages;
import hms.model.basin.sediment.BasinElement;
import hms.model.basin.sediment.ChildElement;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.SedimentGradeScale;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

/**
 * The grades of a custom grade scale in the basin's sediment properties (SedimentEditor): a row
 * per grade with its name, grain type and start and end diameters (MM), and an empty row that
 * takes one more; a row without a name is no grade.
 */
@SuppressWarnings("serial")
public class CustomGradeTable extends JScrollPane {
    private final DefaultTableModel model = new DefaultTableModel(new Object[] {Messages.getString("BasinSed_Grade_Name"),
        Messages.getString("BasinSed_Grade_Type"), Messages.getString("BasinSed_Grade_Start"),
        Messages.getString("BasinSed_Grade_End")}, 0);

    public CustomGradeTable() {
        JTable table = new JTable(model);
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox<>(GrainType.values())));
        // a name typed in the empty row adds another
        model.addTableModelListener(e -> {
            if (e.getType() == TableModelEvent.UPDATE && !text(model.getRowCount() - 1, 0).isEmpty()) {
                addEmptyRow();
            }
        });
        setViewportView(table);
        setPreferredSize(new Dimension(360, 120));
    }

    private void addEmptyRow() {
        model.addRow(new Object[] {"", GrainType.UNSPECIFIED, "", ""});
    }

    private String text(int row, int column) {
        return String.valueOf(model.getValueAt(row, column) == null ? "" : model.getValueAt(row, column)).trim();
    }

    /** Shows the grades of the scale; none for a scale that is not custom. */
    public void load(BasinElement scale) {
        model.setRowCount(0);
        if (scale instanceof SedimentGradeScale custom) {
            for (ChildElement grade : custom.getGrades()) {
                model.addRow(new Object[] {grade.getName(), grade.getGrainType(), grade.getElement().getStart(),
                    grade.getElement().getEnd()});
            }
        }
        addEmptyRow();
    }

    /** The grades of the named rows (an unreadable diameter is 0). */
    public List<ChildElement> grades() {
        List<ChildElement> grades = new ArrayList<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            if (!text(row, 0).isEmpty()) {
                grades.add(new ChildElement(text(row, 0), GrainType.fromName(text(row, 1)), number(row, 2), number(row, 3)));
            }
        }
        return grades;
    }

    /**
     * Gives a custom scale these grades in place of its own (another scale keeps its grades) and
     * shows the scale's grades again: a custom scale made while the editor applies shows none.
     */
    public void setGrades(BasinElement scale, List<ChildElement> grades) {
        if (scale instanceof SedimentGradeScale custom) {
            custom.getGrades().clear();
            grades.forEach(custom::addGrade);
        }
        load(scale);
    }

    private double number(int row, int column) {
        try {
            return Double.parseDouble(text(row, column));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
