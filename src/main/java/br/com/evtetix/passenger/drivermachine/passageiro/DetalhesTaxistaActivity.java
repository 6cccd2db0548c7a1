/*
 * Shows the details of the driver assigned to the passenger's current request and lets the
 * passenger rate that driver, mark them as favourite or blocked, call them, open the chat and
 * cancel the ride. onCreate loads the stored setup objects (request, FCM config, client, rating)
 * and binds the views. Each onResume picks the layout from whether the request status is
 * EM_ANDAMENTO and runs carregarDetalhes, which uses cached static responses when present or else
 * requests driver details and then ride details before filling the screen. Heart and checkbox taps
 * save the rating locally and set a dirty flag that onPause turns into rating and relationship
 * requests. Cancelling chains a reasons request, a reason dialog and a cancel request whose
 * callback can retry with two shared confirmation flags.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.TipoRelacionamentoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.AvaliarTaxistaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.MarcarTaxistaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.AvaliacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.CancelamentoAdapter;
import br.com.evtetix.passenger.drivermachine.servico.AvaliarTaxistaService;
import br.com.evtetix.passenger.drivermachine.servico.CancelarCorridaPassageiroService;
import br.com.evtetix.passenger.drivermachine.servico.DetalhesCorridaClienteService;
import br.com.evtetix.passenger.drivermachine.servico.DetalhesTaxistaService;
import br.com.evtetix.passenger.drivermachine.servico.MarcarTaxistaService;
import br.com.evtetix.passenger.drivermachine.servico.MotivoCancelamentoClienteService;
import br.com.evtetix.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.Serializable;

public class DetalhesTaxistaActivity extends BaseFragmentActivity {

	/**
	 * Created in onCreate, so it posts to the main thread's looper; service callbacks go through
	 * it before touching views.
	 */
	private Handler handler;
	/**
	 * Null until prepararPreenchimento stores the first driver details. The call and chat buttons
	 * return early while it is null, and the fill methods read it without checks, so they must run
	 * only after it is set.
	 */
	private DetalhesTaxistaObj.DetalhesTaxistaJson detalhes;
	private DetalhesTaxistaService detalheService;
	private Button btnConversa, btnAnotacoes, btnLigar;
	private View layAvaliacao, layBotoesDetalhe, layCodAuto;
	private TextView txtNome, txtMensagem, txtCodAutorizacao, txtNumOS, txtDistancia, txtTempo, lblDistancia, lblTempo,
			txtCheckAval, txtLabelCodAuto, txtBandeira, txtNotaMotorista;
	private ImageView imgFoto, imgCheckbox;
	/**
	 * Five heart icons whose tags hold scores 1 to 5, set in inicializarView.
	 */
	private ImageView[] imgAvalCoracao;
	private SolicitacaoSetupObj solObj;
	private FcmConfigObj configObj;
	private ClienteSetupObj clienteObj;
	private AvaliacaoSetupObj avaliacaoObj;
	private MotivoCancelamentoClienteService motivoCancelamentoService;
	private MotivoCancelamentoObj.MotivoCancelamentoJson motivosCancelamento;
	private MotivoCancelamentoObj.MotivoCancelamento motivoEscolhido;
	private CancelarCorridaPassageiroService cancelarService;
	private AvaliarTaxistaService avalService;
	private MarcarTaxistaService marcarService;
	/**
	 * gravarAvaliacao marks a rating or checkbox change that still has to be sent, and is consumed
	 * on pause. autoLigarAposPermissao is only read and cleared in onRequestPermissionsResult.
	 */
	private boolean gravarAvaliacao = false, autoLigarAposPermissao = false;

	/**
	 * Attached to both the checkbox image and its label, so tapping either one toggles the same
	 * choice.
	 */
	private View.OnClickListener checkAvalListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Util.atualizarCheckbox(DetalhesTaxistaActivity.this, imgCheckbox);
			// The cast assumes Util.atualizarCheckbox leaves a Boolean tag on the image. The value
			// is saved right away, and the server is told only on pause.
			avaliacaoObj.setChecked((Boolean) imgCheckbox.getTag());
			avaliacaoObj.salvar(DetalhesTaxistaActivity.this);
			gravarAvaliacao = true;
		}
	};

	/**
	 * Reads the score 1 to 5 from the tapped heart's tag.
	 */
	private View.OnClickListener clickCoracaoListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int val = (Integer) view.getTag();
			// The |= keeps an earlier pending change. For example, with a saved score of 3,
			// tapping heart 3 returns false and leaves the flag unchanged, while tapping heart 4
			// returns true.
			gravarAvaliacao |= preencherAvaliacaoFooter(val);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detalhe_taxista);
		handler = new Handler();
		solObj = SolicitacaoSetupObj.carregar(this);
		configObj = FcmConfigObj.carregar(this);
		clienteObj = ClienteSetupObj.carregar(this);
		avaliacaoObj = AvaliacaoSetupObj.carregar(this);
		// Runs after solObj is loaded, because inicializarView reads the request status to decide
		// which buttons to show and wire.
		inicializarView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The rating block is hidden on every resume, before the status-dependent layout is
		// chosen.
		layAvaliacao.setVisibility(View.GONE);
		// For a ride in progress, the distance and time labels switch to their past-tense strings
		// and the detail buttons and message area are hidden. Otherwise the labels show distance
		// and expected time.
		if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
			layBotoesDetalhe.setVisibility(View.GONE);
			lblDistancia.setText(R.string.estava_a);
			lblTempo.setText(R.string.chegou_em);
			btnAnotacoes.setVisibility(View.GONE);
			findViewById(R.id.conteudoMensagem).setVisibility(View.GONE);
		} else {
			layBotoesDetalhe.setVisibility(View.VISIBLE);
			lblDistancia.setText(R.string.distancia);
			lblTempo.setText(R.string.tempo_prev);
			btnAnotacoes.setVisibility(View.GONE);
		}

		// Reloads on every resume, so the screen refreshes after returning from the chat or notes
		// screens.
		carregarDetalhes();
	}

	@Override
	public void onPause() {
		super.onPause();
		// hideProgress is called on each service that has been created so far. The null checks
		// skip services that were never used on this screen.
		if (motivoCancelamentoService != null) {
			motivoCancelamentoService.hideProgress();
		}
		if (cancelarService != null) {
			cancelarService.hideProgress();
		}
		if (detalheService != null) {
			detalheService.hideProgress();
		}

		// Any pending rating change is sent as the screen leaves the foreground.
		gravarAvaliacao();
	}

	/**
	 * Sends the saved rating and the favourite/blocked choice, only when the dirty flag is set. No
	 * callback is passed to either service, so nothing here reacts to the responses.
	 */
	private void gravarAvaliacao() {
		if (gravarAvaliacao) {
			// Cleared before sending, so a later pause resends only if the passenger changes
			// something again.
			gravarAvaliacao = false;
			if (avalService == null) {
				avalService = new AvaliarTaxistaService(this, null);
			}
			AvaliarTaxistaObj req = new AvaliarTaxistaObj();
			req.setUser_id(configObj.getToken());

			// DadosAvaliacao is an inner class, so an AvaliarTaxistaObj instance is needed to
			// create it.
			AvaliarTaxistaObj.DadosAvaliacao dadosAval = new AvaliarTaxistaObj().new DadosAvaliacao();
			dadosAval.setAvaliacao(String.valueOf(avaliacaoObj.getNota()));
			dadosAval.setCliente_id(clienteObj.getClienteID());
			dadosAval.setId(solObj.getSolicitacaoID());
			dadosAval.setObservacao_avaliacao(Util.getSafeString(avaliacaoObj.getAnotacao()).trim());
			dadosAval.setTaxista_id(solObj.getTaxistaID());
			req.setSolicitacao(dadosAval);

			avalService.enviar(req);

			if (marcarService == null) {
				marcarService = new MarcarTaxistaService(this, null);
			}
			MarcarTaxistaObj reqMarcar = new MarcarTaxistaObj();
			reqMarcar.setUser_id(configObj.getToken());
			reqMarcar.setTaxista_id(solObj.getTaxistaID());
			reqMarcar.setCliente_id(clienteObj.getClienteID());

			// An unchecked box always sends REMOVER_MARCACAO. A checked box sends BLOQUEADO for a
			// score below 2, and FAVORITO otherwise. For example, checked with score 1 gives
			// BLOQUEADO, and checked with score 4 gives FAVORITO. The threshold matches the label
			// chosen in mostrarCheckbox.
			String tipo = TipoRelacionamentoEnum.REMOVER_MARCACAO.getData();
			if (avaliacaoObj.getChecked()) {
				if (avaliacaoObj.getNota() < 2) {
					tipo = TipoRelacionamentoEnum.BLOQUEADO.getData();
				} else {
					tipo = TipoRelacionamentoEnum.FAVORITO.getData();
				}
			}

			reqMarcar.setTipo_relacionamento(tipo);
			marcarService.enviar(reqMarcar);
		}
	}

	/**
	 * Binds views, applies the custom fonts and wires every click listener. It runs once from
	 * onCreate.
	 */
	private void inicializarView() {
		Typeface fontMedium = Util.getCustomFontMedium(DetalhesTaxistaActivity.this);
		Typeface fontBold = Util.getCustomFontBold(DetalhesTaxistaActivity.this);
		// The style of the bold face is reused with the medium face for the emphasised text
		// fields.
		int style = fontBold.getStyle();
		txtCodAutorizacao = findViewById(R.id.txtCodAutorizacao);
		txtLabelCodAuto = findViewById(R.id.txtLabelAutorizacao);
		txtNumOS = findViewById(R.id.txtNumOs);
		txtCodAutorizacao.setTypeface(fontMedium);
		txtLabelCodAuto.setTypeface(fontMedium);

		txtDistancia = findViewById(R.id.txtDistancia);
		txtDistancia.setTypeface(fontMedium, style);
		txtTempo = findViewById(R.id.txtTempo);
		txtTempo.setTypeface(fontMedium, style);
		imgCheckbox = findViewById(R.id.imgCheckAval);
		imgCheckbox.setOnClickListener(checkAvalListener);
		txtCheckAval = findViewById(R.id.txtCheckAval);
		txtCheckAval.setTypeface(fontMedium);
		txtCheckAval.setOnClickListener(checkAvalListener);
		lblDistancia = findViewById(R.id.txtLabelDistancia);
		lblTempo = findViewById(R.id.txtLabelTempo);

		layAvaliacao = findViewById(R.id.layAvaliacao);
		layBotoesDetalhe = findViewById(R.id.layBotoesDetalhe);
		layCodAuto = findViewById(R.id.layCodAuto);

		((TextView) findViewById(R.id.txtLabelAvaliacao)).setTypeface(fontMedium);

		lblDistancia.setTypeface(fontMedium);
		lblTempo.setTypeface(fontMedium);

		Button btnVoltar = findViewById(R.id.btnBackHeader);
		btnVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The transition is overridden right after finish so that closing uses the fade
				// animations.
				DetalhesTaxistaActivity.this.finish();
				DetalhesTaxistaActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			}
		});

		btnAnotacoes = findViewById(R.id.btnContinueHeader);
		btnAnotacoes.setTypeface(fontBold);
		btnAnotacoes.setText(R.string.anotacoes);

		if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
			btnAnotacoes.setVisibility(View.VISIBLE);
		} else {
			btnAnotacoes.setVisibility(View.GONE);
		}
		btnAnotacoes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(DetalhesTaxistaActivity.this, AnotacoesActivity.class);
				startActivity(it);
			}
		});

		((TextView) findViewById(R.id.txtHeader)).setText(R.string.detalhes);

		Button btnCancelar = findViewById(R.id.btnCancelar);
		btnCancelar.setTypeface(fontBold);
		// The cancel button is wired only when the ride is not in progress. Otherwise it is
		// hidden.
		if (!StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
			btnCancelar.setText(R.string.cancelar);
			btnCancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The status is read again at click time from the shared solObj, so a change
					// made after setup still blocks cancelling.
					if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
						return;
					}

					// A new cancellation starts with neither the fee-seen flag nor the
					// message-confirmed flag.
					confirmouMensagemCancelamento = visualizouTaxaCancelamento = false;
					iniciarCancelamento();
				}
			});
		} else {
			btnCancelar.setVisibility(View.GONE);
		}

		btnLigar = findViewById(R.id.btnLigar);
		btnLigar.setTypeface(fontBold);
		btnLigar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detalhes == null) {
					return;
				}

				String telefone = detalhes.getTaxista().getTelefone();
				// Non-alphanumeric characters are stripped before validating, and the same cleaned
				// number builds the tel: URI that ACTION_VIEW opens in the dialer. An invalid
				// number does nothing.
				if (Util.validarTelefone(Util.apenasAlfanumericos(telefone))) {
					telefone = "tel:" + Util.apenasAlfanumericos(telefone);
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(telefone));
					startActivity(it);
				}
			}
		});
		btnConversa = findViewById(R.id.btnConversa);
		btnConversa.setTypeface(fontBold);
		StyleUtil.drawThemeColoredButton(this, btnConversa);
		btnConversa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detalhes == null) {
					return;
				}
				Intent it = new Intent(DetalhesTaxistaActivity.this, MensagensActivity.class);
				startActivity(it);
			}
		});

		txtNome = findViewById(R.id.txtNome);
		txtBandeira = findViewById(R.id.txtBandeiraTaxista);
		txtMensagem = findViewById(R.id.txtMensagem);
		txtNotaMotorista = findViewById(R.id.txtNotaMotorista);
		imgFoto = findViewById(R.id.imgFoto);
		txtNome.setTypeface(fontMedium, style);
		txtNumOS.setTypeface(fontMedium, style);
		txtBandeira.setTypeface(fontMedium);
		txtMensagem.setTypeface(fontMedium);

		imgAvalCoracao = new ImageView[5];
		imgAvalCoracao[0] = findViewById(R.id.imgAvalCoracao1);
		imgAvalCoracao[1] = findViewById(R.id.imgAvalCoracao2);
		imgAvalCoracao[2] = findViewById(R.id.imgAvalCoracao3);
		imgAvalCoracao[3] = findViewById(R.id.imgAvalCoracao4);
		imgAvalCoracao[4] = findViewById(R.id.imgAvalCoracao5);

		// Heart i gets tag i + 1, so tapping the third heart means a score of 3.
		for (int i = 0; i < imgAvalCoracao.length; i++) {
			final int index = i + 1;
			imgAvalCoracao[i].setTag(index);
			imgAvalCoracao[i].setOnClickListener(clickCoracaoListener);
		}
	}

	/**
	 * Redraws the hearts from the saved score, builds the details service once and either requests
	 * driver details or reuses the static cached response.
	 */
	private void carregarDetalhes() {

		// Passing the stored score back in returns false, so redrawing never marks a pending
		// change.
		preencherAvaliacaoFooter(avaliacaoObj.getNota());

		if (detalheService == null) {
			detalheService = new DetalhesTaxistaService(this, new ICallback() {
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					// Results are posted to the handler, and the success branch posts once more,
					// so the fill runs in a later message on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Success needs an empty error, a non-null response and isSuccess().
							// Any other outcome shows the error and closes the screen once the
							// message is acknowledged.
							if (Util.ehVazio(msgErro) && resposta != null && ((DetalhesTaxistaObj) resposta).isSuccess()) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										DetalhesTaxistaObj.DetalhesTaxistaJson json = ((DetalhesTaxistaObj) resposta).getResponse();
										// The unread chat count is stored on solObj here but not
										// saved.
										solObj.setNaoLidas(json.getConversa_nao_lidas());

										if (json.getConversa_nao_lidas() > 0) {
											// With 3 unread messages, the button reads the
											// conversas string followed by " (3)". With 0, it
											// shows the plain label.
											btnConversa.setText(String.format("%1$s (%2$d)", getString(R.string.conversas), json.getConversa_nao_lidas()));
										} else {
											btnConversa.setText(R.string.conversas);
										}

										prepararPreenchimento(json);
									}
								});
							} else {
								Util.showMessageAviso(DetalhesTaxistaActivity.this, msgErro, new ICallback() {
									@Override
									public void callback(String msgErro, Serializable resposta) {
										DetalhesTaxistaActivity.this.finish();
									}
								});
							}
						}
					});
				}
			});
		}

		// When DetalhesTaxistaObj already holds a static response, no request is sent and the
		// cached details fill the screen directly.
		if (DetalhesTaxistaObj.getStaticResponse() == null) {
			DetalhesTaxistaObj req = new DetalhesTaxistaObj();
			req.setCliente_id(clienteObj.getClienteID());
			req.setId(solObj.getSolicitacaoID());
			req.setUser_id(configObj.getToken());
			detalheService.enviar(req);
		} else {
			prepararPreenchimento(DetalhesTaxistaObj.getStaticResponse());
		}
	}

	/**
	 * Stores the driver details first, because all three fill methods read detalhes. It then needs
	 * ride details, taken from the static cache or requested.
	 */
	private void prepararPreenchimento(DetalhesTaxistaObj.DetalhesTaxistaJson json) {
		detalhes = json;
		if (DetalhesCorridaClienteObj.getStaticResponse() == null) {
			DetalhesCorridaClienteService service = new DetalhesCorridaClienteService(DetalhesTaxistaActivity.this, new ICallback() {
				@Override
				public void callback(String msgErro, Serializable resposta) {
					// The response object itself is not read. The fill methods use detalhes and
					// DetalhesCorridaClienteObj.getStaticResponse(). A failure shows the error and
					// closes the screen.
					if (Util.ehVazio(msgErro) && resposta != null && ((DetalhesCorridaClienteObj) resposta).isSuccess()) {
						preencherCampos();
						preencherAvaliacao();
						preencherFoto();
					} else {
						Util.showMessageAviso(DetalhesTaxistaActivity.this, msgErro, new ICallback() {
							@Override
							public void callback(String msgErro, Serializable resposta) {
								DetalhesTaxistaActivity.this.finish();
							}
						});
					}
				}
			});
			DetalhesCorridaClienteObj reqDetalhesCorrida = new DetalhesCorridaClienteObj();
			reqDetalhesCorrida.setCliente_id(clienteObj.getClienteID());
			reqDetalhesCorrida.setId(solObj.getSolicitacaoID());
			reqDetalhesCorrida.setUser_id(configObj.getToken());
			service.enviar(reqDetalhesCorrida);
		} else {
			preencherCampos();
			preencherAvaliacao();
			preencherFoto();
		}
	}

	private void preencherCampos() {

		// The flag name is shown only when it is non-empty, and its view is hidden otherwise.
		if (!Util.ehVazio(detalhes.getNome_bandeira())) {
			txtBandeira.setVisibility(View.VISIBLE);
			txtBandeira.setText(detalhes.getNome_bandeira());
		} else {
			txtBandeira.setVisibility(View.GONE);
		}

		txtNome.setText(detalhes.getTaxista().getNome());

		txtMensagem.setText(detalhes.getTaxista().getMensagem());
		String numOs = getString(R.string.os_number) + " " + detalhes.getId();
		txtNumOS.setText(numOs);

		// A null authorization number hides the whole authorization block.
		if (detalhes.getNumero_autorizacao() == null) {
			layCodAuto.setVisibility(View.GONE);
		} else {
			layCodAuto.setVisibility(View.VISIBLE);
			txtCodAutorizacao.setText(detalhes.getNumero_autorizacao().toString());
		}

		atualizarEstimativas();
	}

	/**
	 * Fills distance and time. When the ride is not in progress, it prefers the passenger
	 * estimates from the ride-details response. Any empty value falls back to the acceptance
	 * estimates in detalhes, which is always the source while the ride is in progress.
	 */
	private void atualizarEstimativas() {
		final boolean isEmAndamento = StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus());

		String estimKm = "", estimSeg = "";
		if (!isEmAndamento) {
			// Each read is wrapped separately, so a missing static response leaves that estimate
			// empty and triggers the fallback.
			try {
				estimKm = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_km_passageiro();
			} catch (Exception e) {
				// nada a fazer
			}
			try {
				estimSeg = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro();
			} catch (Exception e) {
				// nada a fazer
			}
		}

		try {
			if (Util.ehVazio(estimKm)) {
				estimKm = detalhes.getEstimativa_km_aceite();
			}

			// A null or non-numeric estimate throws here and is caught below, leaving txtDistancia
			// unchanged.
			Double estimativa = Double.parseDouble(estimKm);
			String texto = Util.formatarKilometragem(estimativa);

			// Values below 1 get the metre suffix string and others get the km suffix. For
			// example, 0.4 takes passageiro_m and 2.5 takes passageiro_km.
			if (estimativa < 1) {
				texto += getResources().getString(R.string.passageiro_m);
			} else {
				texto += getResources().getString(R.string.passageiro_km);
			}

			txtDistancia.setText(texto);
		} catch (Exception e) {
			// nada a fazer
		}

		// The time has no try block, so whatever string results, possibly empty or null, goes
		// straight to Util.formataTempo.
		if (Util.ehVazio(estimSeg)) {
			estimSeg = detalhes.getEstimativa_segundos_aceite();
		}

		txtTempo.setText(Util.formataTempo(DetalhesTaxistaActivity.this, estimSeg));
	}

	/**
	 * Shows the driver's average rating as a Double. A null or unparsable value shows 0.0. For
	 * example, "4.8" shows 4.8 and "4" shows 4.0.
	 */
	private void preencherAvaliacao() {

		Double avaliacao = 0D;
		try {
			avaliacao = Double.valueOf(detalhes.getTaxista().getAvaliacao_media());
		} catch (Exception e) {
			//noop
		}

		txtNotaMotorista.setText(avaliacao.toString());
	}

	/**
	 * Atualiza os corações e o checkbox após escolher uma nota
	 * @return sinaliza alteração da nota
	 */
	private boolean preencherAvaliacaoFooter(int value) {
		// For value 3, hearts 0 to 2 are full and 3 to 4 are empty. Value 0 empties all five, and
		// values above 5 fill all five.
		boolean alterouNota = false;
		for (int i = 0; i < 5; i++) {
			if (i < value) {
				imgAvalCoracao[i].setImageResource(R.drawable.ic_favorite_full);
			} else {
				imgAvalCoracao[i].setImageResource(R.drawable.ic_favorite);
			}
		}

		// The comparison uses the previously saved score, before it is overwritten. The score is
		// saved even when it is unchanged.
		alterouNota = value != avaliacaoObj.getNota();
		avaliacaoObj.setNota(value);
		avaliacaoObj.salvar(this);
		mostrarCheckbox();

		return alterouNota;
	}

	private void mostrarCheckbox() {
		// mostrar checkbox
		if (avaliacaoObj.getNota() < 2) {
			// A score below 2 offers blocking the driver. Higher scores offer adding them to
			// favourites, with the wording chosen by Util.isMotoTaxi and then
			// Util.isTaxiExecutivo.
			txtCheckAval.setText(R.string.bloquearTaxista);
		} else {
			if (Util.isMotoTaxi(this)) {
				txtCheckAval.setText(R.string.moto_adicionarMeusTaxista);
			} else if (Util.isTaxiExecutivo(this)) {
				txtCheckAval.setText(R.string.carro_adicionarMeusTaxista);
			} else {
				txtCheckAval.setText(R.string.adicionarMeusTaxista);
			}
		}

		// The tag is seeded with the opposite of the saved choice and then passed to
		// Util.atualizarCheckbox, the same call the click listener makes before reading the tag as
		// the new value.
		imgCheckbox.setTag(!avaliacaoObj.getChecked());
		Util.atualizarCheckbox(this, imgCheckbox);
	}

	/**
	 * Returns without loading when the driver has no photo id. Otherwise it uses the photo URL, or
	 * one built from the id when the URL is empty.
	 */
	private void preencherFoto() {
		if (Util.ehVazio(detalhes.getTaxista().getFoto_rosto_id())) {
			return;
		}

		String urlFoto = detalhes.getTaxista().getFoto_rosto_url();

		if (Util.ehVazio(urlFoto)) {
			urlFoto = Util.getFotoUrlPeloId(this, detalhes.getTaxista().getFoto_rosto_id());
		}

		if (!Util.ehVazio(urlFoto)) {
			// Loads into a CustomTarget that only sets the drawable. The onLoadCleared callback
			// leaves the current image in place.
			Glide.with(this).asDrawable().load(urlFoto).into(new CustomTarget<Drawable>() {
				@Override
				public void onResourceReady(@NonNull Drawable drawable, Transition<? super Drawable> transition) {
					imgFoto.setImageDrawable(drawable);
				}

				@Override
				public void onLoadCleared(@Nullable Drawable placeholder) {
					// this is called when imageView is cleared on lifecycle call or for some other reason.
					// if you are referencing the bitmap somewhere else too other than this imageView
					// clear it here as you can no longer have the bitmap
				}
			});
		}
	}

	/**
	 * These two flags carry the fee-seen and message-confirmed answers between cancel retries.
	 * They are reset when a new cancellation starts and when the passenger backs out of the
	 * confirmation.
	 */
	private boolean visualizouTaxaCancelamento = false;
	private boolean confirmouMensagemCancelamento = false;
	/**
	 * Stores both flags before sending so retries in the callbacks reuse them. It needs
	 * motivoEscolhido and cancelarService to be set, which the dialog's OK button and the service
	 * callbacks provide.
	 */
	private void chamarServicoCancelamento(boolean visualizouTaxa, boolean confirmouMensagem) {
		visualizouTaxaCancelamento = visualizouTaxa;
		confirmouMensagemCancelamento = confirmouMensagem;

		CancelarCorridaPassageiroObj req = new CancelarCorridaPassageiroObj();
		req.setId(solObj.getSolicitacaoID());
		req.setUser_id(configObj.getToken());
		req.setCliente_id(clienteObj.getClienteID());
		req.setMotivo_cancelamento_id(motivoEscolhido.getId());
		req.setVisualizouTaxaCancelamento(visualizouTaxaCancelamento);
		req.setConfirmouMensagem(confirmouMensagemCancelamento);
		cancelarService.enviar(req);
	}

	/**
	 * Creates the cancel service once, sets setShowError(false) on it, and requests the
	 * cancellation reasons. The reasons callback opens the dialog.
	 */
	private void iniciarCancelamento() {
		if (cancelarService == null) {
			cancelarService = new CancelarCorridaPassageiroService(DetalhesTaxistaActivity.this, new ICallbackIncompletePost() {
				@Override
				public void onIncompletePost(Throwable t) {
					// When the post is incomplete, the server status is checked. DIFF_STATUS
					// returns to the main screen with CLEAR_TOP and EXTRA_INTENT set to true. Any
					// other result resends with the same flags, and exceptions are ignored.
					ObterCorridaAtivaClienteService.checkStatusSolicitacao(DetalhesTaxistaActivity.this, new ICallback() {
								@Override
								public void callback(String msgErro, Serializable resposta) {
									try {
										if (resposta == ErrConnStatusEnum.DIFF_STATUS) {
											Intent intent = new Intent(DetalhesTaxistaActivity.this, MainPassageiroActivity.class);
											intent.putExtra(Intent.EXTRA_INTENT, Boolean.TRUE);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										} else {
											chamarServicoCancelamento(visualizouTaxaCancelamento, confirmouMensagemCancelamento);
										}
									} catch (Exception e) {
										// nada
									}
								}
							}
					);
				}

				@Override
				public void callback(String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// On success, the stored request is marked CANCELADO, the three client
							// message fields are cleared, the request is saved and the screen
							// closes.
							if (resposta != null) {
								DefaultObj obj = (DefaultObj) resposta;
								if (obj.isSuccess()) {
									solObj.getSolicitacao().getStatusSolicitacao().setStatus(StatusSolicitacaoEnum.CANCELADO.getData());
									solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente(null);
									solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_en(null);
									solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_es(null);
									solObj.salvar(DetalhesTaxistaActivity.this);
									finish();
									return;
								} else if (obj.getValidationErrors() != null && obj.getValidationErrors().length > 0
										&& "visualizou_taxa_cancelamento".equals(obj.getValidationErrors()[0].getField())) {
									iniciarCancelamento();
									return;
								} else if (obj.getValidationErrors() != null && obj.getValidationErrors().length > 0
										&& "confirmou_mensagem_cancelamento".equals(obj.getValidationErrors()[0].getField())) {
									// A confirmou_mensagem_cancelamento error shows the server's
									// message. Confirming resends with confirmation set to true,
									// and backing out resets both flags.
									Util.showMessage(DetalhesTaxistaActivity.this, obj.getValidationErrors()[0].getMessage(), 0, "Aten\u00e7\u00e3o",
									false, getString(R.string.confirmar), new ICallback() {
										@Override
										public void callback(String msgErro, Serializable resposta) {
											chamarServicoCancelamento(visualizouTaxaCancelamento, true);
										}
									}, getString(R.string.voltar), new ICallback() {
										@Override
										public void callback(String msgErro, Serializable resposta) {
											confirmouMensagemCancelamento = visualizouTaxaCancelamento = false;
										}
									});

									return;
								}
							}

							// Since setShowError(false) is set on the service, any other error
							// text is shown here.
							if (!Util.ehVazio(msgErro)) {
								Util.showMessageAviso(DetalhesTaxistaActivity.this, msgErro);
							}
						}
					});
				}
			});
		}
		cancelarService.setShowError(false);

		if (motivoCancelamentoService == null) {
			motivoCancelamentoService = new MotivoCancelamentoClienteService(DetalhesTaxistaActivity.this, new ICallback() {
				@Override
				public void callback(String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A non-null error is shown. A successful response stores the reasons
							// and opens the dialog. An unsuccessful response with no error text
							// does nothing.
							if (msgErro != null) {
								Util.showMessageAviso(DetalhesTaxistaActivity.this, msgErro);
							} else if (resposta != null) {
								MotivoCancelamentoObj motivoObj = (MotivoCancelamentoObj) resposta;
								if (motivoObj.isSuccess()) {
									motivosCancelamento = motivoObj.getResponse();
									mostrarDialogoCancelamento();
								}
							}
						}
					});
				}
			});
		}

		MotivoCancelamentoObj reqMotivo = new MotivoCancelamentoObj();
		reqMotivo.setCliente_id(clienteObj.getClienteID());
		reqMotivo.setSolicitacao_id(solObj.getSolicitacaoID());

		motivoCancelamentoService.enviar(reqMotivo);
	}

	/**
	 * Kept so that a reasons response arriving while the dialog is already showing does not open a
	 * second one.
	 */
	private AlertDialog dialogCancelamento;

	private void mostrarDialogoCancelamento() {
		// The reasons callback can arrive after the activity is gone, so nothing is shown then.
		if (isDestroyed()) {
			return;
		}

		if (dialogCancelamento != null && dialogCancelamento.isShowing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(DetalhesTaxistaActivity.this,  R.style.AppTheme_CustomDialogTxm);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View viewInflated = inflater.inflate(R.layout.cancelamento_dialog, null);
		TextView title = viewInflated.findViewById(R.id.title);
		title.setTypeface(Util.getCustomFontNextHeavy(this));
		TextView subTitle = viewInflated.findViewById(R.id.subtitle);
		subTitle.setTypeface(Util.getCustomFontMedium(this));

		final Button btnOK = viewInflated.findViewById(R.id.btnOK);
		btnOK.setTypeface(Util.getCustomFontBold(this));
		StyleUtil.drawThemeColoredButton(this, btnOK);
		// OK stays disabled until a reason is tapped.
		btnOK.setEnabled(false);

		// This local shadows the field of the same name and is true only when a fee above 0.001
		// was shown. For example, a fee of 5.0 fills the subtitle with the formatted amount and
		// sets it to true, while a null or zero fee leaves it false.
		boolean visualizouTaxaCancelamento = false;
		try {
			if (motivosCancelamento.getTaxa_cancelamento() != null && motivosCancelamento.getTaxa_cancelamento() > 0.001) {
				subTitle.setText(getString(R.string.cancelamento_com_cobranca,
						Util.formatarMoeda(motivosCancelamento.getTaxa_cancelamento(), clienteObj.getSiglaMoeda())));
				visualizouTaxaCancelamento = true;
			} else {
				// With no fee, the subtitle is hidden when
				// StatusSolicitacaoEnum.isAguardandoPagamento reports true.
				if (StatusSolicitacaoEnum.isAguardandoPagamento(this)) {
					subTitle.setVisibility(View.GONE);
				}
			}
		} catch (Throwable t) {
			//noop
		}

		builder.setView(viewInflated);

		dialogCancelamento = builder.create();
		final CancelamentoAdapter arrayAdapter = new CancelamentoAdapter(this, motivosCancelamento.getMotivos());
		ListView lista = viewInflated.findViewById(R.id.list);
		lista.setAdapter(arrayAdapter);
		lista.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Cleared so OK cannot reuse a reason picked in an earlier dialog.
		motivoEscolhido = null;

		final boolean finalVisualizouTaxaCancelamento = visualizouTaxaCancelamento;
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				btnOK.setEnabled(true);

				// The reason is indexed by the row id, so this depends on CancelamentoAdapter
				// reporting each row's array index as its id.
				motivoEscolhido = motivosCancelamento.getMotivos()[(int) id];
				arrayAdapter.setSelectedItemPosition(position);
				arrayAdapter.notifyDataSetChanged();
			}
		});

		Button btnCancelar = viewInflated.findViewById(R.id.btnCancelar);
		btnCancelar.setTypeface(Util.getCustomFontBold(this));

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (motivoEscolhido == null) return;

				// Sends with the fee flag computed for this dialog and the current confirmation
				// flag, which is reset to false when the cancellation starts.
				chamarServicoCancelamento(finalVisualizouTaxaCancelamento, confirmouMensagemCancelamento);
				dialogCancelamento.dismiss();
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogCancelamento.dismiss();
			}
		});

		// The dialog is shown only while Util.isRunning reports true. Otherwise it is created but
		// not shown.
		if (Util.isRunning(this)) {
			dialogCancelamento.show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 2508 with a first result of PERMISSION_GRANTED can trigger the call,
		// by simulating a tap on the call button when autoLigarAposPermissao is set. Every other
		// outcome clears the flag.
		if (requestCode == 2508) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (autoLigarAposPermissao) {
					btnLigar.performClick();
					autoLigarAposPermissao = false;
				}
			} else {
				autoLigarAposPermissao = false;
			}
		} else {
			autoLigarAposPermissao = false;
		}
	}
}
