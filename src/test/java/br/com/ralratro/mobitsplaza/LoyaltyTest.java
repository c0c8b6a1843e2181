/*
 * Robolectric tests drive the loyalty screens reached from the home drawer against a local stub
 * HTTP server, checking both what the screens show and which requests show up in the server's log.
 * The helpers build a member by posting join, accept and receipt requests through ContaHelper and
 * saving the last returned customer JSON locally. They also open the programme home and wait for
 * its balance request, and switch its tabs. Results between activities are handed over by hand
 * with receiveResult, which is why several intents are only peeked at. The camera tests write a
 * generated QR picture to a temporary file and set the system property stub.camera.picture to its
 * path for the duration of the scan.
 */
package br.com.ralratro.mobitsplaza;

import static br.com.ralratro.mobitsplaza.ContaHelper.app;
import static br.com.ralratro.mobitsplaza.ContaHelper.clicar;
import static br.com.ralratro.mobitsplaza.ContaHelper.proxima;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;

import br.com.ralratro.mbleitornf.MBLBarcodeActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTabHost;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.navigation.NavigationView;

import model.Customer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import support.AppTestRunner;
import support.Screens;

/** The loyalty programme from the drawer's loyalty item: joining, rules, balance and card, statement, benefits, coupons, receipts. */
@RunWith(AppTestRunner.class)
public class LoyaltyTest {

