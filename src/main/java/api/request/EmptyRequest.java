/*
 * Base for requests built without a listener; it passes null to the parent constructor.
 */
package api.request;

public abstract class EmptyRequest extends ApiRequest {

    protected EmptyRequest() {
        super(null);
    }
}
