/*
 * Robolectric tests open the mall's informational screens from the drawer through StoresTest's
 * helpers and check what the screens show, the intents their buttons start and what the stub
 * server recorded. Most checks tap a view and compare the action or data of the next started
 * intent with clickAndGetStarted. The contact tests compare the list kept under contatos in the
 * server's state, and the count of contact posts in its log, before and after sending. The QR test
 * writes a picture file, sets stub.camera.picture to its path, registers a back camera and grants
 * the camera permission before the reader activity is built. tearDown clears that property after
 * every test.
 */
package br.com.ralratro.mobitsplaza;

import static br.com.ralratro.mobitsplaza.StoresTest.fromDrawer;
import static br.com.ralratro.mobitsplaza.StoresTest.list;
import static br.com.ralratro.mobitsplaza.StoresTest.open;
import static br.com.ralratro.mobitsplaza.StoresTest.shownRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.util.Size;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import support.AppTestRunner;
import support.Screens;

/** Mall information, services, Onyo, contact, about, social, web, QR. */
@RunWith(AppTestRunner.class)
public class MallTest {

    /**
     * Its port builds expected addresses in url(), and its log and state are read by the
     * assertions.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.ensureStarted();
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so a QR test cannot leave its picture to the tests
        // after it.
        System.clearProperty("stub.camera.picture");
    }

    /** An address on the stub server, as the app's resources name it. */
    private String url(String path) {
        // For path /site and port p this gives /site on localhost:p, the address the app's
        // resources are expected to use.
        return "http://localhost:" + server.port + path;
    }

    private static Intent clickAndGetStarted(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // Consumes the started intent from the shadow's queue; it is null if the tap started
        // nothing, and the caller then fails on it.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mallInformationFromDrawerWithItsActions() {
        ShoppingActivity shopping = open(ShoppingActivity.class, fromDrawer(R.id.menu_shopping));
        Screens.waitUntil(() -> shopping.findViewById(R.id.titulo_shopping) != null);
        // An exact match on a whole log line, unlike the prefix matches used elsewhere.
        assertTrue(server.log.contains("GET /api/v1/conf/shopping/"));
        assertEquals("São Luís Shopping", text(shopping, R.id.titulo_shopping));
        assertEquals(View.VISIBLE, shopping.findViewById(R.id.layout_shopping_frag_dados).getVisibility());

        Intent ligar = clickAndGetStarted(shopping, R.id.telefone_shopping);
        assertEquals(Intent.ACTION_DIAL, ligar.getAction());
        assertEquals("tel:(98) 3004-0000", ligar.getData().toString());
        assertEquals("mailto:sac@saoluisshopping.example", clickAndGetStarted(shopping, R.id.email_shopping).getData().toString());
        assertEquals(url("/site"), clickAndGetStarted(shopping, R.id.site_shopping).getData().toString());
        assertEquals("geo", clickAndGetStarted(shopping, R.id.endereco_shopping).getData().getScheme());
        assertEquals(ListarServicosDoShoppingActivity.class.getName(),
                clickAndGetStarted(shopping, R.id.servicos_shopping).getComponent().getClassName());
    }

