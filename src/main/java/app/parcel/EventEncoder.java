/*
 * Encoder for Event values whose class initializer builds one-entry property maps that tag field
 * numbers 1, 2 and 3 with the default value mode, and that shares a single encoder through
 * INSTANCE.
 */
package app.parcel;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.Protobuf.IntEncoding;

/** @noinspection rawtypes*/
public final class EventEncoder implements ObjectEncoder {
    public final static EventEncoder INSTANCE = new EventEncoder();

    static {
        IntEncoding mode = IntEncoding.DEFAULT;
        // Property maps for fields 1 to 3; the built maps are not kept
        Annotation firstField = new ProtoField(1, mode);
        Map firstProperties = new HashMap<>();
        // Each map is keyed by the annotation's own type, so it holds exactly one entry that maps
        // that type to the field annotation.
        firstProperties.put(firstField.annotationType(), firstField);
        Collections.unmodifiableMap(new HashMap<>(firstProperties));
        Annotation secondField = new ProtoField(2, mode);
        Map secondProperties = new HashMap<>();
        secondProperties.put(secondField.annotationType(), secondField);
        Collections.unmodifiableMap(new HashMap<>(secondProperties));
        ProtoField thirdField = new ProtoField(3, mode);
        HashMap thirdProperties = new HashMap<>();
        thirdProperties.put(thirdField.annotationType(), thirdField);
        Collections.unmodifiableMap(new HashMap<>(thirdProperties));
    }

    @Override
    public void encode(Object obj, Object contextObj) {
        // Both casts throw ClassCastException when the arguments are not an Event and an
        // ObjectEncoderContext.
        Event value = (Event) obj;
        ObjectEncoderContext context = (ObjectEncoderContext) contextObj;
        throw null;
    }
}
