package hms.model.basin.crosssection;

/** A child that a cross section holds and tells of changes (see DataSourceChange). */
public interface BasinComponent extends Component
{
}
