/*
 * Shows some elements of a basin model in a table, one row each, with columns for name, type and
 * description. The constructor fixes the rows once: every element of the basin when no names are
 * given, or else the named elements the basin holds, in the order given, skipping any name it does
 * not find. Cell values are read from the elements whenever the table asks, so edits to an element
 * show up, but no rows are ever added or removed.
 */
package hms.gui.editor;

import hms.Messages;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Internal frame listing elements of a basin model in a table, one row per element: the elements
 * selected in the map, or every element of the basin when none is selected. The main window keeps
 * one open at a time.
 */
public class ElementTableFrame extends JInternalFrame {

    private final Project project;
    private final BasinModel basinModel;
    private final List<BasinElement4> elements = new ArrayList<>();

    public ElementTableFrame(Project project, BasinModel basinModel, List names) {
        // With a null basin model the title is empty and the list stays empty, so the table has no
        // rows.
        super(basinModel == null ? "" : basinModel.getName(), true, true, true, true);
        this.project = project;
        this.basinModel = basinModel;
        if (basinModel != null) {
            Basin basin = basinModel.getBasin();
            if (names == null || names.isEmpty()) {
                this.elements.addAll(basin.getElements());
            } else {
                for (Object name : names) {
                    // String.valueOf lets the names list hold any objects; each is looked up by
                    // its text.
                    BasinElement4 element = basin.getElement(String.valueOf(name));
                    if (element != null) {
                        this.elements.add(element);
                    }
                }
            }
        }
        // The frame's close button does nothing by itself here; the listener below routes it
        // through close(), so both ways of closing hide and then dispose the frame.
        setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                close();
            }
        });
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(new JTable(new ElementTableModel())), BorderLayout.CENTER);
        pack();
    }

    public Project getProject() {
        return this.project;
    }

    /** Hides and disposes of the frame. */
    public void close() {
        setVisible(false);
        dispose();
    }

    private final class ElementTableModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return elements.size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            // Any column past 1 falls to the default, so column 2 is the description.
            return switch (column) {
                case 0 -> Messages.getString("ELEMENT_TABLE_Name");
                case 1 -> Messages.getString("ELEMENT_TABLE_Type");
                default -> Messages.getString("ELEMENT_TABLE_Description");
            };
        }

        @Override
        public Object getValueAt(int row, int column) {
            BasinElement4 element = elements.get(row);
            return switch (column) {
                case 0 -> element.getName();
                case 1 -> element.getElementType();
                default -> element.getDescription();
            };
        }
    }
}
