/*
 * A range holding one index; first equals last, so count is 1.
 */
package hms.map.animation.tiles;

class SingleIndexRange extends AbstractIndexRange {

    private Integer index;

    SingleIndexRange(VariableIndex variableIndex, Integer index) {
        super(variableIndex);
        this.index = index;
    }

    @Override
    public int first() {
        return index;
    }

    @Override
    public int last() {
        return index;
    }

}
