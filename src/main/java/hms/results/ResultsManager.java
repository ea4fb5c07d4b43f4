package hms.results;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDssCatalog;
import hms.data.MarkovChainResults;
import hms.data.PairedDataGroup;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the paired-data results of computes from store files (ModelRegistry.getResultsManager):
 * the Markov chains an optimization trial wrote, one item per element and parameter whose records
 * (one per chain) carry the E part MARKOV CHAIN. A group once read is kept per file until it is
 * asked for again with reload.
 */
public class ResultsManager {

    /** The E part of the records of a Markov chain. */
    public static final String MARKOV_CHAIN = "MARKOV CHAIN";

    private static final Map<String, PairedDataGroup> loaded = new HashMap<>();

    /**
     * The paired-data results of the store file; with reload the file is read again, else the group
     * read before is given when there is one. Null for a null file.
     */
    public PairedDataGroup load(String storeFile, boolean reload) {
        return load(storeFile, null, reload);
    }

    /** The paired-data results of the run of that name in the project; null when there is no such run. */
    public SimulationResults getResults(String runName, boolean reload) {
        Project project = ModelRegistry.getProject();
        Run run = project == null ? null : project.getRunManager().getRun(runName);
        return run == null ? null : load(run.getStoreFile(), "RUN:" + runName, reload);
    }

    /** The results in the file, of the F part given (any for null). */
    private PairedDataGroup load(String storeFile, String fPart, boolean reload) {
        if (storeFile == null) {
            return null;
        }
        String key = storeFile + "|" + fPart;
        synchronized (loaded) {
            if (!reload && loaded.containsKey(key)) {
                return loaded.get(key);
            }
        }
        HecDssCatalog catalog = new HecDssCatalog(storeFile);
        Map<String, MarkovChainResults> chains = new LinkedHashMap<>();
        try {
            for (String pathname : catalog.getCatalog(true, null)) {
                DSSPathname path = new DSSPathname(pathname);
                if (!path.ePart().equalsIgnoreCase(MARKOV_CHAIN) || (fPart != null && !path.fPart().equalsIgnoreCase(fPart))) {
                    continue;
                }
                String item = path.aPart() + "/" + path.bPart() + "/" + path.cPart() + "/" + path.fPart();
                chains.computeIfAbsent(item, k -> new MarkovChainResults(storeFile, path.bPart(), path.cPart()))
                        .getDownstreamPaths().add(pathname);
            }
        } finally {
            catalog.close();
        }
        PairedDataGroup group = new PairedDataGroup();
        chains.values().forEach(group::addItem);
        synchronized (loaded) {
            loaded.put(key, group);
        }
        return group;
    }
}
