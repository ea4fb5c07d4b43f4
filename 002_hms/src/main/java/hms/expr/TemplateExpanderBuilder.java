package hms.expr;

import hms.model.basin.BasinModel;

import java.util.Set;

public class TemplateExpanderBuilder {
    String text;
    BasinModel basinManager;
    Set subbasins;

    public TemplateExpanderBuilder text(String text) {
        this.text = text;
        return this;
    }

    public TemplateExpanderBuilder basinManager(BasinModel basinManager) {
        this.basinManager = basinManager;
        return this;
    }

    public TemplateExpanderBuilder subbasins(Set subbasins) {
        this.subbasins = subbasins;
        return this;
    }

    public TemplateExpander build() {
        return new TemplateExpander(this);
    }

}
