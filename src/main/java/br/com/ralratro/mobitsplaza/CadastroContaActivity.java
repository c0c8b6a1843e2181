/*
 * Account registration form. Sends name, CPF, e-mail, sex, birth date, phone, CEP and password
 * through CustomerRegistrationRequest (POST /conta/clientes.json). Opened after a partner sign-in
 * that found no mall account, it carries the partner identity instead of a password:
 * "cadastro_facebook" is the Facebook user id, and "cadastro_ntk" / "cadastro_mobilcidade" take
 * the identity the partner link stored in the customer ("identidade_ntk" / "identidade_mobilicidade"),
 * whose name, CPF and e-mail prefill the form. Field errors from the server (422) are shown above
 * the form as the request formats them. A CPF already registered at the NTK parking partner (409)
 * leads to AlertaClienteExistenteActivity, which signs in through NTK and links that account. A
 * created account signs the user in and returns RESULT_OK.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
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

import analytics.AnalyticsTracker;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.CustomerRegistrationRequest;

import app.login.BaseActivity;
import app.login.BirthDateClickListener;
import app.login.TermCheckListener;
import app.login.TermsOfUseClickListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import model.Customer;

import org.json.JSONObject;

import sessao.SessaoListener;

import util.CookieHelper;
import util.DateFormatter;

import validation.DocumentValidator;

/**
 * Receives the registration request's success and error results through ConnectionListener. The
 * birth-date methods at the end are overrides from one of its interfaces.
 */
public class CadastroContaActivity extends BaseActivity implements ConnectionListener, SessaoListener {

    /**
     * Request code for AlertaClienteExistenteActivity. onActivityResult passes that screen's
     * RESULT_OK and data on unchanged.
     */
    public static final int REQUEST_CLIENTE_EXISTENTE = 2;

    public EditText nomeField;
    public EditText cpfField;
    public EditText emailField;
    public EditText nascimentoField;
    public EditText dddField;
    public EditText telefoneField;
    public EditText cepField;
    public EditText senhaField;
    public EditText confirmacaoSenhaField;
    public Spinner sexoSpinner;
    public CheckBox termoCheck;
    public Button cadastrarButton;
    public LinearLayout errorLayout;
    public TextView errorText;
    public ProgressDialog progressDialog;
    /**
     * Kept so onDestroy can cancel a request that is still in progress when the screen closes.
     */
    public CustomerRegistrationRequest cadastroTask;

