/*
 * Checks that FlowAccumulator sums cell step lengths along flow paths on a small masked grid, and
 * that building with mismatched array sizes fails.
 */
package hms.a.e.flow;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class FlowAccumulatorTest {

    @Test
    void sumsStepLengthsDownTheFlowPath() {
        // 3 by 2 grid: the top row drains east, then south to the outlet or off the mask.
        byte[] mask = {1, 1, 1, 1, 1, 0};
        byte[] directions = {1, 7, 7, 5, 0, 0};
        float[] lengths = FlowAccumulator.builder().setMask(mask).setFlowDirections(directions)
                .setColumns(3).setDx(30).setDy(-40).build().accumulate();
        // Cell 0's 70 is its own 30 step east plus cell 1's 40 step south; a dy of -40 still
        // counts as a length of 40.
        assertArrayEquals(new float[] {70, 40, 40, 30, 0, 0}, lengths, 1e-4f);
    }

    @Test
    void rejectsArraysOfDifferentSizes() {
        FlowAccumulatorBuilder builder = FlowAccumulator.builder().setMask(new byte[4])
                .setFlowDirections(new byte[3]).setColumns(2).setDx(1).setDy(1);
        // The mask has 4 cells and the directions have 3, so build throws IllegalStateException
        // before any accumulation.
        assertThrows(IllegalStateException.class, builder::build);
    }
}
