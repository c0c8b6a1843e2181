/*
 * Shows one event's details in a fragment and lets the user open its link, share it or add it to
 * the device calendar. onCreate reads the event from the arguments, and onCreateView fills the
 * layout through preencherTelaComEvento, which sets up the header, image, site button and the
 * share and calendar buttons. The image loader's callback stores the downloaded bitmap in
 * imagemEvento, and sharing attaches that bitmap when it is present. Adding to the calendar goes
 * through a READ_CALENDAR and WRITE_CALENDAR check (the calendar is looked up, then written): it
 * either inserts at once or asks for permission and resumes in onRequestPermissionsResult.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest.permission;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import api.request.AppConfig;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import images.ImageLoader;
import images.ImageRequest;
import images.NeposListener;

import com.google.android.material.snackbar.Snackbar;

import util.DateFormatter;

import model.Event;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import androidx.core.content.ContextCompat;

import analytics.AnalyticsTracker;

public class EventoFragment extends RalratroPlazaFragment {

    /**
     * Request code passed to requestPermissions in solicitarPermissaoAdicionarAoCalendario and
     * matched in onRequestPermissionsResult to resume the calendar insert.
     */
    private static final int REQUISICAO_ADICIONAR_A_AGENDA = 101;

    /**
     * Set from the "evento" argument in onCreate and read by every filling, sharing and calendar
     * method, so it must be set before the view is created.
     */
    public Event evento;
    /**
     * Stays null until the image loader succeeds, and while it is null sharing sends text only.
     */
    private Bitmap imagemEvento;
    private NeposListener target;

    /**
     * Builds the share text as name, period and hashtag, then a newline, then the event URL or the
     * mall URL. It records the share in analytics and hands the text to the share methods, with
     * the event image when one was loaded.
     */
    private void escolherCompartilhamento() {
        StringBuilder sb = new StringBuilder();
        final Event evento = this.evento;
        final Context context = getActivity();

        Object[] objArray = new Object[3];
        objArray[0] = evento.nome;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatoDia = new SimpleDateFormat("dd");
        Date dataInicial = new Date();
        Date dataFinal = new Date();

        String dia1 = "?";
        String dia2 = "?";

        // dia1 comes from dataFim and dia2 from dataInicio, both as two-digit days. If dataFim
        // fails to parse, neither is set and both stay "?"; if only dataInicio fails, dia2 alone
        // stays "?".
        try {
            dataInicial = df.parse(evento.dataFim);
            dia1 = formatoDia.format(dataInicial);

            dataFinal = df.parse(evento.dataInicio);
            dia2 = formatoDia.format(dataFinal);
        } catch (ParseException e) {
            Log.w(Event.class.getSimpleName(), "Erro ao parsear o dia.");
        }

        // meses
        Locale locale = Locale.getDefault();
        if(!locale.getLanguage().equals("pt")) {
            locale = new Locale("en");
        }
        SimpleDateFormat formatoMes = new SimpleDateFormat("MMMM", locale);

        String mes1 = "?";
        String mes2 = "?";

        try {
            mes1 = formatoMes.format(df.parse(evento.dataFim));
            mes2 = formatoMes.format(df.parse(evento.dataInicio));
        } catch (ParseException e) {
            Log.w(Event.class.getSimpleName(), "Erro ao parsear o mes.");
        }

        // Both months stay "?" when dataFim fails, so they compare equal and take the same-month
        // text. For a start and end in the same month, the text gets start day, end day and that
        // month. If only dataInicio failed, it falls to the single-date text built from dataFim;
        // otherwise both days and both months are given.
        if(mes2.equals(mes1)) {
            // se os meses forem iguais
            objArray[1] = context.getString(R.string.periodo_entre_datas_mesmo_mes, dia2, dia1, mes1);
        } else if(mes2.equals("?")) {
            // somente uma data
            objArray[1] = context.getString(R.string.data_extenso, dia1, mes1);
        } else {
            // se os meses forem diferentes
            String mensagemTempo = context.getString(R.string.periodo_entre_datas_meses_diferentes, dia2, mes2, dia1, mes1);
            objArray[1] = mensagemTempo;
        }

        final String hashtag = context.getString(R.string.hashtagappshopping);

        objArray[2] = hashtag;

        // The three-slot array fills the three %s placeholders in order: name, period text,
        // hashtag.
        sb.append(String.format("%s %s %s", objArray));
        sb.append("\n");

        if (!this.evento.url.equals("")) {
            sb.append(this.evento.url);
        } else {
            sb.append(getString(R.string.url_shopping));
        }

        final String textoCompartilhamento = sb.toString();

        // Each analytics value passes through truncarFirebase; the medium is the system share
        // sheet string.
        final Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString("categoria", truncarFirebase(getString(R.string.ga_evento)));
        firebaseBundle.putString("item_nome", truncarFirebase(this.evento.nome));
        firebaseBundle.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
        getmFirebaseAnalytics().logEvent("compartilhar", firebaseBundle);

        // If building the image URI throws NullPointerException, the share falls back to text
        // only.
        if(imagemEvento != null) {
            try {
                compartilharComImagem(this.evento.nome, textoCompartilhamento, getImageUri(getContext(), imagemEvento));
            } catch (NullPointerException e) {
                compartilhar(this.evento.nome, textoCompartilhamento);
            }
        } else {
            compartilhar(this.evento.nome, textoCompartilhamento);
        }
    }

    /**
     * Inserts the bitmap into the media store's images with the title "Title" and no description,
     * then parses the returned location string into a Uri for sharing.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * inserirNoCalendario(evento) returns the inserted row id, and 0 is taken as failure when
     * choosing the message.
     */
    private void inserirNoCalendario() {
        long lInsertedId = inserirNoCalendario(evento);
        if (lInsertedId == 0) {
            Snackbar.make(getView(), R.string.nao_possivel_inserir_evento, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(getView(), R.string.evento_criado, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds the event as an all-day entry to the device's first calendar, from dataInicio (or
     * dataFim when there is no start) to dataFim. Returns the new row id, or 0 when nothing was
     * inserted.
     */
    private long inserirNoCalendario(Event evento) {
        try {
            ContentResolver resolver = getActivity().getContentResolver();
            Cursor calendarios = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, null, null, null);
            if (calendarios == null) {
                return 0;
            }
            long calendarioId = calendarios.moveToFirst() ? calendarios.getLong(0) : 0;
            calendarios.close();
            if (calendarioId == 0) {
                return 0;
            }
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String inicio = TextUtils.isEmpty(evento.dataInicio) ? evento.dataFim : evento.dataInicio;
            ContentValues valores = new ContentValues();
            valores.put(CalendarContract.Events.CALENDAR_ID, calendarioId);
            valores.put(CalendarContract.Events.TITLE, evento.nome);
            valores.put(CalendarContract.Events.DESCRIPTION, evento.descricao);
            valores.put(CalendarContract.Events.DTSTART, df.parse(inicio).getTime());
            valores.put(CalendarContract.Events.DTEND, df.parse(evento.dataFim).getTime() + 24L * 60 * 60 * 1000);
            valores.put(CalendarContract.Events.ALL_DAY, 1);
            valores.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
            Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, valores);
            return uri == null ? 0 : ContentUris.parseId(uri);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void compartilhar() {
        escolherCompartilhamento();
    }

    /**
     * Both buttons are looked up in the given root view, so it must be the inflated event layout.
     * The calendar click records analytics before the permission check.
     */
    public void exibirBotoesCompartilhamentoCalendario(final View view) {
        View btShare = view.findViewById(R.id.evento_bt_compartilhar);
        btShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                compartilhar();
            }
        });

        View btAgenda = view.findViewById(R.id.evento_bt_calendario);
        btAgenda.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Bundle firebaseBundle = new Bundle();
                firebaseBundle.putString("categoria", truncarFirebase(getString(R.string.ga_evento)));
                firebaseBundle.putString("item_nome", truncarFirebase(evento.nome));
                firebaseBundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_calendario)));
                getmFirebaseAnalytics().logEvent("abrir_aplicativo", firebaseBundle);

                solicitarPermissaoAdicionarAoCalendario();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the event before onCreateView runs, because filling the screen needs it.
        this.evento = (Event) getArguments().getParcelable("evento");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.evento_frag, container, false);
        return preencherTelaComEvento(v);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUISICAO_ADICIONAR_A_AGENDA:
                // Either permission refused, or an empty grantResults array as delivered when the
                // request is interrupted, is handled as a denial.
                if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.sem_permissao_calendario, Snackbar.LENGTH_LONG).show();
                } else {
                    inserirNoCalendario();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_evento));
    }

    /**
     * The end date is always shown, while the start date and its connector are hidden when
     * dataInicioFormatada() returns "?". A ParseException from formatDate stops the method, so if
     * the end date fails, the start date views keep their inflated state.
     */
    public void preencherCabecalho(View v) {
        try {
            TextView mTxtEventoConector = (TextView) v.findViewById(R.id.evento_lista_conector);
            TextView mTxtEventoDataInicio = (TextView) v.findViewById(R.id.evento_lista_data_inicio);
            TextView mTxtEventoDataFim = (TextView) v.findViewById(R.id.evento_lista_data_fim);

            mTxtEventoDataFim.setText(DateFormatter.formatDate(evento.dataFim, getString(R.string.formato_data_evento)));

            if (this.evento.dataInicioFormatada().equals("?")) {
                mTxtEventoConector.setVisibility(View.GONE);
                mTxtEventoDataInicio.setVisibility(View.GONE);
            } else {
                mTxtEventoConector.setVisibility(View.VISIBLE);
                mTxtEventoDataInicio.setVisibility(View.VISIBLE);
                mTxtEventoDataInicio.setText(DateFormatter.formatDate(evento.dataInicio, getString(R.string.formato_data_evento)));
            }
        } catch (ParseException e) {
            // datas inválidas são ignoradas
        }
    }

    public View preencherTelaComEvento(View v) {
        preencherCabecalho(v);

        TextView mTxtEventoNome = (TextView) v.findViewById(R.id.evento_nome);
        mTxtEventoNome.setText(this.evento.nome);

        // The description view keeps its layout text when the event has no description.
        if(!TextUtils.isEmpty(evento.descricao)) {
            TextView mTxtEventoDescricao = (TextView) v.findViewById(R.id.evento_descricao);
            mTxtEventoDescricao.setText(this.evento.descricao);
        }

        final ImageView imageView = (ImageView) v.findViewById(R.id.evento_imagem);

        // A load failure hides the image view, and a success shows the bitmap and keeps it for
        // sharing. The listener is kept in the target field for the life of the fragment.
        target = new NeposListener() {

            @Override
            public void onLoadFailed() {
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                imagemEvento = bitmap;
                imageView.setImageBitmap(imagemEvento);
            }

            @Override
            public void onPrepareLoad() {
            }
        };

        ImageLoader imageLoader = ImageLoader.getInstance();
        int codigoPadrao = AppConfig.codigoPadrao;
        // The image URL is the application base URL with the event's relative image path appended.
        Uri uriImagemEvento = Uri.parse(RalratroPlazaApplication.getBaseUrl() + evento.urlImagem);
        ImageRequest imageRequest = new ImageRequest(imageLoader, uriImagemEvento);
        imageRequest.placeholder(android.R.color.transparent);
        imageRequest.into(target);

        // The site button appears only when the event has a URL. Its label is replaced only by a
        // non-empty textoBotao, which is lower-cased when the lower_case_text_button resource is
        // true.
        if (!TextUtils.isEmpty(evento.url)) {
            Button btnSite = (Button) v.findViewById(R.id.evento_bt_site);
            String textoBotao = evento.textoBotao;

            if (textoBotao != null && !textoBotao.isEmpty()) {
                if(getResources().getBoolean(R.bool.lower_case_text_button)) {
                    textoBotao = textoBotao.toLowerCase();
                    btnSite.setText(textoBotao);
                } else {
                    btnSite.setText(textoBotao);
                }
            }

            btnSite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Bundle firebaseBundle = new Bundle();

                    firebaseBundle.putString("categoria", truncarFirebase(getString(R.string.ga_evento)));
                    firebaseBundle.putString("item_nome", truncarFirebase(evento.nome));

                    // tipoAbertura "browser" opens the URL with abrirUrlNavegador and records
                    // mini_browser as no. Any other value, including null, uses abrirUrl and
                    // records yes.
                    if("browser".equals(evento.tipoAbertura)) {
                        abrirUrlNavegador(evento.url);
                        firebaseBundle.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                    } else {
                        abrirUrl(evento.url);
                        firebaseBundle.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                    }

                    getmFirebaseAnalytics().logEvent("abrir_navegador", firebaseBundle);
                }
            });
        } else {
            View viewSite = v.findViewById(R.id.evento_bt_site);
            viewSite.setVisibility(View.GONE);
        }

        exibirBotoesCompartilhamentoCalendario(v);

        return v;
    }

    /**
     * With the permission already granted, the event is inserted at once. Otherwise the answer
     * arrives in onRequestPermissionsResult under REQUISICAO_ADICIONAR_A_AGENDA.
     */
    public void solicitarPermissaoAdicionarAoCalendario() {
        if (ContextCompat.checkSelfPermission(getActivity(), permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            inserirNoCalendario();
        } else {
            requestPermissions(new String[] { permission.WRITE_CALENDAR, permission.READ_CALENDAR }, REQUISICAO_ADICIONAR_A_AGENDA);
        }
    }

}