    public String facebookId;
    /** The NTK or Mobilicidade identity of a partner sign-in, or null. */
    public JSONObject identidadeParceiro;
    /**
     * True for an NTK partner sign-in. When identidadeParceiro is set and this is false, the
     * identity is sent as Mobilicidade.
     */
    public boolean parceiroNtk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_conta);

        errorLayout = findViewById(R.id.cadastro_conta_layout_erros);
        errorText = findViewById(R.id.cadastro_conta_texto_erros);
        nomeField = findViewById(R.id.cadastro_conta_nome);
        cpfField = findViewById(R.id.cadastro_conta_cpf);
        emailField = findViewById(R.id.cadastro_conta_email);
        nascimentoField = findViewById(R.id.cadastro_conta_nascimento);
        dddField = findViewById(R.id.cadastro_conta_ddd);
        telefoneField = findViewById(R.id.cadastro_conta_telefone);
        cepField = findViewById(R.id.cadastro_conta_cep);
        senhaField = findViewById(R.id.cadastro_conta_senha);
        confirmacaoSenhaField = findViewById(R.id.cadastro_conta_confirmacao_senha);
        sexoSpinner = findViewById(R.id.cadastro_conta_sexo);
        termoCheck = findViewById(R.id.cadastro_conta_termo_check);
        cadastrarButton = findViewById(R.id.cadastro_conta_cadastrar);

        // Position 0 of the sexo array is treated as the unselected placeholder by the validation
        // in cadastrar.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.sexo));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexoSpinner.setAdapter(adapter);

        findViewById(R.id.cadastro_conta_termo).setOnClickListener(new TermsOfUseClickListener(this));
        termoCheck.setOnClickListener(new TermCheckListener(cadastrarButton, termoCheck));
        // The button starts in step with the checkbox's current state; later changes go through
        // TermCheckListener.
        cadastrarButton.setEnabled(termoCheck.isChecked());

        // Not focusable, so the field cannot be typed into; taps go to the birth-date click
        // listener instead.
        nascimentoField.setFocusable(false);
        nascimentoField.setClickable(true);
        nascimentoField.setOnClickListener(new BirthDateClickListener(this));

        facebookId = getIntent().getStringExtra("cadastro_facebook");
        parceiroNtk = getIntent().getBooleanExtra("cadastro_ntk", false);
        // Either partner flag loads the partly saved customer. If the matching identity key is
        // absent, optJSONObject gives null, identidadeParceiro stays null and the password fields
        // remain visible.
        if (parceiroNtk || getIntent().getBooleanExtra("cadastro_mobilcidade", false)) {
            Customer parcial = new Customer(this);
            identidadeParceiro = parcial.json.optJSONObject(parceiroNtk ? "identidade_ntk" : "identidade_mobilicidade");
            nomeField.setText(parcial.getNome());
            cpfField.setText(parcial.getCpf());
            emailField.setText(parcial.getEmail());
        }
        // Partner and Facebook accounts sign in through the partner, so they need no password.
        if (facebookId != null || identidadeParceiro != null) {
            senhaField.setVisibility(View.GONE);
            confirmacaoSenhaField.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_cadastro_conta));
    }

    @Override
    public void onDestroy() {
        // Cancels and drops a request that may still be running when the activity goes away.
        if (cadastroTask != null) {
            cadastroTask.cancel();
            cadastroTask = null;
        }
        super.onDestroy();
    }

    public void cadastrar(View view) {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_cadastro_conta)));
        analytics.logEvent("cadastrar_conta_iniciado", params);

        // Each failed check appends its message, so the user sees every problem at once, one per
        // line.
        StringBuilder erros = new StringBuilder();
        if (nomeField.length() == 0) {
            adicionar(erros, getString(R.string.nome_vazio));
        }
        // Validity is checked only when the CPF is not empty, so an empty CPF yields one message,
        // not two.
        if (cpfField.length() == 0) {
            adicionar(erros, getString(R.string.cpf_vazio));
        } else if (!DocumentValidator.isValidCpf(cpfField.getText().toString())) {
            adicionar(erros, getString(R.string.cpf_invalido));
        }
        if (emailField.length() == 0) {
            adicionar(erros, getString(R.string.email_vazio));
        }
        // Position 0 is the placeholder entry, so it counts as no sex chosen.
        if (sexoSpinner.getSelectedItemPosition() == 0) {
            adicionar(erros, getString(R.string.sexo_vazio));
        }
        if (nascimentoField.length() == 0) {
            adicionar(erros, getString(R.string.nascimento_vazio));
        }
        // Password checks run only when the fields are visible, which is not the case for Facebook
        // and partner sign-ups. An empty password reports only that error, not a mismatch.
        boolean pedeSenha = senhaField.getVisibility() == View.VISIBLE;
        if (pedeSenha && senhaField.length() == 0) {
            adicionar(erros, getString(R.string.senha_vazio));
        } else if (pedeSenha && !senhaField.getText().toString().equals(confirmacaoSenhaField.getText().toString())) {
            adicionar(erros, getString(R.string.senhas_nao_conferem));
        }
        if (erros.length() > 0) {
            showErrors(erros.toString());
            return;
        }
        // Hides errors left from an earlier attempt before sending.
        errorLayout.setVisibility(View.GONE);

        // The request carries the stored session cookie.
        cadastroTask = new CustomerRegistrationRequest(this, this, CookieHelper.getCookie(this));
        cadastroTask.name = nomeField.getText().toString();
        cadastroTask.cpf = cpfField.getText().toString();
        cadastroTask.email = emailField.getText().toString();
        cadastroTask.gender = getSexoCode();
        cadastroTask.birthDate = nascimentoField.getText().toString();
        // The optional DDD, phone and CEP are sent as null when empty rather than as empty
        // strings.
        cadastroTask.areaCode = textoOuNulo(dddField);
        cadastroTask.phone = textoOuNulo(telefoneField);
        cadastroTask.zipCode = textoOuNulo(cepField);
        // The password is null for partner and Facebook sign-ups, matching the hidden fields.
        cadastroTask.password = pedeSenha ? senhaField.getText().toString() : null;
        cadastroTask.facebookId = facebookId;
        // Only one partner's fields are filled. NTK gets codigo, token and chave; Mobilicidade
        // gets codigo, token and refresh_token. optString with a null fallback sends null for any
        // missing key.
        if (identidadeParceiro != null && parceiroNtk) {
            cadastroTask.ntkCode = identidadeParceiro.optString("codigo", null);
            cadastroTask.ntkToken = identidadeParceiro.optString("token", null);
            cadastroTask.ntkKey = identidadeParceiro.optString("chave", null);
        } else if (identidadeParceiro != null) {
            cadastroTask.mobilicityCode = identidadeParceiro.optString("codigo", null);
            cadastroTask.mobilicityToken = identidadeParceiro.optString("token", null);
            cadastroTask.mobilicityRefreshToken = identidadeParceiro.optString("refresh_token", null);
        }
        cadastroTask.token = RalratroPlazaApplication.getGcmToken(this);

        // The progress dialog cannot be cancelled, which blocks a second submit until one of the
        // connection callbacks dismisses it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.cadastrando), true);
        progressDialog.setCancelable(false);
        cadastroTask.start();
    }

    /**
     * A newline is added only between entries, so the text has no leading or trailing break.
     */
    private static void adicionar(StringBuilder erros, String mensagem) {
        if (erros.length() > 0) {
            erros.append("\n");
        }
        erros.append(mensagem);
    }

    /**
     * length() counts every character, so only a fully empty field gives null; a field holding
     * only spaces is sent as typed.
     */
    private static String textoOuNulo(EditText campo) {
        return campo.length() == 0 ? null : campo.getText().toString();
    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig request) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Bundle params = new Bundle();
        params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
        analytics.logEvent("cadastrar_conta_concluido", params);

        // The stored cookie is replaced only when the response brings a non-empty one; otherwise
        // the existing cookie is left untouched.
        if (request.cookie != null && !request.cookie.isEmpty()) {
            CookieHelper.saveCookie(this, request.cookie);
        }
        ((Customer) request.getResult()).save(this);
        Toast.makeText(this, R.string.cadastrado_com_sucesso, Toast.LENGTH_SHORT).show();
        // Sent without data. CadastrarContaActivity reads the token from CookieHelper itself when
        // it gets this result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void conexaoRetornouComErro(AppConfig request) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Bundle params = new Bundle();
        params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
        analytics.logEvent("cadastrar_conta_concluido", params);

        // Error codes are compared as negative values. For example, -422 with a message shows the
        // server's field errors inline.
        int codigo = request.error.getCode();
        String mensagem = request.error.getMessage();
        // A 422 with no message falls through to the last branch, which shows the generic
        // account-connection error.
        if (codigo == -422 && mensagem != null && !mensagem.isEmpty()) {
            showErrors(mensagem);
        } else if (codigo == -409 && identidadeParceiro == null && pagamentoNtk()) {
            // The CPF already has an account at the parking partner: the user signs in there and
            // the partner account is linked instead.
            startActivityForResult(new Intent(getApplicationContext(),
                    RalratroPlazaApplication.router.resolve(AlertaClienteExistenteActivity.class).getClass()), REQUEST_CLIENTE_EXISTENTE);
        } else if (codigo == -409 || codigo == -423) {
            // Reached for 409 when the user came from a partner sign-in or the payment partner is
            // not NTK, and for every 423.
            showErrorDialog(getString(R.string.erro_conta_ja_cadastrada));
        } else {
            // Shows the server message when there is one, otherwise the generic account-connection
            // text.
            showErrorDialog(mensagem == null || mensagem.isEmpty() ? getString(R.string.erro_conexao_conta) : mensagem);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves this form open, so the user can edit and retry.
        if (requestCode == REQUEST_CLIENTE_EXISTENTE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /** True when the app's parking payment partner (manifest PAGAMENTO_DISPONIVEL) is NTK. */
    public final boolean pagamentoNtk() {
        try {
            // A missing key gives 0 from getInt. A null metaData bundle throws, and the catch
            // below turns that into false.
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData.getInt("PAGAMENTO_DISPONIVEL") == getResources().getInteger(R.integer.pagamento_ntk);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scrolls to the top first, because the error block sits above the form fields.
     */
    public final void showErrors(String mensagem) {
        ((ScrollView) findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(mensagem);
    }

    public final void showErrorDialog(String mensagem) {
        new AlertDialog.Builder(this)
                .setMessage(mensagem)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Feminine gives "F", masculine "M", prefer-not-to-say "". */
    public final String getSexoCode() {
        // Compared case-insensitively with the feminine and masculine string resources.
        String item = sexoSpinner.getSelectedItem().toString();
        if (item.equalsIgnoreCase(getString(R.string.cadastro_feminino))) {
            return "F";
        }
        if (item.equalsIgnoreCase(getString(R.string.cadastro_masculino))) {
            return "M";
        }
        // Any other item, including the placeholder, maps to the empty code.
        return "";
    }

    @Override
    public void setBirthDate(String date) {
        nascimentoField.setText(date);
    }

    @Override
    public boolean isValidBirthDate(String date) {
        Date data = DateFormatter.parseDate(date);
        // Valid only when the text parses and the date is not after the limit from 18 years ago. A
        // date exactly on the limit passes; a date one day after it fails.
        return data != null && !getAdultBirthLimit().before(data);
    }

    @Override
    public Date getAdultBirthLimit() {
        Calendar calendar = Calendar.getInstance();
        // Moves back 18 calendar years from now and keeps the current time of day.
        calendar.add(Calendar.YEAR, -18);
        return calendar.getTime();
    }

    @Override
    public Date getMinBirthDate() {
        Calendar calendar = Calendar.getInstance();
        // Month 0 is January, so this is 1 January 1900. The current time of day is kept, because
        // this set call does not touch the hour fields.
        calendar.set(1900, 0, 1);
        return calendar.getTime();
    }

    @Override
    public Calendar getCalendar() throws ParseException {
        Calendar calendar = Calendar.getInstance();
        // An empty field leaves the calendar at now. Text that does not match dd/MM/yyyy throws
        // ParseException to the caller.
        if (nascimentoField.length() > 0) {
            calendar.setTime(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(nascimentoField.getText().toString()));
        }
        return calendar;
    }
}
