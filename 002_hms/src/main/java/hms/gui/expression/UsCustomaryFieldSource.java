/*
 * Counterpart of the metric field lists built from keys ending in Mi, Ft, FtPerMi or Mi2: the same
 * fifteen subbasin and four reach entries. Names come from Messages on each call, and allFields
 * joins the two element lists.
 */
package hms.gui.expression;

import hms.Messages;
import hms.model.element.ElementType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class UsCustomaryFieldSource implements FieldSource {

    private UsCustomaryFieldSource() {
    }

    /**
     * The only way to obtain an instance, since the constructor is private; each call makes a new
     * object.
     */
    protected static UsCustomaryFieldSource create() {
        return new UsCustomaryFieldSource();
    }

    @Override
    public Set fieldsFor(ElementType elementType) {
        if (elementType.equals(ElementType.SUBBASIN)) {
            // Returns a new ordered set each call, so the listed order reaches the display and
            // callers may change the set they receive.
            return new LinkedHashSet(Arrays.asList(
                    Messages.get("LongestFlowpathLengthMi"),
                    Messages.get("LongestFlowpathSlope"),
                    Messages.get("LongestFlowpathSlopeFtPerMi"),
                    Messages.get("CentroidalFlowpathLengthMi"),
                    Messages.get("CentroidalFlowpathSlope"),
                    Messages.get("CentroidalFlowpathSlopeFtPerMi"),
                    Messages.get("TenEightyFiveFlowpathLengthMi"),
                    Messages.get("TenEightyFiveFlowpathSlope"),
                    Messages.get("TenEightyFiveFlowpathSlopeFtPerMi"),
                    Messages.get("BasinSlope"),
                    Messages.get("BasinSlopeFtPerMi"),
                    Messages.get("BasinReliefFt"),
                    Messages.get("DrainageDensityMiPerMi2"),
                    Messages.get("ElongationRatio"),
                    Messages.get("ReliefRatio")));
        } else if (elementType.equals(ElementType.REACH)) {
            return new LinkedHashSet(Arrays.asList(
                    Messages.get("ReachLengthMi"),
                    Messages.get("ReachSlope"),
                    Messages.get("ReachSlopeFtPerMi"),
                    Messages.get("ReachReliefFt")));
        }
        // Element types other than SUBBASIN and REACH yield Collections.emptySet(), which rejects
        // additions.
        return Collections.emptySet();
    }

    @Override
    public Set allFields() {
        Set fields = new HashSet();
        // Reach names are added after subbasin names, but the HashSet does not keep that order;
        // equal texts appear once.
        fields.addAll(fieldsFor(ElementType.SUBBASIN));
        fields.addAll(fieldsFor(ElementType.REACH));
        return fields;
    }
}
