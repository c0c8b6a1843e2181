/*
 * Holds a host-app coupon and carries it between components as a Parcelable. writeToParcel and the
 * Parcel constructor write and read the same six fields in the same order, and that order must
 * stay matched when a field is added. getPromocaoDoCupomSeHouver turns the coupon into a WPS
 * promotion object only when its discount id is positive.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parking coupon of the host app, applied as the WPS discount idDescontoWps.
 */
public class MBCupomEstacionamentoWPS implements Parcelable {
    private String idCupom;
    private String titulo;
    private String descricao;
    private String dataFim;
    private String urlImagem;
    /**
     * A value of zero or below means the coupon carries no WPS discount. A positive value becomes
     * the id of the promotion built from the coupon.
     */
    private int idDescontoWps;

    public MBCupomEstacionamentoWPS() {
    }

    protected MBCupomEstacionamentoWPS(Parcel in) {
        idCupom = in.readString();
        titulo = in.readString();
        descricao = in.readString();
        dataFim = in.readString();
        urlImagem = in.readString();
        idDescontoWps = in.readInt();
    }

    /**
     * The WPS promotion the coupon stands for, or null when it carries no discount.
     */
    public PromocaoEstacionamentoWPS getPromocaoDoCupomSeHouver() {
        // The default 0 left by the no-argument constructor also takes this branch and returns
        // null.
        if (idDescontoWps <= 0) {
            return null;
        }
        // Only the id and title are copied. tipoDesconto, descricao and regulamento stay null on
        // the built promotion.
        PromocaoEstacionamentoWPS promocao = new PromocaoEstacionamentoWPS();
        promocao.setIdPromocao(idDescontoWps);
        promocao.setTitulo(titulo);
        return promocao;
    }

    public String getIdCupom() { return idCupom; }

    public void setIdCupom(String idCupom) { this.idCupom = idCupom; }

    public String getTitulo() { return titulo; }

    public void setTitulo(String titulo) { this.titulo = titulo; }

    public void setDescricao(String descricao) { this.descricao = descricao; }

    public void setDataFim(String dataFim) { this.dataFim = dataFim; }

    public void setUrlImagem(String urlImagem) { this.urlImagem = urlImagem; }

    public int getIdDescontoWps() { return idDescontoWps; }

    public void setIdDescontoWps(int idDescontoWps) { this.idDescontoWps = idDescontoWps; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(idCupom);
        out.writeString(titulo);
        out.writeString(descricao);
        out.writeString(dataFim);
        out.writeString(urlImagem);
        out.writeInt(idDescontoWps);
    }

    /**
     * Required by the Parcelable contract; each coupon read back goes through the protected Parcel
     * constructor.
     */
    public static final Creator<MBCupomEstacionamentoWPS> CREATOR = new Creator<MBCupomEstacionamentoWPS>() {
        @Override
        public MBCupomEstacionamentoWPS createFromParcel(Parcel in) { return new MBCupomEstacionamentoWPS(in); }

        @Override
        public MBCupomEstacionamentoWPS[] newArray(int size) { return new MBCupomEstacionamentoWPS[size]; }
    };
}
