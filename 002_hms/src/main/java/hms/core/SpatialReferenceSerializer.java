/*
 * Writes a GDAL SpatialReference to JSON as one string holding its toString text, through a
 * Jackson StdSerializer whose serialize casts the untyped value and passes it to
 * writeSpatialReference.
 */
package hms.core;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.gdal.osr.SpatialReference;

/**
 * JSON Serializer for a SpatialReference.
 *
 */
public class SpatialReferenceSerializer extends StdSerializer {

    public SpatialReferenceSerializer() {
        this(null);
    }

    public SpatialReferenceSerializer(Class vt) {
        super(vt);
    }

    public void writeSpatialReference(SpatialReference value, JsonGenerator jgen, SerializerProvider provider)
        throws IOException {

        // writeString writes the text as a quoted JSON string.
        jgen.writeString(value.toString());
    }

    public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        // A value that is not a SpatialReference throws ClassCastException before anything is
        // written.
        writeSpatialReference((SpatialReference) value, jgen, provider);
    }
}
