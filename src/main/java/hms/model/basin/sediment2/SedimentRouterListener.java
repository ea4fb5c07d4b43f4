package hms.model.basin.sediment2;

/**
 * Listens to a reach's sediment router; it registers itself with the router when made and leaves
 * it on {@link #dispose}.
 */
public class SedimentRouterListener {

    private SedimentRouter router;

    public SedimentRouterListener(SedimentRouter router) {
        this.router = router;
        router.addListener(this);
    }

    public SedimentRouter getRouter() {
        return router;
    }

    public void dispose() {
        if (router != null) {
            router.removeListener(this);
            router = null;
        }
    }
}
