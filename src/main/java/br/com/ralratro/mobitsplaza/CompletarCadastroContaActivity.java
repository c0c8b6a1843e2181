/*
 * Lets a user complete their account: onCreate fills a form from the JSON passed in the
 * "DADOS_CLIENTE_JSON" extra, and cadastrar checks the fields and writes the edits back into that
 * same JSON. It then sends the JSON through CompleteAccountRequest, and this activity is both the
 * request's context and its listener. The two connection callbacks close the progress dialog that
 * cadastrar opened, so they must only run after a submit. On success they save the cookie and the
 * customer and finish with RESULT_OK; on failure they react to the error code. The date overrides
 * give the shortest-allowed and oldest-allowed birth dates and the calendar built from the current
 * field text.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import api.request.AppConfig;
import api.request.CompleteAccountRequest;
import api.request.ConnectionListener;

import app.login.BaseActivity;
import app.login.BirthDateClickListener;
import app.login.TermCheckListener;
import app.login.TermsClickListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import model.Customer;

import util.ContactIntents;
import util.CookieHelper;
import sessao.SessaoListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import validation.DocumentValidator;

import analytics.AnalyticsTracker;

import util.DateFormatter;

/**
 * The activity is also the ConnectionListener for its own request; cadastroTask is set while a
 * submit is in flight.
 */
public class CompletarCadastroContaActivity extends BaseActivity implements ConnectionListener, SessaoListener {

    public EditText cpfField;

    public EditText nomeField;

    public EditText nascimentoField;

    public EditText emailField;

    public LinearLayout errorLayout;

    public TextView errorText;

    /**
     * Newline-separated list of validation messages, rebuilt from empty on every cadastrar call.
     */
    public String errorMessage;

    public Spinner sexoSpinner;

    public CheckBox termoCheck;

    public Button cadastrarButton;

    public ProgressDialog progressDialog;

    /**
     * The request in flight, kept so onDestroy can detach it.
     */
    public CompleteAccountRequest cadastroTask;

    /**
     * Raw JSON from the launching intent, parsed again on submit so any "cliente" keys this form
     * does not edit are sent back unchanged.
     */
    public String dadosClienteJson;

