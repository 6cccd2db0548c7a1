package br.com.evtetix.passenger.drivermachine.passageiro;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import androidx.fragment.app.FragmentContainerView;

import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.AgendarTaxiObj;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.EnderecoSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.servico.AgendarTaxiService;
import br.com.evtetix.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.evtetix.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.LogCorrida;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.Util;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.io.Serializable;

public class EstimativasCategoriasActivity extends MapControllerActivity {
    private SolicitarTaxiService solicitarService;
    private AgendarTaxiService agendamentoService;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private ClienteSetupObj cliSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private Integer categoriaId;
    private SingleDateAndTimePicker pickerAgendamento;
    /**
     * This is true only after the server reported that no drivers are available for the last
     * request.
     */
    private boolean erroNenhumMotorista;
    private ConfirmarPartidaFragment confirmarPartidaFragment;
    private DescontoFragment descontoFragment;
    private FragmentContainerView containerConfirmarPartida;
    private FragmentContainerView containerDesconto;
    /**
     * This is cleared again when a validation error resets the view.
     */
    private boolean travarInteracoes = false;

    /**
     * The service is built once and reused. Error display is turned off on every call because the
     * callbacks below show all messages themselves.
     */
    private void criarServicoChamadaTaxi() {
		if (solicitarService == null) {
			solicitarService = new SolicitarTaxiService(this, new ICallbackIncompletePost() {
				@Override
				public void onIncompletePost(Throwable t) {
					CrashUtil.log("Erro de rede - SolicitarTaxiService");
					// Recuperar se há corrida na api
					ObterCorridaAtivaClienteService.checkStatusSolicitacao(EstimativasCategoriasActivity.this, new ICallback() {
						@Override
						public void callback(String msgErro, Serializable resposta) {
							try {
								// DIFF_STATUS means the backend did create the ride even though
								// the reply was lost, so the app goes to the main screen instead
								// of finishing the request flow again.
								if (resposta == ErrConnStatusEnum.DIFF_STATUS) {
									CrashUtil.log("Ocorreu erro de rede, mas a corrida foi solicitada");
									// Chamada ocorreu no back-end, mas não retornou a resposta da API devido a um erro de rede
									Intent main = new Intent(EstimativasCategoriasActivity.this, MainPassageiroActivity.class);
									main.putExtra(Intent.EXTRA_INTENT, Boolean.TRUE);
									// CLEAR_TOP brings back an existing main screen and removes
									// the activities stacked above it, so this screen is not left
									// behind.
									main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(main);
									finish();
									// The transition override comes after finish() so that the
									// fade applies to this screen closing.
									EstimativasCategoriasActivity.this.overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
								} else {
									CrashUtil.log("Ocorreu erro de rede, mas a corrida não foi solicitada");
									// Chamada não ocorreu. Prosseguir com a finalização do processo de solicitação de corrida.
									finalizarSolicitacao();
								}
							} catch (Exception e) {
								// Ocorreu erro de rede (usuário saiu da activity?)
								CrashUtil.log("Ocorreu erro de rede, (usuário saiu da activity?)");
							}
						}
					});
				}
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					// The reply is handled through the activity handler, so all view and fragment
					// changes run on that handler's thread.
					EstimativasCategoriasActivity.this.handler.post( new Runnable() {
						public void run() {
                            if (resposta != null) {
                                SolicitarTaxiObj solicitarTaxiObj =  (SolicitarTaxiObj)resposta;
								SolicitacaoSetupObj solSetupObj = SolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
								// The previous request and its address are cleared on every
								// non-null reply, before success is checked. A failed request
								// therefore also leaves no earlier request stored.
								solSetupObj.apagar(EstimativasCategoriasActivity.this); // excluir dados da solicitação anterior
								// Apagar endereço da solicitação anterior
								solSetupObj.getEndereco().apagar(EstimativasCategoriasActivity.this);
                                if (solicitarTaxiObj.isSuccess()) {
                                    CrashUtil.log("Corrida solicitada com sucesso");
                                    ClienteHistoricoObj endHistorico;
									// Salvar últimos dados de solicitação
									cliSetupObj.salvarDadosNova(EstimativasCategoriasActivity.this, pagSetupObj.getTipoPagamento().getTipo(), categoriaId);
									// Salvar origem e destino no histórico
									EnderecoObj origem = novaSetupObj.getEnderecoOrigem();
									EnderecoObj destino = novaSetupObj.getEnderecoDestino();
									endHistorico = ClienteHistoricoObj.getInstance(EstimativasCategoriasActivity.this);
									endHistorico.addHistoricoPartida(EstimativasCategoriasActivity.this, origem.getLat(), origem.getLng(), origem.recuperarLogradouroComNumero(), origem.getBairro(), origem.getCidade(), origem.getUf(), origem.getApelido());
									// The destination goes into history only when it exists, is
									// valid and has a street name. The origin is always recorded.
									if (destino != null && destino.isValid() && !Util.ehVazio(destino.getLogradouro())) {
										endHistorico.addHistoricoDesejado(EstimativasCategoriasActivity.this, destino.getLat(), destino.getLng(), destino.recuperarLogradouroComNumero(), destino.getBairro(), destino.getCidade(), destino.getUf(), destino.getApelido());
									}
									// Salvar dados da solicitação
									solSetupObj.setSolicitacao(solicitarTaxiObj.getResponse());
                                    Util.log("STATUS CORRIDA CHAMADA = " + solicitarTaxiObj.getResponse().getStatusSolicitacao().getStatus());
									solSetupObj.setClienteID(cliSetupObj.getClienteID());
									solSetupObj.setTimestampSolicitacao(System.currentTimeMillis());
									solSetupObj.setEndereco(preencherEndereco());
									if (solicitarTaxiObj.getResponse().getTempoExpiracao() != null) {
										// The expiry time is read as seconds and stored as an
										// absolute epoch-millisecond moment. For example, 300
										// becomes now + 300000 ms. When the server sends no expiry
										// time, the previously stored moment is left unchanged.
										solSetupObj.setMomentoExpiracaoCodigoPix(System.currentTimeMillis() + (solicitarTaxiObj.getResponse().getTempoExpiracao() * 1000));
									}
									solSetupObj.setCodigoPixCopiaCola(solicitarTaxiObj.getResponse().getCodigoPixCopiaCola());
									solSetupObj.setValorPix(solicitarTaxiObj.getResponse().getValorPix());
									// Everything set above is persisted by this single save, so
									// any new field must be set before this line.
									solSetupObj.salvar(EstimativasCategoriasActivity.this);
									// Criar novo log da corrida
									LogCorrida.getInstance().criarNovoLogCorrida(EstimativasCategoriasActivity.this);
									// Salvar forma de pagamento
									pagSetupObj.salvar(EstimativasCategoriasActivity.this);
									// Marcar endereço de origem como novo
									origem.setNovo(true);
									// Cancelar notificações e voltar para a tela principal
									NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
									// This removes every notification the app has posted, not only
									// ride-related ones.
									notificationManager.cancelAll();
									Intent i = new Intent(EstimativasCategoriasActivity.this, MainPassageiroActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
                                } else {
                                    CrashUtil.log("Erro ao solicitar corrida");
									// The flag is reset before each failure is evaluated. It
									// becomes true again only for the "taxistas" error.
									erroNenhumMotorista = false; // Resetar
									// Verificar se houve erro de validação, se sim, exibir ao usuário para correção
									ValidationErrors[] errosValidacao = solicitarTaxiObj.getValidationErrors();
									if (errosValidacao != null && errosValidacao.length > 0) {
										// Verificar se cliente precisa selecionar uma categoria e / ou tipo de pagamento e / ou cadastramento foto e / ou ajustar valor por não existir mais desconto
										if ("categoria_id".equalsIgnoreCase(errosValidacao[0].getField()) || (descontoFragment == null || !descontoFragment.isVisible())) {
											// Se estiver visivel, ocultar fragment de desconto
											if (descontoFragment != null && descontoFragment.isVisible()) {
												// The reference is cleared along with hiding the
												// container, so that later visibility checks treat
												// the discount step as closed.
												descontoFragment = null;
												containerDesconto.setVisibility(View.GONE);
											}
											// Cancelar ação atual do usuário, se houver
											configurarConfirmacaoEndereco(false);
											if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
												confirmarPartidaFragment.dismiss();
												confirmarPartidaFragment = null;
												containerConfirmarPartida.setVisibility(View.GONE);
											}
											refreshMapPaddings();
											atualizarView(false);
                                            atualizarMapa();
											atualizarCamera();
											handler.postDelayed(()->atualizarCamera(), 2000);
											// Interactions are unlocked so the user can correct
											// the request.
											travarInteracoes = false;
										}
										if ("taxistas".equalsIgnoreCase(errosValidacao[0].getField())) {
											erroNenhumMotorista = true;
											// The server text is used when present, otherwise the
											// default text. Both become "<reason>. <cannot
											// request>."
											String msgNenhumMotorista = (!Util.ehVazio(errosValidacao[0].getMessage()) ? errosValidacao[0].getMessage() : getString(R.string.nenhum_motorista_proximo)) + ". " + getString(R.string.nao_e_possivel_solicitar) + ".";
											Util.showMessageAviso(EstimativasCategoriasActivity.this, msgNenhumMotorista);
											// Each return skips the generic message at the end,
											// because a specific message or screen has already
											// been shown.
											return;
										} else if ("filtros".equalsIgnoreCase(errosValidacao[0].getField())) {
											String msgNenhumMotorista = (!Util.ehVazio(errosValidacao[0].getMessage()) ? errosValidacao[0].getMessage() : getString(R.string.nenhum_motorista_proximo_filtro)) + ". " + getString(R.string.altere_os_filtros) + ".";
											Util.showMessageAviso(EstimativasCategoriasActivity.this, msgNenhumMotorista);
											return;
										} else if ("valor".equalsIgnoreCase(errosValidacao[0].getField()) || "estimativa_valor".equalsIgnoreCase(errosValidacao[0].getField()) || "tarifa_categoria_id".equalsIgnoreCase(errosValidacao[0].getField()) || "cashback_id".equalsIgnoreCase(errosValidacao[0].getField())) {
											CrashUtil.log("Erro de valor, categoria ou cashback vencido");
											// Recalcular estimativa da corrida
											enviarService(false);
										} else if ("tipo_pagamento".equalsIgnoreCase(errosValidacao[0].getField())) {
											// tipo de pagamento indisponível no momento do chamado
											CrashUtil.log("Erro de tipo de pagamento");
											ModalBottomSheet.show(EstimativasCategoriasActivity.this,
													getString(R.string.servico_indisponivel_momento),
													msgErro,
													0,
													View.GONE,
													getString(R.string.alterar_metodo_pagamento),
											() -> handler.post(() -> {
												// Se estiver visível, ocultar fragment de desconto
												if (containerDesconto.getVisibility() == View.VISIBLE) {
													ocultarEtapaDesconto();
												}
												handler.post(() -> {
													// Exibir tela de pagamentos
													if (travarInteracoes()) {
														Intent intent = new Intent(EstimativasCategoriasActivity.this, PagamentosCategoriasActivity.class);
														startActivity(intent);
														EstimativasCategoriasActivity.this.overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
													}
												});
											}), null, null);
											return;
										} else if ("foto_passageiro".equalsIgnoreCase(errosValidacao[0].getField())) {
											exibirAvisoAdicionarFoto();
											return;
										} else {
											// erro desconhecido
											CrashUtil.log("Erro desconhecido");
										}
									}
									if (!Util.ehVazio(msgErro)) {
            							Util.showMessageAviso(EstimativasCategoriasActivity.this, msgErro);
									} else {
										// Não exibir mensagem para erro de versão inválida
										if (solicitarTaxiObj.getValidationErrors() == null || solicitarTaxiObj.getValidationErrors().length == 0 || !"versao".equals(solicitarTaxiObj.getValidationErrors()[0].getField())) {
            								Util.showMessageAviso(EstimativasCategoriasActivity.this, R.string.erroinesperado);
										}
            						}
                                }
                            } else {
                                CrashUtil.log("Resposta vazia da api de solicitar corrida");
                                // Resposta vazia?
                                if (!Util.ehVazio(msgErro)) {
            						Util.showMessageAviso(EstimativasCategoriasActivity.this, msgErro);
            					} else {
            						Util.showMessageAviso(EstimativasCategoriasActivity.this, R.string.erroinesperado);
            					}
                            }
						}

						// This copies the origin of the new request into the stored address setup
						// that is saved with the request.
						private EnderecoSolicitacaoSetupObj preencherEndereco() {
							EnderecoSolicitacaoSetupObj endSetupObj = EnderecoSolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
							EnderecoObj origem = novaSetupObj.getEnderecoOrigem();
							endSetupObj.setBairro(origem.getBairro());
							endSetupObj.setCep(origem.getCep());
							endSetupObj.setEndereco(origem.getEndereco());
							endSetupObj.setComplemento(origem.getComplemento());
							endSetupObj.setCidade(origem.getCidade());
							endSetupObj.setLat(origem.getLat());
							endSetupObj.setLng(origem.getLng());
							endSetupObj.setApelido(origem.getApelido());
							return endSetupObj;
						}
					});
				}
			});
		}
		// The callbacks show their own messages, so the service must not show errors as well.
		solicitarService.setShowError(false);
	}

	/**
	 * The scheduling service is built once and reused.
	 */
	private void criarServicoAgendamentoTaxi() {
		if (agendamentoService == null) {
			agendamentoService = new AgendarTaxiService(this, new ICallback() {
				@Override
				public void callback(String msgErro, Serializable resposta) {
					EstimativasCategoriasActivity.this.handler.post( new Runnable() {
						public void run() {
							if (resposta != null) {
								AgendarTaxiObj agendarTaxiObj =  (AgendarTaxiObj)resposta;
								SolicitacaoSetupObj solSetupObj = SolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
								// As with immediate requests, stored request data is cleared
								// whether or not scheduling succeeded.
								solSetupObj.apagar(EstimativasCategoriasActivity.this); // excluir dados da solicitação anterior
								// Apagar endereço da solicitação anterior
								solSetupObj.getEndereco().apagar(EstimativasCategoriasActivity.this);
								if (agendarTaxiObj.isSuccess()) {
									CrashUtil.log("Agendamento de corrida com sucesso");
									// Exibir mensagem de agendamento de corrida com sucesso
									String dataFormatada = Util.getDataHoraFormatada(EstimativasCategoriasActivity.this, pickerAgendamento.getDate());
									String mensagem = String.format(getString(R.string.agendamentoConfirmado), dataFormatada) + ".";
									// Cashback counts only when one is set and has a non-empty id.
									// It selects which fare notice is shown.
									boolean comCashback = novaSetupObj.getCashback() != null && !Util.ehVazio(novaSetupObj.getCashback().getId());
									// The app returns to the main screen only once this modal is
									// dismissed.
									ModalBottomSheet.show(EstimativasCategoriasActivity.this, getString(R.string.agendamentoConfirmadoTitulo), mensagem, getString(comCashback ? R.string.tarifa_cobrada_momento_embarque_cashback : R.string.tarifaCobradaMomentoEmbarque), 0, View.GONE, getString(R.string.voltarParaTelaInicial), null, null, null, false, new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialogInterface) {
											// Cancelar notificações e voltar para a tela "principal"
											NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
											notificationManager.cancelAll();
											Intent i = new Intent(EstimativasCategoriasActivity.this, MainPassageiroActivity.class);
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(i);
										}
									});
								} else {
									CrashUtil.log("Erro no agendamento de corrida");
									if (!Util.ehVazio(msgErro)) {
										Util.showMessageAviso(EstimativasCategoriasActivity.this, msgErro);
									} else {
										Util.showMessageAviso(EstimativasCategoriasActivity.this, R.string.erroinesperado);
									}
								}
							} else {
								CrashUtil.log("Resposta vazia da api de agendar corrida");
								// Resposta vazia?
								if (!Util.ehVazio(msgErro)) {
									Util.showMessageAviso(EstimativasCategoriasActivity.this, msgErro);
								} else {
									Util.showMessageAviso(EstimativasCategoriasActivity.this, R.string.erroinesperado);
								}
							}
						}
					});
				}
			});
		}
		// The callback shows its own messages, so the service must not show errors as well.
		agendamentoService.setShowError(false);
	}
}
