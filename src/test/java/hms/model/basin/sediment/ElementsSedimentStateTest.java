package hms.model.basin.sediment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The sediment state of an element sums loads grade by grade into its totals. */
class ElementsSedimentStateTest {

    @Test
    void totalsAddGradeByGradeAndReset() {
        BasinElement grades = BasinElement.create(ModelVersion.SIMPLE_4);
        SedimentState state = new SedimentState(grades, grades.getCount());

        ComputeBuffer load = new ComputeBuffer(grades);
        load.set(0, 2.5);
        load.add(3, 1.0);
        load.add(3, 0.5);
        state.addTotal(load);
        state.addTotal(load);

        ComputeBuffer total = state.getTotal();
        assertEquals(grades.getCount(), total.size());
        assertEquals(5.0, total.get(0), 1e-12);
        assertEquals(0.0, total.get(1), 1e-12);
        assertEquals(3.0, total.get(3), 1e-12);
        // the load handed in is only read
        assertEquals(1.5, load.get(3), 1e-12);

        state.resetAll();
        assertEquals(0.0, state.getTotal().get(0), 1e-12);
    }
}
