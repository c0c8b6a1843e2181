package app.parking;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * A WPS ticket (or plate) as the gateway answers it, and as the payment screens carry it. Amounts
 * are integer cents: valorTarifa is the tariff, valorTotal what it costs after the discount
 * valorDesconto, valorPago what was already paid. Dates come as epoch milliseconds.
 */
public final class TicketData implements Parcelable {
    public String codigo;
    public String placa;
    public int valor;
    public int valorTotal;
    public int valorTarifa;
    public int valorPago;
    public int valorDesconto;
    public int minutosPermanencia;
    public int garagemId;
    public boolean promocaoHabilitada;
    public boolean exigeCodigoSeguranca;
    public Date dataEntrada;
    public Date dataSaida;
    public Date dataPagamento;
    public Date dataConsulta;
    public PromocaoEstacionamentoWPS promocao;
    public ArrayList<PaymentQrResult> invoices;
    public String cartaoCriptografado;
    public String cartaoMascarado;
    public String identificadorTransacao;
    public String codigoPagamento;
    public String mensagemErro;

    public TicketData() {
    }

    public TicketData(JSONObject json) {
        codigo = text(json, "codigo");
        placa = text(json, "placa");
        valor = json.optInt("valor");
        valorTotal = json.optInt("valorTotal");
        valorTarifa = json.optInt("valorTarifa");
        valorPago = json.optInt("valorPago");
        valorDesconto = json.optInt("valorDesconto");
        minutosPermanencia = json.optInt("minutosPermanencia");
        garagemId = json.optInt("idGaragem");
        promocaoHabilitada = json.optBoolean("promocaoHabilitada");
        exigeCodigoSeguranca = json.optBoolean("exigeCodigoSeguranca", true);
        dataEntrada = date(json, "dataEntrada");
        dataSaida = date(json, "dataSaida");
        dataPagamento = date(json, "dataPagamento");
        dataConsulta = date(json, "dataConsulta");
        if (json.optJSONObject("promocao") != null) {
            promocao = new PromocaoEstacionamentoWPS(json.optJSONObject("promocao"));
        }
        cartaoCriptografado = text(json, "cartaoCriptografado");
        cartaoMascarado = text(json, "cartaoMascarado");
        identificadorTransacao = text(json, "identificadorTransacao");
        codigoPagamento = text(json, "codigoPagamento");
        mensagemErro = text(json, "mensagemErro");
    }

    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    private static Date date(JSONObject json, String key) {
        return json.isNull(key) ? null : new Date(json.optLong(key));
    }

    public void setDataEntrada(long time) {
        dataEntrada = new Date(time);
    }

    public void definirDataSaida(long time) {
        dataSaida = new Date(time);
    }

    /**
     * Amount still due, in reais.
     */
    public BigDecimal getValorTotalComDesconto() {
        return BigDecimal.valueOf(valorTotal - valorPago, 2);
    }

    private TicketData(Parcel in) {
        codigo = in.readString();
        placa = in.readString();
        valor = in.readInt();
        valorTotal = in.readInt();
        valorTarifa = in.readInt();
        valorPago = in.readInt();
        valorDesconto = in.readInt();
        minutosPermanencia = in.readInt();
        garagemId = in.readInt();
        promocaoHabilitada = in.readInt() == 1;
        exigeCodigoSeguranca = in.readInt() == 1;
        dataEntrada = readDate(in);
        dataSaida = readDate(in);
        dataPagamento = readDate(in);
        dataConsulta = readDate(in);
        promocao = in.readParcelable(PromocaoEstacionamentoWPS.class.getClassLoader());
        invoices = (ArrayList<PaymentQrResult>) in.readSerializable();
        cartaoCriptografado = in.readString();
        cartaoMascarado = in.readString();
        identificadorTransacao = in.readString();
        codigoPagamento = in.readString();
        mensagemErro = in.readString();
    }

    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == -1 ? null : new Date(time);
    }

    private static void writeDate(Parcel out, Date date) {
        out.writeLong(date != null ? date.getTime() : -1);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(codigo);
        out.writeString(placa);
        out.writeInt(valor);
        out.writeInt(valorTotal);
        out.writeInt(valorTarifa);
        out.writeInt(valorPago);
        out.writeInt(valorDesconto);
        out.writeInt(minutosPermanencia);
        out.writeInt(garagemId);
        out.writeInt(promocaoHabilitada ? 1 : 0);
        out.writeInt(exigeCodigoSeguranca ? 1 : 0);
        writeDate(out, dataEntrada);
        writeDate(out, dataSaida);
        writeDate(out, dataPagamento);
        writeDate(out, dataConsulta);
        out.writeParcelable(promocao, flags);
        out.writeSerializable(invoices);
        out.writeString(cartaoCriptografado);
        out.writeString(cartaoMascarado);
        out.writeString(identificadorTransacao);
        out.writeString(codigoPagamento);
        out.writeString(mensagemErro);
    }

    public static final Creator<TicketData> CREATOR = new Creator<TicketData>() {
        @Override
        public TicketData createFromParcel(Parcel in) { return new TicketData(in); }

        @Override
        public TicketData[] newArray(int size) { return new TicketData[size]; }
    };
}
