/*
 * Holds a WPS promotion built in one of three ways: from a server JSON object, from a parcel, or
 * empty and then filled through the id and title setters. Writing to and reading from the parcel
 * use the same field order, which must stay matched when a field is added.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A WPS parking promotion: its id, title and discount type ("MUDANCA_TARIFA"...).
 */
public class PromocaoEstacionamentoWPS implements Parcelable {
    private int idPromocao;
    private String titulo;
    private String tipoDesconto;
    private String descricao;
    private String regulamento;

    public PromocaoEstacionamentoWPS() {
    }

    /**
     * A missing idPromocao gives 0 through optInt. Each string field checks isNull first, which is
     * true both for an absent key and for JSON null, so either case becomes null instead of
     * optString's fallback text.
     */
    public PromocaoEstacionamentoWPS(JSONObject json) {
        idPromocao = json.optInt("idPromocao");
        titulo = json.isNull("titulo") ? null : json.optString("titulo");
        tipoDesconto = json.isNull("tipoDesconto") ? null : json.optString("tipoDesconto");
        descricao = json.isNull("descricao") ? null : json.optString("descricao");
        regulamento = json.isNull("regulamento") ? null : json.optString("regulamento");
    }

    protected PromocaoEstacionamentoWPS(Parcel in) {
        idPromocao = in.readInt();
        titulo = in.readString();
        tipoDesconto = in.readString();
        descricao = in.readString();
        regulamento = in.readString();
    }

    public int getIdPromocao() { return idPromocao; }

    public void setIdPromocao(int idPromocao) { this.idPromocao = idPromocao; }

    public String getTitulo() { return titulo; }

    public void setTitulo(String titulo) { this.titulo = titulo; }

    public String getTipoDesconto() { return tipoDesconto; }

    public String getDescricao() { return descricao; }

    public String getRegulamento() { return regulamento; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(idPromocao);
        out.writeString(titulo);
        out.writeString(tipoDesconto);
        out.writeString(descricao);
        out.writeString(regulamento);
    }

    /**
     * Required by the Parcelable contract; each promotion read back goes through the protected
     * Parcel constructor.
     */
    public static final Creator<PromocaoEstacionamentoWPS> CREATOR = new Creator<PromocaoEstacionamentoWPS>() {
        @Override
        public PromocaoEstacionamentoWPS createFromParcel(Parcel in) { return new PromocaoEstacionamentoWPS(in); }

        @Override
        public PromocaoEstacionamentoWPS[] newArray(int size) { return new PromocaoEstacionamentoWPS[size]; }
    };
}
