/*
 * A contact form that pre-fills name and e-mail from the stored "cliente" JSON when the user is
 * logged in. enviarContato checks the fields and, when online, sends them through ContactRequest
 * with this activity as listener. The connection callbacks close the progress dialog that
 * enviarContato opened and report the result. Tapping the terms link shows the device and app
 * details that may be sent with the message.
 */
package br.com.ralratro.mobitsplaza;

import ui.drawer.CustomFontSpan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.ContactRequest;

import app.login.BaseActivity;
import br.com.ralratro.mobitsplaza.ValidadeCartaoDialogFragment.OkClickListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import util.ContactIntents;
import util.CookieHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContatoActivity extends BaseActivity implements ConnectionListener {

    public EditText nomeField;
    public EditText emailField;
    public EditText dddField;
    public EditText telefoneField;
    public EditText assuntoField;
    public EditText mensagemField;
    public LinearLayout errorLayout;
    public TextView errorText;
    public ProgressDialog progressDialog;
    public CheckBox termoCheck;
    public TextView termoLink;
    public String deviceInfo;
    public String androidVersion;
    public String appVersion;

    /**
     * Fixed platform name shown in the system-information dialog.
     */
    public String platform = "Android";

    /**
     * The request in flight, kept so onDestroy can detach it.
     */
    public ContactRequest contatoTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.contato);

        // A custom title is set only when navigation is not the drop-down menu, and the font span
        // is applied only when the subtitle font string is not empty.
        if (getNavigationType() != getResources().getInteger(R.integer.config_menu_drop_down)) {
            String subtitulo = getString(R.string.fonte_subtitulo_actionbar);
            SpannableString titulo = new SpannableString(getString(R.string.criticas));

            if (!subtitulo.isEmpty()) {
                CustomFontSpan typefaceSpan = new CustomFontSpan(this, subtitulo);
                titulo.setSpan(typefaceSpan, 0, titulo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            getSupportActionBar().setSubtitle(titulo);
        }

        errorLayout = (LinearLayout) findViewById(R.id.contato_layout_erros);
        errorText = (TextView) findViewById(R.id.contato_texto_erros);

        nomeField = (EditText) findViewById(R.id.contato_nome);
        emailField = (EditText) findViewById(R.id.contato_email);
        dddField = (EditText) findViewById(R.id.contato_ddd);
        telefoneField = (EditText) findViewById(R.id.contato_telefone);
        assuntoField = (EditText) findViewById(R.id.contato_assunto);
        mensagemField = (EditText) findViewById(R.id.contato_mensagem);
        termoLink = (TextView) findViewById(R.id.contato_termo);
        termoCheck = (CheckBox) findViewById(R.id.contato_termo_check);

        if (CookieHelper.isLoggedIn(this)) {
            // Mode 0 is MODE_PRIVATE. A missing key gives "", which fails to parse and falls back
            // to an empty object, so both fields end up blank.
            SharedPreferences clientePref = getSharedPreferences("cliente", MODE_PRIVATE);

            JSONObject clienteObjeto;

            try {
                clienteObjeto = new JSONObject(clientePref.getString("cliente_objeto", ""));
            } catch (JSONException exception) {
                clienteObjeto = new JSONObject();
            }

            String nome;

            try {
                if (!clienteObjeto.isNull("nome"))
                    nome = clienteObjeto.getString("nome");
                else
                    nome = "";
            } catch (JSONException exception) {
                nome = "";
            }

            nomeField.setText(nome);

            String email = "";

            try {
                // E-mail is taken only when it is present and not empty; anything else leaves the
                // field blank.
                if (!clienteObjeto.isNull("email") && !clienteObjeto.getString("email").equalsIgnoreCase(""))
                    email = clienteObjeto.getString("email");
            } catch (JSONException exception) {
                // Sem e-mail válido, o campo fica vazio
            }

            emailField.setText(email);
        } else {
            nomeField.setText("");
            emailField.setText("");
        }

        // Device and app details are read again on each tap, so the dialog always shows current
        // values.
        termoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    appVersion = RalratroPlazaApplication.context.getPackageManager().getPackageInfo(RalratroPlazaApplication.context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    // Sem versão, a anterior é mantida
                }
                // Formatted as manufacturer/brand/model.
                deviceInfo = Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.MODEL;
                androidVersion = Build.VERSION.RELEASE;

                AlertDialog.Builder dialogo = new AlertDialog.Builder(ContatoActivity.this);
                dialogo.setTitle(R.string.contato_informacoes_sistema)
                        .setMessage(String.format(getString(R.string.contato_mensagem_dialog_box), platform, deviceInfo, androidVersion, appVersion));
                dialogo.setCancelable(true);
                dialogo.setPositiveButton("OK", new OkClickListener());

                AlertDialog alert = dialogo.create();
                alert.show();
            }
        });
    }

    @Override
    public final void onDestroy() {
        if (contatoTask != null) {
            contatoTask.cancel();
            contatoTask = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Hides the keyboard and earlier errors, collects every validation message, then either shows
     * them or sends the request.
     */
    public void enviarContato(View view) {
        // Esconder o teclado
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ContactIntents.hideKeyboard(this);

        errorLayout.setVisibility(View.GONE);

        StringBuffer erros = new StringBuffer("");
        ArrayList<String> errosArray = new ArrayList<String>();

        // When every field is blank, one combined message replaces the per-field ones. Name,
        // e-mail, subject and message are trimmed first, but DDD and phone use raw length, so
        // spaces count there.
        if ((nomeField.getText().toString().trim().length() == 0) &&
                (emailField.getText().toString().trim().length() == 0) &&
                (telefoneField.length() == 0) &&
                (dddField.length() == 0) &&
                (assuntoField.getText().toString().trim().length() == 0) &&
                (mensagemField.getText().toString().trim().length() == 0)) {

            errosArray.add(getString(R.string.erro_contato_campos_vazios));
        }
        else
        {
            if (nomeField.getText().toString().trim().length() == 0) {
                errosArray.add(getString(R.string.nome_em_branco_contato));
            }

            // A way to reply is required: either an e-mail, or both DDD and phone. An empty e-mail
            // with only a DDD fails.
            if ((emailField.getText().toString().trim().length() == 0) &&
                    ((dddField.length() == 0) || (telefoneField.length() == 0))) {
                errosArray.add(getString(R.string.email_ou_telefone_em_branco_contato));
            }

            if (assuntoField.getText().toString().trim().length() == 0) {
                errosArray.add(getString(R.string.assunto_em_branco_contato));
            }

            if (mensagemField.getText().toString().trim().length() == 0) {
                errosArray.add(getString(R.string.mensagem_em_branco_contato));
            }
        }

        // Joins the messages with line breaks, with no break before the first one.
        for (int i = 0; i < errosArray.size(); i++) {
            if (i == 0) {
                erros.append(errosArray.get(i));
            }
            else {
                erros.append("\n");
                erros.append(errosArray.get(i));
            }
        }

        String erroMensagem = erros.toString();

        if (erroMensagem.length() == 0) {
            // With no network no request is made and only a snackbar is shown.
            if (RalratroPlazaApplication.isNetworkConnected()) {
                // Not cancelable, so it blocks new sends until a callback closes it.
                progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando_contato), false, false);

                contatoTask = new ContactRequest(this, CookieHelper.getCookie(this));
                contatoTask.name = nomeField.getText().toString().trim();
                contatoTask.email = emailField.getText().toString().trim();
                contatoTask.phone = telefoneField.getText().toString().trim();
                contatoTask.areaCode = dddField.getText().toString().trim();
                contatoTask.subject = assuntoField.getText().toString().trim();
                contatoTask.message = mensagemField.getText().toString().trim();
                // Device details are sent only when the terms box is checked.
                contatoTask.sendDeviceInfo = termoCheck.isChecked();
                contatoTask.start();
            }
            else
            {
                Snackbar.make(findViewById(R.id.contato_layout), R.string.erro_conexao_contato, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            showErrors(erroMensagem);
        }
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig response) {
        // The result is a Boolean sent flag. A logged-in user keeps the pre-filled name and
        // e-mail; a guest's contact fields are wiped. Subject and message are always cleared after
        // a success.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Boolean sucesso = (Boolean)response.getResult();

        if (sucesso)
        {
            Snackbar.make(findViewById(R.id.contato_layout), R.string.contato_mensagem_enviada_sucesso, Snackbar.LENGTH_SHORT).show();

            termoCheck.setChecked(false);

            if (!CookieHelper.isLoggedIn(this))
            {
                SharedPreferences clientePref = getSharedPreferences("cliente", MODE_PRIVATE);

                JSONObject clienteObjeto;

                try {
                    clienteObjeto = new JSONObject(clientePref.getString("cliente_objeto", ""));
                }
                catch(JSONException exception)
                {
                    clienteObjeto = new JSONObject();
                }

                nomeField.setText("");
                emailField.setText("");
                dddField.setText("");
                telefoneField.setText("");
            }

            assuntoField.setText("");
            mensagemField.setText("");
        }
        else
        {
            Snackbar.make(findViewById(R.id.contato_layout), R.string.contato_mensagem_enviada_falha, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig response) {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        String mensagemFeedback = getString(R.string.erro_conexao_contato);

        if (response.error.getCode() == -400) {
            mensagemFeedback = response.error.getMessage();
        }
        else {
            mensagemFeedback = getString(R.string.erro_conexao_contato);
        }

        showErrors(mensagemFeedback);
    }

    /**
     * Scrolls to the top so the error box above the fields can be seen, fills it and adds a
     * generic snackbar.
     */
    public final void showErrors(String erroMensagem) {
        ((ScrollView) findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(erroMensagem);

        ((ScrollView)findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
        Snackbar.make(findViewById(R.id.contato_layout), R.string.erro_contato, Snackbar.LENGTH_SHORT).show();
    }
}
