/*
 * One page of a tutorial (InstrucoesActivity): image, title, description and background colour as
 * resource ids (0 = none), whether the skip button shows on it, and its index, which names the
 * page's indicator radio button (radioButton<index>).
 */
package g4;

import android.os.Parcel;
import android.os.Parcelable;

public class Instrucao implements Parcelable {

    public int imagem;
    public int titulo;
    public int descricao;
    public int cor;
    public boolean showSkip;
    public int index;

    public Instrucao(int imagem, int titulo, int descricao, int cor, boolean showSkip, int index) {
        this.imagem = imagem;
        this.titulo = titulo;
        this.descricao = descricao;
        this.cor = cor;
        this.showSkip = showSkip;
        this.index = index;
    }

    protected Instrucao(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt() == 1, in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imagem);
        dest.writeInt(titulo);
        dest.writeInt(descricao);
        dest.writeInt(cor);
        dest.writeInt(showSkip ? 1 : 0);
        dest.writeInt(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Instrucao> CREATOR = new Creator<Instrucao>() {
        @Override
        public Instrucao createFromParcel(Parcel in) {
            return new Instrucao(in);
        }

        @Override
        public Instrucao[] newArray(int size) {
            return new Instrucao[size];
        }
    };
}
