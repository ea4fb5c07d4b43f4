package hms.gui.basin.discretization;

import hms.model.ModelCategory;
import hms.model.basin.Basin;

/**
 * The builder of a table model of one transform method's parameters. The basin and the method it
 * is given are the ones the table model lists.
 */
public abstract class TableModelBuilderBase extends BasinTableModelBuilder {

    Basin basin;
    ModelCategory method;

    public TableModelBuilderBase setBasin(Basin basin) {
        this.basin = basin;
        withBasinManager(basin);
        return this;
    }

    public TableModelBuilderBase setMethod(ModelCategory method) {
        this.method = method;
        withMethod(method);
        return this;
    }

    @Override
    public abstract TableModelBase build();
}
