/*
 * Pays a parking ticket by credit card, with either a newly typed card or a card token stored per
 * customer in SharedPreferences. onCreate reads the ticket from the intent, wires the field
 * listeners, and calls preencherTela, which shows the fare and switches between the saved-card and
 * new-card layouts. pagar validates the form and either starts a PaymentRequest with the full card
 * data or opens a dialog for the security code, whose callback starts a PaymentRequest with the
 * stored token. Results arrive through the ConnectionListener callbacks. On success the card is
 * optionally saved, metrics are sent and the receipt screen replaces this one. A payment error
 * whose message is null triggers an account check and a fresh ticket query, and a -401 on the
 * account sends the user back to login.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import analytics.AnalyticsTracker;

import api.request.AccountRequest;
import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.MetricsRequest;
import api.request.ParkingSessionRequest;
import api.request.PaymentRequest;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import formatting.CurrencyFormatter;

import util.DateFormatter;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.ParseException;

import model.Customer;
import model.ParkingPayment;
import model.PermanenceInfo;

import util.CardNumberHelper;
import util.ConexaoManager;
import util.CookieHelper;

import validation.DocumentValidator;

/**
 * Tela de pagamento do ticket de estacionamento com cartão de crédito, novo ou salvo.
 */
public class PagarTicketLinkcActivity extends BaseActivity implements ConnectionListener,
                                                                      ValidadeCartaoDialogFragment.ValidadeCartaoDialogListener,
                                                                      CodigoSegurancaDialogFragment.CodigoSegurancaListener {

	// Responsaveis pelo processamento dos registros
	public PaymentRequest pagamentoRequest;
	/**
	 * Started only by the payment-error fallback in conexaoRetornouComErro, together with
	 * consultaPagamentoRequest; a -401 from it ends the session.
	 */
	public AccountRequest accountRequest;
	/**
	 * Ticket query started after a payment error whose message is null; its success replaces
	 * ticket and refreshes the screen.
	 */
	public ParkingSessionRequest consultaPagamentoRequest;

	/**
	 * Every path that starts a payment or query shows this first, and both result callbacks call
	 * isShowing on it before dismissing.
	 */
	public ProgressDialog  progressDialog;
	/**
	 * Parcelable read from the "ticketLinkc" extra; replaced by the query result, which keeps the
	 * original numero.
	 */
	public PermanenceInfo ticket;

	// Variaveis da tela
	public Customer sessao;

	// Formularios
	public LinearLayout layoutFormulario;
	/**
	 * Error panel shown, with mensagemErro in textoErros, when validation fails, and hidden when a
	 * request is sent.
	 */
	public LinearLayout layoutErros;
	/**
	 * Shown instead of layoutSemCartao only when a token, masked number and holder are all stored.
	 */
	public LinearLayout layoutCartaoSalvo;
	public LinearLayout layoutSemCartao;

	// Textos
	public TextView textoErros;
	/**
	 * Visible only when termoDisponivel is true.
	 */
	public TextView linkTermo;
	public TextView numeroTicket;
	public TextView entradaTicket;
	public TextView tarifaTicket;

	// Campos
	public EditText nomeCartaoEdit;
	/**
	 * Its text watcher picks the brand in bandeiraSpinner and sets the expected length.
	 */
	public EditText numeroCartaoEdit;
	public EditText validadeCartaoEdit;
	public EditText codigoSegurancaEdit;
	/**
	 * Optional CPF or CNPJ; it is checked only when non-empty and is copied into every payment
	 * request and into the receipt.
	 */
	public EditText documentoCartaoEdit;
	public EditText numeroCartaoMascaradoEdit;
	/**
	 * Position 0 counts as no brand; pagar rejects it and the text watcher falls back to it.
	 */
	public Spinner bandeiraSpinner;
	/**
	 * Sent as the tokenize flag; hidden when a saved card is in use, since that path never asks to
	 * store one.
	 */
	public CheckBox guardarCartaoCheck;

	// Botões
	public Button botaoScanner;

	//Status
	public String cartaoCriptografado;
	public String cartaoMascarado;
	public String portadorCartao;
	/**
	 * Validation messages joined with "\n"; pagar resets it before each check.
	 */
	public String mensagemErro;
	/**
	 * Analytics label telling whether a stored card is in use; preencherTela sets it to
	 * ga_sucesso_sim or ga_sucesso_nao.
	 */
	public String mensagemSucessoCartao;

	/**
	 * Read from this activity's meta-data key TERMO_DISPONIVEL; it controls the terms link and
	 * whether checking guardarCartaoCheck opens the terms screen.
	 */
	public boolean termoDisponivel;

	/**
	 * Payment result, with the typed document added, passed to the receipt screen as
	 * "recibo_linkc".
	 */
	public ParkingPayment reciboLinkc;

	/**
	 * Lets anonymous listeners pass the activity where `this` would mean the listener.
	 */
	public PagarTicketLinkcActivity self = this;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagar_ticket_estacionamento_linkc);
		// Default label, overwritten by preencherTela once the stored card is checked.
		mensagemSucessoCartao = getString(R.string.ga_sucesso_nao);
		//Instancia a sessão do cliente
		sessao = new Customer(this);
		//verificar termos de uso
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(),
			        PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
			// Any failure here, including a missing meta-data bundle, lands in the catch and
			// leaves the terms disabled.
			termoDisponivel = info.metaData.getBoolean("TERMO_DISPONIVEL", false);
		}
		catch(Exception e) {
			termoDisponivel = false;
			e.printStackTrace();
		}

		if(getIntent() != null) { // Se a tela foi iniciada por uma Intent
			// The listeners below use fields assigned further down, such as bandeiraSpinner and
			// codigoSegurancaEdit; this works because they only fire on user input after onCreate
			// returns.
			ticket = getIntent().getExtras().getParcelable("ticketLinkc");

			//Preencher dados na tela
			layoutFormulario = (LinearLayout) findViewById(R.id.pagamento_formulario);
			layoutErros = (LinearLayout) findViewById(R.id.pagamento_layout_erros);
			layoutCartaoSalvo = (LinearLayout) findViewById(R.id.pagamento_layout_cartao_salvo);
			layoutSemCartao = (LinearLayout) findViewById(R.id.pagamento_layout_sem_cartao);

			textoErros = (TextView) findViewById(R.id.pagamento_texto_erros);
			linkTermo = (TextView) findViewById(R.id.pagamento_link_termo);

			nomeCartaoEdit = (EditText) findViewById(R.id.pagamento_nome_cartao);

			numeroCartaoEdit = (EditText) findViewById(R.id.pagamento_numero_cartao);
			numeroCartaoEdit.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void onTextChanged(CharSequence texto, int inicio, int antes, int conta) {
					// Only lengths 13 to 16 are tried for a brand, and any other length resets the
					// spinner to 0. A number identified as AMEX gets limit 15 and every other
					// known brand gets 16. The matching spinner entry is found by a
					// case-insensitive name compare. With 15 AMEX digits, length equals tamanho,
					// so focus moves to the security code.
					if (texto.toString().length() >= 13 && texto.toString().length() <= 16) {
						String[] bandeiras = CardNumberHelper.listarBandeiras(bandeiraSpinner);
						int tamanho = 16;
						String bandeira = CardNumberHelper.identificarBandeira(texto.toString());
						if (!bandeira.equalsIgnoreCase("INDETERMINADA")) {
							if ("AMEX".equals(bandeira)) {
								tamanho = 15;
							}
							for (int i = 0; i < bandeiras.length; i++) {
								if (bandeiras[i].equalsIgnoreCase(bandeira)) {
									// Changing the selection fires the spinner listener, which
									// clears the security code.
									bandeiraSpinner.setSelection(i);
									break;
								}
							}
						} else {
							bandeiraSpinner.setSelection(0);
						}
						// Passes the expected length for the detected brand to
						// CardNumberHelper.limitarTamanho.
						CardNumberHelper.limitarTamanho(numeroCartaoEdit, tamanho);
						if (texto.toString().length() == tamanho) {
							codigoSegurancaEdit.requestFocus();
						}
					} else {
						bandeiraSpinner.setSelection(0);
					}
				}
			});

			validadeCartaoEdit = (EditText) findViewById(R.id.pagamento_validade_cartao);

			codigoSegurancaEdit = (EditText) findViewById(R.id.pagamento_codigo_cartao);
			codigoSegurancaEdit.addTextChangedListener(new TextWatcher () {
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void onTextChanged (CharSequence texto, int inicio, int antes, int conta) {
					String bandeira = (String) bandeiraSpinner.getSelectedItem();

					// Once CardNumberHelper says the code is complete for the selected brand,
					// focus moves on to the document field.
					if(CardNumberHelper.codigoCompleto(codigoSegurancaEdit, bandeira)) {
						documentoCartaoEdit.requestFocus();
					}
				}
			});

			documentoCartaoEdit = (EditText) findViewById(R.id.pagamento_documento_cartao);

			numeroCartaoMascaradoEdit = (EditText) findViewById(R.id.pagamento_numero_cartao_mascarado);

			guardarCartaoCheck = (CheckBox) findViewById(R.id.pagamento_guardar_cartao_check);
			guardarCartaoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking never asks for anything, and checking opens the terms screen only
					// while they are available and not yet accepted. Request code 107 is answered
					// in onActivityResult, where OK records the acceptance and cancel unchecks the
					// box again.
					if(isChecked) {
						SharedPreferences params = getSharedPreferences("TERMODEUSOLINKC", Context.MODE_PRIVATE);
						boolean aceitouTermo = params.getBoolean("ACEITETERMOLINKCV1", false);
						if(!aceitouTermo && termoDisponivel) {
							Intent i;
							i = new Intent(getApplicationContext(),
							        RalratroPlazaApplication.router.resolve(TermoDeUsoActivity.class).getClass());
							i.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
							startActivityForResult(i, 107);
						}
					}
				}
			});

			bandeiraSpinner = (Spinner) findViewById(R.id.pagamento_bandeira_cartao);
			// Brand names come from R.array.bandeiras_linkc; entry 0 is the one pagar treats as
			// unselected.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.bandeiras_linkc));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			bandeiraSpinner.setAdapter(adapter);
			bandeiraSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// codigoCompleto depends on the brand, so a code typed for one brand is
					// discarded when the brand changes.
					codigoSegurancaEdit.setText("");
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			numeroTicket = (TextView) findViewById(R.id.pagamento_numero_ticket);
			entradaTicket = (TextView) findViewById(R.id.pagamento_entrada_ticket);
			tarifaTicket = (TextView) findViewById(R.id.pagamento_tarifa_ticket);

			//configurar o botão de leitura do cartão
			int scannerId = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());
			if(scannerId > 0) {
				if(findViewById(scannerId) != null) {
					botaoScanner = (Button) findViewById(scannerId);
					if (botaoScanner != null) {
						// When card.io cannot read cards with the camera, the button is hidden and
						// the number field is widened to the full row.
						if (CardIOActivity.canReadCardWithCamera()) {
							botaoScanner.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// With permission already granted the scanner opens directly;
									// otherwise request code 1 is handled in
									// onRequestPermissionsResult.
									int requestModo = ContextCompat.checkSelfPermission(self, Manifest.permission.CAMERA);

									if (requestModo == PackageManager.PERMISSION_GRANTED) {
										// Permissão da câmera já concedida
										abrirScannerCartao();
									} else {
										ActivityCompat.requestPermissions(self, new String[] { Manifest.permission.CAMERA }, 1);
									}
								}
							});
						} else {
							// Esconde o botão e expande o campo do número do cartão
							botaoScanner.setVisibility(View.GONE);
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numeroCartaoEdit.getLayoutParams();
							params.width = LinearLayout.LayoutParams.MATCH_PARENT;
							numeroCartaoEdit.setLayoutParams(params);
						}
					}
				}
			}
			//preencher a tela
			preencherTela();
		}
	}

	@Override
	public final void onResume(){
		super.onResume();

		// Logs the screen view on every resume, not only on creation.
		AnalyticsTracker.registrarTela(this,getString(R.string.ga_pagar_estacionamento));
	}

	@Override
	public final void onDestroy() {
		// Cancels and clears each pending request and closes the progress dialog before the
		// activity goes away.
		if(pagamentoRequest != null) {
			pagamentoRequest.cancel();
			pagamentoRequest = null;
		}

		if(accountRequest != null) {
			accountRequest.cancel();
			accountRequest = null;
		}

		if(consultaPagamentoRequest != null) {
			consultaPagamentoRequest.cancel();
			consultaPagamentoRequest = null;
		}

		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * Preenche os campos da tela com os valores do ticket enviado
	 */
	public final void preencherTela() {
		// Also called again after the card is deleted and after a ticket query succeeds, so it
		// must re-evaluate every visibility choice from the current state.
		double valor = 0.0;

		numeroTicket.setText(ticket.numero);

		try {
			entradaTicket.setText(DateFormatter.formatar(ticket.entrada));
		}
		catch (ParseException pe) {
			// When the entry date cannot be parsed, the field is left blank instead of failing the
			// screen.
			entradaTicket.setText("");
		}

		valor = Double.parseDouble(ticket.tarifa);

		// A fare of "0" or less hides the payment form, and a negative fare is shown as 0. For
		// example, "12.50" keeps the form visible and shows the formatted 12.5.
		if(valor <= 0.0){
			layoutFormulario.setVisibility(View.GONE);
			valor = 0.0;
		} else {
			layoutFormulario.setVisibility(View.VISIBLE);
		}

		tarifaTicket.setText(CurrencyFormatter.formatar(valor));

		// Opens the expiry dialog prefilled with the current text; the chosen value comes back
		// through onValidadeSelected.
		validadeCartaoEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Instanciar o diálogo de validade
				ValidadeCartaoDialogFragment validade = new ValidadeCartaoDialogFragment();

				Bundle args =  new Bundle();
				args.putString(ValidadeCartaoDialogFragment.VALIDADE, validadeCartaoEdit.getText().toString());
				validade.setArguments(args);
				// Mostrar o diálogo de validade
				validade.show(getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
			}
		});

		if(termoDisponivel){
			linkTermo.setVisibility(View.VISIBLE);
		} else {
			linkTermo.setVisibility(View.GONE);
		}
		//Preencher número do cartão
		carregarCartaoSalvo();

		// Saved-card mode needs all three values non-empty. After apagarCartao blanks them, this
		// falls to the else branch and the new-card form and save checkbox return.
		if(!cartaoCriptografado.equalsIgnoreCase("") &&
		   !cartaoMascarado.equalsIgnoreCase("") &&
		   !portadorCartao.isEmpty()) {
			layoutCartaoSalvo.setVisibility(View.VISIBLE);
			layoutSemCartao.setVisibility(View.GONE);
			guardarCartaoCheck.setVisibility(View.GONE);
			mensagemSucessoCartao = getString(R.string.ga_sucesso_sim);

			numeroCartaoMascaradoEdit.setText(cartaoMascarado);
		} else {
			layoutCartaoSalvo.setVisibility(View.GONE);
			layoutSemCartao.setVisibility(View.VISIBLE);
			guardarCartaoCheck.setVisibility(View.VISIBLE);
			mensagemSucessoCartao = getString(R.string.ga_sucesso_nao);
		}
	}

	/**
	 * Reads the token, masked number and holder for the current customer id, getting "" for
	 * missing keys. Mode 0 is the same as MODE_PRIVATE. pagar calls this again so a card saved or
	 * erased since the screen opened is taken into account.
	 */
	public final void carregarCartaoSalvo() {
		String idCliente = String.valueOf(sessao.getId());
		cartaoCriptografado = getSharedPreferences("CARTAO_LINKC" + idCliente, Context.MODE_PRIVATE).getString("CARTAOCRIPTOGRAFADO", "");
		cartaoMascarado = CardNumberHelper.getCartaoMascarado(this, String.valueOf(sessao.getId()));
		getSharedPreferences("CARTAO_LINKC" + String.valueOf(sessao.getId()), 0).getString("BANDEIRACARTAO", "");
		portadorCartao = getSharedPreferences("CARTAO_LINKC" + String.valueOf(sessao.getId()), 0).getString("PORTADORCARTAO", "");
	}

	@Override
	public final void onValidadeSelected(ValidadeCartaoDialogFragment dialog) {
		// Copies the formatted expiry picked in the dialog into the read-only-style field.
		validadeCartaoEdit.setText(dialog.getValidadeString());
	}

	/**
	 * Salva os dados do cartão guardado para o cliente
	 * @param recibo - recibo do linkc com o cartão criptografado
	 */
	private void salvarCartao(ParkingPayment recibo){
		// Saves nothing unless the receipt carries a token. Only the last digits of the typed
		// number are kept, behind a fixed "XXXX-XXXX-XXXX-" prefix, together with the brand and
		// holder, under the same keys carregarCartaoSalvo reads.
		if(recibo != null && !recibo.cartaoCriptografado.equalsIgnoreCase("")) {
			String idCliente = String.valueOf(sessao.getId());
			String numeroCartao = numeroCartaoEdit.getText().toString();
			String bandeira = bandeiraSpinner.getSelectedItem().toString();
			String portador = nomeCartaoEdit.getText().toString();

			Bundle bundle;

			SharedPreferences.Editor editor = getSharedPreferences("CARTAO_LINKC" + idCliente, Context.MODE_PRIVATE).edit();
			editor.putString("CARTAOCRIPTOGRAFADO", recibo.cartaoCriptografado);
			editor.putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-" + CardNumberHelper.ultimosDigitos(numeroCartao));
			editor.putString("BANDEIRACARTAO", bandeira);
			editor.putString("PORTADORCARTAO", portador);
			editor.apply();

			bundle = new Bundle();
			bundle.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
			bundle.putString("item_tipo", truncateText(getString(R.string.ga_cartao)));
			bundle.putString("ticket", truncateText(ticket.numero));

			// Analytics event recording that a card was stored for this ticket.
			analytics.logEvent("salvar_item", bundle);
		}
	}

	/**
	 * Asks for confirmation first. Yes writes "" to all four keys rather than removing them, so
	 * carregarCartaoSalvo reads empties, and preencherTela then shows the new-card form.
	 */
	public void apagarCartao(View v) {
		AlertDialog.Builder alertConfirma = new AlertDialog.Builder(this);
		alertConfirma.setTitle(R.string.titulo_confirmar_apagar);
		alertConfirma.setMessage(R.string.mensagem_confirmar_apagar);
		alertConfirma.setPositiveButton(br.com.ralratro.mobitsplaza.app.saoluisshopping.R.string.sim, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences prefs = getSharedPreferences("CARTAO_LINKC"+sessao.getId(), 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("CARTAOCRIPTOGRAFADO", "");
				editor.putString("CARTAOMASCARADO", "");
				editor.putString("BANDEIRACARTAO", "");
				editor.putString("PORTADORCARTAO", "");
				editor.commit();
				editor.apply();

				preencherTela();
			}
		});
		alertConfirma.setNegativeButton(br.com.ralratro.mobitsplaza.app.saoluisshopping.R.string.nao, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		alertConfirma.show();
	}

	/**
	 * Opens the terms in view mode ("VERTERMO") without waiting for a result, so reading them here
	 * does not record acceptance.
	 */
	public void verTermo(View v){
		Intent i;

		i = new Intent(getApplicationContext(),
		        RalratroPlazaApplication.router.resolve(TermoDeUsoActivity.class).getClass());
		i.putExtra("VERTERMO", true);
		i.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");

		startActivity(i);
	}

	/**
	 * Returns true when there is an error, appending the message to mensagemErro. An empty
	 * document passes. A value such as "123" fails both the CPF and CNPJ checks and adds
	 * cpf_cnpj_invalido after a "\n" when other messages exist.
	 */
	public final boolean validarDocumento() {
		if (mensagemErro == null) {
			mensagemErro = "";
		}

		if(documentoCartaoEdit.length() != 0) {
			if ((!DocumentValidator.isCpfValido(documentoCartaoEdit.getText().toString())) &&
			    !DocumentValidator.isCnpjValido(documentoCartaoEdit.getText().toString())) {
				if (!mensagemErro.equalsIgnoreCase("")) {
					mensagemErro += "\n";
				}

				mensagemErro += getString(R.string.cpf_cnpj_invalido);
				return true;
			}
		}

		return false;
	}

	/**
	 * Logs the start event, then takes the new-card path when any stored value is empty and the
	 * saved-card path otherwise.
	 */
	public void pagar(View view) {
		Bundle bundle;

		carregarCartaoSalvo();

		bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
		bundle.putString("cartao_credito_gravado", truncateText(mensagemSucessoCartao));
		bundle.putString("ticket", truncateText(ticket.numero));

		analytics.logEvent("pagar_estacionamento_iniciado", bundle);

		if(cartaoCriptografado.equalsIgnoreCase("") ||
			    cartaoMascarado.equalsIgnoreCase("") ||
			    portadorCartao.isEmpty()) {
			// Starts from an empty message so errors from an earlier tap are not shown again.
			mensagemErro = "";
			boolean erroEncontrado = false;

			// Every field is checked before any error is shown, so all problems appear together.
			// For example, an empty name and brand give "nome_cartao_vazio\nbandeira_vazia".
			if (nomeCartaoEdit.length() == 0) {
				mensagemErro = getString(R.string.nome_cartao_vazio);
				erroEncontrado = true;
			}
			if (numeroCartaoEdit.length() == 0) {
				if (!mensagemErro.equals("")) {
					mensagemErro += "\n";
				}
				mensagemErro += getString(R.string.numero_cartao_vazio);
				erroEncontrado = true;
			}
			if (validadeCartaoEdit.length() == 0) {
				if (!mensagemErro.equalsIgnoreCase("")) {
					mensagemErro += "\n";
				}

				mensagemErro += getString(R.string.validade_vazio);
				erroEncontrado = true;
			}
			if (bandeiraSpinner.getSelectedItemPosition() == 0) {
				if (!mensagemErro.equalsIgnoreCase("")) {
					mensagemErro += "\n";
				}

				mensagemErro += getString(R.string.bandeira_vazia);
				erroEncontrado = true;
			}
			if (codigoSegurancaEdit.length() == 0) {
				if (!mensagemErro.equalsIgnoreCase("")) {
					mensagemErro += "\n";
				}

				mensagemErro += getString(R.string.cod_seguranca_vazio);
				erroEncontrado = true;
			}
			if (validarDocumento()) {
				erroEncontrado = true;
			}
			if (erroEncontrado) {
				layoutErros.setVisibility(View.VISIBLE);
				textoErros.setText(mensagemErro);

				Snackbar.make(findViewById(R.id.pagar_estacionamento_linkc_layout), R.string.campos_cartao_vazios, Snackbar.LENGTH_SHORT).show();
			} else { // Continuar
				// Non-cancelable so the user cannot send a second payment while this one runs; the
				// result callbacks dismiss it.
				progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
				progressDialog.setCancelable(false);

				layoutErros.setVisibility(View.GONE);

				String validade = validadeCartaoEdit.getText().toString();

				pagamentoRequest = new PaymentRequest(this, getApplication());
				pagamentoRequest.transactionType = ticket.identificador;
				pagamentoRequest.cardNumber = numeroCartaoEdit.getText().toString();
				// The holder name is sent in upper case.
				pagamentoRequest.cardHolder = nomeCartaoEdit.getText().toString().toUpperCase();
				pagamentoRequest.expiry = validade;
				pagamentoRequest.securityCode = codigoSegurancaEdit.getText().toString();
				pagamentoRequest.brand = bandeiraSpinner.getSelectedItem().toString();
				// When set, the success callback stores the returned token through salvarCartao.
				pagamentoRequest.tokenize = guardarCartaoCheck.isChecked();
				pagamentoRequest.document = documentoCartaoEdit.getText().toString();
				pagamentoRequest.customerId = sessao.getCookie();
				pagamentoRequest.start();
			}
		} else { //pagar com o cartão salvo
			mensagemErro = "";

			// With a stored card only the document is validated here; the security code is asked
			// for in the dialog, which calls back onCodigoSegurancaInformado.
			if (validarDocumento()) {
				layoutErros.setVisibility(View.VISIBLE);
				textoErros.setText(mensagemErro);

				Snackbar.make(findViewById(R.id.pagar_estacionamento_linkc_layout), R.string.campos_cartao_vazios, Snackbar.LENGTH_SHORT).show();
			} else {
				CodigoSegurancaDialogFragment frag = new CodigoSegurancaDialogFragment();
				frag.show(getSupportFragmentManager(), "CodigoSegurancaDialogFragment");
			}
		}
	}

	/**
	 * Logs the scan event and opens card.io with expiry required and both confirmation and manual
	 * entry turned off; request code 5465 comes back in onActivityResult.
	 */
	public final void abrirScannerCartao() {
		Bundle bundle;

		bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
		bundle.putString("item_tipo", truncateText(getString(R.string.ga_cartao)));

		analytics.logEvent("escanear_item", bundle);

		Intent scanIntent = new Intent(this, CardIOActivity.class);

		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
		startActivityForResult(scanIntent, 5465);
	}

	@Override
	public final void onCodigoSegurancaInformado(CodigoSegurancaDialogFragment dialog) {
		String codigoSeguranca = dialog.getCodigoSeguranca();

 		progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
		progressDialog.setCancelable(false);

		layoutErros.setVisibility(View.GONE);

		pagamentoRequest = new PaymentRequest(this, getApplication());
		pagamentoRequest.transactionType = ticket.identificador;
		pagamentoRequest.token = cartaoCriptografado;
		pagamentoRequest.securityCode = codigoSeguranca;
		pagamentoRequest.cardHolder = portadorCartao;
		pagamentoRequest.document = documentoCartaoEdit.getText().toString();
		pagamentoRequest.customerId = sessao.getCookie();
		pagamentoRequest.start();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);
		switch(requestCode) {
			case (5465): {
				if (dataIntent != null && dataIntent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
					CreditCard scanResult = dataIntent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
					// Setting the number fires the text watcher, so the brand and length limit are
					// updated as if it had been typed.
					numeroCartaoEdit.setText(scanResult.cardNumber);
					if (scanResult.expiryMonth > 0 && scanResult.expiryYear > 0) {
						String meu;
						// Month 3 becomes "03", then "/" and the year as card.io returns it are
						// appended; an expiry missing either part leaves the field unchanged.
						if (scanResult.expiryMonth < 10) {
							meu = "0" + String.valueOf(scanResult.expiryMonth);
						} else {
							meu = String.valueOf(scanResult.expiryMonth);
						}
						meu += "/" + String.valueOf(scanResult.expiryYear);
						validadeCartaoEdit.setText(meu);
					}
					if(numeroCartaoEdit.getText().length() > 0) {
						codigoSegurancaEdit.requestFocus();
					}
				} else if (resultCode != Activity.RESULT_CANCELED && resultCode != CardIOActivity.RESULT_ENTRY_CANCELED) {
					Snackbar.make(findViewById(R.id.pagar_estacionamento_linkc_layout), R.string.erro_leitura_cartao_credito, Snackbar.LENGTH_SHORT).show();
				}
				break;
			}
			case(107): {
				// OK stores the acceptance so the terms screen is not opened again; cancel
				// unchecks the box, because a card cannot be saved without accepting.
				if (resultCode == Activity.RESULT_OK) {
					SharedPreferences params = getSharedPreferences("TERMODEUSOLINKC", Context.MODE_PRIVATE);
					SharedPreferences.Editor editorTermo = params.edit();
					editorTermo.putBoolean("ACEITETERMOLINKCV1", true);
					editorTermo.commit();
				}
				if (resultCode == Activity.RESULT_CANCELED) {
					guardarCartaoCheck.setChecked(false);
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	@Override
	public final void conexaoRetornouComSucesso(AppConfig requisicao) {
		if(requisicao instanceof AccountRequest) {
			Customer account = (Customer) requisicao.getResult();
			account.salvar(this);
		}
		else {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (requisicao instanceof ParkingSessionRequest) {
				PermanenceInfo requestTicket = (PermanenceInfo) requisicao.getResult();
				// The query result does not carry the ticket number, so the current one is copied
				// before the ticket is replaced.
				requestTicket.numero = ticket.numero;

				ticket = requestTicket;

				preencherTela();

				// A fare of 0 or less after the query means the failed-looking payment had gone
				// through.
				if (Double.parseDouble(ticket.tarifa) <= 0.0) {
					Snackbar.make(findViewById(R.id.pagar_estacionamento_linkc_layout), R.string.ticket_pago_com_sucesso,
					           Snackbar.LENGTH_SHORT).show();

					Bundle bundle = new Bundle();
					bundle.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
					bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
					bundle.putString("ticket", truncateText(ticket.numero));

					analytics.logEvent("consultar_item_concluido", bundle);
				}
				else {
					Snackbar.make(findViewById(R.id.pagar_estacionamento_linkc_layout), R.string.erro_conexao_pagar_ticket_consultado,
					           Snackbar.LENGTH_SHORT).show();
				}
			}
			else {
				// Any result that is neither an account nor a ticket query is handled as a payment
				// receipt.
				reciboLinkc = (ParkingPayment) requisicao.getResult();
				reciboLinkc.documento = documentoCartaoEdit.getText().toString();

				if (requisicao instanceof PaymentRequest) {
					if(guardarCartaoCheck.isChecked()) {
						// Stores the card only when the user asked for it and the receipt carries
						// a token.
						if(!reciboLinkc.cartaoCriptografado.equalsIgnoreCase("")) {
							salvarCartao(reciboLinkc);
						}
					}
				}

				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
				bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
				bundle.putString("ticket", truncateText(ticket.numero));
				bundle.putString("cartao_credito_gravado", truncateText(mensagemSucessoCartao));

				analytics.logEvent("pagar_estacionamento_concluido", bundle);

				registrarPagamentoTicket(requisicao, false, null);

				Intent intent = new Intent(getApplicationContext(),
				                           RalratroPlazaApplication.router.resolve(ReciboLinkcActivity.class).getClass());
				intent.putExtra("recibo_linkc", reciboLinkc);
				intent.putExtra("pagamento_linkc", true);
				startActivity(intent);

				// The receipt screen replaces this one, so Back does not return to a paid ticket.
				finish();
			}
		}
	}

	@Override
	public final void conexaoRetornouComErro(AppConfig requisicao) {
		// An account error other than -401 is ignored, and the ticket query decides the outcome.
		if ((requisicao instanceof AccountRequest) && (requisicao.error.getCode() != -401)) {
			return;
		}

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// An account request only exists after a payment error, alongside the ticket query, so
		// both requests cancelled here have been set. The user must confirm, which cannot be
		// skipped, and is then sent to login; cookies are cleared right away.
		if((requisicao instanceof AccountRequest) && (requisicao.error.getCode() == -401)) {
			consultaPagamentoRequest.cancel();
			pagamentoRequest.cancel();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					returnToLogin(self);
				}
			});
			builder.setCancelable(false);
			builder.show();

			CookieHelper.limparCookies(this);
		}
		else {
			if (requisicao instanceof ParkingSessionRequest) {
				String errado = getString(R.string.erro_conexao_pagar_ticket);

				// The server's message is preferred when it is non-empty; otherwise a generic
				// payment error is shown.
				if (!requisicao.error.getMessageOrEmpty().equalsIgnoreCase("")) {
					errado = requisicao.error.getMessage();
				}

				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
				bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
				bundle.putString("ticket", truncateText(ticket.numero));

				analytics.logEvent("consultar_item_concluido", bundle);

				Snackbar.make(findViewById(R.id.pagar_estacionamento_linkc_layout), errado, Snackbar.LENGTH_SHORT).show();
			}
			else {
				ConexaoManager.tratarErro(this);

				String errado;

				// Only -422 and -502 show the server's message; every other code gets the generic
				// text.
				switch (requisicao.error.getCode()) {
					case -422: {
						errado = requisicao.error.getMessage();

						break;
					}
					case -502: {
						errado = requisicao.error.getMessage();

						break;
					}
					default: {
						errado = getString(R.string.erro_conexao_pagar_ticket);
						break;
					}
				}

				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
				bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
				bundle.putString("ticket", truncateText(ticket.numero));

				analytics.logEvent("pagar_estacionamento_concluido", bundle);

				registrarPagamentoTicket(requisicao, true, errado);

				// errado is null only when a -422 or -502 error has no message. Then the account
				// and ticket are re-queried to learn whether the payment went through, and the two
				// success branches above decide what to show.
				if(errado == null) {
					progressDialog = ProgressDialog.show(this, null, getString(R.string.consultando), true);
					progressDialog.setCancelable(false);

					accountRequest = new AccountRequest(this, CookieHelper.getCookie(this));
					accountRequest.start();

					consultaPagamentoRequest = new ParkingSessionRequest(this, getApplication(), ticket.numero);
					consultaPagamentoRequest.start();
				} else {
					Snackbar.make(findViewById(R.id.pagar_estacionamento_linkc_layout), errado, Snackbar.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case (1):
				// An empty grantResults, as when the request is interrupted, is treated as a
				// denial and shows the no-camera message.
				if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					abrirScannerCartao();
				} else {
					AlertDialog.Builder alerta = new AlertDialog.Builder(self);
					alerta.setMessage(R.string.sem_permissao_camera);
					alerta.setPositiveButton(R.string.ok, null);
					alerta.show();
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Sends a "pagamento_ticket" metric tied to the request, session token and ticket number. On
	 * error it also sets the flag and label, which may be null. A null request sends nothing.
	 */
	public final void registrarPagamentoTicket(AppConfig conexao, boolean erro, String mensagem) {
		MetricsRequest metrics;

		if(conexao != null) {
			metrics = new MetricsRequest(conexao, "pagamento_ticket", sessao.getToken(), ticket.numero);
			if (erro) {
				metrics.hasError = true;
				metrics.errorLabel = mensagem;
			}

			metrics.start();
		}
	}
}
