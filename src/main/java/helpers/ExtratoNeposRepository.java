package helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.parking.ParkingValidation;

/**
 * Nepos receipts saved on the device after each paid order: preferences
 * "recibos_salvos_nepos<client><garage>", key "recibo_nepos", a JSON array of JSON strings
 * {dataTransacao, identificacaoIntegracao, valorPago}.
 */
public final class ExtratoNeposRepository {

    /** File of the client and garage last written. */
    public static SharedPreferences preferences;

    /**
     * Receipts of the client at the garage from the last {@code dias} days, newest first.
     */
    public static ArrayList<ParkingValidation> loadConsultas(int dias, Context context, String codigoCliente, String garagem) {
        ArrayList<ParkingValidation> consultas = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences("recibos_salvos_nepos" + codigoCliente + garagem, Context.MODE_PRIVATE);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        long limite = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(dias);
        try {
            JSONArray recibos = new JSONArray(prefs.getString("recibo_nepos", "[]"));
            for (int i = recibos.length() - 1; i >= 0; i--) {
                ParkingValidation recibo = new ParkingValidation();
                recibo.readPaymentJson(new JSONObject(recibos.getString(i)));
                Date data = format.parse(recibo.transactionDate);
                if (data != null && data.getTime() >= limite) {
                    consultas.add(recibo);
                }
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        return consultas;
    }
}
