/*
 * Selects the entry of a ParameterEntryPanel's interval combo that matches a numeric interval, and
 * stores that entry as the combo's saved value. Intervals 1 to 6 map to indexes 0 to 5. After
 * that, 10, 15, 20, 30, 60, 120, 180, 240, 360, 480, 720 and 1440 map to indexes 6 through 17. Any
 * other value changes neither the selection nor the saved value, and a disposed panel is skipped.
 */
package hms.gui.basin;

class SetIntervalComboTask implements Runnable {

    /**
     * Besides the listed values, Integer.MIN_VALUE is also accepted.
     */
    final int interval;
    final ParameterEntryPanel form;

    SetIntervalComboTask(ParameterEntryPanel form, int interval) {

        this.form = form;
        this.interval = interval;
    }

    @Override
    public void run() {
        if (form.disposed) {
            return;
        }
        // The current index is read once before branching and compared with the target, so
        // setSelectedIndex is called only when the selection would change.
        int index = form.intervalCombo.getSelectedIndex();
        // Integer.MIN_VALUE selects index 7, the same entry that 15 selects below.
        if (interval == Integer.MIN_VALUE) {
            if (index != 7) {
                form.intervalCombo.setSelectedIndex(7);
            }
            // The saved value is taken from the item now selected, not from interval, so it is the
            // combo's own entry object.
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 1) {
            // For 1 to 6 the index is interval minus 1, so interval 4 selects index 3.
            if (index != 0) {
                form.intervalCombo.setSelectedIndex(0);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 2) {
            if (index != 1) {
                form.intervalCombo.setSelectedIndex(1);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 3) {
            if (index != 2) {
                form.intervalCombo.setSelectedIndex(2);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 4) {
            if (index != 3) {
                form.intervalCombo.setSelectedIndex(3);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 5) {
            if (index != 4) {
                form.intervalCombo.setSelectedIndex(4);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 6) {
            if (index != 5) {
                form.intervalCombo.setSelectedIndex(5);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 10) {
            // From 10 on, the mapping is a lookup rather than arithmetic: 10 is index 6, 30 is 9
            // and 60 is 10.
            if (index != 6) {
                form.intervalCombo.setSelectedIndex(6);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 15) {
            if (index != 7) {
                form.intervalCombo.setSelectedIndex(7);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 20) {
            if (index != 8) {
                form.intervalCombo.setSelectedIndex(8);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 30) {
            if (index != 9) {
                form.intervalCombo.setSelectedIndex(9);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 60) {
            if (index != 10) {
                form.intervalCombo.setSelectedIndex(10);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 120) {
            // Above 60 the list jumps unevenly. 120, 180 and 240 are indexes 11 to 13, then 360,
            // 480, 720 and 1440 are 14 to 17. The combo must therefore hold at least 18 items, or
            // setSelectedIndex throws IllegalArgumentException.
            if (index != 11) {
                form.intervalCombo.setSelectedIndex(11);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 180) {
            if (index != 12) {
                form.intervalCombo.setSelectedIndex(12);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 240) {
            if (index != 13) {
                form.intervalCombo.setSelectedIndex(13);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 360) {
            if (index != 14) {
                form.intervalCombo.setSelectedIndex(14);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 480) {
            if (index != 15) {
                form.intervalCombo.setSelectedIndex(15);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 720) {
            if (index != 16) {
                form.intervalCombo.setSelectedIndex(16);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        } else if (interval == 1440) {
            // Last branch. An interval that matches none of them, such as 90, leaves the selection
            // and the saved value unchanged.
            if (index != 17) {
                form.intervalCombo.setSelectedIndex(17);
            }
            form.intervalCombo.setSavedValue(
                    form.intervalCombo.getSelectedItem());
        }
    }
}
