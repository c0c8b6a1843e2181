/*
 * Keeps one free-text note of where the car is parked, in private shared preferences under the
 * keys "vaga" and "data"; each save replaces the previous note. onCreate binds the two views and
 * then calls mostrarVaga, and guardarVaga and apagarVaga call it again after every change, so the
 * label always matches what is stored. Their View parameter matches the click-handler signature.
 */
package br.com.ralratro.mobitsplaza;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Save parking spot (drawer item menu_guardar_vaga): the user notes where the car is parked
 * (floor, sector, spot), the note is kept in preferences with the time it was saved and shown
 * until it is replaced or cleared.
 */
public class GuardarVagaActivity extends BaseActivity {

    public static final String PREFS = "GUARDARVAGA";

    public EditText vagaEdit;
    public TextView vagaSalvaText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guardar_vaga);
        vagaEdit = (EditText) findViewById(R.id.guardar_vaga_texto);
        vagaSalvaText = (TextView) findViewById(R.id.guardar_vaga_salva);
        mostrarVaga();
    }

    public void guardarVaga(View view) {
        // Trimmed first, so input made only of spaces saves nothing and leaves the previous note
        // in place.
        String vaga = vagaEdit.getText().toString().trim();
        if (vaga.isEmpty())
            return;
        // Stored as already formatted text in the device locale, so it is shown exactly as saved
        // and is never parsed back.
        String quando = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date());
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("vaga", vaga).putString("data", quando).apply();
        vagaEdit.setText("");
        mostrarVaga();
    }

    public void apagarVaga(View view) {
        // clear removes both keys, so mostrarVaga then reads an empty "vaga" and shows the no-spot
        // message.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().clear().apply();
        mostrarVaga();
    }

    public void mostrarVaga() {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // An empty string means nothing is saved, whether the key was never written or was
        // cleared.
        String vaga = prefs.getString("vaga", "");
        if (vaga.isEmpty()) {
            vagaSalvaText.setText(R.string.guardar_vaga_nenhuma);
        } else {
            vagaSalvaText.setText(getString(R.string.guardar_vaga_salva, vaga, prefs.getString("data", "")));
        }
    }
}
