package app.parcel;

import java.lang.annotation.Annotation;

import com.google.firebase.encoders.proto.Protobuf;

/**
 * A field's protobuf tag with its int encoding, as an instance of the {@link Protobuf} annotation;
 * the encoders key each field's property map by its annotation type.
 */
public final class ProtoField implements Protobuf {
    private final int tag;
    private final IntEncoding intEncoding;

    public ProtoField(int tag, IntEncoding intEncoding) {
        this.tag = tag;
        this.intEncoding = intEncoding;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return Protobuf.class;
    }

    @Override
    public int tag() {
        return tag;
    }

    @Override
    public IntEncoding intEncoding() {
        return intEncoding;
    }
}
