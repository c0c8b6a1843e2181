/*
 * Robolectric tests drive the account screens through their real views against a stub HTTP server,
 * then check the activity result, the session kept by CookieHelper and the request lines recorded
 * in the server's log. Most tests start on the home screen, open the account hub from the drawer
 * header and follow each started intent into the next activity with proxima. From there, signIn
 * and fillRegistration type into fields and press buttons, and Screens.waitUntil waits for a
 * screen to finish or a dialog to appear. Partner tests first rewrite PAGAMENTO_DISPONIVEL in the
 * package metadata, before the sign-in screen is built, so that screen offers that partner. The
 * one server object and its log are shared, so request checks use prefix matches or a log size
 * taken earlier in the same test, never absolute counts.
 */
package br.com.ralratro.mobitsplaza;

import static br.com.ralratro.mobitsplaza.ContaHelper.app;
import static br.com.ralratro.mobitsplaza.ContaHelper.clicar;
import static br.com.ralratro.mobitsplaza.ContaHelper.proxima;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.login.LoginMobilicidadeActivity;
import app.login.LoginNtkActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.navigation.NavigationView;

import model.Customer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import support.AppTestRunner;
import support.Screens;
import util.CookieHelper;

/** The account entry from the drawer header (signed out): sign in, register, complete registration, forgot password, partner logins. */
@RunWith(AppTestRunner.class)
public class AccountTest {

