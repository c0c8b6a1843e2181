/*
 * Shows a form for editing the signed-in customer's account, loads the current data from the
 * server and sends the edits back. onCreate builds the form and reads two resource arrays: one
 * lists the fields to show, the other marks which of those are required by tagging each with
 * Boolean true, which isRequiredField then reads. It also opens a progress dialog and starts an
 * AccountRequest; the shared success callback fills the fields when the load returns.
 * onClickSalvar checks every field, collects all messages and, if none, sends an
 * AtualizacaoContaRequest whose success saves the customer and finishes with RESULT_OK. The date
 * picker callbacks and validateBirthDate bound the birth date to between 1 January 1900 and
 * eighteen years before today.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import api.request.AccountRequest;
import api.request.AppConfig;
import api.request.AtualizacaoContaRequest;
import api.request.ConnectionListener;

import app.login.BaseActivity;
import app.login.CancelarCarregamentoListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import model.Customer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import util.CookieHelper;
import sessao.SessaoListener;

import analytics.AnalyticsTracker;

import util.DateFormatter;

import validation.DocumentValidator;

/**
 * Both network requests report to this activity through the two ConnectionListener callbacks,
 * which tell the load apart from the save by the request's runtime type.
 */
public class EditarContaActivity extends BaseActivity implements ConnectionListener, SessaoListener {

    /**
     * Looked up once in onCreate; whether each field is shown and whether it is required is set
     * there from configuration, not by the layout alone.
     */
    public EditText editNome, editCpf, editRg, editNascimento, editEmail, editTelefone, editDdd, editEndereco, editLogradouro, editComplemento, editBairro, editCidade, editCep, editNumero;
    public Spinner spinnerSexo;
    public Spinner spinnerUf;
    /**
     * Replaced with a new instance every time getInitialCalendar runs.
     */
    public Calendar calendar;

    /**
     * Shared by the initial load and the save; onCreate always creates it before any request
     * starts, so the callbacks and onDestroy use it without a null check.
     */
    public ProgressDialog progressDialog;
    public LinearLayout layoutErros;
    public TextView textoErros;

    /**
     * Both requests are kept so onDestroy can detach them and drop the references.
     */
    public AccountRequest accountRequest;
    public AtualizacaoContaRequest atualizacaoRequest;

    /**
     * Set by either success callback and read by fillFields.
     */
    public Customer customer;

