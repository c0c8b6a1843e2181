/*
 * Encoder for Message values whose class initializer first creates the shared INSTANCE and then
 * builds one-entry property maps that tag field numbers 1, 2 and 3 with the default value mode.
 */
package app.parcel;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.Protobuf.IntEncoding;

/**
 *
 * @noinspection rawtypes
 */
public final class MessageEncoder implements ObjectEncoder {
    public final static MessageEncoder INSTANCE;

    static {
        IntEncoding mode = IntEncoding.DEFAULT;
        // INSTANCE is a blank final, so this assignment in the static block is the only place
        // where it can be set.
        INSTANCE = new MessageEncoder();
        // Property maps for fields 1 to 3; the built maps are not kept
        Annotation firstField = new ProtoField(1, mode);
        Map firstProperties = new HashMap<>();
        firstProperties.put(firstField.annotationType(), firstField);
        // The map is copied before it is wrapped as read-only, so later changes to firstProperties
        // do not reach the unmodifiable view.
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
        // Both casts throw ClassCastException when the arguments are not a Message and an
        // ObjectEncoderContext.
        Message value = (Message) obj;
        ObjectEncoderContext context = (ObjectEncoderContext) contextObj;
        throw null;
    }
}
