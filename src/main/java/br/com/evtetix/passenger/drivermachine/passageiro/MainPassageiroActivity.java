package br.com.evtetix.passenger.drivermachine.passageiro;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.servico.CancelarCorridaPassageiroService;
import br.com.evtetix.passenger.drivermachine.servico.MotivoCancelamentoClienteService;
import br.com.evtetix.passenger.drivermachine.servico.RegistrarEventoCorridaPassageiroService;
import br.com.evtetix.passenger.drivermachine.servico.TaxiProximoService;
import br.com.evtetix.passenger.drivermachine.servico.TaxistasProximosService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.evtetix.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.evtetix.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import br.com.calnovan.mapa.MapWrapperLayout;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The passenger's main map screen. It receives push and chat messages, shows nearby and assigned
 * drivers, and asks for a location when none is available.
 */
public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

    public static final String EXTRA_GPS_USUARIO = "EXTRA_GPS_USUARIO";

    private MapWrapperLayout mapWrapperLayout;
    private RelativeLayout layAcoes;
    private RelativeLayout laySugestaoPrimaria;
    private AppCompatTextView txtSugestaoPrimariaEndereco;
    private AppCompatTextView txtSugestaoPrimariaComplemento;
    private ImageView imgSugestaoPrimaria;
    private View viewSugestaoSeparator;
    private RelativeLayout laySugestaoSecundaria;
    private AppCompatTextView txtSugestaoSecundariaEndereco;
    private AppCompatTextView txtSugestaoSecundariaComplemento;
    private ImageView imgSugestaoSecundaria;
    private RelativeLayout layDetalhesButton;
    private RelativeLayout layCancelamentoButton;
    private AppCompatTextView txtCancelamentoButton;
    private FrameLayout containerMapa;
    private CoordinatorLayout coordAcoes;
    private ConstraintLayout clBottomSheetAcoes;
    private ImageButton imgCancelarSolicitacao;
    private View viewDetail;


    //Confirmar corrida
    private RelativeLayout layEscolherDestino;
    private ConstraintLayout clTabBar;
    private AppCompatTextView txtSnippet;
    private Button[] npsDigits;
    private ClienteSetupObj clienteObj;
    private EnderecoObj objEnderecoOrigem;

    private RelativeLayout layDadosMotorista;
    private RelativeLayout layGps;
    private Runnable animarPrecisaoGpsRunnable;
    private ImageView imgGps;
    private View layPopup;
    private FrameLayout layPopupContent;
    private RelativeLayout layRoot;
    private FcmConfigObj configObj;
    private View layAtualizando;
    private ImageView imgAnuncio;
    private AppCompatTextView txtAtualizando;
    private TextView txtSemInternet;
    private Polyline polyline;
    private RotaManager rotaManager;
    private TaxistasProximosService taxistasProximosService;
    private TaxiProximoService taxiProximoService;
    private boolean jaExibiuSucessoFoto;
    private boolean exibiuModalCupom;
    private boolean exibiuModalFoto;
    private boolean exibiuModalGenero;
    private boolean erroAtualizacaoGenero;
    private BottomSheetDialog dialogFoto;
    private ConstraintLayout clTelaEscura;
    private ConstraintLayout clAnuncio;
    private ConstraintLayout clPromocoes;
    private RelativeLayout layLocationContent;
    private boolean taxiConfirmadoAlinhado;
    private String taxiConfirmadoOrigemPosicao;
    private LatLng ultimaLatLngDestino;
    private Marker enderecoMarker;
    private MarkerOptions enderecoMarkerOption;
    private LatLng latLngMotoristaMaisProximo;
    private ConstraintLayout clAlertaAtualizacaoCadastro;
    private TextView txtAlertTitle;
    private ImageView imgPositionGps;
    private ImageView layPopupCloseButton;
    private AppCompatTextView txtPlaca;
    private AppCompatTextView txtCondutorLabel;
    private AppCompatTextView txtCondutorNome;
    private AppCompatTextView txtVeiculoModelo;
    private BottomSheetBehavior behaviorAguardandoAceite;
    private BottomSheetBehavior behaviorAcoes;
    private ConstraintLayout clBottomSheetAguardandoAceite;
    private CoordinatorLayout coordAguardandoAceite;
    //Usado para calcular a altura mínima do rodapé
    private int alturaAtualMinimizada;
    /**
     * This is kept alongside alturaAtualMinimizada so a change in the minimized footer height can
     * be detected.
     */
    private int ultimaAlturaMinimizada;
    private boolean bottomSheetDeslizando;

    private AppCompatTextView txtTitle;
    private AppCompatTextView txtBoasVindas;

    private ProgressBar customProgressBar;

    private RegistrarEventoCorridaPassageiroService registrarEvento;

    private BitmapDrawableCache drawableCache;

    /**
     * These maps are keyed by integer ids. Each MarkerOptions map keeps the options used to build
     * the Marker stored under the same id in the matching Marker map.
     */
    private HashMap<Integer, MarkerOptions> despachandoMarkersOptions;
    private HashMap<Integer, MarkerOptions> todosTaxistasMarkerOptions;
    private HashMap<Integer, Marker> aguardandoAceiteMarkers;
    private HashMap<Integer, Marker> despachandoMarkers;
    private HashMap<Integer, Marker> todosTaxistasMarker;

    private MarkerOptions passageiroMarkerOption;
    private Marker passageiroMarker;
    private MarkerOptions destinoPassageiroMarkerOption;
    private Marker destinoPassageiroMarker;

    private MarkerOptions taxiConfirmadoMarkerOption;
    private Marker taxiConfirmadoMarker;
    private MarkerOptions destinoTaxiMarkerOption;
    private Marker destinoTaxiMarker;

    private MarkerOptions destMarkerAndamentoOption;
    private Marker destMarkerAndamento;

    /**
     * A driver marker is animated only when it moved less than this distance. Larger jumps are
     * handled without animation.
     */
    public static final int DISTANCIA_MAXIMA_ANIMACAO_MOTORISTA = 200;

    /**
     * The delay after a camera change before drivers are reloaded, in milliseconds.
     */
    private static final int DELAY_CARREGAR_TAXIS_CAMERA_CHANGE = 1000;
    /**
     * The minimum gap between driver reloads, in milliseconds, checked against
     * lastCallCarregarTaxisAoRedorRunnable.
     */
    private static final int DELAY_MINIMO_CARREGAR_TAXIS = 5000;

    private static final int ANIMATION_FADE_DURATION = 300;
    private static final int ANIMATION_SLIDE_DURATION = 700;
    private static final int ANIMATION_SLIDE_DELAY = 300;
    private static final int ANIMATION_TRANSICAO_PILULA = 1000;
    private static final int ANIMATION_EXIBICAO_PILULA = 3000;
    private static final int ANIMATION_DINAMIZAR_BUSCA = 3000;
    private static final int ZOOM_DINAMIZAR_BUSCA = 17;

    private PolylineOptions polylineEmEsperaOptions;
    private Polyline polylineEmEspera;

    private boolean hasMovedMap = false;
    private boolean precisaDinamizarTaxistas;
    //Quantidade de taxistas já carregados para ordenar em ordem de proximidade
    private int qtdTaxisChamados;
    /**
     * Ids of drivers already loaded, used with qtdTaxisChamados when ordering drivers by
     * proximity.
     */
    private ArrayList<Integer> todosIds;

    //Indicador de atualização após requisição bem sucedida do serviço
    private boolean atualizaTaxisRedor = false;
    private boolean isMotoTaxi = false;
    private boolean isTaxiExec = false;
    private static final int TEMPO_ESPERA_GPS = 5000; //Tempo de espera em milissegundos
    /**
     * This request code is passed to the location settings dialog. It must differ from the other
     * request codes (1, 2, 3, 4, 1001) so that returning results can be told apart.
     */
    private static final int GEOLOCALIZACAO_DEMORADA_REQUEST_CODE = 1000;
    private boolean firstTimeBeforeRelocationInBackground = true;
    private boolean obtendoConfiguracao = false;

    private boolean orientarNorte = false;

    private boolean inserirCpfDepois = false;

    private boolean registrarAcao = true;

    private boolean showInAppReview = true;

    // Google Analytics Dispatch Period: 30 seconds
    private static final int GA_DISPATCH_PERIOD = 30;
    // Enable/disables dry run for Google Analytics during development
    private static final boolean GA_IS_DRY_RUN = false;

    //NPS
    private boolean isNPSAberto = false;
    private boolean isAvaliacaoAberto = false;

    private static final String TRACKING_PREF_KEY = "trackingPreference";
    public static final int GPS_DESATIVADO_REQUEST_CODE = 1001;
    public static final int TEMPO_MINUTOS_DESTACAR_CONDUTOR = 3;

    private int statusAnimacaoDinamizar = 0;

    private SolicitacaoSetupObj solObj;

    /**
     * This set is static, so it is shared by every instance of this activity and survives
     * recreation within the same process.
     */
    private static HashSet<String> setIdSolicitacaoInativa = new HashSet<>();
    private DetalhesCorridaClienteObj.Taxista currentTaxista;
    private StatusSolicitacaoEnum currentStatus;
    private CancelarCorridaPassageiroService cancelarService;

    private ImageView imgAlertConfirmar;

    private int ultimoPaddingMapa = 0;
    private ArrayList<LatLng> paradasAnteriores;

    private boolean isPaused= false;
    private boolean deveContextualizar = false;

    private EnderecoViewManager enderecoViewManager;

    List<Marker> listaParadas = new ArrayList<>();

    private Circle circleLocalAtual;

    private View mLayConteudoVeiculo;

    private boolean evitarAtualizarConfiguracoes = false;

    private boolean localRequisitado = true;

    private boolean criandoActivity = true;

    private View viewDetailLocation;

    private MotivoCancelamentoClienteService motivoCancelamentoService;

    private MotivoCancelamentoObj.MotivoCancelamentoJson motivosCancelamento;

    private MotivoCancelamentoObj.MotivoCancelamento motivoEscolhido;

    private boolean continueVerificandoTaxiEmVolta = true;
    /**
     * This set is static for the same reason: canceled request ids stay known across activity
     * instances in the process.
     */
    private static HashSet<String> setIdSolicitacaoCancelada = new HashSet<>();
    /**
     * Origin and destination window sizes start at 0 until they are measured.
     */
    private int alturaWindowOrigem = 0, larguraWindowOrigem = 0, alturaWindowDestino = 0, larguraWindowDestino = 0;

    private boolean gpsDigitadoUsuario;

    private GPSDataObj gpsUsuario;

    private AlertDialog dialogCpf;

    // PIX - Pagamentos via Smart_QR Code
    private AlertDialog dialogCobrancaPendente;
    private PagamentoPixFragment pagamentoPixFragment;

    private Integer ultimoStatusFragmentPix;
    private AlertDialog dialogCreditoAdicionado;
    private AlertDialog dialogNovaMensagem;
    private AlertDialog dialogCancelamento;
    private TextView layPopupTitle;
    // Selecionar gênero
    private SelecaoGeneroBottomSheet dialogGenero;

    private AlertDialog dialogCupomPrimeiraSolicitacao;

    private boolean jaAnimouAceite = false;
    private boolean jaAnimouPendente = false;
    private boolean isAnimandoAceite = false;
    private boolean ultimoEstadoMinimizado = false;
    private boolean exibindoAguardandoAceite = false;

    //Flags para otimização do carregamento de taxistas do mapa
    private long lastCallCarregarTaxisAoRedorRunnable = 0;
    // Carrega os taxistas ao redor do centro atual da câmera do mapa
    private final Runnable carregarTaxisAoRedorRunnable = new Runnable() {
        @Override
        public void run() {
            // The call time is stored before the request. It reads the live camera target, so the
            // map must be ready when this runs on the main thread.
            lastCallCarregarTaxisAoRedorRunnable = System.currentTimeMillis();
            // This marks the next service response as a refresh of the drivers around the camera.
            atualizaTaxisRedor = true;
            chamarServicoPosicionamentoTaxi(Double.valueOf(getGoogleMapController().getCameraPosition().target.latitude),
                    Double.valueOf(getGoogleMapController().getCameraPosition().target.longitude));
        }
    };
    private Runnable chamarServicoPosicionamentoTaxiRunnable = new Runnable() {
        @Override
        public void run() {
            chamarServicoPosicionamentoTaxi();
        }
    };
    private long lastCallPosicionamentoTaxi = 0;
    /**
     * Route recalculation interval in milliseconds, for example 10000 ms, which is 10 s.
     */
    private static final int DELAY_RECALCULO_ROTA = 10000;
    private Runnable recalcularRotaRunnable;
    /**
     * Activity request codes 1 to 4 must stay unique among themselves and against 1000 and 1001.
     */
    private static final int REVIEW_MODAL_ACTIVITY_REQUEST_CODE = 2;
    private static final int REPOSICIONAMENTO_REQUEST_CODE = 1;
    private static final int AVALIAR_TAXISTA_ACTIVITY_REQUEST_CODE = 3;
    private static final int TERMOS_USO_PRIVACIDADE_REQUEST_CODE = 4;

    // Retorno de activities via ActivityResult API
    private ActivityResultLauncher<Intent> adicaoFotoResultLauncher;

    // Bottom Sheet de Aguardando Aceite do passageiro
    private DadosCorridaBottomSheetFragment dadosCorridaFragment;
    private AguardandoAceiteBottomSheetFragment aguardandoAceiteFragment;

    boolean isShown = false;

    private RegistroCorridaEnum registroEnum = null;
    private boolean primeiraVezEmAndamento = true;

    Dialog alertaLocalizacaoDialog = null;
    private Runnable alertaLocalizacaoNaoDisponivel = new Runnable() {
        @Override
        public void run() {
            // Skip the alert when a position is already known and no location is being requested.
            // Also skip it while this alert or the GPS warning is on screen, so repeated posts
            // never stack dialogs.
            if ((gpsUsuario != null && firstRefreshLocationDone && !localRequisitado)
                    || (alertaLocalizacaoDialog != null && alertaLocalizacaoDialog.isShowing())
                    || (dialogAvisoGps != null && dialogAvisoGps.isShowing()))
                return;
            // The labels and actions are parallel lists, so every branch below adds one label and
            // one runnable together. The index the dialog returns selects both, so adding to only
            // one list would make a choice run the wrong action.
            ArrayList<String> lstStr = new ArrayList<>();
            final ArrayList<Runnable> lstRun = new ArrayList<>();

            String mensagem = getString(R.string.mensagemDemoraGPS);

            if(permissaoGPS) {
                final int quantidadeProvedoresAtivos = LocationGooglePlayRetriever.getInstance(MainPassageiroActivity.this).getActiveProviders();
                // With three or more active providers, no "enable location" option is offered, and
                // the first option is manual address entry.
                if (quantidadeProvedoresAtivos < 3) {

                    lstRun.add(new Runnable() {
                        @Override
                        public void run() {
                            LocationGooglePlayRetriever.getInstance(MainPassageiroActivity.this).showDialog(MainPassageiroActivity.this, GEOLOCALIZACAO_DEMORADA_REQUEST_CODE);
                        }
                    });

                    // Fewer than two providers gets the generic enable-GPS text, and exactly two
                    // gets the network variant. Both labels share the single settings runnable
                    // added above.
                    if (quantidadeProvedoresAtivos < 2) {
                        lstStr.add(getString(R.string.habilitarGps));
                    } else if (quantidadeProvedoresAtivos == 2) {
                        lstStr.add(getString(R.string.habilitarGpsPorRede));
                    }
                }
            } else {
                mensagem = getString(R.string.mensagemSemAcessoLocalizacao);
                lstRun.add(new Runnable() {
                    @Override
                    public void run() {
                        Util.hasLocationPermission(MainPassageiroActivity.this,true);
                    }
                });
                lstStr.add(getString(R.string.habilitarAcessoGps));
            }

            lstStr.add(getString(R.string.definirEnderecoManualmente));
            lstRun.add(new Runnable() {
                @Override
                public void run() {


                    // This is marked done before opening the address search, so the alert's first
                    // guard can stop it from reappearing after the user picks an address.
                    firstRefreshLocationDone = true;
                    carregarBuscarEnderecoActivity(objEnderecoOrigem);
                }
            });

            // Repositioning is offered only for a valid origin, because the action reads the
            // origin's address type.
            if (!Util.invalidPosition(objEnderecoOrigem)) {
                lstStr.add(getString(R.string.posicionarEndereco));
                lstRun.add(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing this flag makes later runs of this alert return early once a
                        // position exists, and stops the dismiss branch from rescheduling it.
                        localRequisitado = false;

                        Intent intent = new Intent(MainPassageiroActivity.this, LocalizacaoAtualActivity.class);
                        EnderecoObj.getInstanceSearch().setTipoEndereco(objEnderecoOrigem.getTipoEndereco());
                        startActivityForResult(intent, REPOSICIONAMENTO_REQUEST_CODE);
                    }
                });
            }

            ICallback callBack = new ICallback() {
                @Override
                public void callback(String key, Serializable value) {

                    // The callback value is unboxed to int, so it must arrive as an Integer. Any
                    // index outside the action list, such as a negative one, is treated as closing
                    // the dialog without a choice.
                    int selecionada = (int) value;
                    if (selecionada >= 0 && selecionada < lstRun.size()) {
                        lstRun.get(selecionada).run();
                    } else {
                        // Once a location is no longer being requested, dismissing the dialog does
                        // not bring the alert back.
                        if (!localRequisitado)
                            return;

                        // With permission granted, give the GPS another TEMPO_ESPERA_GPS (5000 ms)
                        // before asking again.
                        if(permissaoGPS) {
                            //Pode conter um erro caso o evento demore mais de 5 segundos e ele mostre o alerta novamente, mas ignore o resultado do mesmo.
                            handler.postDelayed(alertaLocalizacaoNaoDisponivel, TEMPO_ESPERA_GPS);
                        }

                        else if (dialogAvisoGps == null || !dialogAvisoGps.isShowing())
                        {
                            // Without permission, the alert is shown again at once unless the GPS
                            // warning dialog is already covering it.
                            alertaLocalizacaoNaoDisponivel.run();
                        }

                    }
                }
            };

            // The dialog is kept in a field so the guard at the top can tell whether it is still
            // showing.
            alertaLocalizacaoDialog = Util.showMultipleOptionsDialogWithMessage(MainPassageiroActivity.this, getString(R.string.aviso), mensagem, lstStr.toArray(), callBack);
        }
    };

    private long lastRelocationCall = 0l;
}
