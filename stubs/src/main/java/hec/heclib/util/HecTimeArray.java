/*
 * A small replacement of an outside library class (hec.heclib.util.HecTimeArray), written from the
 * project's own calls: a growable list of times that a called method fills.
 */
package hec.heclib.util;

import java.util.ArrayList;
import java.util.List;

public class HecTimeArray {

    private final List<HecTime> times = new ArrayList<>();

    public HecTimeArray() {
    }

    public int numberElements() {
        return times.size();
    }

    public HecTime element(int index) {
        return times.get(index);
    }

    /** Puts a copy of the time at the index, growing the array with undefined times as needed. */
    public void set(int index, HecTime time) {
        while (times.size() <= index) {
            times.add(new HecTime());
        }
        times.get(index).set(time);
    }

    /** Changes the number of times; new places are undefined. */
    public void setSize(int size) {
        while (times.size() > size) {
            times.remove(times.size() - 1);
        }
        while (times.size() < size) {
            times.add(new HecTime());
        }
    }
}
