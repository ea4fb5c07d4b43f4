/*
 * A Filter that hands back the given list unchanged, with getFilterName returning its localized
 * label from the NoFilter key.
 */
package hms.gui.filter;

import hms.Messages;

import java.util.List;

public class NoFilter implements Filter {

    NoFilter() {
    }

    public static NoFilterBuilder builder() {
        return new NoFilterBuilder();
    }

    @Override
    public List filter(List rows) {
        // As the name says, it does nothing.
        return rows;
    }

    public static String getFilterName() {
        return Messages.getString("NoFilter");
    }
}
