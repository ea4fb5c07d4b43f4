/*
 * Selects the entry of a ParameterEntryPanel's long-interval combo that matches a numeric
 * interval, and records the selected entry as the saved value. Its index list matches the short
 * interval combo up to 60, then continues in steps of 60 up to 1440. The highest branch therefore
 * needs at least 34 entries. Unmatched intervals change nothing, and a disposed panel is skipped.
 */
package hms.gui.basin;

class SetLongIntervalComboTask implements Runnable {

    final int interval;
    final ParameterEntryPanel form;

    SetLongIntervalComboTask(ParameterEntryPanel form, int interval) {

        this.form = form;
        this.interval = interval;
    }

    @Override
    public void run() {
        if (form.disposed) {
            return;
        }
        // Read once and compared in each branch, so setSelectedIndex is skipped when the target
        // entry is already selected and the selection is left as it is.
        int index = form.longIntervalCombo.getSelectedIndex();

        // Integer.MIN_VALUE goes to index 7, the entry also used for 15, and is then saved like
        // any other match.
        if (interval == Integer.MIN_VALUE) {
            if (index != 7) {
                form.longIntervalCombo.setSelectedIndex(7);
            }
            // Saving getSelectedItem after the selection keeps the saved value equal to the
            // combo's own item object rather than a number, in this branch and in each branch
            // below.
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 1) {
            // For 1 to 6 the index is interval minus 1, so interval 3 selects index 2 and interval
            // 6 selects index 5.
            if (index != 0) {
                form.longIntervalCombo.setSelectedIndex(0);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 2) {
            if (index != 1) {
                form.longIntervalCombo.setSelectedIndex(1);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 3) {
            if (index != 2) {
                form.longIntervalCombo.setSelectedIndex(2);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 4) {
            if (index != 3) {
                form.longIntervalCombo.setSelectedIndex(3);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 5) {
            if (index != 4) {
                form.longIntervalCombo.setSelectedIndex(4);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 6) {
            if (index != 5) {
                form.longIntervalCombo.setSelectedIndex(5);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 10) {
            // 10, 15, 20 and 30 take indexes 6 to 9, the same positions they have in the short
            // interval combo.
            if (index != 6) {
                form.longIntervalCombo.setSelectedIndex(6);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 15) {
            if (index != 7) {
                form.longIntervalCombo.setSelectedIndex(7);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 20) {
            if (index != 8) {
                form.longIntervalCombo.setSelectedIndex(8);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 30) {
            if (index != 9) {
                form.longIntervalCombo.setSelectedIndex(9);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 60) {
            // From 60 onward each branch adds one index per 60 units, so the index equals 9 plus
            // interval divided by 60. For example, 60 gives 10 and 120 gives 11.
            if (index != 10) {
                form.longIntervalCombo.setSelectedIndex(10);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 120) {
            if (index != 11) {
                form.longIntervalCombo.setSelectedIndex(11);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 180) {
            if (index != 12) {
                form.longIntervalCombo.setSelectedIndex(12);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 240) {
            if (index != 13) {
                form.longIntervalCombo.setSelectedIndex(13);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 300) {
            // 300 has no branch in the short interval task, so the two lists diverge from here.
            // 360 is index 15 here but index 14 in that task, and 480 is 17 here but 15 there.
            if (index != 14) {
                form.longIntervalCombo.setSelectedIndex(14);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 360) {
            if (index != 15) {
                form.longIntervalCombo.setSelectedIndex(15);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 420) {
            if (index != 16) {
                form.longIntervalCombo.setSelectedIndex(16);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 480) {
            if (index != 17) {
                form.longIntervalCombo.setSelectedIndex(17);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 540) {
            // 540 follows the same rule: 9 plus 540 divided by 60 is 18.
            if (index != 18) {
                form.longIntervalCombo.setSelectedIndex(18);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 600) {
            if (index != 19) {
                form.longIntervalCombo.setSelectedIndex(19);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 660) {
            if (index != 20) {
                form.longIntervalCombo.setSelectedIndex(20);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 720) {
            // 720 gives 9 plus 12, which is index 21, whereas the short combo puts 720 at 16.
            if (index != 21) {
                form.longIntervalCombo.setSelectedIndex(21);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 780) {
            if (index != 22) {
                form.longIntervalCombo.setSelectedIndex(22);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 840) {
            if (index != 23) {
                form.longIntervalCombo.setSelectedIndex(23);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 900) {
            // 900 gives 9 plus 15, which is index 24. Every step from 60 to 1440 has its own
            // branch, so any multiple of 60 in that range is matched.
            if (index != 24) {
                form.longIntervalCombo.setSelectedIndex(24);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 960) {
            if (index != 25) {
                form.longIntervalCombo.setSelectedIndex(25);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 1020) {
            if (index != 26) {
                form.longIntervalCombo.setSelectedIndex(26);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 1080) {
            if (index != 27) {
                form.longIntervalCombo.setSelectedIndex(27);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 1140) {
            if (index != 28) {
                form.longIntervalCombo.setSelectedIndex(28);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 1200) {
            // 1200 gives 9 plus 20, which is index 29.
            if (index != 29) {
                form.longIntervalCombo.setSelectedIndex(29);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 1260) {
            if (index != 30) {
                form.longIntervalCombo.setSelectedIndex(30);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 1320) {
            if (index != 31) {
                form.longIntervalCombo.setSelectedIndex(31);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 1380) {
            if (index != 32) {
                form.longIntervalCombo.setSelectedIndex(32);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        } else if (interval == 1440) {
            // 1440 is the last branch and uses index 33, the highest one here. Values between
            // steps, such as 90 or 1450, match no branch and leave both the selection and the
            // saved value untouched.
            if (index != 33) {
                form.longIntervalCombo.setSelectedIndex(33);
            }
            form.longIntervalCombo.setSavedValue(
                    form.longIntervalCombo.getSelectedItem());
        }
    }
}