    /**
     * Its log holds request lines such as "POST /conta/sign_in.json", which the tests search by
     * prefix.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Fetched again before every test; request checks compare against sizes or matches within
        // one test, never a fixed total.
        server = StubServer.ensureStarted();
    }

    /** The home screen's drawer header button opens the account hub. */
    private CadastrarContaActivity hubFromDrawerHeader() {
        // setup() runs the activity through create, start and resume, so the drawer and its header
        // view exist before the click.
        DestaquesActivity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.navigation_view);
        // Clicking the header button only records a started intent; proxima turns it into the hub
        // instance the other helpers work on.
        nav.getHeaderView(0).findViewById(R.id.entrar_minha_conta_button).performClick();
        return proxima(home, CadastrarContaActivity.class);
    }

    /**
     * Builds on hubFromDrawerHeader, so every sign-in screen is reached through the same drawer
     * path.
     */
    private EntrarContaActivity signInScreen() {
        CadastrarContaActivity hub = hubFromDrawerHeader();
        hub.findViewById(R.id.cadastrar_conta_entrar).performClick();
        return proxima(hub, EntrarContaActivity.class);
    }

    /**
     * Sets the text directly, without key events, and casts without checking, so the id must
     * belong to an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void signIn(EntrarContaActivity screen, String login, String senha) {
        type(screen, R.id.entrar_conta_email, login);
        type(screen, R.id.entrar_conta_senha, senha);
        // The button is found by its visible label "Entrar", not by id.
        clicar(screen, "Entrar");
    }

    /**
     * Reads the message text of the most recently created dialog and fails the test when no dialog
     * has been shown yet.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /**
     * Fills every field the registration form takes; empty strings may be passed for the passwords
     * when those fields are hidden.
     */
    private static void fillRegistration(CadastroContaActivity form, String nome, String cpf, String email, String senha, String confirmacao) {
        type(form, R.id.cadastro_conta_nome, nome);
        type(form, R.id.cadastro_conta_cpf, cpf);
        type(form, R.id.cadastro_conta_email, email);
        ((Spinner) form.findViewById(R.id.cadastro_conta_sexo)).setSelection(1);
        // A fixed, valid birth date, so only the arguments decide whether the form passes its own
        // checks.
        type(form, R.id.cadastro_conta_nascimento, "15/08/1991");
        type(form, R.id.cadastro_conta_senha, senha);
        type(form, R.id.cadastro_conta_confirmacao_senha, confirmacao);
        CheckBox termo = form.findViewById(R.id.cadastro_conta_termo_check);
        // performClick toggles the box, so it is clicked only when unchecked; clicking it
        // unconditionally would untick a box the form already ticked.
        if (!termo.isChecked()) {
            termo.performClick();
        }
    }

    @Test
    public void signInStoresSessionAndReturnsToTheHub() throws Exception {
        // Element 0 is the login and element 1 the password, as signIn uses them below.
        String[] conta = ContaHelper.novoCliente("Fabio Nunes");
        CadastrarContaActivity hub = hubFromDrawerHeader();
        hub.findViewById(R.id.cadastrar_conta_entrar).performClick();
        // Peeked, not taken, so proxima can still follow it; the same intent is needed later to
        // deliver this request's result to the hub.
        Intent started = shadowOf(hub).peekNextStartedActivity();
        EntrarContaActivity screen = proxima(hub, EntrarContaActivity.class);

        signIn(screen, conta[0], conta[1]);
        // The sign-in answer arrives asynchronously, so the test waits for the screen to finish
        // itself before reading its result.
        Screens.waitUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(CookieHelper.isLoggedIn(app()));
        assertEquals("Fabio Nunes", new Customer(app()).getNome());
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("POST /conta/sign_in.json")));
        // the hub hands the session back to the screen that opened it
        shadowOf(hub).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(hub.isFinishing());
        // The hub's result carries the stored session token under "tokenUsuario".
        assertEquals(CookieHelper.getToken(app()), shadowOf(hub).getResultIntent().getStringExtra("tokenUsuario"));
    }

    @Test
    public void emptyFieldsAndWrongPasswordStoreNoSession() throws Exception {
        EntrarContaActivity screen = signInScreen();
        int before = server.log.size();
        // Pressed with both fields empty, so both validation messages are expected.
        clicar(screen, "Entrar");
        // Both messages in one string, e-mail first and password second, joined by a newline.
        assertEquals(screen.getString(R.string.email_vazio) + "\n" + screen.getString(R.string.senha_vazio), screen.mensagem);
        // An unchanged log size shows that no request left the form.
        assertEquals(before, server.log.size());

        signIn(screen, "maria@example.com", "errada");
        // The rejection arrives asynchronously as an AlertDialog, so the test waits for one before
        // reading its message.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(screen.getString(R.string.erro_usuario_senha_invalido), dialogMessage());
        assertFalse(CookieHelper.isLoggedIn(app()));
        // After a rejected sign-in the password field is cleared and the screen stays open.
        assertEquals("", ((EditText) screen.findViewById(R.id.entrar_conta_senha)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void incompleteRegistrationOpensAndEndsOnCompleteRegistration() {
        EntrarContaActivity screen = signInScreen();
        // This account's sign-in ends on the complete-registration screen instead of storing a
        // session.
        signIn(screen, "carla@example.com", "carla123");
        // Waits until the sign-in screen has started its next activity.
        ContaHelper.esperarProxima(screen);
        assertFalse(CookieHelper.isLoggedIn(app()));
        Intent started = shadowOf(screen).peekNextStartedActivity();
        CompletarCadastroContaActivity completar = proxima(screen, CompletarCadastroContaActivity.class);
        // The form arrives prefilled with the name the server returned.
        assertEquals("Carla Lima", ((EditText) completar.findViewById(R.id.cadastro_conta_nome)).getText().toString());

        // the form's own check first: no CPF
        completar.findViewById(R.id.cadastro_conta_cadastrar).setEnabled(true);
        completar.cadastrar(null);
        assertTrue(((TextView) completar.findViewById(R.id.cadastro_conta_texto_erros)).getText().toString()
                .contains(completar.getString(R.string.cpf_vazio)));

        // With a fresh CPF, a sex, a birth date and the terms ticked, the form's own checks pass
        // and the request is sent.
        type(completar, R.id.cadastro_conta_cpf, ContaHelper.novoCpf());
        ((Spinner) completar.findViewById(R.id.cadastro_conta_sexo)).setSelection(1);
        type(completar, R.id.cadastro_conta_nascimento, "11/11/1990");
        CheckBox termo = completar.findViewById(R.id.cadastro_conta_termo_check);
        if (!termo.isChecked()) {
            termo.performClick();
        }
        completar.findViewById(R.id.cadastro_conta_cadastrar).performClick();
        Screens.waitUntil(completar::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(completar).getResultCode());
        assertTrue(CookieHelper.isLoggedIn(app()));
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("POST /conta/completar.json")));
        // The completion screen's OK comes back with no data, and the sign-in screen then finishes
        // with RESULT_OK too.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void registerThenSignIn() throws Exception {
        CadastrarContaActivity hub = hubFromDrawerHeader();
        hub.findViewById(R.id.cadastrar_conta_criar).performClick();
        CadastroContaActivity form = proxima(hub, CadastroContaActivity.class);
        String email = ContaHelper.novoEmail();
        // The same password in both fields, so the form's match check passes.
        fillRegistration(form, "Gabriela Reis", ContaHelper.novoCpf(), email, "minhasenha", "minhasenha");
        form.findViewById(R.id.cadastro_conta_cadastrar).performClick();
        Screens.waitUntil(form::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("Gabriela Reis", new Customer(app()).getNome());
        assertTrue(CookieHelper.isLoggedIn(app()));

        // signed out again, the new account signs in with its password
        CookieHelper.logout(app());
        // The session was cleared just above, so the drawer path again leads to the signed-out
        // hub.
        EntrarContaActivity screen = signInScreen();
        // Signs in with the e-mail and password of the account created above.
        signIn(screen, email, "minhasenha");
        Screens.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(CookieHelper.isLoggedIn(app()));
    }

    @Test
    public void registrationShowsPasswordMismatchAndServerFieldErrors() {
        CadastrarContaActivity hub = hubFromDrawerHeader();
        hub.findViewById(R.id.cadastrar_conta_criar).performClick();
        CadastroContaActivity form = proxima(hub, CadastroContaActivity.class);
        TextView erros = form.findViewById(R.id.cadastro_conta_texto_erros);

        // The e-mail has no "@" and the confirmation differs; only the password mismatch is
        // expected from the form's own check.
        fillRegistration(form, "Hugo Alves", ContaHelper.novoCpf(), "hugo-sem-arroba", "minhasenha", "outrasenha");
        int before = server.log.size();
        form.findViewById(R.id.cadastro_conta_cadastrar).performClick();
        // The error text is exactly the mismatch message, so the form stops at that check and does
        // not flag the e-mail.
        assertEquals(form.getString(R.string.senhas_nao_conferem), erros.getText().toString());
        assertEquals(before, server.log.size());

        // the e-mail passes the form's check but not the server's: the 422 field map is shown
        type(form, R.id.cadastro_conta_confirmacao_senha, "minhasenha");
        // With matching passwords the form sends the request, and the server's field errors
        // replace the mismatch text.
        form.findViewById(R.id.cadastro_conta_cadastrar).performClick();
        // Waits until the text is no longer the mismatch message, meaning the server's answer has
        // been shown.
        Screens.waitUntil(() -> !erros.getText().toString().equals(form.getString(R.string.senhas_nao_conferem)));
        // The actual text is the assertion message, so a failure shows what the form displayed.
        assertTrue(erros.getText().toString(), erros.getText().toString().contains("não é válido"));
        assertFalse(form.isFinishing());
        assertFalse(CookieHelper.isLoggedIn(app()));
    }

    @Test
    public void facebookSignInWithoutAccountRegistersWithTheFacebookId() {
        EntrarContaActivity screen = signInScreen();
        // With no mall account for the Facebook login, the screen opens registration instead of
        // storing a session.
        screen.findViewById(R.id.entrar_conta_facebook).performClick();
        ContaHelper.esperarProxima(screen);
        CadastroContaActivity form = proxima(screen, CadastroContaActivity.class);
        // The password field is hidden, so empty passwords are passed to fillRegistration below.
        assertEquals(android.view.View.GONE, form.findViewById(R.id.cadastro_conta_senha).getVisibility());

        fillRegistration(form, "Igor Facebook", ContaHelper.novoCpf(), ContaHelper.novoEmail(), "", "");
        form.findViewById(R.id.cadastro_conta_cadastrar).performClick();
        Screens.waitUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(CookieHelper.isLoggedIn(app()));
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("POST /conta/facebook.json")));
    }

    @Test
    public void forgotPasswordShowsTheServerAnswer() {
        EntrarContaActivity screen = signInScreen();
        // The link is found by its label and opens a dialog with an e-mail field.
        clicar(screen, "Esqueci minha senha");
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.esqueci_senha_email)).setText("joao@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The input dialog is itself an AlertDialog, so the wait asks for a different one, the
        // server's answer.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // A known address gets a message that repeats it back.
        assertEquals("Enviamos as instruções para joao@example.com.", dialogMessage());

        clicar(screen, "Esqueci minha senha");
        // The previous answer dialog is also the latest dialog, so the wait also asks for the
        // e-mail field and a showing dialog.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.esqueci_senha_email) != null
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.esqueci_senha_email)).setText("ninguem@example.com");
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != second && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // An unknown address gets the nova_senha_erro message.
        assertEquals(screen.getString(R.string.nova_senha_erro), dialogMessage());
    }

    /** The mall's parking payment partner (manifest PAGAMENTO_DISPONIVEL). */
    private static void usePartner(int partner) {
        // Writes the partner's integer from resources into the installed package's metadata, so
        // code that reads PAGAMENTO_DISPONIVEL afterwards sees this partner; it must run before
        // the screen is built.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putInt("PAGAMENTO_DISPONIVEL", app().getResources().getInteger(partner));
    }

    private EntrarContaActivity signInScreenWithPartner(int partner) {
        // Sets the partner first and only then builds the sign-in screen.
        usePartner(partner);
        return signInScreen();
    }

    @Test
    public void mobilicidadeLoginWithoutMallAccountOpensRegistrationPrefilled() {
        EntrarContaActivity screen = signInScreenWithPartner(R.integer.pagamento_mobilicidade);
        screen.findViewById(R.id.entrar_conta_mobilicidade).performClick();
        LoginMobilicidadeActivity login = proxima(screen, LoginMobilicidadeActivity.class);

        type(login, R.id.login_mobilicidade_email, "ana@mobilicidade.example");
        type(login, R.id.login_mobilicidade_senha, "errada");
        clicar(login, "Entrar");
        // The rejection is shown as a toast, read once one exists.
        Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("E-mail ou senha inválidos", ShadowToast.getTextOfLatestToast());

        // The corrected password signs in at the partner, which has no mall account, so
        // registration opens.
        type(login, R.id.login_mobilicidade_senha, "mob123");
        clicar(login, "Entrar");
        ContaHelper.esperarProxima(login);
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("POST /conta/mobilicidade.json")));
        CadastroContaActivity form = proxima(login, CadastroContaActivity.class);
        assertEquals("Ana Mobilidade", ((EditText) form.findViewById(R.id.cadastro_conta_nome)).getText().toString());
        // The mall password is hidden because the account comes from the partner login.
        assertEquals(android.view.View.GONE, form.findViewById(R.id.cadastro_conta_senha).getVisibility());
    }

    @Test
    public void mobilicidadePasswordWithAmpersandAndEqualsSignsIn() {
        EntrarContaActivity screen = signInScreenWithPartner(R.integer.pagamento_mobilicidade);
        screen.findViewById(R.id.entrar_conta_mobilicidade).performClick();
        LoginMobilicidadeActivity login = proxima(screen, LoginMobilicidadeActivity.class);

        type(login, R.id.login_mobilicidade_email, "caio@mobilicidade.example");
        // "&" and "=" carry meaning in form-encoded and query strings; this test checks that the
        // password still signs in and opens registration with the right name.
        type(login, R.id.login_mobilicidade_senha, "c&a=io9");
        clicar(login, "Entrar");
        ContaHelper.esperarProxima(login);
        assertEquals("Caio Mobilidade", ((EditText) proxima(login, CadastroContaActivity.class).findViewById(R.id.cadastro_conta_nome)).getText().toString());
    }

    @Test
    public void ntkLoginWithoutMallAccountOpensRegistrationPrefilled() {
        EntrarContaActivity screen = signInScreenWithPartner(R.integer.pagamento_ntk);
        screen.findViewById(R.id.entrar_conta_ntk).performClick();
        LoginNtkActivity login = proxima(screen, LoginNtkActivity.class);

        type(login, R.id.login_ntk_email, "bruno@ntk.example");
        type(login, R.id.login_ntk_senha, "ntk123");
        clicar(login, "Entrar");
        ContaHelper.esperarProxima(login);
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("POST /conta/ntk.json")));
        // The registration intent marks the NTK origin with cadastro_ntk set to true.
        Intent cadastro = shadowOf(login).peekNextStartedActivity();
        assertTrue(cadastro.getBooleanExtra("cadastro_ntk", false));
        CadastroContaActivity form = proxima(login, CadastroContaActivity.class);
        assertEquals("Bruno Garagem", ((EditText) form.findViewById(R.id.cadastro_conta_nome)).getText().toString());
    }

    /**
     * Waits for a showing dialog, types the address into its e-mail field and presses the positive
     * button.
     */
    private static void confirmRecovery(String email) {
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.esqueci_senha_email)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void partnerForgotPasswordIsSentToEachPartner() {
        // The partner screens are built directly, with no partner metadata set.
        LoginMobilicidadeActivity mobilicidade = Robolectric.buildActivity(LoginMobilicidadeActivity.class).setup().get();
        clicar(mobilicidade, "Esqueci minha senha");
        confirmRecovery("ana@mobilicidade.example");
        // Success is shown as a toast with the instrucoes_enviadas_por_email text.
        Screens.waitUntil(() -> mobilicidade.getString(R.string.instrucoes_enviadas_por_email).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("POST /mobilicidade/RecoveryPassword")));

        // Cleared so the NTK wait below cannot match the toast left by the first partner.
        ShadowToast.reset();
        LoginNtkActivity ntk = Robolectric.buildActivity(LoginNtkActivity.class).setup().get();
        clicar(ntk, "Esqueci minha senha");
        confirmRecovery("bruno@ntk.example");
        Screens.waitUntil(() -> ntk.getString(R.string.instrucoes_enviadas_por_email).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("POST /ntk/esquecisenha")));
    }

    @Test
    public void registeringWithTheCpfOfAnNtkCustomerLeadsToTheNtkLogin() {
        // NTK is the partner before the hub is built.
        usePartner(R.integer.pagamento_ntk);
        CadastrarContaActivity hub = hubFromDrawerHeader();
        hub.findViewById(R.id.cadastrar_conta_criar).performClick();
        CadastroContaActivity form = proxima(hub, CadastroContaActivity.class);
        // A CPF the stub holds as an existing NTK customer, so registration stops at an alert
        // instead of creating an account.
        fillRegistration(form, "Bruno Garagem", "87748248800", ContaHelper.novoEmail(), "minhasenha", "minhasenha");
        form.findViewById(R.id.cadastro_conta_cadastrar).performClick();
        ContaHelper.esperarProxima(form);
        AlertaClienteExistenteActivity alerta = proxima(form, AlertaClienteExistenteActivity.class);
        clicar(alerta, "Continuar");
        // "Continuar" starts the NTK login, and still no session is stored.
        assertEquals(LoginNtkActivity.class.getName(), shadowOf(alerta).getNextStartedActivity().getComponent().getClassName());
        assertFalse(CookieHelper.isLoggedIn(app()));
    }
}
