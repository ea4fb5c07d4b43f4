/*
 * Collects the template text, basin and subbasin set for a TemplateExpander. build does no checks,
 * and a null text or subbasin set makes expand fail.
 */
package hms.expr;

import hms.model.basin.Basin;

import java.util.Set;

public class TemplateExpanderBuilder {
    String text;
    Basin basinManager;
    Set subbasins;

    public TemplateExpanderBuilder text(String text) {
        this.text = text;
        return this;
    }

    public TemplateExpanderBuilder basinManager(Basin basinManager) {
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
