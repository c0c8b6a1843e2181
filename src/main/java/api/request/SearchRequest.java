/*
 * Sends a search term to the search endpoint and turns the reply, an array of groups each with a
 * "grupo" key and a "resultados" array, into a list of SearchGroup objects. The constructor maps
 * group keys to localized section titles, which label each result and title each group. Each
 * result's "objeto" becomes a model chosen by its group key, and results left without a model are
 * dropped except in "servicos". jObj is shared state: parseResponse sets it for each result and
 * buildStore reads it, so buildStore gives a useful result only while parsing is in progress.
 */
package api.request;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import model.Coupon;
import model.Event;
import model.Floor;
import model.Movie;
import model.Offer;
import model.Promo;
import model.SearchGroup;
import model.SearchResult;
import model.Show;
import model.Store;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchRequest extends ApiRequest {

	/**
	 * Holds the current result's "objeto" between parseResponse and buildStore; it is null when
	 * the result has none.
	 */
	public JSONObject jObj;
	public String searchTerm;
	/**
	 * Keys are the server's group names; the two expansion-area keys come from string resources,
	 * so those groups match whatever text those resources hold.
	 */
	public HashMap<String, String> sectionsTitle;

	public SearchRequest(ConnectionListener listener, String searchTerm, String cookie) {
		super(listener, cookie);
		this.searchTerm = searchTerm;

		sectionsTitle = new HashMap<String, String>();
		sectionsTitle.put("eventos", RalratroPlazaApplication.context.getString(R.string.secao_eventos));
		sectionsTitle.put("servicos", RalratroPlazaApplication.context.getString(R.string.secao_servicos_do_shopping));
		sectionsTitle.put("filmes", RalratroPlazaApplication.context.getString(R.string.secao_cinema));
		sectionsTitle.put("lojas", RalratroPlazaApplication.context.getString(R.string.secao_lojas));
		sectionsTitle.put("alimentacao", RalratroPlazaApplication.context.getString(R.string.secao_alimentacao));
		sectionsTitle.put("ofertas", RalratroPlazaApplication.context.getString(R.string.secao_vitrine));
		sectionsTitle.put("promos", RalratroPlazaApplication.context.getString(R.string.secao_promocoes));
		sectionsTitle.put("espetaculos", RalratroPlazaApplication.context.getString(R.string.secao_teatro));
		sectionsTitle.put("cupom", RalratroPlazaApplication.context.getString(R.string.secao_cupons));
		sectionsTitle.put(RalratroPlazaApplication.context.getString(R.string.area_alimentacao_expansao),
				RalratroPlazaApplication.context.getString(R.string.secao_area_alimentacao_expansao));
		sectionsTitle.put(RalratroPlazaApplication.context.getString(R.string.area_loja_expansao),
				RalratroPlazaApplication.context.getString(R.string.secao_area_lojas_expansao));

	}

	@Override
	public final String getPath() {
		// If encoding fails the term is dropped and the query goes out with an empty value;
		// otherwise "café bar" becomes "caf%C3%A9+bar".
		String encodedSearchTerm = "";
		try {
			encodedSearchTerm = URLEncoder.encode(searchTerm, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return String.format("/busca.json?termo=%s", encodedSearchTerm);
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
		// Overrides ApiRequest's rule, so the offline cache-only headers are never added to a
		// search.
		return false;
	}

	@Override
	public final Object parseResponse(String result) {
		try {
			JSONArray jSearchResult = new JSONArray(result);
			ArrayList<SearchGroup> response = new ArrayList<SearchGroup>();

			for (int i = 0; i < jSearchResult.length(); i++) {
				JSONObject jGroupSearch = jSearchResult.getJSONObject(i);
				SearchGroup sGroup = new SearchGroup();
				JSONArray jResults = jGroupSearch.getJSONArray("resultados");
				for (int j = 0; j < jResults.length(); j++) {
					SearchResult sResult = new SearchResult();
					JSONObject jResult = jResults.getJSONObject(j);

					// Reset for each result so that a result without "objeto" cannot reuse the
					// previous result's object in the branches or in buildStore.
					jObj = null;
					if (!jResult.isNull("objeto")) {
						jObj = jResult.getJSONObject("objeto");
					}

					sResult.title = jResult.getString("titulo");
					sResult.subtitle = jResult.getString("subtitulo");
					sResult.id = jResult.getString("id");
					// A group key missing from sectionsTitle is used as it stands for the result's
					// label.
					String group = jGroupSearch.getString("grupo");
					if (sectionsTitle.get(group) != null) {
						group = sectionsTitle.get(jGroupSearch.getString("grupo"));
					}
					sResult.group = group;

					if (jObj != null) {
						String strGroup = jGroupSearch.getString("grupo");
						// These key checks ignore case while the sectionsTitle lookups are exact,
						// so a key that differs only in case still gets a model but keeps its raw
						// label.
						if (strGroup.equalsIgnoreCase("eventos")) {
							sResult.item = new Event(jObj);

						} else if (strGroup.equalsIgnoreCase("filmes")) {
							sResult.item = new Movie(jObj);

						} else if (strGroup.equalsIgnoreCase("lojas") || strGroup.equalsIgnoreCase("alimentacao")) {
							sResult.item = buildStore();

						} else if (strGroup.equalsIgnoreCase("ofertas")) {
							Offer offer = new Offer(jObj);
							if (!jObj.isNull("loja")) {
								JSONObject jStore = jObj.getJSONObject("loja");
								Store store = new Store(jStore);
								offer.store = store;
							}
							sResult.item = offer;

						} else if (strGroup.equalsIgnoreCase("promos")) {
							Promo promo = new Promo(jObj);
							if (!jObj.isNull("loja")) {
								JSONObject jStore = jObj.getJSONObject("loja");
								Store store = new Store(jStore);
								promo.store = store;
							}
							sResult.item = promo;

						} else if (strGroup.equalsIgnoreCase("espetaculos")) {
							sResult.item = new Show(jObj);

						} else if (strGroup.equalsIgnoreCase("cupom") && RalratroPlazaApplication.isCouponEnabled()) {
							Coupon coupon = new Coupon(jObj);
							if (!jObj.isNull("loja")) {
								JSONObject jStore = jObj.getJSONObject("loja");
								Store store = new Store(jStore);
								coupon.store = store;
							}
							sResult.item = coupon;

						} else if (strGroup.equals(RalratroPlazaApplication.context.getString(R.string.area_loja_expansao)) ||
								strGroup.equals(RalratroPlazaApplication.context.getString(R.string.area_alimentacao_expansao))) {
							sResult.item = buildStore();
						}
					}

					// A result is kept when it got a model; "servicos" results are kept without
					// one, carrying only title, subtitle, id and group.
					if (sResult.item != null || jGroupSearch.getString("grupo").equalsIgnoreCase("servicos")) {
						sGroup.results.add(sResult);
					}
				}

				// Groups with no kept result are left out of the reply; the title is looked up by
				// exact key, so it is null for keys not in sectionsTitle.
				if (sGroup.results != null && sGroup.results.size() > 0) {
					sGroup.title = sectionsTitle.get(jGroupSearch.getString("grupo"));
					response.add(sGroup);
				}
			}

			return response;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Builds a Store from jObj and adds each "piso" in its "pisos" array as a Floor. Location and
	 * floorId come from the first floor with a non-null "geolocalizacao": with floors A (none) and
	 * B (present), the store takes B's coordinates and id, and later floors are ignored for these
	 * values. A missing "pisos" array throws through sneakyThrow.
	 */
	public final Store buildStore() {
		try {
			Store store = new Store(jObj);
			ArrayList<Floor> floors = new ArrayList<Floor>();
			JSONArray jFloors = jObj.getJSONArray("pisos");
			boolean temGeo = false;
			for (int i = 0; i < jFloors.length(); i++) {
				JSONObject jFloor = jFloors.getJSONObject(i).getJSONObject("piso");
				floors.add(new Floor(jFloor));
				if (!temGeo && !jFloor.isNull("geolocalizacao")) {
					temGeo = true;
					JSONObject jGeo = jFloor.getJSONObject("geolocalizacao");
					if (!jGeo.isNull("latitude")) {
						// The double is narrowed to float, keeping roughly seven significant
						// digits.
						store.latitude = (float)jGeo.getDouble("latitude");
					}

					if (!jGeo.isNull("longitude")) {
						store.longitude = (float)jGeo.getDouble("longitude");
					}

					// Set whenever "geolocalizacao" exists, even when latitude or longitude is
					// null.
					store.floorId = jFloor.getInt("id");
				}

			}
			store.floors = floors;
			return store;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows a checked exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