    @Test
    public void mallInformationWithEmptyListShowsNoCrash() {
        ShoppingActivity shopping = open(ShoppingActivity.class, fromDrawer(R.id.menu_shopping));
        Screens.waitUntil(() -> shopping.findViewById(R.id.titulo_shopping) != null);
        // Swaps in a fragment whose shopping list argument is empty, to check the screen copes
        // with no entries.
        ShoppingFragment empty = new ShoppingFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelableArrayList("shopping", new java.util.ArrayList<android.os.Parcelable>());
        empty.setArguments(args);
        // commitNow runs the replacement at once, so the fragment's view exists for the assertion
        // on the next line.
        shopping.getSupportFragmentManager().beginTransaction().replace(R.id.shopping_principal_frag, empty).commitNow();
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.servicos_shopping).getVisibility());
    }

    @Test
    public void mallServicesFromDrawerOpenTheirContacts() {
        ListarServicosDoShoppingActivity servicos = open(ListarServicosDoShoppingActivity.class,
                fromDrawer(R.id.menu_servicos_shopping));
        List<String> rows = shownRows(servicos);
        assertTrue(server.log.contains("GET /api/v1/conf/servicos.json"));
        assertTrue(rows.toString(), rows.get(0).startsWith("SAC"));

        ListView lista = list(servicos);
        Intent ligar = null;
        Intent site = null;
        // Rows come from the adapter with no convertView, so every row is built whether or not the
        // list has laid it out.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View row = lista.getAdapter().getView(i, null, lista);
            View botao = row.findViewById(R.id.botao_contato_servico);
            if (botao != null && botao.getVisibility() == View.VISIBLE) {
                botao.performClick();
                Intent started = shadowOf(servicos).getNextStartedActivity();
                // A dial intent counts as the phone contact and an http address as the site; any
                // other intent is ignored.
                if (Intent.ACTION_DIAL.equals(started.getAction())) {
                    ligar = started;
                } else if ("http".equals(started.getData().getScheme())) {
                    site = started;
                }
            }
        }
        // Fails with a NullPointerException if no row's button started a dial intent.
        assertEquals("tel:(98) 3004-0001", ligar.getData().toString());
        assertEquals(url("/site/achados"), site.getData().toString());
    }

    @Test
    public void onyoOpensTheInstallPromptOrTheInstalledApp() {
        Intent intervencao = fromDrawer(R.id.menu_onyo);
        IntervencaoOnyoActivity onyo = open(IntervencaoOnyoActivity.class, intervencao);
        assertTrue(text(onyo, R.id.descricao_onyo).contains("São Luís Shopping"));
        // Not installed yet, so the install button opens a market link whose id parameter is
        // com.onyo.
        Uri instalar = clickAndGetStarted(onyo, R.id.instalar_onyo).getData();
        assertEquals("market", instalar.getScheme());
        assertEquals("com.onyo", instalar.getQueryParameter("id"));

        // A package info with only its name is enough for the package manager to report that
        // package as installed.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.onyo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        Intent aberto = fromDrawer(R.id.menu_onyo);
        // Once installed, the drawer item opens the app's own link directly.
        assertEquals("onyo://loja/1", aberto.getData().toString());

        // installed, but nothing handles its link: the store opens instead
        Application context = RuntimeEnvironment.getApplication();
        // With activity checks on, starting an intent that no activity resolves throws, so the
        // app's own link fails and the store link is tried instead.
        shadowOf(context).checkActivities(true);
        Intent loja = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.url_onyo_market) + "1"));
        // An empty ResolveInfo makes only the store link resolvable, so that is the intent that
        // starts.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(loja, new ResolveInfo());
        Uri aberta = fromDrawer(R.id.menu_onyo).getData();
        assertEquals(loja.getData(), aberta);
        assertEquals("com.onyo", aberta.getQueryParameter("id"));
    }

    private ContatoActivity contactFromAbout() {
        SobreActivity sobre = open(SobreActivity.class, fromDrawer(R.id.menu_sobre));
        return open(ContatoActivity.class, clickAndGetStarted(sobre, R.id.sobre_contato));
    }

    private static void fill(ContatoActivity contato, String nome, String email, String assunto, String mensagem) {
        ((EditText) contato.findViewById(R.id.contato_nome)).setText(nome);
        ((EditText) contato.findViewById(R.id.contato_email)).setText(email);
        ((EditText) contato.findViewById(R.id.contato_assunto)).setText(assunto);
        ((EditText) contato.findViewById(R.id.contato_mensagem)).setText(mensagem);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> contatos() {
        // Reads the list the stub server keeps under contatos; the cast is unchecked and relies on
        // the server's stored type.
        return (List<Map<String, String>>) server.state.get("contatos");
    }

    @Test
    public void contactFormFromAboutSendsTheMessage() {
        ContatoActivity contato = contactFromAbout();
        int antes = contatos().size();
        fill(contato, "Maria", "maria@example.com", "Elogio", "Ótimo atendimento.");
        contato.findViewById(R.id.contato_enviar).performClick();

        // Clearing the subject field is the sign that the send finished.
        Screens.waitUntil(() -> text(contato, R.id.contato_assunto).isEmpty());
        assertEquals(antes + 1, contatos().size());
        // The newest entry is the one just sent.
        Map<String, String> enviado = contatos().get(contatos().size() - 1);
        assertTrue(enviado.toString(), enviado.containsValue("Elogio") && enviado.containsValue("Ótimo atendimento."));
        assertEquals(View.GONE, contato.findViewById(R.id.contato_layout_erros).getVisibility());
    }

    @Test
    public void contactFormWithAFieldLeftEmptyShowsTheMessageAndSendsNothing() {
        ContatoActivity contato = contactFromAbout();
        // Counted before the taps, so the last assertion shows that neither invalid form posted
        // anything.
        long posts = server.log.stream().filter(l -> l.startsWith("POST /api/v2/contato.json")).count();
        fill(contato, "Maria", "maria@example.com", "", "Ótimo atendimento.");
        contato.findViewById(R.id.contato_enviar).performClick();
        Screens.waitUntil(() -> true);

        assertEquals(View.VISIBLE, contato.findViewById(R.id.contato_layout_erros).getVisibility());
        // With only the subject empty, the error names that field.
        assertEquals(contato.getString(R.string.assunto_em_branco_contato), text(contato, R.id.contato_texto_erros));

        // all fields empty: the single "fill in the fields" message
        fill(contato, "", "", "", "");
        contato.findViewById(R.id.contato_enviar).performClick();
        assertEquals(contato.getString(R.string.erro_contato_campos_vazios), text(contato, R.id.contato_texto_erros));
        // The count is unchanged after both taps.
        assertEquals(posts, server.log.stream().filter(l -> l.startsWith("POST /api/v2/contato.json")).count());
    }

    @Test
    public void aboutShowsVersionSiteAndRating() throws Exception {
        SobreActivity sobre = open(SobreActivity.class, fromDrawer(R.id.menu_sobre));
        String versao = sobre.getPackageManager().getPackageInfo(sobre.getPackageName(), 0).versionName;
        // A null version name shows as just v.
        assertEquals("v" + (versao == null ? "" : versao), text(sobre, R.id.sobre_versao));
        assertEquals(url("/site"), clickAndGetStarted(sobre, R.id.sobre_site).getData().toString());
        assertEquals("market://details?id=" + sobre.getPackageName(),
                clickAndGetStarted(sobre, R.id.sobre_avaliar).getData().toString());
    }

    @Test
    public void socialNetworksOpenFromDrawerAndFromTheirList() {
        assertEquals(url("/social/facebook"), fromDrawer(R.id.menu_facebook).getData().toString());

        // Built directly rather than from the drawer, to test the list of networks itself.
        ListarMidiasSociaisActivity midias = Robolectric.buildActivity(ListarMidiasSociaisActivity.class).setup().get();
        List<String> rows = shownRows(midias);
        assertEquals(4, rows.size());
        // Position 3 is the fourth row; a null view is enough for the list's click listener here.
        list(midias).performItemClick(null, 3, 0);
        assertEquals(url("/social/pinterest"), shadowOf(midias).getNextStartedActivity().getData().toString());
    }

    @Test
    public void siteOpensInTheAppBrowserAndTermsAreAccepted() {
        ExibirSiteActivity site = open(ExibirSiteActivity.class, fromDrawer(R.id.menu_site));
        WebView web = site.findViewById(R.id.webview_exibicao);
        assertEquals(url("/site"), shadowOf(web).getLastLoadedUrl());

        // a PDF goes through the document viewer
        Intent pdf = new Intent(RuntimeEnvironment.getApplication(), ExibirSiteActivity.class)
                .putExtra("url", url("/docs/regulamento.pdf"));
        ExibirSiteActivity viewer = Robolectric.buildActivity(ExibirSiteActivity.class, pdf).setup().get();
        // A PDF address is not loaded as is but inside a document viewer page, with the address
        // appended as its url parameter.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + url("/docs/regulamento.pdf"),
                shadowOf((WebView) viewer.findViewById(R.id.webview_exibicao)).getLastLoadedUrl());

        // the terms page of the parking payment (an asset), accepted
        Intent termos = new Intent(RuntimeEnvironment.getApplication(), TermoDeUsoActivity.class)
                .putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
        TermoDeUsoActivity termo = Robolectric.buildActivity(TermoDeUsoActivity.class, termos).setup().get();
        assertEquals("file:///android_asset/estacionamento_termo_uso.html",
                shadowOf((WebView) termo.findViewById(R.id.termo_de_uso_webview)).getLastLoadedUrl());
        // Accepting finishes the terms screen with RESULT_OK for its caller.
        termo.findViewById(R.id.termo_de_uso_aceitar).performClick();
        assertTrue(termo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(termo).getResultCode());
    }

    /** A camera picture: a QR code of the text in the middle of a frame of the given size. */
    private File picture(String text, int width, int height) throws Exception {
        // Asks for a 120 by 120 matrix, smaller than the one in the loyalty test.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Centres the code: a 320-wide frame with a 120-wide matrix gives x0 = (320 - 120) / 2 =
        // 100.
        int x0 = (width - qr.getWidth()) / 2;
        int y0 = (height - qr.getHeight()) / 2;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                boolean dark = x >= x0 && y >= y0 && x < x0 + qr.getWidth() && y < y0 + qr.getHeight()
                        && qr.get(x - x0, y - y0);
                image.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        // Removed when the JVM exits, so repeated runs do not pile up temporary files.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The device's back camera, with what CameraX reads of it. */
    private static void addBackCamera() {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(camera);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        // Declares the backward-compatible capability, as the comment above the method says
        // CameraX reads it.
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        Size size = new Size(640, 480);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, size).addOutputSize(0x21 /* blob: JPEG */, size)
                .addOutputSize(0x22 /* implementation defined: PRIVATE */, size).build());
        // The active sensor area matches the 640 by 480 output size.
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 640, 480));
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", camera);
    }

    @Test
    public void qrReaderWithAPictureOfAUrlEndsInTheLinkAction() throws Exception {
        QRCodeActivity qr = open(QRCodeActivity.class, fromDrawer(R.id.menu_qrcode));
        Intent capturar = clickAndGetStarted(qr, R.id.qrcode_capturar);
        // Capturing goes to BarcodeActivity, and the test checks the BarcodeFormat extra the
        // reader is given.
        assertEquals(BarcodeActivity.class.getName(), capturar.getComponent().getClassName());
        assertEquals(256, capturar.getIntExtra("BarcodeFormat", 0));

        View root = qr.getWindow().getDecorView();
        // Must be set before the reader is built so the picture is in place when scanning starts;
        // tearDown clears it.
        System.setProperty("stub.camera.picture", picture(url("/promo"), root.getWidth(), root.getHeight())
                .getAbsolutePath());
        addBackCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Built from the captured intent so the reader gets the same extras the QR screen sent.
        BarcodeActivity leitor = Robolectric.buildActivity(BarcodeActivity.class, capturar).setup().get();
        Screens.waitUntil(leitor::isFinishing);
        // The reader's result is passed back by hand, since Robolectric does not deliver it
        // between activities.
        shadowOf(qr).receiveResult(capturar, shadowOf(leitor).getResultCode(), shadowOf(leitor).getResultIntent());

        assertEquals(View.VISIBLE, qr.findViewById(R.id.qrcode_result_site).getVisibility());
        assertEquals(url("/promo"), text(qr, R.id.qrcode_result_site));
        // Tapping the decoded address opens it with a view intent.
        Intent link = clickAndGetStarted(qr, R.id.qrcode_result_site);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(url("/promo"), link.getData().toString());
    }
}