    /**
     * Collects newline-separated validation messages during one onClickSalvar pass.
     */
    public String mensagemErro;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.editar_conta);

        // The error views are looked up before the intent is read because showErrors needs them
        // for any "erros" extra.
        layoutErros = (LinearLayout) this.findViewById(R.id.editar_conta_layout_erros);
        textoErros = (TextView) this.findViewById(R.id.editar_conta_texto_erros);

        if (getIntent() != null) {
            String erros = getIntent().getStringExtra("erros");
            if (erros != null) showErrors(erros);
        }

        editNome = (EditText) this.findViewById(R.id.editar_conta_nome);
        editCpf = (EditText) this.findViewById(R.id.editar_conta_cpf);
        editRg = (EditText) this.findViewById(R.id.editar_conta_rg);
        editNascimento = (EditText) this.findViewById(R.id.editar_conta_nascimento);
        editEmail = (EditText) this.findViewById(R.id.editar_conta_email);
        editTelefone = (EditText) this.findViewById(R.id.editar_conta_telefone);
        editDdd = (EditText) this.findViewById(R.id.editar_conta_ddd);
        editEndereco = (EditText) this.findViewById(R.id.editar_conta_endereco);
        editLogradouro = (EditText) this.findViewById(R.id.editar_conta_logradouro);
        editComplemento = (EditText) this.findViewById(R.id.editar_conta_complemento);
        editBairro = (EditText) this.findViewById(R.id.editar_conta_bairro);
        editCidade = (EditText) this.findViewById(R.id.editar_conta_cidade);
        editCep = (EditText) this.findViewById(R.id.editar_conta_cep);
        editNumero = (EditText) this.findViewById(R.id.editar_conta_numero);

        // Position 0 of both spinners is treated as no choice: validation rejects it for sex, and
        // for the state it is sent as an empty string.
        spinnerSexo = (Spinner) this.findViewById(R.id.editar_conta_sexo);
        ArrayAdapter<String> spinnerSexoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sexo));
        spinnerSexoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSexo.setAdapter(spinnerSexoAdapter);

        spinnerUf = (Spinner) this.findViewById(R.id.editar_conta_uf);
        ArrayAdapter<String> spinnerEstadoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.estados));
        spinnerEstadoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUf.setAdapter(spinnerEstadoAdapter);

        // The birth date cannot be typed; a tap opens DatePickerFragment, which reports back
        // through onDateSelected.
        editNascimento.setCursorVisible(false);
        editNascimento.setFocusable(false);
        editNascimento.setClickable(true);

        editNascimento.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides the soft keyboard so it is not left open under the picker dialog.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                DatePickerFragment date = new DatePickerFragment();
                date.show(getSupportFragmentManager(), "datePicker");

            }

        });

        // The visible array lists view ids to switch to VISIBLE; the required array lists ids
        // whose views get tagged as mandatory.
        TypedArray campos = getResources().obtainTypedArray(R.array.conta_edicao_campos_visiveis);
        TypedArray campos_obrigatorios = getResources().obtainTypedArray(R.array.conta_edicao_campos_obrigatorios);
        // If more required entries than visible ones are configured, the whole loop is skipped: no
        // field is made visible here and none is tagged required, so only the layout's own
        // settings apply.
        if (campos_obrigatorios.length() > campos.length()) {

            Log.e("EditarContaActivity", "Número de campos obrigatorios está maior do que os número de campos visíveis. Verifique as configurações realizadas");

        } else {

            for (int i = 0; i < campos.length(); i++) {
                int resId = campos.getResourceId(i, 0);
                View item = findViewById(resId);
                // getResourceId returns the default 0 for entries that are not resources, and such
                // entries are skipped.
                if (item != null && resId > 0) {
                    item.setVisibility(View.VISIBLE);

                    // The phone fields sit in their own section, so its title and container are
                    // shown as well or the field would stay hidden.
                    if (resId == R.id.editar_conta_ddd || resId == R.id.editar_conta_telefone) {
                        View secao = findViewById(R.id.editar_conta_titulo_telefone);
                        if (secao != null) secao.setVisibility(View.VISIBLE);

                        secao = findViewById(R.id.editar_conta_layout_telefone);
                        if (secao != null) secao.setVisibility(View.VISIBLE);
                    }

                    // Any single address field makes the whole address header and its logradouro,
                    // numero and UF containers visible.
                    if (resId == R.id.editar_conta_logradouro || resId == R.id.editar_conta_bairro || resId == R.id.editar_conta_numero ||
                            resId == R.id.editar_conta_endereco || resId == R.id.editar_conta_cep || resId == R.id.editar_conta_cidade ||
                            resId == R.id.editar_conta_uf || resId == R.id.editar_conta_complemento) {

                        View secao = findViewById(R.id.editar_conta_titulo_endereco);
                        if (secao != null) secao.setVisibility(View.VISIBLE);

                        secao = findViewById(R.id.editar_conta_layout_logradouro);
                        if (secao != null) secao.setVisibility(View.VISIBLE);

                        secao = findViewById(R.id.editar_conta_layout_numero);
                        if (secao != null) secao.setVisibility(View.VISIBLE);

                        secao = findViewById(R.id.editar_conta_layout_uf);
                        if (secao != null) secao.setVisibility(View.VISIBLE);
                    }

                    // A field is tagged required only if it also appears in the visible list. For
                    // example, if CEP is required but not listed as visible, it is never tagged,
                    // and isRequiredField returns false for it.
                    for (int j = 0; j < campos_obrigatorios.length(); j++) {
                        int resIdObrigatorio = campos_obrigatorios.getResourceId(j, 0);
                        if (resIdObrigatorio <= 0) continue;

                        if (resIdObrigatorio == resId) {
                            item.setTag(true);
                            break;
                        }

                    }

                }

            }

        }

        // Cancelling the load is handed to CancelarCarregamentoListener; the save dialog below
        // cannot be cancelled.
        progressDialog = android.app.ProgressDialog.show(this, null, getString(R.string.aguarde), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new CancelarCarregamentoListener(this));

        // Loads the account with the stored session token; the customer arrives in
        // conexaoRetornouComSucesso, which calls fillFields.
        accountRequest = new AccountRequest(this, CookieHelper.getToken(this));
        accountRequest.execute();

    }

    /**
     * Runs every check before deciding, so the user sees all problems at once instead of one per
     * tap.
     */
    public void onClickSalvar(View view) {

        Bundle analiticValues = new Bundle();
        analiticValues.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
        analytics.logEvent("editar_conta_iniciado", analiticValues);

        // Clears what the last attempt showed before checking again.
        layoutErros.setVisibility(View.GONE);
        mensagemErro = "";

        boolean error = false;
        // The CPF validator also runs when the field is empty but not required, because the else
        // branch covers every case except empty and required.
        if (editCpf.length() == 0 && isRequiredField(editCpf)) {

            mensagemErro = getString(R.string.cpf_vazio);
            error = true;

        } else if (!DocumentValidator.isCpfValid(editCpf.getText().toString())) {

            mensagemErro = getString(R.string.cpf_invalido);
            error = true;

        }

        // Each later check adds a newline only if a message is already there. For example, an
        // invalid CPF plus an empty required name gives the cpf_invalido text, a newline, then the
        // nome_vazio text.
        if (editNome.length() == 0 && isRequiredField(editNome)) {

            if (!mensagemErro.equalsIgnoreCase("")) mensagemErro += "\n";
            mensagemErro += getString(R.string.nome_vazio);
            error = true;

        }

        // Sex is checked without the required tag: position 0 is an error in every configuration.
        if (spinnerSexo.getSelectedItemPosition() == 0) {

            if (!mensagemErro.equalsIgnoreCase("")) mensagemErro += "\n";
            mensagemErro += getString(R.string.sexo_vazio);
            error = true;

        }

        if (editEmail.length() == 0 && isRequiredField(editEmail)) {

            if (!mensagemErro.equalsIgnoreCase("")) mensagemErro += "\n";
            mensagemErro += getString(R.string.email_vazio);
            error = true;

        }

        if (editNascimento.length() == 0 && isRequiredField(editNascimento)) {

            if (!mensagemErro.equalsIgnoreCase("")) mensagemErro += "\n";
            mensagemErro += getString(R.string.nascimento_vazio);
            error = true;

        }

        // Range checks on the birth date run whether or not the field is required, so its message
        // is added after any empty-field message.
        String birthDateError = this.validateBirthDate();
        if (birthDateError != null) {

            if (!mensagemErro.equalsIgnoreCase("")) mensagemErro += "\n";
            mensagemErro += birthDateError;
            error = true;

        }

        if (editDdd.length() == 0 && isRequiredField(editDdd)) {

            if (!mensagemErro.equalsIgnoreCase("")) mensagemErro += "\n";
            mensagemErro += getString(R.string.ddd_vazio);
            error = true;

        }

        if (editTelefone.length() == 0 && isRequiredField(editTelefone)) {

            if (!mensagemErro.equalsIgnoreCase("")) mensagemErro += "\n";
            mensagemErro += getString(R.string.telefone_vazio);
            error = true;

        }

        if (editLogradouro.length() == 0 && isRequiredField(editLogradouro)) {

            if (!mensagemErro.equalsIgnoreCase("")) mensagemErro += "\n";
            mensagemErro += getString(R.string.logradouro_vazio);
            error = true;

        }

        if (editEndereco.length() == 0 && isRequiredField(editEndereco)) {

            if (!mensagemErro.equalsIgnoreCase("")) mensagemErro += "\n";
            mensagemErro += getString(R.string.endereco_vazio);
            error = true;

        }

        if (editNumero.length() == 0 && isRequiredField(editNumero)) {

            if (!mensagemErro.equalsIgnoreCase("")) mensagemErro += "\n";
            mensagemErro += getString(R.string.numero_vazio);
            error = true;

        }

        if (editBairro.length() == 0 && isRequiredField(editBairro)) {

            if (!mensagemErro.equalsIgnoreCase("")) mensagemErro += "\n";
            mensagemErro += getString(R.string.bairro_vazio);
            error = true;

        }

        if (editCidade.length() == 0 && isRequiredField(editCidade)) {

            if (!mensagemErro.equalsIgnoreCase("")) mensagemErro += "\n";
            mensagemErro += getString(R.string.cidade_vazio);
            error = true;

        }

        if (editComplemento.length() == 0 && isRequiredField(editComplemento)) {

            if (!mensagemErro.equalsIgnoreCase("")) mensagemErro += "\n";
            mensagemErro += getString(R.string.complemento_vazio);
            error = true;

        }

        if (editCep.length() == 0 && isRequiredField(editCep)) {

            if (!mensagemErro.equalsIgnoreCase("")) mensagemErro += "\n";
            mensagemErro += getString(R.string.cep_vazio);
            error = true;

        }

        // Uses the same position-0 rule as the sex spinner, but only when the UF spinner is tagged
        // required.
        if (spinnerUf.getSelectedItemPosition() == 0 && isRequiredField(spinnerUf)) {

            if (!mensagemErro.equalsIgnoreCase("")) mensagemErro += "\n";
            mensagemErro += getString(R.string.estado_vazio);
            error = true;

        }

        if (error) {

            showErrors(mensagemErro);

        } else {

            // The dialog is made non-cancelable so the save cannot be abandoned partway through.
            progressDialog = android.app.ProgressDialog.show(this, null, getString(R.string.salvando), true);
            progressDialog.setCancelable(false);
            atualizacaoRequest = new AtualizacaoContaRequest(this, this, CookieHelper.getToken(this));

            String sexo = String.valueOf(R.string.cadastro_sexo);

            // Maps the selected label to the code the request sends: "F", "M", or an empty string
            // for "prefer not to say".
            if (spinnerSexo.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_feminino))) {

                sexo = "F";

            } else if (spinnerSexo.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_prefiro_nao_informar))) {

                sexo = "";

            } else if (spinnerSexo.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_masculino))) {

                sexo = "M";

            }

            atualizacaoRequest.sexo = sexo;

            atualizacaoRequest.nome = editNome.getText().toString();
            atualizacaoRequest.cpf = editCpf.getText().toString();
            atualizacaoRequest.rg = editRg.getText().toString();
            atualizacaoRequest.email = editEmail.getText().toString();
            atualizacaoRequest.endereco = editEndereco.getText().toString();
            atualizacaoRequest.logradouro = editLogradouro.getText().toString();
            atualizacaoRequest.numero = editNumero.getText().toString();
            atualizacaoRequest.complemento = editComplemento.getText().toString();
            atualizacaoRequest.bairro = editBairro.getText().toString();
            atualizacaoRequest.cidade = editCidade.getText().toString();

            String estado = spinnerUf.getSelectedItem().toString();
            // Position 0 is the placeholder entry, so its label is replaced by an empty state.
            if (spinnerUf.getSelectedItemPosition() == 0) {

                estado = "";

            }

            atualizacaoRequest.estado = estado;
            atualizacaoRequest.cep = editCep.getText().toString();
            atualizacaoRequest.telefone = editTelefone.getText().toString();
            atualizacaoRequest.ddd = editDdd.getText().toString();
            atualizacaoRequest.nascimento = editNascimento.getText().toString();

            // The result arrives in one of the two callbacks; a server-side validation failure
            // comes back as code -422.
            atualizacaoRequest.execute();

        }

    }

    /**
     * True only for a Boolean tag set to true in onCreate; a missing tag or any other type means
     * not required.
     */
    public boolean isRequiredField(View v) {

        return v.getTag() != null && v.getTag() instanceof Boolean ? (Boolean) v.getTag() : false;

    }

    /**
     * Scrolls to the top both before and after setting the text, so the error block is in view
     * even after its height changes.
     */
    public void showErrors(String errorMessageGlobal) {

        ((ScrollView) findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
        layoutErros.setVisibility(View.VISIBLE);

        textoErros.setText(errorMessageGlobal);
        ((ScrollView) findViewById(R.id.scrollView)).smoothScrollTo(0, 0);

        Snackbar.make(this.findViewById(R.id.editar_conta_layout), R.string.erro_alterar_dados, Snackbar.LENGTH_SHORT).show();

    }


    /**
     * Dismisses the shared dialog first, then chooses by error code: -401 ends the session, -422
     * shows the server's message inline, and anything else gets a generic snackbar.
     */
    @Override
    public void conexaoRetornouComErro(AppConfig request) {

        if (progressDialog.isShowing()) progressDialog.dismiss();

        if (request.error.getCode() == -401) {

            AlertDialog.Builder s = new AlertDialog.Builder(this);
            s.setTitle(R.string.aviso);
            s.setMessage(R.string.erro_sessao_expirada);
            s.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            s.create();
            s.show();

            // The session is cleared and result code 1 is set straight away; the activity itself
            // closes only when the user taps OK.
            CookieHelper.clear(this);
            setResult(1);

        } else if (request.error.getCode() == -422) {
            showErrors(request.error.getMessage());
        } else {
            Snackbar.make(this.findViewById(R.id.editar_conta_layout), R.string.erro_conexao_conta, Snackbar.LENGTH_SHORT).show();
        }

    }

    /**
     * Handles both requests; an AccountRequest result fills the form, while an
     * AtualizacaoContaRequest result closes the screen.
     */
    @Override
    public void conexaoRetornouComSucesso(AppConfig request) {

        if (progressDialog.isShowing()) progressDialog.dismiss();

        if (request instanceof AccountRequest) {

            customer = (Customer) request.getResult();
            // The returned customer is saved locally in both branches so other screens see the
            // current data.
            customer.save(this);
            fillFields();

        } else if (request instanceof AtualizacaoContaRequest) {

            customer = (Customer) request.getResult();
            customer.save(this);

            Bundle analiticValues = new Bundle();
            analiticValues.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
            analiticValues.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
            analytics.logEvent("editar_conta_concluido", analiticValues);

            Toast.makeText(this, R.string.dados_alterados_sucesso, Toast.LENGTH_SHORT).show();
            // Reads the stored "cliente_objeto" JSON; anything that does not parse becomes an
            // empty object, so the CPF extra falls back to an empty string.
            SharedPreferences sharedPreferences = getSharedPreferences("cliente", android.content.Context.MODE_PRIVATE);
            JSONObject clienteJSON;
            try {
                clienteJSON = new JSONObject(sharedPreferences.getString("cliente_objeto", ""));
            } catch (JSONException e) {
                clienteJSON = new JSONObject();
            }

            // The caller gets the session token and CPF together with RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("tokenUsuario", CookieHelper.getToken(this));
            try {
                intent.putExtra("cpfUsuario", !clienteJSON.isNull("cpf") ? clienteJSON.getString("cpf") : "");
            } catch (JSONException e) {
                intent.putExtra("cpfUsuario", "");
            }

            setResult(Activity.RESULT_OK, intent);
            this.finish();

        }

    }

    /**
     * Copies the customer into the form; it needs customer to be set, which both the success
     * callback and onActivityResult ensure first.
     */
    public void fillFields() {

        editNome.setText(customer.getNome());
        editCpf.setText(customer.getCpf());

        String rg;
        try {
            // The RG has no getter here and is read from the raw dados JSON; a missing or null key
            // gives an empty field.
            rg = !customer.dados.isNull("rg") ? customer.dados.getString("rg") : "";
        } catch (JSONException e) {
            rg = "";
        }
        editRg.setText(rg);

        editNascimento.setText(customer.getNascimento());
        editEmail.setText(customer.getEmail());
        editTelefone.setText(customer.getTelefone());
        editDdd.setText(customer.getDdd());
        editEndereco.setText(customer.getEndereco());
        editLogradouro.setText(customer.getLogradouro());
        editComplemento.setText(customer.getComplemento());
        editBairro.setText(customer.getBairro());
        editCidade.setText(customer.getCidade());
        editCep.setText(customer.getCep());
        editNumero.setText(customer.getNumero());

        if (customer.getSexo().equals(R.string.cadastro_feminino)) {
            spinnerSexo.setSelection(1);
        } else if (customer.getSexo().equals(R.string.cadastro_prefiro_nao_informar)) {
            spinnerSexo.setSelection(3);
        } else if (customer.getSexo().equals(R.string.cadastro_masculino)) {
            spinnerSexo.setSelection(2);
        } else {
            spinnerSexo.setSelection(0);
        }

        // The loop has no break, so the last label equal to the customer's UF wins; if none
        // matches, the selection is left unchanged.
        for (int i = 0; i < spinnerUf.getCount(); i++) {

            if (spinnerUf.getItemAtPosition(i).toString().equals(customer.getUf())) {

                spinnerUf.setSelection(i);

            }

        }

    }

    /**
     * Opens the picker at today's date, or at the date already in the field, which must be in
     * dd/MM/yyyy format; a parse failure is rethrown unchecked through sneakyThrow.
     */
    @Override
    public Calendar getInitialCalendar() {

        calendar = Calendar.getInstance();

        if (!editNascimento.getText().toString().equalsIgnoreCase("")) {

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                calendar.setTime(sdf.parse(editNascimento.getText().toString()));
            } catch (ParseException e) {
                throw sneakyThrow(e);
            }

        }

        return calendar;

    }

    /**
     * Called with the picked text; a date later than getMaxDate shows the under-eighteen snackbar
     * and is rejected.
     */
    @Override
    public boolean isDateValid(String dateText) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date dateSelected = null;
        try {

            dateSelected = sdf.parse(dateText);

        } catch (ParseException e) {

            Log.e("EditarContaActivity", "Erro na conversão de data.", e);

        }

        if (getMaxDate().before(dateSelected)) {

            Snackbar.make(this.findViewById(R.id.editar_conta_layout), R.string.data_nascimento_menor_dezoito, Snackbar.LENGTH_SHORT).show();

            return false;
        }

        return true;

    }

    /**
     * Today's day and month with the year minus 18, keeping the current time of day. For day D,
     * month M and year Y, this gives D/M/(Y-18).
     */
    @Override
    public Date getMaxDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR) - 18, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    @Override
    public Date getMinDate() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(1900, 0, 1);

        return calendar.getTime();
    }

    /**
     * Writes the picked text, which onClickSalvar later sends unchanged as nascimento.
     */
    @Override
    public void onDateSelected(String dateText) {
        editNascimento.setText(dateText);
    }

    /**
     * Returns null when the date is valid, and a message otherwise. Text that cannot be parsed, or
     * a date before getMinDate, gives the invalid-date message, and a date after getMaxDate gives
     * the under-eighteen message. Empty text gives null, since onClickSalvar checks required
     * emptiness separately.
     */
    public String validateBirthDate() {

        if (editNascimento.length() == 0) return null;

        Date dataSelected = DateFormatter.parseDate(editNascimento.getText().toString());

        if (dataSelected == null) {

            return getString(R.string.data_nascimento_invalida);

        } else if (this.getMinDate().after(dataSelected)) {

            return getString(R.string.data_nascimento_invalida);

        } else if (this.getMaxDate().before(dataSelected)) {

            return getString(R.string.data_nascimento_menor_dezoito);

        }

        return null;

    }

    /**
     * Detaches and drops both requests, and dismisses the shared dialog if it is showing, before
     * calling super.onDestroy.
     */
    @Override
    public void onDestroy() {

        if (atualizacaoRequest != null) {
            atualizacaoRequest.cancel();
            atualizacaoRequest = null;
        }

        if (accountRequest != null) {
            accountRequest.cancel();
            accountRequest = null;
        }

        if (progressDialog.isShowing()) progressDialog.dismiss();

        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Screen tracking is logged on every resume, not only on first creation.
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_edicao_de_perfil_conta));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK refills the form, creating a Customer from the
        // context first if none has been loaded yet.
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {

                if (customer == null) customer = new Customer(this);
                fillFields();

            }
        }

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast unchecked at runtime, so a checked exception leaves without
        // a throws clause; the RuntimeException return type lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

}