    /**
     * Shared across helpers: its port builds receipt addresses in nfce() and its log is what
     * logged() searches.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Runs before each test, so every helper below has a server to point at.
        server = StubServer.ensureStarted();
    }

    /** The home screen's drawer item "Fidelidade"; returns the screen it opened. */
    private <T extends Activity> T fromDrawer(Class<T> expected) {
        // Builds a fresh home screen through create, start and resume on each call, so every
        // drawer action starts from the same point.
        DestaquesActivity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.navigation_view);
        // Fires the menu item as if tapped; which screen then starts depends on the stored sign-in
        // and membership state, hence the expected class passed in by the caller.
        nav.getMenu().performIdentifierAction(R.id.menu_fidelidade, 0);
        return proxima(home, expected);
    }

    /** A signed-in member of the programme (rules accepted or not), with the receipts sent by NFC-e address. */
    private void member(boolean rulesAccepted, String... nfceUrls) throws Exception {
        ContaHelper.entrarNovoCliente("Nina Costa");
        // last keeps the most recent reply; its element 1 is the customer JSON saved at the end,
        // so with rules accepted the saved customer comes from the accept reply rather than the
        // join reply.
        String[] last = ContaHelper.post("/fidelidade/participar.json");
        if (rulesAccepted) {
            last = ContaHelper.post("/fidelidade/aceitar.json");
        }
        for (String url : nfceUrls) {
            // With no addresses given the loop does nothing, and the member has no receipts.
            ContaHelper.post("/fidelidade/recibos.json", "recibo[url_nfe]", url);
        }
        // Storing the customer locally lets the app treat the user as a signed-in member without
        // going through the sign-in screens.
        new Customer(new JSONObject(last[1])).save(app());
    }

    private String nfce(String chave) {
        // For key saldo-1 and server port p this gives the path /nota/qr/saldo-1 on localhost:p,
        // an invoice address the stub server answers.
        return "http://localhost:" + server.port + "/nota/qr/" + chave;
    }

    private boolean logged(String line) {
        // The scan holds the log's lock, so code that appends to the log under the same lock
        // cannot change it mid-stream.
        synchronized (server.log) {
            // Prefix match: a call with GET /fidelidade/recibos/ matches a request for any receipt
            // id after the slash.
            return server.log.stream().anyMatch(l -> l.startsWith(line));
        }
    }

    private static String text(Activity activity, int id) {
        // Throws if the id is missing from the layout or is not a TextView; callers wait for the
        // view before reading it.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The programme home of an accepted member, with its first tab shown. */
    private ProgramaDeFidelidadeActivity programme() {
        ProgramaDeFidelidadeActivity programa = fromDrawer(ProgramaDeFidelidadeActivity.class);
        // Both conditions are needed because the member's data layout is filled only after the
        // balance fetch; callers read its fields right away.
        Screens.waitUntil(() -> logged("GET /fidelidade/saldo.json") && programa.findViewById(R.id.fidelidade_dados_nome) != null);
        return programa;
    }

    private static void tab(ProgramaDeFidelidadeActivity programa, String tag) {
        FragmentTabHost tabs = programa.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(tag);
        // Switching tabs attaches the fragment and creates its view later, so this waits for both
        // before the caller looks inside the fragment.
        Screens.waitUntil(() -> programa.getSupportFragmentManager().findFragmentByTag(tag) != null
                && programa.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
    }

    @Test
    public void joiningWhileSignedOutGoesToSignInThenJoins() throws Exception {
        // With no member stored, the drawer item opens the sign-in and join screen instead of the
        // programme.
        LoginFidelidadeActivity login = fromDrawer(LoginFidelidadeActivity.class);
        clicar(login, "Conheça o programa");
        ConhecaFidelidadeActivity conheca = proxima(login, ConhecaFidelidadeActivity.class);
        // The presentation text is loaded after the screen opens, so this polls until a known
        // benefit appears.
        Screens.waitUntil(() -> support.Screens.dump(conheca).contains("1 hora grátis"));

        clicar(login, "Participar");
        // Peeking leaves the intent queued and keeps it at hand for receiveResult; the next line
        // then removes it so the later getNextStartedActivity returns the programme screen.
        Intent entrada = shadowOf(login).peekNextStartedActivity();
        assertEquals(CadastrarContaActivity.class.getName(), entrada.getComponent().getClassName());
        assertEquals(102, entrada.getIntExtra("index_tela", 0));
        shadowOf(login).getNextStartedActivity();

        // signed in there, the join goes on
        ContaHelper.entrarNovoCliente("Otavio Lima");
        // Answering the sign-up screen with RESULT_OK is what resumes the pending join. The
        // customer signed in just before is the one that joins.
        shadowOf(login).receiveResult(entrada, Activity.RESULT_OK, new Intent());
        Screens.waitUntil(login::isFinishing);
        assertTrue(logged("POST /fidelidade/participar.json"));
        // The customer JSON stored locally after the join carries the plan code CLASSICO.
        assertEquals("CLASSICO", new Customer(app()).json.optString("codigo_modalidade"));
        Intent programa = shadowOf(login).getNextStartedActivity();
        assertEquals(ProgramaDeFidelidadeActivity.class.getName(), programa.getComponent().getClassName());
    }

    @Test
    public void guestJoinUsesTheGuestPlan() throws Exception {
        ContaHelper.entrarNovoCliente("Paula Reis");
        // Changes the activity's manifest metadata in the shadow package manager before the login
        // screen is built, so that screen reads the guest participation type when it starts.
        for (ActivityInfo info : shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).activities) {
            if (info.name.equals(LoginFidelidadeActivity.class.getName())) {
                if (info.metaData == null) {
                    info.metaData = new Bundle();
                }
                info.metaData.putInt("TIPO_PARTICIPACAO_FIDELIDADE", app().getResources().getInteger(R.integer.fidelidade_participar_convidado));
            }
        }
        LoginFidelidadeActivity login = fromDrawer(LoginFidelidadeActivity.class);
        clicar(login, "Participar");
        Screens.waitUntil(login::isFinishing);
        // The guest type sends the join to a separate endpoint and stores the CONVIDADO plan code.
        assertTrue(logged("POST /fidelidade/convidado.json"));
        assertEquals("CONVIDADO", new Customer(app()).json.optString("codigo_modalidade"));
    }

    @Test
    public void rulesMustBeAcceptedAndDecliningClosesTheProgramme() throws Exception {
        member(false);
        ProgramaDeFidelidadeActivity programa = fromDrawer(ProgramaDeFidelidadeActivity.class);
        // Kept so the rules screen's result can be routed back to the programme, since Robolectric
        // does not deliver it between activities by itself.
        Intent regras = shadowOf(programa).peekNextStartedActivity();
        AceiteRegulamentoFidelidadeActivity aceite = proxima(programa, AceiteRegulamentoFidelidadeActivity.class);
        clicar(aceite, "Recusar");
        assertTrue(aceite.isFinishing());
        // Hands the declining result to the programme, which then finishes.
        shadowOf(programa).receiveResult(regras, shadowOf(aceite).getResultCode(), shadowOf(aceite).getResultIntent());
        assertTrue(programa.isFinishing());

        // The member's rules are still unaccepted after declining, so a new launch asks again.
        ProgramaDeFidelidadeActivity again = fromDrawer(ProgramaDeFidelidadeActivity.class);
        AceiteRegulamentoFidelidadeActivity accept = proxima(again, AceiteRegulamentoFidelidadeActivity.class);
        clicar(accept, "Aceitar");
        Screens.waitUntil(accept::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
        assertTrue(logged("POST /fidelidade/aceitar.json"));
        assertTrue(new Customer(app()).json.optBoolean("regulamento_aceito"));
    }

    @Test
    public void myDataShowsBalanceNoticeAndCard() throws Exception {
        // One receipt; the expected balance of 10 below comes from the stub server's reply for it.
        member(true, nfce("saldo-1"));
        ProgramaDeFidelidadeActivity programa = programme();
        // The balance may be filled later than the name the helper waited for, so it is polled.
        Screens.waitUntil(() -> text(programa, R.id.fidelidade_dados_saldo).equals("10"));
        assertEquals("Bem-vindo, Nina Costa", text(programa, R.id.fidelidade_dados_nome));
        assertEquals("Clássico", text(programa, R.id.fidelidade_dados_plano));
        Screens.waitUntil(() -> text(programa, R.id.fidelidade_titulo_aviso).equals("Dobro de pontos"));

        clicar(programa, "Meu cartão");
        MeuCartaoActivity cartao = proxima(programa, MeuCartaoActivity.class);
        assertEquals("Clássico", text(cartao, R.id.meu_cartao_plano));
        assertEquals("Nina Costa", text(cartao, R.id.meu_cartao_titular));
    }

    @Test
    public void statementListsThePointsOfEachReceipt() throws Exception {
        // Two receipts, so the statement's final balance is 20 and lists one entry per receipt.
        member(true, nfce("extrato-1"), nfce("extrato-2"));
        ProgramaDeFidelidadeActivity programa = programme();
        clicar(programa, "Extrato");
        ExtratoFidelidadeActivity extrato = proxima(programa, ExtratoFidelidadeActivity.class);
        Screens.waitUntil(() -> extrato.findViewById(R.id.fidelidade_saldo_final) != null);
        assertEquals("20", text(extrato, R.id.fidelidade_saldo_final));
        String screen = support.Screens.dump(extrato);
        assertTrue(screen, screen.contains("\"Nota 1\"") && screen.contains("\"Nota 2\""));

        // with the session expired, the warning's OK sends the user to sign in
        ContaHelper.post("/conta/sign_out.json");
        clicar(programa, "Extrato");
        ExtratoFidelidadeActivity expirado = proxima(programa, ExtratoFidelidadeActivity.class);
        // The warning dialog is checked only after the loading dialog has closed.
        Screens.waitUntil(() -> !expirado.progressDialog.isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(expirado::isFinishing);
        assertEquals(CadastrarContaActivity.class.getName(), shadowOf(expirado).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void benefitsTabListsTheBenefitsByCategory() throws Exception {
        member(true);
        ProgramaDeFidelidadeActivity programa = programme();
        tab(programa, "BENEFICIOS");
        // Waits for the benefits request and for its content on screen, since the tab loads after
        // it is selected.
        Screens.waitUntil(() -> logged("GET /fidelidade/beneficios.json") && support.Screens.dump(programa).contains("1 hora grátis"));
        String screen = support.Screens.dump(programa);
        assertTrue(screen, screen.contains("Alimentação") && screen.contains("Café expresso"));
    }

    @Test
    public void couponsTabListsLoyaltyCouponsAndATapOpensOne() throws Exception {
        member(true);
        ProgramaDeFidelidadeActivity programa = programme();
        tab(programa, "CUPONS_FIDELIDADE");
        Screens.waitUntil(() -> support.Screens.dump(programa).contains("Chocolate por pontos"));
        ListView list = programa.getSupportFragmentManager().findFragmentByTag("CUPONS_FIDELIDADE").getView().findViewById(android.R.id.list);
        // Taps the first row; getChildAt(0) needs the list already laid out, which the wait on the
        // dumped text covers.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent cupom = shadowOf(programa).getNextStartedActivity();
        assertEquals(VerCupomActivity.class.getName(), cupom.getComponent().getClassName());
        // The chosen coupon travels to the detail screen as the extra cupom.
        assertNotNull(cupom.getExtras().get("cupom"));
    }

    @Test
    public void receiptPhotoIsUploadedAndListed() throws Exception {
        member(true);
        ProgramaDeFidelidadeActivity programa = programme();
        clicar(programa, "Minhas notas");
        ListarNotasActivity notas = proxima(programa, ListarNotasActivity.class);
        Screens.waitUntil(() -> logged("GET /fidelidade/recibos.json") && !notas.progressDialog.isShowing());

        shadowOf(notas).clickMenuItem(R.id.menu_bt_nova_nota);
        // Peeked so the list screen can later be told that the send finished.
        Intent envio = shadowOf(notas).peekNextStartedActivity();
        TipoEnvioNotasActivity tipo = proxima(notas, TipoEnvioNotasActivity.class);
        tipo.findViewById(R.id.tipo_envio_foto).performClick();

        // the camera (a device: its stand-in) answers the photo request
        Intent foto = shadowOf(tipo).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, foto.getAction());
        // Needs some activity in the test manifest that handles the capture action; otherwise
        // resolveActivity returns null and the assertion fails.
        ResolveInfo camera = app().getPackageManager().resolveActivity(foto, 0);
        assertNotNull("no camera for " + foto, camera);
        // Built with a copy of the capture request, so whatever that activity sets as its result
        // during setup becomes the answer to the photo request.
        Activity cameraApp = Robolectric.buildActivity(Class.forName(camera.activityInfo.name).asSubclass(Activity.class), new Intent(foto)).setup().get();
        // The capture result is handed to the send screen, which then uploads the photo and
        // finishes.
        shadowOf(tipo).receiveResult(foto, shadowOf(cameraApp).getResultCode(), shadowOf(cameraApp).getResultIntent());
        Screens.waitUntil(tipo::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tipo).getResultCode());
        assertTrue(logged("POST /fidelidade/recibos.json"));

        // The list only needs RESULT_OK here; the data intent is null.
        shadowOf(notas).receiveResult(envio, Activity.RESULT_OK, null);
        Screens.waitUntil(() -> support.Screens.dump(notas).contains("Em análise"));

        // a tap on the receipt opens it
        android.widget.GridView grid = notas.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        NotaActivity nota = proxima(notas, NotaActivity.class);
        Screens.waitUntil(() -> support.Screens.dump(nota).contains("Em análise"));
        Screens.waitUntil(() -> nota.imagem.getDrawable() != null);
        // Prefix match on the per-receipt fetch made by the detail screen.
        assertTrue(logged("GET /fidelidade/recibos/"));
    }

    @Test
    public void receiptPhotoPartHoldsExactlyTheJpegBytes() throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, jpeg);
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        // writeBody writes the multipart request body into the stream, so the test can read it
        // without a connection.
        new api.request.ConexaoRegistroNota(null, bitmap, "").writeBody(body);
        // RFC 2046: the part ends where CRLF "--" boundary begins
        String sent = new String(body.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
        // The part's data starts after the first blank line, which ends the part headers, and
        // stops before CRLF followed by the closing delimiter; the boundary literal here has to
        // match the one writeBody writes.
        String part = sent.substring(sent.indexOf("\r\n\r\n") + 4, sent.indexOf("\r\n--1346679i7d159c1302d0y0--"));
        // ISO-8859-1 maps each byte to exactly one char, so string equality here means byte
        // equality with a separate quality-100 compression of the same bitmap.
        assertEquals(new String(jpeg.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1), part);
    }

    /** A camera picture: the QR code of the text in the middle of a white frame of the screen's size. */
    private static File qrPicture(String text, int width, int height) throws Exception {
        // Asks for a 160 by 160 matrix; the QR module pattern is scaled up to fill that size.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Centres the code: a 480-wide frame with a 160-wide matrix gives x0 = (480 - 160) / 2 =
        // 160. A frame narrower than the matrix makes x0 negative and crops the code.
        int x0 = (width - qr.getWidth()) / 2;
        int y0 = (height - qr.getHeight()) / 2;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Pixels outside the matrix area stay white, giving the quiet margin around the
                // code.
                boolean dark = x >= x0 && y >= y0 && x < x0 + qr.getWidth() && y < y0 + qr.getHeight() && qr.get(x - x0, y - y0);
                image.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("nfce", ".png");
        // Removed when the JVM exits, so repeated runs do not pile up temporary files.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void nfceScannedThroughTheCameraIsSentAndShowsInTheList() throws Exception {
        member(true);
        ProgramaDeFidelidadeActivity programa = programme();
        // Sending an invoice by scan needs this key, which the programme screen obtains after
        // opening, so the test waits for it before going on.
        Screens.waitUntil(() -> programa.chaveLeitorMobile != null);
        clicar(programa, "Enviar nota");
        TipoEnvioNotasActivity tipo = proxima(programa, TipoEnvioNotasActivity.class);

        // the camera (a device: its stand-in) sees the invoice's QR code
        String url = nfce("nfce-camera-1");
        // The picture matches the window's size; a window of zero width or height would make
        // BufferedImage throw.
        View root = tipo.getWindow().getDecorView();
        System.setProperty("stub.camera.picture", qrPicture(url, root.getWidth(), root.getHeight()).getAbsolutePath());
        CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        // Describes one back-facing camera at LIMITED level with 640 by 480 YUV and PRIVATE
        // outputs, so the scanner has a camera to bind to.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics backCamera = Shadow.extract(back);
        backCamera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        backCamera.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        backCamera.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        backCamera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, org.robolectric.shadows.StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(android.graphics.ImageFormat.YUV_420_888, new android.util.Size(640, 480))
                .addOutputSize(android.graphics.ImageFormat.PRIVATE, new android.util.Size(640, 480)).build());
        shadowOf(cameras).addCamera("0", back);
        // Grants the camera permission so the reader does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the camera service starts up (on the main thread) before the reader waits for it
        com.google.common.util.concurrent.ListenableFuture<androidx.camera.lifecycle.ProcessCameraProvider> cameraProvider =
                androidx.camera.lifecycle.ProcessCameraProvider.getInstance(app());
        // Waits on the provider future before the tap, so the reader finds the camera service
        // ready.
        Screens.waitUntil(cameraProvider::isDone);
        try {
            tipo.findViewById(R.id.tipo_envio_nfce).performClick();
            MBLBarcodeActivity leitor = proxima(tipo, MBLBarcodeActivity.class);
            Screens.waitUntil(leitor::isFinishing);
        } finally {
            // Cleared even when the scan fails, so no later test reads this picture.
            System.clearProperty("stub.camera.picture");
        }
        // Prefix match: the scanned address led to an invoice query on the stub server.
        assertTrue(logged("POST /nota/consultas"));
        Screens.waitUntil(tipo::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tipo).getResultCode());

        // the receipt sent by its address is listed, approved
        clicar(programa, "Minhas notas");
        ListarNotasActivity notas = proxima(programa, ListarNotasActivity.class);
        // The receipt sent by address shows as approved, unlike the photo receipt, which shows as
        // under review.
        Screens.waitUntil(() -> support.Screens.dump(notas).contains("Aprovada"));
    }
}
