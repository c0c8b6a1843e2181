/*
 * Drives the signed-in account area with Robolectric against the local stub server, starting every
 * test with a newly registered customer signed in through ContaHelper. Screens are chained by
 * handing the intent one activity started to proxima, which builds the next activity, and result
 * flows are closed with receiveResult so the caller's onActivityResult runs. Network work is
 * awaited by polling with Screens.waitUntil, usually on a logged request or a closed progress
 * dialog. Outcomes are then checked on the views, on the locally saved Customer, on CookieHelper's
 * login state and on the server's request log.
 */
package br.com.ralratro.mobitsplaza;

import static br.com.ralratro.mobitsplaza.ContaHelper.app;
import static br.com.ralratro.mobitsplaza.ContaHelper.clicar;
import static br.com.ralratro.mobitsplaza.ContaHelper.proxima;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.login.MigrationInstructionsActivity;
import app.login.ParkingFragment;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.navigation.NavigationView;

import java.net.URL;
import java.util.Scanner;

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
import util.DateFormatter;

/** My account from the drawer header while signed in, its menu and the screens it opens. */
@RunWith(AppTestRunner.class)
public class MyAccountTest {

    /**
     * Shared server whose log holds one entry per request, starting with method and path, which
     * logged() and myAccount() match by prefix.
     */
    private StubServer server;
    /**
     * Credentials from entrarNovoCliente: index 0 is the e-mail used as login and index 1 the
     * password, as the sign-in posts below use them.
     */
    private String[] conta;

    @Before
    public void signIn() throws Exception {
        server = StubServer.ensureStarted();
        // Runs before each test, so every test starts signed in as a customer nobody else has
        // changed.
        conta = ContaHelper.entrarNovoCliente("Lucia Prado");
    }

    /**
     * setup() takes the activity through create, start and resume, so the drawer and its header
     * views exist when tapHeader looks them up.
     */
    private DestaquesActivity home() {
        return Robolectric.buildActivity(DestaquesActivity.class).setup().get();
    }

    /**
     * Where this click leads depends on the session: MinhaContaActivity while signed in,
     * CadastrarContaActivity after a logout, as the tests below assert.
     */
    private static void tapHeader(DestaquesActivity home) {
        NavigationView nav = home.findViewById(R.id.navigation_view);
        nav.getHeaderView(0).findViewById(R.id.entrar_minha_conta_button).performClick();
    }

