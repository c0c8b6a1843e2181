/*
 * Contract for creating a Transport from a name, an Encoding and a Transformer.
 */
package events.core;

import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.Transport;

/** A factory of transports. */
public interface TransportFactory {

    Transport create(String name, Encoding encoding, Transformer transformer);
}
