/*
 * Collects the settings of a ForecastImportJob; the job reads these package-private fields
 * directly when it is built.
 */
package hms.model.forecast;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class ForecastImportJobBuilder {
    String basinName;
    String metName;
    String outputDir;
    /**
     * Insertion-ordered: sources are downloaded in the order added, each starting where the
     * previous one ended; adding the same instance twice keeps one.
     */
    final Set<ForecastDataSource> sources;
    /**
     * The built job shares this set rather than copying it.
     */
    final Set<ForecastVariable> variables;
    /**
     * A fresh flag unless the caller supplies one to keep for cancelling; the job also sets it on
     * errors.
     */
    AtomicBoolean cancelFlag;

    public ForecastImportJobBuilder() {
        sources = new LinkedHashSet<>();
        variables = new HashSet<>();
        cancelFlag = new AtomicBoolean(false);
    }

    public ForecastImportJobBuilder withBasinName(String basinName) {
        this.basinName = basinName;
        return this;
    }

    public ForecastImportJobBuilder withMetName(String metName) {
        this.metName = metName;
        return this;
    }

    public ForecastImportJobBuilder withOutputDir(String outputDir) {
        this.outputDir = outputDir;
        return this;
    }

    public ForecastImportJobBuilder addVariable(ForecastVariable variable) {
        variables.add(variable);
        return this;
    }

    public ForecastImportJobBuilder addSource(ForecastDataSource source) {
        sources.add(source);
        return this;
    }

    public ForecastImportJobBuilder withCancelFlag(AtomicBoolean cancelFlag) {
        this.cancelFlag = cancelFlag;
        return this;
    }

    public ForecastImportJob build() {
        return new ForecastImportJob(this);
    }
}
