/*
 * Gage wind element whose source is an in-memory array. createSource wraps the values array as a
 * wind-speed gage series, so values written through InterpolatedWindSpeed.setValue and resize feed
 * this element's data.
 */
package hms.model.met.wind;

import hec.heclib.util.doubleArrayContainer;

import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.met.MetRecord;
import hms.model.met.gage.GageDataSet;

class ContainerWindSpeed extends GageWindElement {

    final doubleArrayContainer values = new doubleArrayContainer();

    public ContainerWindSpeed(MetRecord mr, int index) {
        super( mr, index );
    }

    public ContainerWindSpeed(ContainerWindSpeed other, MetRecord copy) {
        super( other, copy );
    }

    @Override
    DataGage createSource(String tableName) {
        return new GageDataSet( values, GageType.WINDSPEED, this.getData() );
    }
}
