package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import br.com.evtetix.passenger.drivermachine.InAppReviewModalActivity;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.InAppAcaoPendenteEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.ObterPendentesObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.evtetix.passenger.drivermachine.obj.json.RegistrarAcaoAppReviewObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.servico.ObterAvaliacoesPendentesService;
import br.com.evtetix.passenger.drivermachine.servico.ObterTermoAtualService;
import br.com.evtetix.passenger.drivermachine.servico.RegistrarAcaoAppReviewService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.LogCorrida;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.util.Calendar;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

	private StatusSolicitacaoEnum currentStatus;

	private boolean localRequisitado = true;

	private SolicitacaoSetupObj solObj;
	private ClienteSetupObj clienteObj;
	private EnderecoObj objEnderecoOrigem;
	private GPSDataObj gpsUsuario;
	private SelecaoGeneroBottomSheet dialogGenero;
	private boolean erroAtualizacaoGenero;

	// Variável para controlar se deve registrar ou não a ação após fechar a popup in-app review
	private boolean registrarAcao = true;

	private boolean showInAppReview = true;

	private boolean isNPSAberto = false;

	private boolean isAvaliacaoAberto = false;

	// Variável para controlar se já exibiu o modal para atualizar dados pendentes ao longo dessa sessão de uso do app (em memória)
	private boolean exibiuModalGenero;
	private boolean exibiuModalFoto;
	private boolean exibiuModalCupom;

	private BottomSheetDialog dialogFoto;
	private AlertDialog dialogCpf;
	private AlertDialog dialogCreditoAdicionado;
	private AlertDialog dialogCupomPrimeiraSolicitacao;

	private AppCompatTextView txtBoasVindas;
	private View mLayConteudoVeiculo;

	private Button[] npsDigits;

	/**
	 * The callback always gets a null error and an address text, falling back to
	 * enderecoindisponivel when the lookup or formatting throws.
	 */
	private void buscarEndereco(final GPSDataObj gps, final ICallback callback) {

		handler.post(new Runnable() {

			@Override
			public void run() {

				try {
					locRet.getEndereco(MainPassageiroActivity.this, gps.getLatitude(), gps.getLongitude(),
							StatusSolicitacaoEnum.EM_ANDAMENTO == currentStatus, 1, new ICallbackAddress() {

								@Override
								public void callback(EnderecoObj pEndereco) {

									// The origin takes the looked-up data even when the readable
									// text cannot be built.
									objEnderecoOrigem.copyDataFrom(pEndereco);

									String endereco;

									try {
										endereco = pEndereco.recuperarMelhorEnderecoCompleto();
									} catch (Exception ignored) {

										endereco = getString(R.string.enderecoindisponivel);
									}

									callback.callback(null, endereco);
								}
							});
				} catch (Exception ignored) {

					callback.callback(null, getString(R.string.enderecoindisponivel));
				}
			}
		});
	}

	private void obterAvaliacoesPendentes() {

		if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this) && !StatusSolicitacaoEnum.isAguardandoPagamento(this)) {

			// Cleared so verificarPendentes does not query again until something sets it back.
			// registrarAcao is re-armed for the next popup.
			showInAppReview = false;
			registrarAcao = true;

			final ObterAvaliacoesPendentesService service = new ObterAvaliacoesPendentesService(this, new ICallback() {

				@Override
				public void callback(String pErrorMessage, Serializable pResposta) {

					// The result is handled 1000 ms later on the handler thread, not inside the
					// service callback.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

							if (pResposta != null) {
								try {
									final ObterPendentesObj obj = (ObterPendentesObj) pResposta;

									if (obj.isSuccess()) {
										if (obj.getResponse().getAppReview().isMostrar()) {

											// At the "CONVIDADO" stage the pending in-app action
											// is cleared and the popup opens at GOSTEI. Any other
											// stage goes through the pending-action check.
											if ("CONVIDADO".equals(obj.getResponse().getAppReview().getEtapa())) {

												clienteObj.setInAppAcaoPendente(MainPassageiroActivity.this, InAppAcaoPendenteEnum.NONE);
												apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.GOSTEI);

											} else {

												verificarInAppAcaoPendenteMostrarPopup();
											}
										} else if (obj.getResponse().isNps_mostrar()) {

											// The NPS popup is never shown while the request is
											// awaiting payment.
											if (!StatusSolicitacaoEnum.isAguardandoPagamento(MainPassageiroActivity.this)) {
												verificarNPSAcaoPendenteMostrarPopup();

											} else {

												isNPSAberto = false;
											}
										} else {
											isNPSAberto = false;
										}
									}
								} catch (Exception ex) {
									CrashUtil.logException(ex);
								}
							}
						}
					}, 1000);
				}
			});

			// Without a client id nothing is sent, so the callback above never runs.
			if (!Util.ehVazio(clienteObj.getClienteID())) {
				final ObterPendentesObj obj = new ObterPendentesObj();

				obj.setCliente_id(clienteObj.getClienteID());

				service.setShowError(false);

				service.enviar(obj);
			}
		}
	}

	private void registrarAcao(RegistrarAcaoAppReviewService.ACOES acao, Boolean mostrarError, final Runnable onSuccess, final Runnable onError) {

		final RegistrarAcaoAppReviewService service = new RegistrarAcaoAppReviewService(this, new ICallback() {

			@Override
			public void callback(String pErrorMessage, Serializable pResposta) {

				if (pResposta != null) {

					RegistrarAcaoAppReviewObj objRet = (RegistrarAcaoAppReviewObj) pResposta;

					if (objRet.isSuccess()) {

						if (onSuccess != null) {

							onSuccess.run();
						}
					} else {

						if (onError != null) {

							onError.run();
						}
					}
				} else {

					if (onError != null) {

						onError.run();
					}
				}

				// This is independent of onSuccess and onError. The notice is shown only when
				// mostrarError is true and a non-empty error came back. mostrarError is unboxed,
				// so it must not be null.
				if (mostrarError && !Util.ehVazio(pErrorMessage)) {

					Util.showMessageAviso(MainPassageiroActivity.this, getString(R.string.nao_conseguimos_comunicar_loja));
				}
			}
		});

		if (!Util.ehVazio(clienteObj.getClienteID())) {
			final RegistrarAcaoAppReviewObj obj = new RegistrarAcaoAppReviewObj();

			obj.setCliente_id(clienteObj.getClienteID());
			obj.setAcao(acao.name());

			service.setShowError(false);

			service.enviar(obj);
		}
	}

	private boolean verificarAtualizacaoPendenteDeTermos() {

		final boolean requerAtualizacao = clienteObj.getTermos_uso_habilitado()
				&& !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)
				&& clienteObj.getAceite_pendente();

		if (requerAtualizacao) {

			final ObterTermoAtualService service = new ObterTermoAtualService(this, new ICallback() {
				@Override
				public void callback(String pErrorMessage, Serializable pResposta) {

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

							ObterTermoAtualObj objRet = null;

							boolean retornoOK = false;

							if (pResposta != null) {

								objRet = (ObterTermoAtualObj) pResposta;

								retornoOK = objRet.isSuccess();
							}

							if (retornoOK) {

								// Request code 4 matches the case in onActivityResult that clears
								// aceite_pendente.
								TermosUsoPrivacidadeActivity.abrirTelaDeTermosOuPolitica(MainPassageiroActivity.this,
										objRet.getResponse(), false, true, false, false, 4,
										null, null, null);
							}
						}
					}, 1000);
				}
			});

			ObterTermoAtualObj objEnvio = new ObterTermoAtualObj();

			objEnvio.setBandeira_id(clienteObj.getBandeiraConfiguracaoId());

			service.setShowProgress(false);

			service.enviar(objEnvio);

			// Returns true once the request is sent, even if the response later fails. The caller
			// then skips the app review query on this pass.
			return true;
		}

		return false;
	}

	private void verificarPendentes() {

		if (isAvaliacaoAberto) {

			return;
		}

		// A pending terms update takes precedence. Pending reviews are queried only when no terms
		// request was sent and showInAppReview is still set.
		if (!verificarAtualizacaoPendenteDeTermos()) {

			if (showInAppReview) {

				obterAvaliacoesPendentes();
			}
		}

		boolean avisarAtualizacao = false;

		// Se ainda não mostrou e realmente exige essa atualização
		if (!exibiuModalGenero && verificarAtualizacaoPendenteGenero() && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {

			abrirAtualizacaoGenero();

			avisarAtualizacao = true;
		}

		// Se ainda não mostrou e realmente exige essa atualização
		if (!exibiuModalFoto && verificarAtualizacaoPendenteFoto() && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {

			abrirAtualizacaoFoto();

			avisarAtualizacao = true;
		}

		// If the gender or photo modal was opened, the credit and coupon modals wait for a later
		// pass.
		if (avisarAtualizacao) {

			return;
		}

		// At most one of these opens per pass, and the credit modal wins over the coupon modal.
		if (verificarExibicaoAvisoCreditoPrimeiroLogin() && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {

			abrirModalCreditoAdicionado(clienteObj.getValorRecargaPrimeiroLogin());
		} else if (!exibiuModalCupom && verificarExibicaoAvisoCupomPrimeiraSolicitacao() && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {

			abrirModalCupomPrimeiraSolicitacao(clienteObj.getDescontoCupomPrimeiraSolicitacao(), clienteObj.getValorMaximoCupomPrimeiraSolicitacao());
		}
	}

	public boolean existemPendencias() {

		// During an active request this reports no pending items, even if a dialog is open.
		if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {

			return false;
		}

		boolean avaliacaoOuTermosPendentes = (isAvaliacaoAberto
				|| (clienteObj.getTermos_uso_habilitado() && clienteObj.getAceite_pendente()));

		// A pending gender update stops counting once an update error was flagged.
		boolean atualizacaoGenero = (verificarAtualizacaoPendenteGenero() && !erroAtualizacaoGenero);

		boolean dialogOpen = (
				(dialogGenero != null && dialogGenero.isVisible()) ||
						(dialogCpf != null && dialogCpf.isShowing()) ||
						(dialogFoto != null && dialogFoto.isShowing()) ||
						(dialogCreditoAdicionado != null && dialogCreditoAdicionado.isShowing()) ||
						(dialogCupomPrimeiraSolicitacao != null && dialogCupomPrimeiraSolicitacao.isShowing())
		);

		if (avaliacaoOuTermosPendentes
				|| atualizacaoGenero
				|| dialogOpen) {

			return true;
		}

		return false;
	}

	// Intercepta o botão de volta do aparelho
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Start tracking only on the first press, so onKeyUp sees isTracking(). Returning true
		// consumes the press, and a held key, which repeats, is not acted on.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Chama o metodo apenas quando clicado.
			// Não chama no metodo onKeyUp quando segura o botão
			event.startTracking();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Only a tracked release that was not cancelled counts as a back press. A long press
		// cancels the event, so it never reaches goBack.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {

			goBack();

			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Back sends the user to the home screen instead of finishing this activity, so the map and
	 * any running request stay in place.
	 */
	private void goBack() {

		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	@Override
	public void onStop() {

		// Verifica se possui solicitacao ativa
		if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {

			// The ride log records stops only while a request is active.
			LogCorrida.getInstance().registrarMensagem(this, "MainPassageiroActivity - onStop()");
		}

		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		boolean retornoValido = (resultCode == RESULT_OK);

		switch (requestCode) {
			case 4:
				if (retornoValido) {

					clienteObj.setAceite_pendente(false);

					clienteObj.salvar(this);
				}

				break;
			// Returning successfully from the rating screen re-runs the whole pending check.
			case 3:
				if (retornoValido) {
					isAvaliacaoAberto = false;

					verificarPendentes();
				}

				break;
			case 2:

				if (retornoValido) {

					final Boolean deveFecharPopUpModal = data.getBooleanExtra("DEVE_FECHAR_POPUP_MODAL", false);
					final Boolean retornarInAppReviewModal = data.getBooleanExtra(InAppReviewModalActivity.PRESSIONOU_VOLTAR_IN_APP, false);
					final Serializable actionClicada = data.getSerializableExtra(InAppReviewModalActivity.IN_APP_ACAO_CLICADA);
					final int npsDigitoSelecionado = data.getIntExtra("NPS_DIGITO_SELECIONADO", -1);

					if (deveFecharPopUpModal) {

						isNPSAberto = false;

						// Cleared before fecharModalPopup so that closing the popup from here does
						// not register an app review action.
						registrarAcao = false;

						fecharModalPopup(false);
					}

					if (retornarInAppReviewModal) {
						apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.GOSTEI);
					}

					if (actionClicada != null) {

						RegistrarAcaoAppReviewService.ACOES acao = (RegistrarAcaoAppReviewService.ACOES) actionClicada;

						if (acao == RegistrarAcaoAppReviewService.ACOES.AVALIAR) {
							registrarAcao(RegistrarAcaoAppReviewService.ACOES.AVALIAR, true, new Runnable() {
								@Override
								public void run() {
									ManagerUtil.abrirAvaliacaoLoja(MainPassageiroActivity.this);
								}
							}, null);

						} else if (acao == RegistrarAcaoAppReviewService.ACOES.PERGUNTAR_DEPOIS) {

							registrarAcao(RegistrarAcaoAppReviewService.ACOES.PERGUNTAR_DEPOIS, false, null, null);

						} else if (acao == RegistrarAcaoAppReviewService.ACOES.NAO_OBRIGADO) {
							registrarAcao(RegistrarAcaoAppReviewService.ACOES.NAO_OBRIGADO, false, null, null);

						} else {
							apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.GOSTEI);
						}

					}

					// -1 is the default when no NPS digit was returned. Any other value is used as
					// an index into npsDigits and must be below its length.
					if (npsDigitoSelecionado > -1) {

						for (Button npsDigit : npsDigits) {
							npsDigit.setSelected(false);
						}

						npsDigits[npsDigitoSelecionado].setSelected(true);
					}
				}

				break;
			case 1:

				// The search result is always copied into the origin, whatever the resultCode.
				final EnderecoObj objSearched = EnderecoObj.getInstanceSearch();

				objSearched.setNovo(false);

				EnderecoObj.getInstanceOrigem().copyDataFrom(objSearched);

				posicionarGpsEnderecoDefinido();

				break;
			case 1000:

				if (resultCode == RESULT_OK) {

					posicionarGpsEnderecoDefinido();

				} else if (resultCode == RESULT_CANCELED) {
					// If location settings were cancelled, the unavailable alert appears after
					// 5000 ms.
					handler.postDelayed(alertaLocalizacaoNaoDisponivel, 5000);
				}

				break;
			case 1001:

				if (resultCode == RESULT_OK) {

					posicionarGpsEnderecoDefinido();

				} else if (resultCode == RESULT_CANCELED) {
					// The alert shows only when the origin is unknown or came from GPS, and only
					// if it is not already showing.
					if (objEnderecoOrigem == null
							|| objEnderecoOrigem.isFromGPS()) {

						if (dialogAvisoGps == null
								|| !dialogAvisoGps.isShowing()) {

							alertaLocalizacaoNaoDisponivel.run();
						}
					}
				}

				super.onActivityResult(requestCode, resultCode, data);

				break;
		}
	}

	/**
	 * True only for a manually chosen origin with a valid position while no GPS location is being
	 * requested.
	 */
	private boolean isEnderecoDefinido() {

		return !objEnderecoOrigem.isFromGPS()
				&& !localRequisitado
				&& !Util.invalidPosition(objEnderecoOrigem);
	}

	private void posicionarGpsEnderecoDefinido() {

		if (isEnderecoDefinido()) {

			gpsUsuario = new GPSDataObj();

			gpsUsuario.setLatitude(objEnderecoOrigem.getLat());
			gpsUsuario.setLongitude(objEnderecoOrigem.getLng());

			mostrarLocalizando(false);

			localRequisitado = false;

		} else {

			// Without a chosen address, the next GPS fix is treated as the first one and
			// repositions the map.
			firstRefreshLocationDone = false;

			localRequisitado = true;
		}

		// Runs in both branches. With a chosen address, gpsUsuario already holds its coordinates.
		refreshLocalizacao(false);
	}

	private void updateActions() {

		// Verifica se a localização está indisponível
		if (objEnderecoOrigem == null
				|| Util.invalidPosition(objEnderecoOrigem)) {

			mostrarLocalizando(true);

		} else {

			mostrarLocalizando(false);
		}

		int mHorarioAtual = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		String saudacao;

		// Determina o período do dia com base no horário atual
		if (mHorarioAtual >= 6 && mHorarioAtual < 18) {

			if (mHorarioAtual < 12) {

				saudacao = getString(R.string.mensagem_bom_dia);

			} else {

				saudacao = getString(R.string.mensagem_boa_tarde);
			}

		} else {

			saudacao = getString(R.string.mensagem_boa_noite);
		}

		String mensagemBoasVindas;

		if (clienteObj != null) {

			// Only the first word is shown. "Ana Souza" gives "Ana".
			String nome = clienteObj.getNome().split(" ")[0];
			mensagemBoasVindas = getString(R.string.mensagem_boas_vindas, saudacao, nome);

		} else {

			mensagemBoasVindas = getString(R.string.mensagem_boas_vindas_sem_nome, saudacao);
		}

		txtBoasVindas.setText(mensagemBoasVindas);

		// Address buttons are enabled only with a valid origin and no request id yet.
		if (!Util.invalidPosition(objEnderecoOrigem)
				&& (solObj == null || Util.ehVazio(solObj.getSolicitacaoID()))) {

			enableEnderecosButtons(true);

		} else {

			disableEnderecosButtons(false);
		}

		// Cancelling is allowed while awaiting release, or while dispatching when dynamic driver
		// search is off.
		if (solObj != null && (
				StatusSolicitacaoEnum.isAguardandoLiberacao(solObj) ||
						(StatusSolicitacaoEnum.isSolicitacaoDespachando(this) && !clienteObj.isDinamizarBuscaPorMotoristas())
		)) {

			enableCancelamentoButton(false);

		} else {

			disableCancelamentoButton(true);
		}

		handler.post(() -> {

			updateInfoCorrida();

			// Trip info is shown only for accepted, in-progress or waiting requests. In every
			// other state the vehicle layout is hidden.
			if (solObj != null
					&& !Util.ehVazio(solObj.getSolicitacaoID())
					&& (StatusSolicitacaoEnum.isAceito(solObj)
					|| StatusSolicitacaoEnum.isEmAndamento(solObj)
					|| StatusSolicitacaoEnum.isEmEspera(solObj))) {

				enableInfoCorrida(true);

			} else {

				mLayConteudoVeiculo.setVisibility(View.GONE);

				disableInfoCorrida(false);
			}

			updateSugestoes();
		});
	}

}
