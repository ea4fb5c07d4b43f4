package hms.gui.datasource;

import hms.model.basin.BasinLink;
import hms.model.basin.Subbasin2;
import hms.model.basin.type.FileDiscretization;

/** A subbasin whose cells come from a file it names (a file-specified discretization): that file. */
class BasinEntry extends PathEntry {
    private final BasinLink link;

    BasinEntry(BasinLink link) {
        super(link.getName(), String.valueOf(link.getSpecification().getType()), link.getSpecification().getPath());
        this.link = link;
    }

    @Override
    String modelPath() {
        return link.getSpecification().getPath();
    }

    @Override
    void writePath(String path) {
        if (link instanceof Subbasin2 subbasin) {
            subbasin.setDiscretization(FileDiscretization.builder().setPath(path).build());
        }
    }
}
