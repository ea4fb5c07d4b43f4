/*
 * Adapts ModelWatcher so that every parameter change in the observed model is passed directly to a
 * distribution's package-private onModelChange hook. One watcher is made per distribution whose
 * context is observable.
 */
package hms.model.data.distribution;

import hms.model.Parameter2;
import hms.model.event.ModelWatcher;
import hms.model.event.ObservableModel;

/**
 * This watcher is responsible for listening to changes
 * to the model that could affect the distribution.
 */
class DistributionWatcher extends ModelWatcher {

    final ProbabilityDistribution distribution;

    DistributionWatcher(ProbabilityDistribution distribution, ObservableModel model) {
        super(model);
        this.distribution = distribution;
    }

    @Override
    public void onModelChange(Parameter2<?> param) {
        distribution.onModelChange(param);
    }
}
