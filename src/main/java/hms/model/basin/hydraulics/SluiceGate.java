/*
 * A sluice gate on a spillway, which adds no parameters of its own: it copies settings only from
 * another sluice gate and writes the shared gate values, then ends its gate block.
 */
package hms.model.basin.hydraulics;

import java.io.PrintWriter;

/** A sluice (vertical lift) gate on a spillway: only the shared gate parameters. */
public class SluiceGate extends Gate {

    public SluiceGate(Spillway parent) {
        super(parent);
    }

    public SluiceGate(SluiceGate source, Spillway parent) {
        super(source, parent);
    }

    @Override
    public GateType getType() {
        return GateType.SLUICE;
    }

    @Override
    public void copyFrom(Gate source) {
        // A source of another kind, such as a TainterGate, is ignored and leaves this gate
        // unchanged.
        if (source instanceof SluiceGate) {
            super.copyFrom(source);
        }
    }

    @Override
    public void writeDetails(PrintWriter writer) {
        super.writeDetails(writer);
        writer.println("     End Gate:");
    }
}
