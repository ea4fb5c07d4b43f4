/*
 * Collects the basin, editor list and ParamRef for a ScenarioRunner. build does no checks, so run
 * fails if any of them is left null.
 */
package hms.expr;

import hms.model.basin.Basin;

import java.util.List;

public class ScenarioRunnerBuilder {
    Basin basinManager;
    List items;
    ParamRef snapshot;

    public ScenarioRunnerBuilder basinManager(Basin basinManager) {
        this.basinManager = basinManager;
        return this;
    }

    public ScenarioRunnerBuilder items(List items) {
        this.items = items;
        return this;
    }

    public ScenarioRunnerBuilder snapshot(ParamRef snapshot) {
        this.snapshot = snapshot;
        return this;
    }

    public ScenarioRunner build() {
        return new ScenarioRunner(this);
    }
}
