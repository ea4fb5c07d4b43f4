/*
 * An inclusive span from start to end, used for variables with several indices; start 1 and end 4
 * count 4.
 */
package hms.map.animation.tiles;

class SpanIndexRange extends AbstractIndexRange {
    
    private Integer start;
    private Integer end;

    SpanIndexRange(VariableIndex variableIndex, int start, int end) {
        super(variableIndex);
        this.start = start;
        this.end = end;
    }

    @Override
    public int first() {
        return start;
    }

    @Override
    public int last() {
        return end;
    }
}
