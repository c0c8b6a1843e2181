/*
 * Persists parking-module settings in the private SharedPreferences file
 * "MBFrameworkEstacionamento" and reads them back. Each setter writes a group of keys and commits
 * synchronously. The matching getter reads the same keys and rebuilds an object, returning null
 * when a required key is missing or fails its check. Getters and setters share nothing but the key
 * names, so renaming a key on one side quietly breaks the round trip. Payment methods are stored
 * as a count plus indexed keys, and the reader walks the indexes from zero up to that count.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import android.content.Context;
import android.content.SharedPreferences;


import app.parking.PayloadItem;
import app.parking.UserCredentials;

import java.util.ArrayList;

public final class PreferenciasEstacionamento {

    /**
     * Returns 0 when the flag has never been written, because 0 is the default passed to getInt.
     */
    public static int getEstacionamentoAtivado(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("estacionamento_ativado", 0);
    }

    public static UserCredentials getGaragemLinkc(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        String object = sharedPreferences.getString("garagem_linkc_url_gateway", null);
        String object2 = sharedPreferences.getString("garagem_linkc_usuario_gateway", null);
        String object3 = sharedPreferences.getString("garagem_linkc_senha_gateway", null);
        String object4 = sharedPreferences.getString("garagem_linkc_tracking_id", null);
        String object5 = sharedPreferences.getString("garagem_linkc_nome", null);
        // All five strings must be present, so a group that was never written or was only partly
        // written yields null rather than an object with missing fields. The values go to the
        // constructor in key order: URL, user, password, tracking id, name.
        if (object != null && object2 != null && object3 != null && object4 != null && object5 != null) {
            return new UserCredentials(object, object2, object3, object4, object5);
        }
        return null;
    }

    public static PayloadItem getGaragemNepos(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        String object2 = sharedPreferences.getString("garagem_nepos_url_gateway", null);
        String object3 = sharedPreferences.getString("garagem_nepos_id_garagem", null);
        String object4 = sharedPreferences.getString("garagem_nepos_tracking_id", null);
        String object5 = sharedPreferences.getString("garagem_nepos_nome_garagem", null);
        // A missing limit falls back to 360, so a garage saved without one still loads; the four
        // strings have no fallback.
        int value = sharedPreferences.getInt("garagem_nepos_limite_dias_comprovantes", 360);
        // A stored negative limit makes the whole garage read as absent. For example, a quantity
        // of -1 saved by setGaragemNepos returns null here.
        if (object2 != null && object3 != null && object4 != null && object5 != null && value >= 0) {
            return new PayloadItem(object2, object3, object4, object5, value);
        }
        return null;
    }

    public static MBGaragemWPS getGaragemWps(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        int value = sharedPreferences.getInt("garagem_wps_id", 0);
        int value2 = sharedPreferences.getInt("garagem_wps_apikey_id", 0);
        String object = sharedPreferences.getString("garagem_wps_url_gateway", null);
        String object2 = sharedPreferences.getString("garagem_wps_senha_gateway", null);
        String object3 = sharedPreferences.getString("garagem_wps_tracking_id", null);
        String object4 = sharedPreferences.getString("garagem_wps_nome", null);
        // Only id, URL, password and tracking id are required, and the id must be positive, so the
        // default 0 means no garage. The name may be null and the API key id defaults to 0, and
        // both still pass.
        if (value > 0 && object != null && object2 != null && object3 != null) {
            return new MBGaragemWPS(value, object, object2, value2, object3, object4);
        }
        return null;
    }

    public static ArrayList<MBMeioPagamento> getMeiosPagamento(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        ArrayList<MBMeioPagamento> arrayList = new ArrayList<>();
        // With no count stored the loop runs zero times and an empty list is returned, never null.
        int value = sharedPreferences.getInt("total_meios_pagamento", 0);
        int i = 0;
        while (i < value) {
            // Keys are the prefix plus the decimal index. For a count of 2 it reads
            // nome_pagamento_0, tipo_pagamento_0, nome_pagamento_1 and tipo_pagamento_1. A missing
            // name is passed on as null.
            String object = sharedPreferences.getString(new StringBuilder().append("nome_pagamento_").append(i).toString(), null);
            int value2 = sharedPreferences.getInt(new StringBuilder().append("tipo_pagamento_").append(i).toString(), 0);
            // Only 0 maps to card; every other stored number, including an unknown one, maps to
            // Pix.
            MBMeioPagamento.TipoPagamento enumR = value2 == 0 ? MBMeioPagamento.TipoPagamento.MBTipoPagamentoCartao : MBMeioPagamento.TipoPagamento.MBTipoPagamentoPix;
            arrayList.add(new MBMeioPagamento(object, enumR));
            i++;
        }
        return arrayList;
    }

    public static void setEstacionamentoAtivado(Context context, int i) {
        SharedPreferences.Editor edit = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE).edit();
        edit.putInt("estacionamento_ativado", i);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        edit.commit();
    }

    public static void setIdUsuario(Context context, String object) {
        // An empty id becomes null, and putString with null removes the key, so a later read gets
        // the default instead of an empty string.
        if (object != null && object.isEmpty()) {
            object = null;
        }
        SharedPreferences.Editor edit = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE).edit();
        edit.putString("id_usuario", object);
        edit.commit();
    }

    public static void setGaragemLinkc(Context context, UserCredentials userCredentials) {
        // A null argument returns before an editor is opened, which leaves any previously saved
        // garage intact.
        if (userCredentials == null) return;
        SharedPreferences.Editor edit = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE).edit();
        // The pairing must mirror getGaragemLinkc: label, email, phone, document and address are
        // read back as URL, user, password, tracking id and name.
        edit.putString("garagem_linkc_url_gateway", userCredentials.label);
        edit.putString("garagem_linkc_usuario_gateway", userCredentials.email);
        edit.putString("garagem_linkc_senha_gateway", userCredentials.phone);
        edit.putString("garagem_linkc_tracking_id", userCredentials.document);
        edit.putString("garagem_linkc_nome", userCredentials.address);
        edit.commit();
    }

    public static void setGaragemNepos(Context context, PayloadItem payloadItem) {
        if (payloadItem == null) return;
        SharedPreferences.Editor edit = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE).edit();
        edit.putString("garagem_nepos_url_gateway", payloadItem.code);
        edit.putString("garagem_nepos_id_garagem", payloadItem.name);
        edit.putString("garagem_nepos_tracking_id", payloadItem.description);
        edit.putString("garagem_nepos_nome_garagem", payloadItem.category);
        // Stored as an int so that getGaragemNepos can apply its 360 default and its non-negative
        // check.
        edit.putInt("garagem_nepos_limite_dias_comprovantes", payloadItem.quantity);
        edit.commit();
    }

    public static void setGaragemWps(Context context, MBGaragemWPS mBGaragemWPS) {
        if (mBGaragemWPS == null) return;
        SharedPreferences.Editor edit = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE).edit();
        edit.putString("garagem_wps_url_gateway", mBGaragemWPS.getUrlGateway());
        edit.putString("garagem_wps_senha_gateway", mBGaragemWPS.getSenhaGateway());
        // The id is saved even when it is not positive, but getGaragemWps then treats the garage
        // as absent.
        edit.putInt("garagem_wps_id", mBGaragemWPS.getGaragemId());
        edit.putString("garagem_wps_tracking_id", mBGaragemWPS.getTrackingId());
        edit.putInt("garagem_wps_apikey_id", mBGaragemWPS.getApiKeyId());
        edit.putString("garagem_wps_nome", mBGaragemWPS.getNome());
        edit.commit();
    }

    public static void setMeiosPagamento(Context context, ArrayList arrayList) {
        // A null or empty list writes nothing, so the previously stored list stays readable; this
        // method cannot clear it.
        if (arrayList == null) return;
        if (arrayList.isEmpty()) return;
        SharedPreferences.Editor edit = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE).edit();
        // Only the count bounds the reading, so keys from a longer earlier list stay in the file
        // unread. For example, saving 3 and then 2 leaves the index 2 keys behind.
        edit.putInt("total_meios_pagamento", arrayList.size());
        int i = 0;
        // Every element must be an MBMeioPagamento, or the cast in the loop throws
        // ClassCastException before anything is committed.
        for (MBMeioPagamento mBMeioPagamento : (ArrayList<MBMeioPagamento>) arrayList) {
            // The type is stored as the enum ordinal, which getMeiosPagamento maps back to card
            // for 0 and to Pix for anything else.
            edit.putInt(new StringBuilder().append("tipo_pagamento_").append(i).toString(), mBMeioPagamento.getTipo().ordinal());
            edit.putString(new StringBuilder().append("nome_pagamento_").append(i).toString(), mBMeioPagamento.getNome());
            i++;
        }
        edit.commit();
    }

    public static void setPlaca(Context context, String object) {
        // Follows the same rule as setIdUsuario: an empty plate removes the key.
        if (object != null && object.isEmpty()) {
            object = null;
        }
        SharedPreferences.Editor edit = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE).edit();
        edit.putString("placa", object);
        edit.commit();
    }
}
