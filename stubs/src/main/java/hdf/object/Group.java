// Replacement of the HDF object layer's Group, written from the project's own calls (members,
// attributes, names). Works over Debian's libhdf5-java.
package hdf.object;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.object.h5.H5Util;

import java.util.ArrayList;
import java.util.List;

/**
 * A group: a folder of groups and datasets.
 */
public class Group extends HObject {

    public Group(FileFormat fileFormat, String fullName) {
        super(fileFormat, fullName);
    }

    /** The groups and datasets directly inside this group, in name order. */
    public List<HObject> getMemberList() {
        long fid = fileFormat.getFID();
        long links = H5.H5Gget_info_by_name(fid, getFullName(), HDF5Constants.H5P_DEFAULT).nlinks;
        List<HObject> members = new ArrayList<>();
        for (long i = 0; i < links; i++) {
            String child = H5.H5Lget_name_by_idx(fid, getFullName(), HDF5Constants.H5_INDEX_NAME, HDF5Constants.H5_ITER_INC,
                    i, HDF5Constants.H5P_DEFAULT);
            HObject member = fileFormat.get(H5Util.join(getFullName(), child));
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }
}
