/*
 * Writes an Angle to JSON as a single number, its stored degree value, through a Jackson
 * StdSerializer whose serialize casts the untyped value and passes it to writeAngle.
 */
package hms.core;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * JSON Serializer for an Angle.
 *
 */
public class AngleSerializer extends StdSerializer {

    public AngleSerializer() {
        this(null);
    }

    public AngleSerializer(Class vt) {
        super(vt);
    }

    public void writeAngle(Angle value, JsonGenerator jgen, SerializerProvider provider)
        throws IOException {

        // An unset Angle holds -Float.MAX_VALUE, so it is written as that number rather than as
        // null.
        jgen.writeNumber(value.getDegrees());
    }

    public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        writeAngle((Angle) value, jgen, provider);
    }
}
