package hms.model.basin.sediment;

/**
 * A listener on a reach's sediment model under the name the reach sediment editor uses: the
 * model's BasinListener, registered with the model when made and unregistered by detach.
 */
public class BasinModelListener extends BasinListener {

    public BasinModelListener(BasinModel basin) {
        super(basin);
    }
}