    /**
     * Replaced with a fresh instance on every getCalendar call.
     */
    public Calendar calendar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.completar_cadastro_conta);

        errorLayout = (LinearLayout) findViewById(R.id.cadastro_conta_layout_erros);
        errorText = (TextView) findViewById(R.id.cadastro_conta_texto_erros);

        cpfField = (EditText) findViewById(R.id.cadastro_conta_cpf);
        emailField = (EditText) findViewById(R.id.cadastro_conta_email);
        nomeField = (EditText) findViewById(R.id.cadastro_conta_nome);
        nascimentoField = (EditText) findViewById(R.id.cadastro_conta_nascimento);
        termoCheck = (CheckBox) findViewById(R.id.cadastro_conta_termo_check);

        // Only one of CPF and e-mail can be edited: CPF-only login locks the CPF field and focuses
        // the name, and otherwise the e-mail is locked and the CPF is focused.
        if (RalratroPlazaApplication.isLoginCpfOnly()) {
            cpfField.setEnabled(false);
            nomeField.requestFocus();
        }
        else {
            emailField.setEnabled(false);
            cpfField.requestFocus();
        }

        cadastrarButton = (Button) findViewById(R.id.cadastro_conta_cadastrar);
        sexoSpinner = (Spinner) findViewById(R.id.cadastro_conta_sexo);

        // Position 0 is the no-selection entry; the prefill below and the check in cadastrar use
        // positions 1 to 3 and rely on this array's order.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.sexo));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexoSpinner.setAdapter(adapter);

        TextView termoLink = (TextView)findViewById(R.id.cadastro_conta_termo);

        termoLink.setOnClickListener(new TermsClickListener(this));

        termoCheck.setOnClickListener(new TermCheckListener(cadastrarButton, termoCheck));

        // The birth date cannot be typed; the field only takes text through its click listener and
        // setBirthDate.
        nascimentoField.setCursorVisible(false);
        nascimentoField.setFocusable(false);
        nascimentoField.setClickable(true);

        nascimentoField.setOnClickListener(new BirthDateClickListener(this));

        if (getIntent() != null) {
            dadosClienteJson = getIntent().getStringExtra("DADOS_CLIENTE_JSON");

            try {
                JSONObject jsonObject = new JSONObject(dadosClienteJson);
                JSONObject clienteObject = jsonObject.getJSONObject("cliente");

                // isNull is true for a missing key and for JSON null, so neither one writes text
                // into the field.
                if (!clienteObject.isNull("cpf"))
                    cpfField.setText(clienteObject.getString("cpf"));

                if (!clienteObject.isNull("nome"))
                    nomeField.setText(clienteObject.getString("nome"));

                if (!clienteObject.isNull("email"))
                    emailField.setText(clienteObject.getString("email"));

                // These two keys are read with no isNull check, so a missing key throws
                // JSONException and the sex spinner keeps its default.
                nascimentoField.setText(DateFormatter.formatDate(clienteObject.getString("data_nascimento")));
                String sexo = clienteObject.getString("sexo");

                // "M" selects 2, "F" selects 1, an empty string selects 3 (prefer not to say), and
                // any other value falls back to 0, the unselected entry.
                if (sexo.equalsIgnoreCase("M"))
                    sexoSpinner.setSelection(2);
                else if (sexo.equalsIgnoreCase("F"))
                    sexoSpinner.setSelection(1);
                else if (sexo.equalsIgnoreCase(""))
                    sexoSpinner.setSelection(3);
                else
                    sexoSpinner.setSelection(0);
            }
            catch (JSONException exception) {
                // Parse failures are only logged, so the form stays filled only up to the step
                // that failed.
                exception.printStackTrace();
            } catch (ParseException exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen(this, getString(R.string.ga_cadastro_conta));
    }

    @Override
    public final void onDestroy() {
        // Cleared after detaching so nothing holds the request once the activity is gone.
        if (cadastroTask != null) {
            cadastroTask.cancel();
            cadastroTask = null;
        }

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        super.onDestroy();
    }

    /**
     * Logs a start event, then runs every check instead of stopping at the first one, so all
     * problems show at once. Only when none fail does it merge the fields into the JSON, open a
     * blocking progress dialog and start the request.
     */
    public void cadastrar(View view) {

        Bundle params = new Bundle();

        params.putString("categoria", truncateText(getString(R.string.ga_cadastro_conta)));

        analytics.logEvent("cadastrar_conta_iniciado", params);

        boolean showError = false;

        // Reset so messages from an earlier tap do not pile up.
        errorMessage = "";

        // Each later check adds "\n" only when a message is already there; an empty CPF plus an
        // empty name gives the CPF-empty text, a line break, then the name-empty text.
        if (cpfField.length() == 0) {
            errorMessage = getString(R.string.cpf_vazio);
            showError = true;
        } else if (!DocumentValidator.isValidCpf(cpfField.getText().toString())) {
            errorMessage = getString(R.string.cpf_invalido);
            showError = true;
        }

        if (nomeField.length() == 0) {
            if (!errorMessage.equalsIgnoreCase(""))
                errorMessage += "\n";

            errorMessage += getString(R.string.nome_vazio);
            showError = true;
        }

        // A primeira posição do spinner é o item sem seleção
        if (sexoSpinner.getSelectedItemPosition() == 0) {
            if (!errorMessage.equalsIgnoreCase(""))
                errorMessage += "\n";

            errorMessage += getString(R.string.sexo_vazio);
            showError = true;
        }

        if (nascimentoField.length() == 0) {
            if (!errorMessage.equalsIgnoreCase(""))
                errorMessage += "\n";

            errorMessage += getString(R.string.nascimento_vazio);
            showError = true;
        }

        // The date is checked even when the field is empty, so a blank field can add both the
        // empty message and the invalid message.
        Date birth_date = DateFormatter.parseDate(nascimentoField.getText().toString());
        String valid_birth_error = null;

        if (birth_date == null)
            valid_birth_error = getString(R.string.data_nascimento_invalida);
        else {
            // Allowed range is from 1 Jan 1900 up to getAdultBirthLimit. If today is day D of
            // month M in year Y, a birth date after D/M/(Y-18) gets the under-eighteen message,
            // and one before 1900 gets the invalid message.
            if (getMinBirthDate().after(birth_date))
                valid_birth_error = getString(R.string.data_nascimento_invalida);
            else if (getAdultBirthLimit().before(birth_date))
                valid_birth_error = getString(R.string.data_nascimento_menor_dezoito);
        }

        if (valid_birth_error != null) {
            if (!errorMessage.equalsIgnoreCase(""))
                errorMessage += "\n";

            errorMessage += valid_birth_error;
            showError = true;
        }

        if (showError) {
            showErrors(errorMessage);
            return;
        }

        // Clears errors left from an earlier failed attempt before sending.
        errorLayout.setVisibility(View.GONE);

        JSONObject jsonObject = null;

        try {
            // E-mail is put only when it is the editable field and holds text; otherwise the value
            // from the extra is sent as received.
            jsonObject = new JSONObject(dadosClienteJson);
            JSONObject clienteObject = jsonObject.getJSONObject("cliente");
            if (RalratroPlazaApplication.isLoginCpfOnly() && emailField.length() > 0)
                clienteObject.put("email", emailField.getText().toString());
            clienteObject.put("cpf", cpfField.getText().toString());
            clienteObject.put("nome", nomeField.getText().toString());
            clienteObject.put("sexo", getSexoCode());
            // Sent as the same dd/MM/yyyy text the field shows, not as a converted date.
            clienteObject.put("data_nascimento", nascimentoField.getText().toString());
        } catch (JSONException e) {
            showErrorDialog(getString(R.string.erro_nao_foi_possivel_criar_conta));
            return;
        }

        // Not cancelable, so the user cannot submit again until one of the connection callbacks
        // closes it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.cadastrando), true);
        progressDialog.setCancelable(false);

        cadastroTask = new CompleteAccountRequest(this, this, CookieHelper.getCookie(this), jsonObject.toString());
        // The token is set before start so it goes with this request.
        cadastroTask.token = RalratroPlazaApplication.getGcmToken(this);
        cadastroTask.start();
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig response) {

        if (progressDialog.isShowing())
            progressDialog.dismiss();

        Bundle params = new Bundle();

        params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));

        analytics.logEvent("cadastrar_conta_concluido", params);

        Customer customer = (Customer)response.getResult();

        CookieHelper.saveCookie(this, response.cookie);

        customer.save(this);

        Toast toast = Toast.makeText(this, R.string.cadastrado_com_sucesso, Toast.LENGTH_SHORT);
        toast.show();

        ContactIntents.hideKeyboard(this);

        setResult(RESULT_OK);

        finish();
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig response) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        Bundle params = new Bundle();

        params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));

        analytics.logEvent("cadastrar_conta_concluido", params);

        // Code -401 shows the session-expired notice and clears the session; the activity stays
        // open.
        if (response.error.getCode() == -401) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, null);

            builder.setCancelable(false);
            builder.show();

            CookieHelper.clearSession(this);

        } else if (response.error.getCode() == -409) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(response.error.getMessage());

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    CompletarCadastroContaActivity.this.finish();
                }
            });

            builder.create().show();
        } else if (response.error.getCode() == -423) {
            String errorText = getString(R.string.erro_conta_ja_cadastrada);

            showErrorDialog(errorText);
        } else {

            String errorMessage = response.error.getMessage();

            // An empty server message falls back to a generic connection snackbar; otherwise the
            // message goes to the inline error area.
            if (errorMessage.equalsIgnoreCase("")) {
                Snackbar.make(findViewById(R.id.completar_cadastro_conta_layout), R.string.erro_conexao_conta, Snackbar.LENGTH_SHORT).show();
            } else
                showErrors(errorMessage);
        }
    }

    @Override
    public final void setBirthDate(String birth_date) {
        nascimentoField.setText(birth_date);
    }

    @Override
    public final boolean isValidBirthDate(String birth_date) {

        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        Date date = null;

        try {
            date = formatter.parse(birth_date);
        } catch (ParseException exception) {
            Log.e("CompletarCadastroContaActivity", "Erro na conversão de data.", exception);
        }

        if (getAdultBirthLimit().before(date)) {
            Snackbar.make(findViewById(R.id.completar_cadastro_conta_layout), R.string.data_nascimento_menor_dezoito, Snackbar.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }

    @Override
    public final Date getAdultBirthLimit() {
        Calendar calendar = Calendar.getInstance();

        calendar.set(calendar.get(Calendar.YEAR) - 18, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        return calendar.getTime();
    }

    @Override
    public final Date getMinBirthDate() {
        Calendar calendar = Calendar.getInstance();

        calendar.set(1900, 0, 1);

        return calendar.getTime();
    }

    @Override
    public final Calendar getCalendar() throws ParseException {
        calendar = Calendar.getInstance();

        if (!nascimentoField.getText().toString().equalsIgnoreCase("")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            Date date = simpleDateFormat.parse(nascimentoField.getText().toString());
            calendar.setTime(date);
        }

        return calendar;
    }

    /**
     * Used for failures that need to be acknowledged; its button only closes the dialog.
     */
    public final void showErrorDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(errorMessage);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Scrolls to the top first so the inline error box, placed above the fields, can be seen, then
     * adds a generic snackbar.
     */
    public final void showErrors(String errorMessage) {

        ((ScrollView)findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(errorMessage);

        Snackbar.make(findViewById(R.id.completar_cadastro_conta_layout), R.string.campos_cadastro_invalidos, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Maps the selected label back to the code the server expects: feminine gives "F", masculine
     * gives "M", prefer-not-to-say gives "", and anything else keeps the cadastro_sexo string.
     */
    public final String getSexoCode() {
        String sexoCode = getString(R.string.cadastro_sexo);

        if (sexoSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_feminino)))
            sexoCode = "F";
        else if (sexoSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_prefiro_nao_informar)))
            sexoCode = "";
        else if (sexoSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_masculino)))
            sexoCode = "M";

        return sexoCode;
    }
}
