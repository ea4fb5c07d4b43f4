package hms.gui.explorer;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecPairedData;
import hec.io.PairedDataContainer;

import hms.Messages;
import hms.gui.editor.RasterMappingPanel;
import hms.gui.grid.editor.GridTabPanel;
import hms.model.data.ModelRegistry;
import hms.model.data.grid.DataItem;
import hms.model.data.grid.FileGrid;
import hms.model.data.grid.GridData2;
import hms.model.data.grid.IdentityValueMapper;
import hms.model.data.grid.IndexValueMapper;
import hms.model.data.grid.ValueMapper;
import hms.model.data.grid.mapping.MappingType;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A grid's editor below the explorer's trees: its properties (GridTabPanel) and, while a grid
 * file maps its values by index (a roughness grid), a mapping tab with the table of the file's
 * raster values and the values they stand for (RasterMappingPanel). The tab follows the mapping
 * chosen in the properties (their "MappingTab" events). Apply writes the properties and the table.
 */
final class GridEditor extends JPanel {

    private final JTabbedPane tabs = new JTabbedPane();

    private final GridTabPanel properties;

    private RasterMappingPanel mapping;

    GridEditor(DataItem grid) {
        super(new BorderLayout(4, 4));
        properties = new GridTabPanel(grid);
        tabs.addTab(Messages.getString("Grid"), properties);
        properties.addPropertyChangeListener(e -> {
            if ("MappingTab".equals(e.getPropertyName()) && e.getNewValue() instanceof DataItem item) {
                showMapping(item);
            }
        });
        showMapping(grid);
        add(tabs, BorderLayout.CENTER);
        JButton apply = new JButton(Messages.getString("Global_Apply"));
        apply.addActionListener(e -> apply());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(apply);
        add(buttons, BorderLayout.SOUTH);
    }

    /** Writes the properties and, with the mapping tab shown, the mapping table. */
    void apply() {
        properties.apply();
        if (mapping != null) {
            mapping.apply();
        }
    }

    /** Shows the mapping tab for a grid file mapped by index, and takes it away otherwise. */
    private void showMapping(DataItem item) {
        if (mapping != null) {
            tabs.remove(mapping);
            mapping = null;
        }
        if (item instanceof GridData2 grid && grid.isRoughness()
                && grid.getSource().getMappingType() == MappingType.INDEXED) {
            mapping = new RasterMappingPanel(MappingType.INDEXED.getDisplayName(), ModelRegistry.getRecordStore(),
                    fileGrid(grid));
            tabs.addTab(Messages.getString("Grid_Mapping_L"), mapping);
        }
    }

    /**
     * The grid as a grid file the mapping editor edits: with the index table kept for it in the
     * project's DSS file (under the pathname the editor writes it to), when there is one.
     */
    private static FileGrid fileGrid(GridData2 grid) {
        DSSPathname pathname = new DSSPathname();
        pathname.setAPart(grid.getType().getLabel());
        pathname.setBPart(grid.getName3());
        pathname.setCPart("Mapped Value-Raster Value");
        String dssFile = ModelRegistry.getProject().projectDSSFileName();
        PairedDataContainer table = new PairedDataContainer();
        table.fullName = pathname.getPathname();
        HecPairedData store = new HecPairedData();
        store.setDSSFileName(dssFile);
        ValueMapper mapper = IdentityValueMapper.instance();
        if (store.read(table) == 0) {
            mapper = IndexValueMapper.builder().setDssFilename(dssFile).setDssPathname(pathname.getPathname())
                    .build().load();
        }
        store.done();
        return FileGrid.builder().setName(grid.getName3()).setDescription(grid.getDescription())
                .setGridType(grid.getType()).setUnits(grid.getUnits())
                .setDataSource(grid.getDataSource()).setValueMapper(mapper).build();
    }
}
