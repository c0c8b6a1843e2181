/*
 * Looks up a parking card with a GET whose whole query lives in the path: card number, garage key,
 * device id and a signature. The constructor reads the garage key and API key from string
 * resources and computes the signature once with CardNumberHelper.sign. parseResponse then turns a
 * valid consulta object into ParkingCardInfo and raises -1001 or -422 otherwise.
 */
package api.request;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import util.CardNumberHelper;
import model.ParkingCardInfo;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public final class ParkingCardRequest extends AppConfig {
    public String cardNumber;
    public String deviceId;
    public String garageKey;
    public String apiKey;
    public String signature;

    public ParkingCardRequest(ConnectionListener listener, String cardNumber, String vendorId) {
        super(listener);
        this.cardNumber = cardNumber;
        this.deviceId = vendorId;
        garageKey = String.valueOf(RalratroPlazaApplication.context.getResources().getString(R.string.chave_garagem));
        apiKey = RalratroPlazaApplication.context.getResources().getString(R.string.estacionamento_api_key);
        // The signature is fixed here, so reassigning the public cardNumber or deviceId later
        // changes the path but not the signature that goes with it.
        signature = CardNumberHelper.sign(cardNumber, garageKey, vendorId, apiKey);
    }

    @Override
    public final String getPath() {
        // The apiKey segment carries the signature, not the raw apiKey field.
        return "/consultarCartao/cartao/" + cardNumber + "/chaveGaragem/" + garageKey + "/udid/" + deviceId +
                "/apiKey/" + signature;
    }

    @Override
    public final String getUrl() {
        return RalratroPlazaApplication.context.getResources().getString(R.string.base_url_estacionamento) + getPath();
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final HttpEntity getBody() {
        // A GET carries no body, so null is returned.
        return null;
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            if (new JSONObject(response).isNull("consulta")) throw new ErroConexaoException(-1001);
            JSONObject json = new JSONObject(response).getJSONObject("consulta");

            // An invalid card fails with -422, carrying mensagem whenever that key is present and
            // not null.
            if (!json.getBoolean("cartaoValido")) {
                if (!json.isNull("mensagem")) {
                    throw new ErroConexaoException(-422, json.getString("mensagem"));
                } else {
                    throw new ErroConexaoException(-422);
                }
            }

            return new ParkingCardInfo(json);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
