package hms.model.data;

/**
 * The listener on the project's data that a basin element is handed (setDataListener) and passes
 * on to its methods (a reach's route and channel loss, its sediment model, a reservoir's route and
 * sediment methods: onSeriesChanged), so the element and all its parts hold the same one. The code
 * asks nothing of it beyond being held; what listens is the implementing class.
 */
public interface DataListener
{
}
