/*
 * Describes a GET request for a paged, filterable coupon list and turns the JSON reply into a map
 * of model lists keyed by the reply's own field names. getPath builds the query from the public
 * page and filter fields, so callers set those fields before the request is sent. parseResponse
 * then reads the same fields again to decide which arrays the reply must contain. The unfiltered
 * first page carries featured coupons, campaigns, stores and categories as well as coupons, while
 * later or filtered pages carry less. Any parse failure is rethrown unchanged through sneakyThrow.
 */
package api.request;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import model.Campaign;
import model.Category;
import model.Coupon;
import model.Store;

public final class CouponListRequest extends ApiRequest {
    /**
     * Filter and paging values are kept as strings and put into the path as given, and the default
     * empty string leaves a filter out of the query.
     */
    public String store = "";
    public String category = "";
    public String campaign = "";
    /**
     * Pages are numbered from "1", and that value also selects the fullest parse in parseResponse.
     */
    public String page = "1";
    public String search = "";

    public CouponListRequest(ConnectionListener listener, String context) {
        super(listener, context);
    }

    @Override
    public final String getPath() {
        // Example: page "2" and category "5", with the other fields at their defaults, give
        // /api/v3/cupons.json?pagina=2&categoria=5; filters are appended in campaign, category,
        // store, search order.
        String path = "/api/v3/cupons.json?pagina=" + this.page;
        if (this.campaign != "") {
            path += "&campanha=" + this.campaign;
        }
        if (this.category != "") {
            path += "&categoria=" + this.category;
        }
        if (this.store != "") {
            path += "&loja=" + this.store;
        }
        if (this.search != "") {
            path += "&busca=" + this.search;
        }
        return path;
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
    public final boolean isCacheable() {
        return false;
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);

            HashMap<String,Object> context = new HashMap<>();
            // The branch is chosen from the same fields the path was built from, so changing them
            // between sending and parsing makes the parser expect the wrong set of arrays. Page
            // "1" with no filters goes to the else branch below.
            if (this.page != "1" || store.isEmpty() == false || campaign.isEmpty() == false||category.isEmpty() == false||search.isEmpty() == false) {
                // If page is greater than 1
                if (this.page != "1") {
                    // Later pages bring only coupons; getJSONArray throws if "cupons" is missing,
                    // and that exception reaches the catch below.
                    JSONArray couponsJSON = json.getJSONArray("cupons");

                    ArrayList<Coupon> coupons = new ArrayList<>();

                    for (int i = 0; i < couponsJSON.length(); i++) {
                        // Each array element wraps its coupon under "cupom"; a store is attached
                        // only when "loja" is present and not JSON null, otherwise coupon.store
                        // keeps whatever the Coupon constructor set.
                        JSONObject couponJSON = couponsJSON.getJSONObject(i).getJSONObject("cupom");
                        Coupon coupon = new Coupon(couponJSON);
                        if (!couponJSON.isNull("loja")) {
                            JSONObject storeJSON = couponJSON.getJSONObject("loja");
                            coupon.store = new Store(storeJSON);
                        }

                        coupons.add(coupon);
                    }

                    context.put("cupons", coupons);
                } else {
                    // First page of a filtered list: coupons plus the category list, and the reply
                    // must contain both.
                    JSONArray couponsJSON = json.getJSONArray("cupons");
                    JSONArray categoriesJSON = json.getJSONArray("categorias");

                    ArrayList<Coupon> coupons = new ArrayList<>();
                    ArrayList<Category> categories = new ArrayList<>();

                    for (int i = 0; i < couponsJSON.length(); i++) {
                        JSONObject couponJSON = couponsJSON.getJSONObject(i).getJSONObject("cupom");
                        Coupon coupon = new Coupon(couponJSON);
                        if (!couponJSON.isNull("loja")) {
                            JSONObject storeJSON = couponJSON.getJSONObject("loja");
                            coupon.store = new Store(storeJSON);
                        }

                        coupons.add(coupon);
                    }

                    for (int i = 0; i < categoriesJSON.length(); i++) {
                        JSONObject categoryJSON = categoriesJSON.getJSONObject(i).getJSONObject("categoria");
                        Category category = new Category(categoryJSON);

                        categories.add(category);
                    }

                    context.put("categorias", categories);
                    context.put("cupons", coupons);
                }
            } else {
                // Unfiltered first page: all five arrays must be present, or the whole parse fails
                // instead of returning a partial map.
                JSONArray couponsJSON = json.getJSONArray("cupons");
                JSONArray categoriesJSON = json.getJSONArray("categorias");
                JSONArray couponsDestaqueJSON = json.getJSONArray("cupons_destaque");
                JSONArray campaignsJSON = json.getJSONArray("campanhas");
                JSONArray storesJSON = json.getJSONArray("lojas");


                ArrayList<Coupon> coupons = new ArrayList<>();
                ArrayList<Coupon> couponsDestaque = new ArrayList<>();
                ArrayList<Campaign> campaigns = new ArrayList<>();
                ArrayList<Store> stores = new ArrayList<>();
                ArrayList<Category> categories = new ArrayList<>();

                for (int i = 0; i < couponsJSON.length(); i++) {
                    JSONObject couponJSON = couponsJSON.getJSONObject(i).getJSONObject("cupom");
                    Coupon coupon = new Coupon(couponJSON);
                    if (!couponJSON.isNull("loja")) {
                        JSONObject storeJSON = couponJSON.getJSONObject("loja");
                        coupon.store = new Store(storeJSON);
                    }

                    coupons.add(coupon);
                }

                // Featured coupons are parsed the same way as the main list but kept in a separate
                // list.
                for (int i = 0; i < couponsDestaqueJSON.length(); i++) {
                    JSONObject couponJSON = couponsDestaqueJSON.getJSONObject(i).getJSONObject("cupom");
                    Coupon coupon = new Coupon(couponJSON);
                    if (!couponJSON.isNull("loja")) {
                        JSONObject storeJSON = couponJSON.getJSONObject("loja");
                        coupon.store = new Store(storeJSON);
                    }

                    couponsDestaque.add(coupon);
                }

                for (int i = 0; i < campaignsJSON.length(); i++) {
                    JSONObject campaignJSON = campaignsJSON.getJSONObject(i).getJSONObject("campanha");
                    Campaign campaign = new Campaign(campaignJSON);

                    campaigns.add(campaign);
                }

                for (int i = 0; i < storesJSON.length(); i++) {
                    JSONObject storeJSON = storesJSON.getJSONObject(i).getJSONObject("loja");
                    Store store = new Store(storeJSON);

                    stores.add(store);
                }

                for (int i = 0; i < categoriesJSON.length(); i++) {
                    JSONObject categoryJSON = categoriesJSON.getJSONObject(i).getJSONObject("categoria");
                    Category category = new Category(categoryJSON);

                    categories.add(category);
                }

                // Keys reuse the reply's names except cuponsDestaque, which callers must look up
                // exactly as written here.
                context.put("categorias", categories);
                context.put("cupons", coupons);
                context.put("cuponsDestaque", couponsDestaque);
                context.put("campanhas", campaigns);
                context.put("lojas", stores);
            }

            return context;
        } catch (Throwable cause) {
            // sneakyThrow never returns; the throw keyword only tells the compiler that this path
            // ends.
            throw sneakyThrow(cause);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
