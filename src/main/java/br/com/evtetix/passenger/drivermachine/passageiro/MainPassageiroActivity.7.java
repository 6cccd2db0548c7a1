package br.com.evtetix.passenger.drivermachine.passageiro;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import br.com.calnovan.mapa.MapWrapperLayout;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;
import java.util.HashSet;

/*
 * Main passenger screen: loads the passenger's active ride state and adapts the
 * bottom sheets, map and popups to the current request status.
 */
public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver
{
    //region variables

    private static HashSet<String> setIdSolicitacaoInativa = new HashSet<>();
    /**
     * IDs whose driver-cancellation message has already been shown, so each reason appears once
     * per request ID per process.
     */
    private static HashSet<String> setIdSolicitacaoCancelada = new HashSet<>();

    private BottomSheetBehavior behaviorAguardandoAceite;
    private LatLng latLngMotoristaMaisProximo;

    private ConstraintLayout clTabBar;

    private boolean localRequisitado = true, criandoActivity = true, orientarNorte = false, inserirCpfDepois = false,
            registrarAcao = true, showInAppReview = true, isNPSAberto = false, isAvaliacaoAberto = false;

    private ClienteSetupObj     clienteObj;
    private SolicitacaoSetupObj solObj;
    private FcmConfigObj        configObj;
    private StatusSolicitacaoEnum currentStatus;
    private GPSDataObj          gpsUsuario;
    private View layAtualizando;
    private AppCompatTextView txtAtualizando;
    private View                viewDetail;
    private RelativeLayout      layLocationContent;
    private MapWrapperLayout    mapWrapperLayout;
    private AlertDialog dialogCancelamento;
    private AlertDialog dialogNovaMensagem;
    private Marker destinoPassageiroMarker, enderecoMarker, taxiConfirmadoMarker;
    private EnderecoViewManager enderecoViewManager;
    private RotaManager rotaManager;
    private boolean precisaDinamizarTaxistas;
    private EnderecoObj objEnderecoOrigem;

    private ProgressBar customProgressBar;
    private int statusAnimacaoDinamizar = 0;
    private boolean jaAnimouAceite = false;
    private boolean jaAnimouPendente = false;
    private boolean isAnimandoAceite = false;
    private int alturaWindowOrigem = 0;
    private int larguraWindowOrigem = 0;
    private int alturaWindowDestino = 0;
    private int larguraWindowDestino = 0;
    Dialog alertaLocalizacaoDialog = null;
    private long lastRelocationCall = 0L;

    //endregion

    private void contextualizacaoInicial()
    {
        // This method re-invokes itself through delayed handler posts, so it stops once the
        // activity is destroyed.
        if (isDestroyed())
        {
            return;
        }

        final ProgressBar progressBar = findViewById(R.id.loadingProgress);
        // The loader stays visible only while there is no user GPS fix.
        progressBar.setVisibility(gpsUsuario == null ? View.VISIBLE : View.GONE);

        // The animation flags are reset so the state reloaded from the server can animate again.
        jaAnimouAceite = jaAnimouPendente = false;
        statusAnimacaoDinamizar = 0;

        final ObterCorridaAtivaClienteService service = new ObterCorridaAtivaClienteService(this, new ICallback()
        {
            @Override
            public void callback(String mensagem, final Serializable resposta)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Stays true when the reply is null or not successful, which schedules a
                        // new attempt in 10 seconds.
                        boolean atualizar = true;
                        DetalhesCorridaClienteObj obj = null;
                        if (resposta != null)
                        {
                            obj = (DetalhesCorridaClienteObj) resposta;
                            if (obj.isSuccess())
                            {
                                int tempo = getResources().getInteger(android.R.integer.config_mediumAnimTime);
                                progressBar.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }, tempo);

                                Util.log("CONTEXTUALIZACAO RECEBIDA COM SUCESSO");

                                String id = null;

                                if(obj.getResponse() != null)
                                    id = obj.getResponse().getId();

                                // When the server reports no request, or a different ID from the
                                // stored one, the local request and its address are erased. The
                                // address erase has its own try, so a failure there still lets
                                // solObj.apagar run.
                                if (id == null || !id.equalsIgnoreCase(solObj.getSolicitacaoID()))
                                {
                                    try
                                    {
                                        solObj.getEndereco().apagar(MainPassageiroActivity.this);
                                    } catch (Exception e)
                                    {
                                        CrashUtil.logException(e);
                                    }
                                    solObj.apagar(MainPassageiroActivity.this);
                                }
                                if(obj.getResponse() != null)
                                {
                                    //Solicitação inativa com último evento há mais de uma hora não é atualizada
                                    boolean verificouAtualizacao = false;
                                    try
                                    {
                                        // A stored request is left as it is when its latest event
                                        // (index 0) is over 3600 seconds old and its status is
                                        // empty, cancelled, finished or not attended. Any
                                        // exception during this check is also treated as old, so
                                        // no update happens.
                                        if(obj.getResponse().getEventoSolicitacaos() != null
                                            && obj.getResponse().getEventoSolicitacaos().length > 0)
                                        {
                                            String dataHoraEvento = obj.getResponse().getEventoSolicitacaos()[0].getData_hora();
                                            long tempoSegundos = Util.calcularIntervaloTempo(dataHoraEvento);
                                            if(tempoSegundos > 60 * 60)
                                            {
                                                String st = obj.getResponse().getStatusSolicitacao().getStatus();
                                                if(isSolicitacaoInativa(st))
                                                {
                                                    verificouAtualizacao = true;
                                                }
                                            }
                                        }
                                    }catch (Exception e)
                                    {
                                        CrashUtil.logException(e);
                                        verificouAtualizacao = true;
                                    }

                                    if(verificouAtualizacao)
                                    {
                                        CrashUtil.log("Solicitação antiga, não atualizando");
                                    }
                                    else
                                    {
                                        CrashUtil.log("Solicitação ativa, atualizando");
                                        solObj.updateFromDetalhesCorrida(MainPassageiroActivity.this, resposta);
                                        // An origin without a valid position takes the coordinates
                                        // of the request's address.
                                        if(Util.invalidPosition(objEnderecoOrigem))
                                        {
                                            objEnderecoOrigem.setLat(solObj.getEndereco().getLat());
                                            objEnderecoOrigem.setLng(solObj.getEndereco().getLng());
                                        }
                                    }

                                    Util.log("CONTEXTUALIZACAO PROCESSADA");
                                }
                                // Cleared on every successful reply, even one with no response
                                // body. In that case no retry is scheduled, and
                                // contextualizarAmbiente runs with whatever solObj holds.
                                atualizar = false;
                            } else
                            {
                                Util.log("CONTEXTUALIZACAO RECEBIDA COM ERRO");
                            }
                        }
                        if (atualizar)
                        {
                            // The seconds shown in the text and the 10000L delay below must be
                            // kept equal. The same applies to the retry after a failed send.
                            int tempoSegundos = 10;
                            txtAtualizando.setText(getResources().getString(R.string.novaTentativa) + " " + String.valueOf(tempoSegundos) + "s");
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    contextualizacaoInicial();
                                }
                            }, 10000L);
                        } else
                        {
                            // criandoActivity is read and then cleared, so only the first
                            // successful load is passed on as a creation.
                            boolean criando = criandoActivity;
                            criandoActivity = false;
                            contextualizarAmbiente(criando);
                            tratarNotificacao(obj.getResponse());
                        }
                    }

                    // Returns true for an empty status, CANCELADO, FINALIZADO or NAO_ATENDIDO. It
                    // also returns true if the comparison throws, which makes the one-hour rule
                    // skip the update.
                    private boolean isSolicitacaoInativa(String st) {
                        try {
                            return Util.ehVazio(st) ||
                                    StatusSolicitacaoEnum.CANCELADO.getData().equals(st) ||
                                    StatusSolicitacaoEnum.FINALIZADO.getData().equals(st) ||
                                    StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(st);
                        } catch (Exception e) {
                            return true;
                        }
                    }
                });
            }
        });

        updateActions();

        DetalhesCorridaClienteObj obj = new DetalhesCorridaClienteObj();
        obj.setCliente_id(clienteObj.getClienteID());
        obj.setUser_id(configObj.getToken());

        // A send that returns false gets the same 10-second retry as a failed reply.
        boolean sucessoEnvio = service.enviar(obj);
        if (sucessoEnvio)
        {
            txtAtualizando.setText(getResources().getString(R.string.atualizando));
        }
        else
        {
            int tempoSegundos = 10;
            txtAtualizando.setText(getResources().getString(R.string.novaTentativa) + " " + String.valueOf(tempoSegundos) + "s");
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    contextualizacaoInicial();
                }
            }, 10000L);
        }
    }

    private void contextualizarAmbiente()
    {
        contextualizarAmbiente(false);
    }

    private void contextualizarAmbiente(boolean criando)
    {
        // Having no request means the status object is null or its status text is empty.
        boolean semSolicitacao = solObj.getSolicitacao().getStatusSolicitacao() == null ||
                Util.ehVazio(solObj.getSolicitacao().getStatusSolicitacao().getStatus());

        Boolean novo = false;
        Boolean avaliarTaxista = false;
        String solicitacaoID = "";
        String taxistaID = "";

        if (semSolicitacao)
        {
            jaAnimouAceite = jaAnimouPendente = isAnimandoAceite = false;
            statusAnimacaoDinamizar = 0;
            latLngMotoristaMaisProximo = null;

            setVisible(false, layAtualizando);
            updateMapPadding(getBottomSheetHeight());

            configurarBottomSheets();
            rotaManager.removerPolyline(getGoogleMapController(), false);
            limparMapa(true, null);
        }
        else if (StatusSolicitacaoEnum.isSolicitacaoDespachando(this))
        {
            registrarAcao = false;
            isNPSAberto = false;
            fecharModalPopup(true);
            String statusTela = solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
            txtAtualizando.setText(statusTela);
            customProgressBar.setVisibility(View.VISIBLE);
            solObj.reiniciarQtdRotaRecalculada();
            if(clienteObj.isDinamizarBuscaPorMotoristas())
            {
                setVisible(false, layAtualizando);
                updateMapPadding(behaviorAguardandoAceite.getPeekHeight());

                configurarBottomSheets();

                // No new dispatch animation starts while the accept animation is still running.
                if(!isAnimandoAceite)
                {
                    if(StatusSolicitacaoEnum.isAguardandoAceite(this))
                    {
                        dinamizarTaxistasAguardandoAceite();
                    }
                    else
                    {
                        dinamizarSolicitacaoDespachando();
                    }
                }

                if(enderecoViewManager != null)
                {
                    // The callbacks record the measured width and height of the origin and
                    // destination info windows.
                    enderecoViewManager.createView(enderecoMarker, solObj.getEndereco().getEndereco(), null, null, null, point -> {
                        larguraWindowOrigem = point.x;
                        alturaWindowOrigem = point.y;
                    });

                    // The destination view is created only when a destination with coordinates
                    // exists.
                    if(solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().getLatLng() != null)
                    {
                        enderecoViewManager.createView(destinoPassageiroMarker, solObj.getEndereco_desejado().getLogradouro(), null, null, null, point -> {
                            larguraWindowDestino = point.x;
                            alturaWindowDestino = point.y;
                        });
                    }

                    enderecoViewManager.exibirViews();

                    configurarAncorasMarcadores();
                }
                else
                {
                    CrashUtil.logException(new Exception("enderecoViewManager não inicializado ainda"));
                }
            }
            else
            {
                setVisible(true, layAtualizando);
            }

            // The one-shot flag is cleared before the animation runs, so the animation fires once
            // per request.
            if(precisaDinamizarTaxistas)
            {
                precisaDinamizarTaxistas = false;
                dinamizarTaxistasAguardandoAceite();
            }

            updateMapPadding(behaviorAguardandoAceite.getPeekHeight());

            rotaManager.removerPolyline(getGoogleMapController(), false);
        }
        else
        {
            jaAnimouAceite = jaAnimouPendente = false;
            statusAnimacaoDinamizar = 0;
            isAnimandoAceite = false;
            latLngMotoristaMaisProximo = null;

            customProgressBar.setVisibility(View.GONE);
            setVisible(false, layAtualizando);
            updateMapPadding(behaviorAguardandoAceite.getPeekHeight());
        }

        // solicitacaoID and taxistaID are copied here because the inactive branch below erases
        // solObj before the delayed rating screen reads them.
        if (!semSolicitacao && StatusSolicitacaoEnum.isFinalizado(this))
        {
            avaliarTaxista = true;
            currentStatus = null;
            solicitacaoID = solObj.getSolicitacaoID();
            taxistaID = solObj.getTaxistaID();
            EnderecoObj.getInstanceDestino().apagar();
            viewDetail.setBackgroundResource(R.drawable.background_location_detail);
            layLocationContent.setTag(null);
            layLocationContent.setClickable(true);
        }

        boolean solicitacaoInativa = false;
        // The detail polling restarts only for a request that is present and still active, and
        // only while the app is in the foreground.
        if(!semSolicitacao && !StatusSolicitacaoEnum.isInativa(this))
        {
            configurarBottomSheets();

            if(!StatusSolicitacaoEnum.isSolicitacaoAceita(this))
            {
                layLocationContent.setVisibility(View.GONE);
                viewDetail.setBackgroundResource(R.drawable.background_location_detail);
                limparMarcadoresParadas();
            }

            if(ManagerUtil.isApplicationInForeground(this))
            {
                //Reinicia o polling mesmo sem alteração de status
                mc.startDetalhePolling(this);
            }
        }
        else
        {
            if (StatusSolicitacaoEnum.isFinalizado(this) || StatusSolicitacaoEnum.isCancelado(this))
            {
                // Only the origin is cleared from the new-request setup, so the chosen destination
                // stays for the next request.
                NovaSolicitacaoSetupObj nObj = NovaSolicitacaoSetupObj.carregar(this);

                //limpar apenas origem
                nObj.setEnderecoOrigem(null);
                nObj.salvar(this);

                EnderecoObj.limparInstanceOrigem();
                doLogin();
            }

            if (taxiConfirmadoMarker != null)
                taxiConfirmadoMarker.hideInfoWindow();

            // The reason is shown only when the driver cancelled, the reason is non-empty and the
            // client did not cancel.
            if(StatusSolicitacaoEnum.isCancelado(solObj) && !Util.ehVazio(solObj.getMotivoCancelamento().getMotivo()) && !solObj.getCanceladaPeloCliente())
            {
                //Mostra msg de motivo de cancelamento do taxista pro cliente
                if(setIdSolicitacaoCancelada == null)
                    setIdSolicitacaoCancelada = new HashSet<String>();
                if(!setIdSolicitacaoCancelada.contains(solObj.getSolicitacaoID()))
                {
                    setIdSolicitacaoCancelada.add(solObj.getSolicitacaoID());

                    String msgTaxa = "";
                    if(solObj.getMotivoCancelamento().hasValorCancelamento())
                    {
                        // The cancellation fee, when there is one, is appended on a new line after
                        // the reason.
                        msgTaxa = "\n"+String.format(getResources().getString(R.string.msgTaxaCancelamento, Util.formatarMoeda(Double.valueOf(solObj.getMotivoCancelamento().getValor_cancelamento().doubleValue()), clienteObj.getSiglaMoeda())));
                    }
                    String msgFinal = String.format(getResources().getString(R.string.msgCancelamentoTaxista), solObj.getMotivoCancelamento().getMotivo()) + msgTaxa;
                    Util.showMessageAviso(this, msgFinal);
                }
            }
            else
            if(StatusSolicitacaoEnum.isNaoAtendido(solObj))
            {
                // A request that was not attended reopens the request screen, either the category
                // estimates or the plain one, flagged to resend it.
                if(behaviorAguardandoAceite != null)
                    behaviorAguardandoAceite.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Intent intent;
                if(clienteObj.getUsarTelaEstimativasCategorias())
                    intent = new Intent(this, EstimativasCategoriasActivity.class);
                else
                    intent = new Intent(this, ChamarTaxiActivity.class);

                intent.putExtra(ChamarTaxiActivity.EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, true);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
            }

            if (setIdSolicitacaoInativa == null)
                setIdSolicitacaoInativa = new HashSet<String>();

            //Orienta o mapa ao norte na primeira vez que a solicitação fica inativa
            boolean orientarNorteDepois = false;
            // North orientation and the relocation below happen only the first time a request ID
            // is seen as finished, not attended or cancelled.
            if (!semSolicitacao)
            {
                orientarNorteDepois = (StatusSolicitacaoEnum.isFinalizado(solObj) ||
                        StatusSolicitacaoEnum.isNaoAtendido(solObj) ||
                        StatusSolicitacaoEnum.isCancelado(solObj)) &&
                        !setIdSolicitacaoInativa.contains(solObj.getSolicitacaoID());
                if (orientarNorteDepois)
                {
                    setIdSolicitacaoInativa.add(solObj.getSolicitacaoID());
                    orientarNorte = true;
                    if (hasGoogleMapController())
                        orientarNorte(mapWrapperLayout.getMap().getCameraPosition().target);
                }
            }

            imgNovaMensagem.setVisibility(View.GONE);
            if (dialogNovaMensagem != null && dialogNovaMensagem.isShowing())
                dialogNovaMensagem.dismiss();

            // The cancel dialog is closed only when there is no request or the request is no
            // longer active.
            if (dialogCancelamento != null && dialogCancelamento.isShowing() && (semSolicitacao || !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)))
                dialogCancelamento.dismiss();

            // The polling stops and the stored request is erased, along with its address, once it
            // is no longer active.
            mc.stopDetalhePolling(this);
            solObj.setEntradaPeloPassageiro(novo);
            solObj.apagar(this);
            solObj.getEndereco().apagar(this);

            chamarServicoPosicionamentoTaxi();

            if (orientarNorteDepois)
            {
                lastRelocationCall = 0;
                if(!StatusSolicitacaoEnum.isSolicitacaoAtiva(this))
                {
                    localRequisitado = true;
                    updateActions();
                    mostrarLocalizando(true);
                }
                boolean usarLocalizacaoPadrao = locRet.checkGeoLocalization();
                this.refreshLocalizacao(usarLocalizacaoPadrao);
            }

            // The CPF prompt waits while the GPS warning or the location alert is showing. It is
            // also skipped when a rating is pending, when the user chose to fill it in later, or
            // when there is no GPS fix yet.
            boolean exibirPerguntaCPF = dialogAvisoGps != null && dialogAvisoGps.isShowing() ||
                    alertaLocalizacaoDialog != null && alertaLocalizacaoDialog.isShowing();

            if(!avaliarTaxista
                && clienteObj.getExigirCpfPassageiroExistente() && Util.ehVazio(clienteObj.getCpf())
                && !inserirCpfDepois
                && !exibirPerguntaCPF
                && gpsUsuario != null)
            {
                mostrarDialogoCpf(null, null);
            }
            viewDetail.setBackgroundResource(R.drawable.background_location_detail);
            limparMarcadoresParadas();
            solicitacaoInativa = true;
        }

        // Location is refreshed for a new origin, for the first load, or after a request becomes
        // inactive. The new flag is then cleared so it refreshes only once.
        boolean refreshLocalizacao = objEnderecoOrigem.isNovo() || criando || solicitacaoInativa;
        if(refreshLocalizacao)
        {
            refreshLocalizacao(true);
            objEnderecoOrigem.setNovo(false);
        }

        if(!StatusSolicitacaoEnum.isEmAndamento(this))
        {
            mostrarPassageiroMarker(false);
        }
        // The tab bar appears only with a marketplace URL configured and no active request.
        if (clienteObj.getPainelPersonalizado() != null &&
                !Util.ehVazio(clienteObj.getPainelPersonalizado().getUrlMarketplace()) && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this))
        {
            clTabBar.setVisibility(View.VISIBLE);
            StyleUtil.configurarEstiloTabBar(true, this);
        }
        else
        {
            clTabBar.setVisibility(View.GONE);
        }

        // The padding is posted again so it is applied after the current handler work, using the
        // sheet height at that moment.
        if (semSolicitacao)
            handler.post(() -> updateMapPadding(getBottomSheetHeight()));

        if (avaliarTaxista)
        {
            isAvaliacaoAberto = true;
            showInAppReview = true;

            String finalSolicitacaoID = solicitacaoID;
            String finalTaxistaID = taxistaID;
            // The rating screen opens one second after the environment has been set up.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(MainPassageiroActivity.this, AvaliarTaxistaActivity.class);
                    // The IDs travel under the system extra keys INITIAL_INTENTS and INTENT.
                    // AvaliarTaxistaActivity has to read the same keys. The reply arrives with
                    // request code 3.
                    intent.putExtra("android.intent.extra.INITIAL_INTENTS", finalSolicitacaoID);
                    intent.putExtra("android.intent.extra.INTENT", finalTaxistaID);
                    startActivityForResult(intent, 3);
                }
            }, 1000);
        }

    }

    private boolean verificarAtualizacaoPendenteGenero()
    {
        // A gender update is pending when the gender option is shown and no gender is set.
        return clienteObj.isExibirOpcaoGeneroCadastro() && clienteObj.getGenero() == null;
    }

    /**
     * A photo update is pending only when photos are shown, the passenger has none and no request
     * is active. It also needs the photo to have been removed, photos to be required, or this to
     * be the first time a photo is requested.
     */
    private boolean verificarAtualizacaoPendenteFoto()
    {
        //Verifica foto
        return clienteObj.isExibirFotoCliente() && !clienteObj.possuiFotoPassageiro() &&
                !StatusSolicitacaoEnum.isSolicitacaoAtiva(this) &&
                (clienteObj.isFotoRemovida() || clienteObj.isExigirFotoCliente() || clienteObj.isPrimeiraVezSolicitandoFoto(this));
    }

}
