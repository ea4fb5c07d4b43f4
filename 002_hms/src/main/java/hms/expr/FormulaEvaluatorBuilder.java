/*
 * Collects the basin, token list, subbasin set and formula for a FormulaEvaluator. build does no
 * checks. Tokens are expected to be bracketed, colon-separated strings found in the formula, as
 * TemplateExpander supplies, and subbasins are cast to EditorRow during evaluation.
 */
package hms.expr;

import hms.model.basin.Basin;

import java.util.List;
import java.util.Set;

public class FormulaEvaluatorBuilder {
    Basin basinManager;
    List tokens;
    Set subbasins;
    String formula;

    public FormulaEvaluatorBuilder basinManager(Basin basinManager) {
        this.basinManager = basinManager;
        return this;
    }

    public FormulaEvaluatorBuilder tokens(List tokens) {
        this.tokens = tokens;
        return this;
    }

    public FormulaEvaluatorBuilder subbasins(Set subbasins) {
        this.subbasins = subbasins;
        return this;
    }

    public FormulaEvaluatorBuilder formula(String formula) {
        this.formula = formula;
        return this;
    }

    public FormulaEvaluator build() {
        return new FormulaEvaluator(this);
    }
}
