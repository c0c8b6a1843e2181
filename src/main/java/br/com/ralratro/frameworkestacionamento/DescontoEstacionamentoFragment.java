/*
 * Shows one promotion's title and description and wires three buttons to listeners that call back
 * into this fragment. consultDiscount builds a new TicketData with the ticket code, the promotion
 * and the invoices collected so far, and runs a TicketRequest with this fragment as its listener.
 * enviarCupomFiscal opens the scanner; each code it returns is added to ticket.invoices and the
 * query runs again. A successful answer goes to the host activity through PromocaoListener, and a
 * failure is shown as an alert.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.ArrayList;

import app.parking.PaymentQrResult;
import app.parking.TicketData;
import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;
import app.parking.request.TicketRequest;
import app.qrcode.BarcodeResult;
import parking.ui.DiscountClickListener;
import parking.ui.RegulationClickListener;
import parking.ui.ShareInvoiceClickListener;

/**
 * Details of a WPS parking promotion for the ticket: applying it queries the ticket again with
 * the promotion (and, for invoice promotions, the scanned invoice QR codes); the discounted
 * ticket goes back to the host.
 */
public class DescontoEstacionamentoFragment extends Fragment implements ConexaoGaragemListener {

    /**
     * The host activity must implement this.
     */
    public interface PromocaoListener {
        void onDescontoAplicado(TicketData ticket);
    }

    public PromocaoEstacionamentoWPS promocao;
    public TicketData ticket;
    public PromocaoListener listener;
    public TicketRequest consultaTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach throws ClassCastException if the host does not implement PromocaoListener.
        listener = (PromocaoListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mb_desconto_estacionamento_frag, container, false);
        // Both arguments must be present under these keys; the title and description lines below
        // read promocao directly.
        promocao = requireArguments().getParcelable("promocaoEstacionamento");
        ticket = requireArguments().getParcelable("ticket");
        ((TextView) view.findViewById(R.id.desconto_titulo)).setText(promocao.getTitulo());
        ((TextView) view.findViewById(R.id.desconto_descricao)).setText(promocao.getDescricao());
        // Each listener receives the fragment and calls back into its public methods.
        view.findViewById(R.id.desconto_botao_consultar).setOnClickListener(new DiscountClickListener(this));
        view.findViewById(R.id.desconto_botao_regulamento).setOnClickListener(new RegulationClickListener(this));
        view.findViewById(R.id.desconto_botao_enviar_cupom).setOnClickListener(new ShareInvoiceClickListener(this));
        return view;
    }

    /**
     * Queries the ticket with this promotion.
     */
    public void consultDiscount() {
        // The query gets only the ticket code, the promotion and the invoices; other fields of the
        // original ticket are not copied.
        TicketData consulta = new TicketData();
        consulta.codigo = ticket.codigo;
        consulta.promocao = promocao;
        // This is the same list object as ticket.invoices, so codes scanned later are already in
        // it when the next query is built.
        consulta.invoices = ticket.invoices;
        // Kept in a field so the running request stays reachable.
        consultaTask = new TicketRequest(requireContext(), this, consulta, MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente());
        consultaTask.start();
    }

    /**
     * Scans the QR code of a purchase invoice, then queries the ticket with it.
     */
    public void enviarCupomFiscal() {
        Intent intent = new Intent(requireContext(), BarcodeActivity.class);
        intent.putExtra("BarcodeFormat", 256);
        intent.putExtra("BarcodeMessage", getString(R.string.mb_aponte_camera_barcode));
        // onActivityResult matches this request code.
        startActivityForResult(intent, 1002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner reports a read code with result code 0, which equals RESULT_CANCELED, so
        // this check accepts a scan only when the "Barcode" extra is also present; a back press
        // without the extra is ignored.
        if (requestCode == 1002 && resultCode == Activity.RESULT_CANCELED && data != null && data.hasExtra("Barcode")) {
            BarcodeResult barcode = data.getParcelableExtra("Barcode");
            PaymentQrResult nota = new PaymentQrResult();
            nota.qrCode = barcode.text;
            // The list is created on the first scan.
            if (ticket.invoices == null) {
                ticket.invoices = new ArrayList<>();
            }
            ticket.invoices.add(nota);
            // Each scan adds a code and queries again with every code collected so far; for
            // example, after two scans the query carries two invoices.
            consultDiscount();
        }
    }

    @Override
    public void onSuccess(ConsultaResult response) {
        // The cast relies on the TicketRequest answer holding a TicketData.
        listener.onDescontoAplicado((TicketData) response.result);
    }

    /**
     * The alert needs a parking.ui.BaseActivity host; any other activity throws
     * ClassCastException.
     */
    @Override
    public void onFailure(ConsultaResult response) {
        ((parking.ui.BaseActivity) requireActivity()).showAlert(requireContext(), response.erro.getMensagem());
    }
}
