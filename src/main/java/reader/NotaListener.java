package reader;

/** Told the address of each nota the reader read (scanned, or scanned and confirmed). */
public interface NotaListener {

    void onNotaLida(String notaUrl);
}
