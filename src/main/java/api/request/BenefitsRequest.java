/*
 * Fetches the benefit categories with a body-less GET on /fidelidade/beneficios.json. It turns the
 * JSON reply into a list of BenefitCategory objects, one per array element, each filled with
 * Benefit objects built from that element's "beneficios" array. Any parse failure leaves
 * parseResponse as an unchecked throw.
 */
package api.request;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import model.Benefit;
import helper.BenefitCategory;

public final class BenefitsRequest extends ApiRequest {
    public BenefitsRequest(ConnectionListener listener, String url) {
        super(listener, url);
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            // The reply must be a top-level array, and each element needs a string "categoria" and
            // an array "beneficios". Otherwise getString or getJSONArray throws JSONException,
            // which aborts the whole list rather than skipping that category. An empty array
            // yields an empty list.
            JSONArray categories = new JSONArray(response);
            ArrayList<BenefitCategory> list = new ArrayList<>();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject categoryObject = categories.getJSONObject(i);
                String categoryName = categoryObject.getString("categoria");
                BenefitCategory category = new BenefitCategory();
                category.name = categoryName;
                JSONArray benefits = categoryObject.getJSONArray("beneficios");
                for (int j = 0; j < benefits.length(); j++) {
                    Benefit benefit = new Benefit(benefits.getJSONObject(j));
                    category.benefits.add(benefit);
                }
                list.add(category);
            }
            return list;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final HttpEntity getBody() {
        return null;
    }

    @Override
    public final String getPath() {
        return "/fidelidade/beneficios.json";
    }

    // Throws any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased, so the original throwable, checked or not, propagates unchanged. The
        // declared return type only lets callers write throw rethrowUnchecked(...) so the compiler
        // sees the branch end; the method itself never returns.
        throw (T) thrown;
    }
}