    /** The drawer header (signed in) opens my account, which loads /conta/me.json. */
    private MinhaContaActivity myAccount() {
        DestaquesActivity home = home();
        tapHeader(home);
        MinhaContaActivity screen = proxima(home, MinhaContaActivity.class);
        // The profile loads asynchronously, so waiting for both the GET in the log and the closed
        // progress dialog ensures the name and e-mail views are filled before anyone reads them.
        Screens.waitUntil(() -> server.log.stream().anyMatch(l -> l.startsWith("GET /conta/me.json")) && !screen.progressDialog.isShowing());
        return screen;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * EditText extends TextView, so this also reads what was typed into input fields.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Must be called right after the click that shows the dialog, because it acts on whichever
     * dialog Robolectric saw last.
     */
    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private boolean logged(String line) {
        // Holds the log's own lock while streaming it, so the scan does not run while another
        // holder of that lock changes the list.
        synchronized (server.log) {
            return server.log.stream().anyMatch(l -> l.startsWith(line));
        }
    }

    @Test
    public void myAccountShowsProfileAndLoyaltyRow() throws Exception {
        // r[0] is the status and r[1] the body; joining the loyalty programme and saving the
        // returned customer makes the account screen show its loyalty container.
        String[] r = ContaHelper.post("/fidelidade/participar.json");
        new Customer(new org.json.JSONObject(r[1])).save(app());

        MinhaContaActivity screen = myAccount();
        assertEquals("Lucia Prado", text(screen, R.id.nome_cliente_conta));
        assertEquals(conta[0], text(screen, R.id.email_cliente_conta));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.minha_conta_fidelidade_container).getVisibility());
        // The click only records the started intent; getNextStartedActivity then consumes it to
        // check its target.
        clicar(screen, "Extrato fidelidade");
        assertEquals(ExtratoFidelidadeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editAccountSavesChangesAndShowsServerFieldErrors() {
        MinhaContaActivity account = myAccount();
        clicar(account, "Editar cadastro");
        // Only peeked, so proxima can still build the edit screen from it, while the same intent
        // is kept to deliver the result back to the account screen at the end.
        Intent started = shadowOf(account).peekNextStartedActivity();
        EditarContaActivity edit = proxima(account, EditarContaActivity.class);
        // Waiting for the prefilled name proves the edit screen finished loading the profile
        // before anything is typed over it.
        Screens.waitUntil(() -> text(edit, R.id.editar_conta_nome).equals("Lucia Prado"));

        // an e-mail the server refuses: its 422 field map is shown
        type(edit, R.id.editar_conta_email, "lucia-sem-arroba");
        clicar(edit, "Salvar");
        Screens.waitUntil(() -> edit.findViewById(R.id.editar_conta_layout_erros).getVisibility() == View.VISIBLE);
        // The displayed error text doubles as the failure message, so a mismatch shows what the
        // screen actually said.
        assertTrue(text(edit, R.id.editar_conta_texto_erros), text(edit, R.id.editar_conta_texto_erros).contains("não é válido"));
        assertFalse(edit.isFinishing());

        // Every field is typed after the error, so the second save starts from a valid e-mail plus
        // new phone and district values.
        type(edit, R.id.editar_conta_email, conta[0]);
        type(edit, R.id.editar_conta_ddd, "98");
        type(edit, R.id.editar_conta_telefone, "991234567");
        type(edit, R.id.editar_conta_bairro, "Renascença");
        clicar(edit, "Salvar");
        // The screen finishes only after a successful save, so this wait also covers the PUT round
        // trip.
        Screens.waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("991234567", new Customer(app()).getTelefone());
        // sexo is never edited here, so this shows the saved customer still carries it after the
        // update.
        assertEquals("F", new Customer(app()).json.optString("sexo"));
        assertTrue(logged("PUT /conta/me.json"));

        // back on my account, the profile is redrawn from the saved customer
        shadowOf(account).receiveResult(started, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Lucia Prado", text(account, R.id.nome_cliente_conta));
    }

    @Test
    public void editAccountSavesWithTheOptionalBirthDateLeftEmpty() {
        MinhaContaActivity account = myAccount();
        clicar(account, "Editar cadastro");
        EditarContaActivity edit = proxima(account, EditarContaActivity.class);
        Screens.waitUntil(() -> text(edit, R.id.editar_conta_nome).equals("Lucia Prado"));

        // the birth date is not a required field here, so an empty one must not block the save
        type(edit, R.id.editar_conta_nascimento, "");
        clicar(edit, "Salvar");
        // Checked right after the click with no wait, so an error shown on the device for the
        // empty date would fail here before any request could answer.
        assertTrue(text(edit, R.id.editar_conta_texto_erros),
                edit.findViewById(R.id.editar_conta_layout_erros).getVisibility() != View.VISIBLE);
        Screens.waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void changePasswordKeepsTheOldOneOnWrongCurrentPassword() throws Exception {
        MinhaContaActivity account = myAccount();
        // clickMenuItem calls the activity's options-menu handler as a tap on that item would.
        shadowOf(account).clickMenuItem(R.id.menu_bt_alterar_senha);
        TrocarSenhaContaActivity screen = proxima(account, TrocarSenhaContaActivity.class);

        type(screen, R.id.trocar_senha_conta_senha_atual, conta[1]);
        type(screen, R.id.trocar_senha_conta_nova_senha, "novasenha1");
        type(screen, R.id.trocar_senha_conta_nova_senha_confirmacao, "outrasenha");
        clicar(screen, "Trocar senha");
        // Mismatched new password and confirmation are reported at once with the local
        // senhas_nao_conferem string, without waiting on the server.
        assertEquals(screen.getString(R.string.senhas_nao_conferem), text(screen, R.id.trocar_senha_conta_texto_erros));

        type(screen, R.id.trocar_senha_conta_senha_atual, "errada");
        type(screen, R.id.trocar_senha_conta_nova_senha_confirmacao, "novasenha1");
        clicar(screen, "Trocar senha");
        // The screen empties the current-password field when the server refuses it, so that is the
        // signal that the reply arrived.
        Screens.waitUntil(() -> text(screen, R.id.trocar_senha_conta_senha_atual).isEmpty());
        assertTrue(text(screen, R.id.trocar_senha_conta_texto_erros).contains("está incorreta"));
        assertFalse(screen.isFinishing());
        // A separate sign-in with the old password still gets status 200, proving the refused
        // attempt changed nothing.
        assertEquals("200", ContaHelper.post("/conta/sign_in.json", "login", conta[0], "senha", conta[1])[0]);

        // Only the current password is retyped; the new password and its now-matching confirmation
        // stay from the previous attempt.
        type(screen, R.id.trocar_senha_conta_senha_atual, conta[1]);
        clicar(screen, "Trocar senha");
        Screens.waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.senha_alterada_sucesso), ShadowToast.getTextOfLatestToast());
        // After the change the old password is refused with 401 and the new one accepted with 200.
        assertEquals("401", ContaHelper.post("/conta/sign_in.json", "login", conta[0], "senha", conta[1])[0]);
        assertEquals("200", ContaHelper.post("/conta/sign_in.json", "login", conta[0], "senha", "novasenha1")[0]);
    }

    @Test
    public void deleteAccountRequestsDeletionAndClearsTheSession() {
        MinhaContaActivity account = myAccount();
        shadowOf(account).clickMenuItem(R.id.menu_bt_excluir_conta);
        // Peeked so the intent can later carry the deletion result back to the account screen.
        Intent started = shadowOf(account).peekNextStartedActivity();
        ExcluirContaActivity screen = proxima(account, ExcluirContaActivity.class);
        clicar(screen, "Excluir conta");
        // The deletion runs only after its confirmation dialog is accepted.
        confirmLatestDialog();
        Screens.waitUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(CookieHelper.isLoggedIn(app()));
        assertTrue(logged("POST /conta/solicitar_exclusao.json"));
        // With RESULT_OK the account screen finishes too, since the account it showed is gone.
        shadowOf(account).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(account.isFinishing());

        // the account no longer signs in
        EntrarContaActivity signIn = signInScreenSignedOut();
        type(signIn, R.id.entrar_conta_email, conta[0]);
        type(signIn, R.id.entrar_conta_senha, conta[1]);
        clicar(signIn, "Entrar");
        Screens.waitUntil(() -> !signIn.progressDialog.isShowing());
        // The server's refusal text is read from the dialog's standard message view.
        assertEquals("A exclusão desta conta foi solicitada", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(CookieHelper.isLoggedIn(app()));
    }

    @Test
    public void logoutClearsTheSessionSoTheHeaderOpensSignInAgain() {
        MinhaContaActivity account = myAccount();
        shadowOf(account).clickMenuItem(R.id.menu_bt_sair);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(CookieHelper.isLoggedIn(app()));

        shadowOf(account).clickMenuItem(R.id.menu_bt_sair);
        confirmLatestDialog();
        // The logout finishes the screen only after the sign-out request, so waiting here also
        // covers that POST.
        Screens.waitUntil(account::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertFalse(CookieHelper.isLoggedIn(app()));
        assertTrue(logged("POST /conta/sign_out.json"));

        DestaquesActivity home = home();
        tapHeader(home);
        // Without a session the same header button now starts the sign-up hub instead of the
        // account screen.
        assertEquals(CadastrarContaActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private EntrarContaActivity signInScreenSignedOut() {
        // The local logout comes first because the header only routes to the sign-up hub without a
        // session; the hub's sign-in button then opens EntrarContaActivity.
        CookieHelper.logout(app());
        DestaquesActivity home = home();
        tapHeader(home);
        CadastrarContaActivity hub = proxima(home, CadastrarContaActivity.class);
        hub.findViewById(R.id.cadastrar_conta_entrar).performClick();
        return proxima(hub, EntrarContaActivity.class);
    }

    private TermoDeUsoRalratroPlazaActivity signInNeedingTerms(EntrarContaActivity screen, String email, String senha) {
        type(screen, R.id.entrar_conta_email, email);
        type(screen, R.id.entrar_conta_senha, senha);
        clicar(screen, "Entrar");
        // esperarProxima waits until the sign-in has started another activity; the aceitar_termo
        // extra must be true, so callers have to pass an account the server still asks to accept
        // the terms.
        ContaHelper.esperarProxima(screen);
        Intent terms = shadowOf(screen).peekNextStartedActivity();
        assertTrue(terms.getBooleanExtra("aceitar_termo", false));
        return proxima(screen, TermoDeUsoRalratroPlazaActivity.class);
    }

    @Test
    public void acceptingTheTermsAfterSignInFinishesIt() {
        EntrarContaActivity screen = signInScreenSignedOut();
        TermoDeUsoRalratroPlazaActivity terms = signInNeedingTerms(screen, "davi@example.com", "davi1234");
        // Accepting posts the acceptance and finishes with RESULT_OK once the server answers, so
        // the wait covers the request.
        clicar(terms, "Aceitar");
        Screens.waitUntil(terms::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertTrue(logged("POST /api/v1/conta/termos_de_uso/aceitar.json"));
        assertTrue(new Customer(app()).json.optBoolean("termo_aceito"));

        // The terms intent is passed as the request so the sign-in screen matches it; on RESULT_OK
        // it finishes with the session kept.
        shadowOf(screen).receiveResult(terms.getIntent(), Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertTrue(CookieHelper.isLoggedIn(app()));
    }

    @Test
    public void decliningTheTermsLogsOutAndMenuTermsAreOnlyRead() throws Exception {
        EntrarContaActivity screen = signInScreenSignedOut();
        TermoDeUsoRalratroPlazaActivity terms = signInNeedingTerms(screen, "elisa@example.com", "elisa123");
        clicar(terms, "Recusar");
        // Declining sets RESULT_CANCELED at once, with no server wait.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
        shadowOf(screen).receiveResult(terms.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(CookieHelper.isLoggedIn(app()));
        // Once the sign-in screen receives the cancel it clears the session and starts the home
        // screen.
        assertEquals(DestaquesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // from my account the terms open to be read, without the accept buttons
        ContaHelper.entrarNovoCliente("Marta Dias");
        MinhaContaActivity account = myAccount();
        shadowOf(account).clickMenuItem(R.id.menu_bt_termos_de_uso);
        TermoDeUsoRalratroPlazaActivity read = proxima(account, TermoDeUsoRalratroPlazaActivity.class);
        // Opened from the menu, the terms screen hides its button layout, so it can only be read.
        assertEquals(View.GONE, read.findViewById(R.id.termo_conta_layout_botoes).getVisibility());
    }

    @Test
    public void neposConsentThenRevokeItFromPartners() throws Exception {
        // the NEPOS parking (drawer) asks a customer who has not consented yet
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putInt("PAGAMENTO_DISPONIVEL", app().getResources().getInteger(R.integer.sem_pagamento));
        // PAGAMENTO_DISPONIVEL in the manifest metadata is set to sem_pagamento just above, before
        // the home and parking screens are built, so the parking item leads to the consent screen.
        DestaquesActivity home = home();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_estacionamento, 0);
        EstacionamentoActivity parking = proxima(home, EstacionamentoActivity.class);
        // Despite its name, ParkingFragment is an activity here: the parking screen starts it, and
        // it is read, clicked and finished like any other screen.
        ParkingFragment consent = proxima(parking, ParkingFragment.class);
        assertTrue(text(consent, R.id.instrucao_intervencao_titulo).contains(consent.getString(R.string.nepos_nome)));
        // the terms link, in words of its own, opens the partner's terms page
        clicar(consent, consent.getString(R.string.intervencao_parceiro_termos));
        // Fetches the URL extra over real HTTP; with the \A delimiter next() returns the whole
        // body in one token.
        try (Scanner page = new Scanner(new URL(shadowOf(consent).getNextStartedActivity().getStringExtra("URL")).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("Termos de uso"));
        }
        consent.findViewById(R.id.intervencao_autorizar).performClick();
        // Authorising posts the consent and finishes with RESULT_OK after the server answers.
        Screens.waitUntil(consent::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
        assertTrue(logged("POST /api/v1/nepos.json"));
        assertTrue(new Customer(app()).isAuthorized());
        shadowOf(parking).receiveResult(consent.getIntent(), Activity.RESULT_OK, null);
        // With the consent granted, the parking screen replaces its content with the fragment that
        // does the ticket lookup.
        assertTrue(parking.fragment instanceof EstacionamentoNEPOSFragment);

        MinhaContaActivity account = myAccount();
        clicar(account, "Parceiros");
        ParceirosActivity partners = proxima(account, ParceirosActivity.class);
        LinearLayout list = partners.findViewById(R.id.parceiros_lista);
        // Exactly one partner row is expected for this customer.
        assertEquals(1, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.parceiro_autorizacao)).getText().toString()
                .contains(DateFormatter.format(new Customer(app()).getNeposTermoAceitoEm())));
        View revoke = list.getChildAt(0).findViewById(R.id.parceiro_revogar);
        assertEquals(View.VISIBLE, revoke.getVisibility());
        revoke.performClick();
        confirmLatestDialog();
        // First wait for the revoke POST and the loading dialog to close, then for the list to be
        // rebuilt with the same row but its revoke button hidden.
        Screens.waitUntil(() -> logged("POST /api/v1/nepos/revogar.json") && !partners.carregando.isShowing());
        Screens.waitUntil(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.parceiro_revogar).getVisibility() == View.GONE);
        assertFalse(new Customer(app()).isAuthorized());
    }

    @Test
    public void accountTutorialAndMigrationTerms() {
        InstrucoesContaActivity tutorial = Robolectric.buildActivity(InstrucoesContaActivity.class).setup().get();
        tutorial.findViewById(R.id.instrucoes_proximo).performClick();
        // The pager moves asynchronously, so the test waits for page index 1 before pressing the
        // same button again.
        Screens.waitUntil(() -> tutorial.pager.getCurrentItem() == 1);
        tutorial.findViewById(R.id.instrucoes_proximo).performClick();
        // On that page the same button finishes the tutorial with RESULT_OK.
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());

        InstrucoesContaActivity skipped = Robolectric.buildActivity(InstrucoesContaActivity.class).setup().get();
        skipped.findViewById(R.id.instrucoes_pular).performClick();
        // Skipping at any page ends the tutorial with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(skipped).getResultCode());

        InstrucoesMigracaoActivity migration = Robolectric.buildActivity(InstrucoesMigracaoActivity.class).setup().get();
        migration.findViewById(R.id.instrucao_migracao_termo).performClick();
        // The terms link starts a screen with the VERTERMO extra set to true.
        assertTrue(shadowOf(migration).getNextStartedActivity().getBooleanExtra("VERTERMO", false));
        migration.findViewById(R.id.instrucao_migracao_termo_check).performClick();
        // The check box is ticked before the next button is checked for being enabled and pressed.
        assertTrue(migration.findViewById(R.id.instrucao_migracao_proximo).isEnabled());
        migration.findViewById(R.id.instrucao_migracao_proximo).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(migration).getResultCode());
    }

    @Test
    public void ntkMigrationWaitsForRegistrationAndPassesItsResult() {
        app().getSharedPreferences("cliente_ntk", Context.MODE_PRIVATE).edit().putString("cliente_ntk_objeto",
                "{\"codigo\":\"ntk-" + System.nanoTime() + "\",\"nome\":\"Rui Costa\",\"cpf\":\"" + ContaHelper.novoCpf() + "\"}").commit();
        // The pending customer written to the cliente_ntk preferences just above is in place
        // before this screen is created; nanoTime and novoCpf keep its code and CPF unique on
        // every run.
        MigrationInstructionsActivity migration = Robolectric.buildActivity(MigrationInstructionsActivity.class).setup().get();
        migration.findViewById(R.id.instrucao_migracao_ntk_proximo).performClick();
        // no shopping account yet: registration opens for result and this screen waits for it
        Intent registration = ContaHelper.esperarProxima(migration);
        assertTrue(registration.getBooleanExtra("cadastro_ntk", false));
        assertFalse(migration.isFinishing());
        // The registration's RESULT_OK is passed on as this screen's own RESULT_OK.
        shadowOf(migration).receiveResult(registration, Activity.RESULT_OK, null);
        assertTrue(migration.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(migration).getResultCode());
    }
}
