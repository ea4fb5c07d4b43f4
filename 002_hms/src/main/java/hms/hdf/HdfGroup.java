/*
 * Lists the direct member groups and datasets of one HDF5 group as maps from member name to new
 * wrappers. Each listing runs through perform, so the file and group are open while the members
 * are read. The wrappers share this group's file, owner and keepOpen flag.
 */
package hms.hdf;

import hdf.object.Group;
import hdf.object.HObject;
import hdf.object.ScalarDS;
import hdf.object.h5.H5File;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HdfGroup extends HdfObject {

    HdfGroup(Group group, H5File file, HdfFile owner, boolean keepOpen) {
        super(group, file, owner, keepOpen);
    }

    public Map getGroups() {
        return (Map)perform( () -> {
            Map map = new HashMap();
            List<HObject> memberList = ((Group)getObject()).getMemberList();

            // Members that are not groups are skipped; a later member with an equal name replaces
            // the earlier map entry.
            for (HObject obj : memberList) {
                if (obj instanceof Group) {
                    map.put(((Group)obj).getName(), new HdfGroup((Group)obj, getFile(), getOwner(), keepOpen));
                }
            }

            return map;
        });
    }

    public Map getDatasets() {
        return (Map)perform( () -> {

            Map map = new HashMap();
            List<HObject> memberList = ((Group)getObject()).getMemberList();

            for (HObject obj : memberList) {
                if (obj instanceof ScalarDS) {
                    map.put(((ScalarDS)obj).getName(), new HdfDatasetAccess((ScalarDS) obj, getFile(), getOwner(), keepOpen));
                }
            }

            return map;
        });
    }
}
