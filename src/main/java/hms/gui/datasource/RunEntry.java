package hms.gui.datasource;

import hms.model.element.Run;

/** A simulation run: the DSS file its results are written to. */
class RunEntry extends PathEntry {
    private final Run run;

    RunEntry(Run run) {
        super(run.getName(), String.valueOf(run.getComponentType()), run.getStoreFile());
        this.run = run;
    }

    @Override
    String modelPath() {
        return run.getStoreFile();
    }

    @Override
    void writePath(String path) {
        run.setStoreFile(path);
    }
}
