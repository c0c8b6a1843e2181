package app.parcel;

/**
 * The value MessageEncoder writes (protobuf fields 1 to 3). The encoder reads none of its fields,
 * so it declares none.
 */
public final class Message {
}
