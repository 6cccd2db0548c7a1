/*
 * Runs the passenger's main map screen: it shows the passenger's position and the drivers around
 * it, and while a ride request exists it draws that request's phase (dispatching, awaiting
 * acceptance, accepted, waiting, in progress, awaiting payment) as markers, route lines and bottom
 * sheets. On resume contextualizacaoInicial asks the server for the active ride, stores it in
 * solObj, and contextualizarAmbiente picks the layout for the stored status. Push updates go
 * through notificationCallback to tratarNotificacao, which runs limparMapa and then the drawing
 * for the new status. Device fixes go through refreshLocalizacao into gpsUsuario and
 * objEnderecoOrigem. Almost everything is shared through these fields and the main-thread handler;
 * limparMapa posts its work, so drawing that must follow a cleanup goes in its doAfter runnable.
 */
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
import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;
import androidx.activity.result.contract.ActivityResultContracts;
import br.com.evtetix.passenger.drivermachine.obj.GCM.MessageController;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.TaxiProximoObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TaxistasProximosObj;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.EnderecoUtil;
import br.com.evtetix.passenger.drivermachine.util.LogCorrida;
import br.com.evtetix.passenger.drivermachine.util.RefreshDataUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import br.com.evtetix.passenger.drivermachine.mapa.LatLngInterpolator;
import br.com.evtetix.passenger.drivermachine.util.CheckApp;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import android.text.TextUtils;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import br.com.evtetix.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.FotoClienteBufferObj;
import com.google.android.gms.maps.model.LatLngBounds;
import br.com.evtetix.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import androidx.core.content.ContextCompat;
import br.com.evtetix.passenger.drivermachine.ExtratoCreditosActivity;
import br.com.evtetix.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;
import br.com.evtetix.passenger.drivermachine.servico.AtualizarDadosPessoaisService;
import br.com.evtetix.passenger.drivermachine.util.IBasicCallback;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.evtetix.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.CancelamentoAdapter;
import br.com.evtetix.passenger.drivermachine.servico.LogDesenhoMarcadorService;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.maps.android.SphericalUtil;
import android.view.KeyEvent;
import br.com.evtetix.passenger.drivermachine.InAppReviewModalActivity;
import br.com.evtetix.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.InAppAcaoPendenteEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.ObterPendentesObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.evtetix.passenger.drivermachine.obj.json.RegistrarAcaoAppReviewObj;
import br.com.evtetix.passenger.drivermachine.servico.ObterAvaliacoesPendentesService;
import br.com.evtetix.passenger.drivermachine.servico.ObterTermoAtualService;
import br.com.evtetix.passenger.drivermachine.servico.RegistrarAcaoAppReviewService;
import java.util.Calendar;
import android.animation.AnimatorListenerAdapter;
import android.view.Gravity;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import br.com.evtetix.passenger.drivermachine.NPSReviewModalActivity;
import br.com.evtetix.passenger.drivermachine.obj.json.EnviarAvaliacaoNPSObj;
import br.com.evtetix.passenger.drivermachine.servico.EnviarAvaliacaoNPSService;
import java.util.LinkedList;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.NPSAcaoPendenteEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import android.widget.LinearLayout;
import br.com.evtetix.passenger.drivermachine.obj.json.RecalculoRotaObj;
import br.com.evtetix.passenger.drivermachine.servico.RecalcularRotaService;
import com.google.android.gms.maps.model.CircleOptions;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

    /**
     * Intent extra read in onStart; when it holds an EnderecoObj with a valid position, that
     * address becomes both the origin and gpsUsuario, and gpsDigitadoUsuario is set so later
     * address searches start from it instead of from the device.
     */
    public static final String EXTRA_GPS_USUARIO = "EXTRA_GPS_USUARIO";

    /**
     * Wraps the map; onMapReady initializes it with a 10 dp value, and updateCameraOnRefresh,
     * orientarNorte and corridaEmAndamento read the current zoom through it.
     */
    private MapWrapperLayout mapWrapperLayout;
    /**
     * Actions bottom sheet with the destination chooser and suggestions; behaviorAcoes controls
     * it, and its visibility and measured height feed getBottomSheetHeight and therefore the map
     * padding.
     */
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
    /**
     * Cancel icon drawn over the PIX payment sheet; its click only moves a visible PIX fragment to
     * the cancel state, and the fragment's visibility callback shows or hides it.
     */
    private ImageButton imgCancelarSolicitacao;
    private View viewDetail;


    //Confirmar corrida
    private RelativeLayout layEscolherDestino;
    private ConstraintLayout clTabBar;
    private AppCompatTextView txtSnippet;
    /**
     * The eleven NPS score buttons, scores 0 to 10 in order, filled when the NPS popup content is
     * added; onActivityResult indexes this array to restore the chosen score, so it must already
     * be set when that result arrives.
     */
    private Button[] npsDigits;
    /**
     * Persisted client settings loaded in inicializarView; most feature switches here (dynamic
     * search, reskinned icons, CPF requirement, ad URL, estimates screen) are read from it.
     */
    private ClienteSetupObj clienteObj;
    /**
     * Shared origin address instance; refreshLocalizacao overwrites it with the device fix while
     * it follows GPS, and the address screens and request drafts copy or clone it.
     */
    private EnderecoObj objEnderecoOrigem;

    private RelativeLayout layDadosMotorista;
    private RelativeLayout layGps;
    /**
     * Steps the accuracy circle's radius toward the latest GPS accuracy; measurementTaken removes
     * the previous instance before posting a new one, so only one animation runs at a time.
     */
    private Runnable animarPrecisaoGpsRunnable;
    private ImageView imgGps;
    private View layPopup;
    private FrameLayout layPopupContent;
    private RelativeLayout layRoot;
    /**
     * Stored push configuration; its token is sent as the user id with the service requests built
     * in this class.
     */
    private FcmConfigObj configObj;
    private View layAtualizando;
    private ImageView imgAnuncio;
    private AppCompatTextView txtAtualizando;
    private TextView txtSemInternet;
    /**
     * Route line kept by limparMapa only while the request is ACEITO and the driver has not
     * registered arrival at the pickup.
     */
    private Polyline polyline;
    /**
     * Route state for the confirmed driver: cached polyline, straight-line fallback, and snapping
     * of reported driver positions onto the route.
     */
    private RotaManager rotaManager;
    private TaxistasProximosService taxistasProximosService;
    private TaxiProximoService taxiProximoService;
    /**
     * Keeps the photo-added success banner to at most once per activity instance, even if the
     * photo screen returns OK again.
     */
    private boolean jaExibiuSucessoFoto;
    /**
     * Set once the first-request coupon modal was answered in any way, so verificarPendentes does
     * not open it again.
     */
    private boolean exibiuModalCupom;
    /**
     * Set when the photo modal was acted on or dismissed, so verificarPendentes does not reopen it
     * in this instance.
     */
    private boolean exibiuModalFoto;
    /**
     * Set after the chosen gender was saved, so verificarPendentes stops opening the gender sheet.
     */
    private boolean exibiuModalGenero;
    /**
     * Set when saving the gender failed; existemPendencias then stops treating the missing gender
     * as blocking, so the user can still use the screen.
     */
    private boolean erroAtualizacaoGenero;
    private BottomSheetDialog dialogFoto;
    private ConstraintLayout clTelaEscura;
    private ConstraintLayout clAnuncio;
    private ConstraintLayout clPromocoes;
    private RelativeLayout layLocationContent;
    /**
     * Whether the last position given to the confirmed driver's marker was snapped onto the route;
     * it is only forwarded to the marker drawing log.
     */
    private boolean taxiConfirmadoAlinhado;
    /**
     * Source tag of the driver position last applied to the marker, forwarded to the drawing log
     * by atualizarPosicaoCondutor.
     */
    private String taxiConfirmadoOrigemPosicao;
    /**
     * Destination of the ride in progress at the previous update; when a new update carries a
     * different destination, the cached route is removed so it gets redrawn.
     */
    private LatLng ultimaLatLngDestino;
    /**
     * Pickup marker, created by mostrarEnderecoPartida or desenharMarcadoresEnderecos; limparMapa
     * removes it when there is no status, the ride is in progress, or no request is active.
     */
    private Marker enderecoMarker;
    /**
     * Options for the pickup marker; reset to null before each rebuild so
     * desenharMarcadoresEnderecos never reapplies a stale position.
     */
    private MarkerOptions enderecoMarkerOption;
    /**
     * Called driver closest to the pickup, found by mostrarTaxistasChamados;
     * configurarAncorasMarcadores uses it to put the pickup label on the side away from that
     * driver when there is no destination.
     */
    private LatLng latLngMotoristaMaisProximo;
    private ConstraintLayout clAlertaAtualizacaoCadastro;
    private TextView txtAlertTitle;
    private ImageView imgPositionGps;
    private ImageView layPopupCloseButton;
    private AppCompatTextView txtPlaca;
    private AppCompatTextView txtCondutorLabel;
    private AppCompatTextView txtCondutorNome;
    private AppCompatTextView txtVeiculoModelo;
    /**
     * Behavior of the sheet shared by the awaiting-acceptance, ride-data and PIX fragments; its
     * peek height becomes the map padding while one of them is shown.
     */
    private BottomSheetBehavior behaviorAguardandoAceite;
    /**
     * Behavior of the actions sheet; its state (expanded, collapsed, dragging, settling) decides
     * which padding is used and whether the GPS button may show.
     */
    private BottomSheetBehavior behaviorAcoes;
    private ConstraintLayout clBottomSheetAguardandoAceite;
    private CoordinatorLayout coordAguardandoAceite;
    //Usado para calcular a altura mínima do rodapé
    private int alturaAtualMinimizada;
    /**
     * Minimized height last applied as peek height; the layout listener only reapplies peek height
     * and padding when the freshly computed height differs from this one.
     */
    private int ultimaAlturaMinimizada;
    /**
     * True while the actions sheet is being dragged, cleared when it settles collapsed or
     * expanded.
     */
    private boolean bottomSheetDeslizando;

    private AppCompatTextView txtTitle;
    private AppCompatTextView txtBoasVindas;

    private ProgressBar customProgressBar;

    private RegistrarEventoCorridaPassageiroService registrarEvento;

    /**
     * Bitmap cache for the ad image, keyed by an MD5 of its URL in carregarAnuncio.
     */
    private BitmapDrawableCache drawableCache;

    /**
     * Marker options for drivers near a dispatching request, keyed 0..n-1 in server order;
     * exibirTaxistasProximosCategoria reads them back by the same index and despachandoMarkers
     * stores the drawn markers under it.
     */
    private HashMap<Integer, MarkerOptions> despachandoMarkersOptions;
    private HashMap<Integer, MarkerOptions> todosTaxistasMarkerOptions;
    /**
     * Markers of the drivers called for the request while awaiting acceptance, keyed 0..n-1 by
     * position in the event; dinamizarTaxistasAguardandoAceite walks these consecutive keys.
     */
    private HashMap<Integer, Marker> aguardandoAceiteMarkers;
    private HashMap<Integer, Marker> despachandoMarkers;
    private HashMap<Integer, Marker> todosTaxistasMarker;

    /**
     * Options for the passenger position marker; mostrarPassageiroMarker rebuilds them and
     * redesenhaMarkers animates the existing marker to their position.
     */
    private MarkerOptions passageiroMarkerOption;
    private Marker passageiroMarker;
    private MarkerOptions destinoPassageiroMarkerOption;
    private Marker destinoPassageiroMarker;

    /**
     * Target position, icon, title and snippet of the confirmed driver; atualizarPosicaoCondutor
     * moves the real marker to whatever position these hold.
     */
    private MarkerOptions taxiConfirmadoMarkerOption;
    private Marker taxiConfirmadoMarker;
    /**
     * Square marker options for the driver's own destination during EM_ESPERA, built by
     * mostrarEnderecoFinalizandoCorrida.
     */
    private MarkerOptions destinoTaxiMarkerOption;
    private Marker destinoTaxiMarker;

    /**
     * Destination marker of a ride in progress; obterListaMarcadoresParadas puts it last in the
     * list handed to the route walker.
     */
    private MarkerOptions destMarkerAndamentoOption;
    private Marker destMarkerAndamento;

    /**
     * Distance in metres under which onResume animates the driver marker to its stored position;
     * at this distance or more it is placed there directly.
     */
    public static final int DISTANCIA_MAXIMA_ANIMACAO_MOTORISTA = 200;

    /**
     * Wait in ms after a camera move before loading nearby drivers, used when the previous load
     * was at least DELAY_MINIMO_CARREGAR_TAXIS ago.
     */
    private static final int DELAY_CARREGAR_TAXIS_CAMERA_CHANGE = 1000;
    /**
     * Wait in ms used instead when the previous load was less than this long ago, so a move right
     * after a load waits longer.
     */
    private static final int DELAY_MINIMO_CARREGAR_TAXIS = 5000;

    /**
     * Duration in ms of the fade animations of the cancel button and the modal popup.
     */
    private static final int ANIMATION_FADE_DURATION = 300;
    /**
     * Duration in ms of the slide animations; animarBottomSheetAguardandoAceite waits one more ms
     * than this before moving the camera.
     */
    private static final int ANIMATION_SLIDE_DURATION = 700;
    /**
     * Delay in ms before the action sheet, info panel and waiting sheet start sliding in.
     */
    private static final int ANIMATION_SLIDE_DELAY = 300;
    private static final int ANIMATION_TRANSICAO_PILULA = 1000;
    private static final int ANIMATION_EXIBICAO_PILULA = 3000;
    /**
     * Duration in ms of each camera animation in the dynamic search sequence.
     */
    private static final int ANIMATION_DINAMIZAR_BUSCA = 3000;
    /**
     * Zoom level used when the dynamic search first centers on the pickup.
     */
    private static final int ZOOM_DINAMIZAR_BUSCA = 17;

    /**
     * Route drawn while the driver is in EM_ESPERA; limparMapa removes it for any other status.
     */
    private PolylineOptions polylineEmEsperaOptions;
    private Polyline polylineEmEspera;

    /**
     * Set by updateCameraOnRefresh when the passenger marker sits more than 10% of the padded map
     * height away from its center; while set, location refreshes stop recentering unless forced.
     */
    private boolean hasMovedMap = false;
    /**
     * Set when the awaiting-acceptance camera fit could not run (no called drivers yet, or another
     * search animation running); contextualizarAmbiente retries it on its next dispatching pass.
     */
    private boolean precisaDinamizarTaxistas;
    //Quantidade de taxistas já carregados para ordenar em ordem de proximidade
    private int qtdTaxisChamados;
    private ArrayList<Integer> todosIds;

    //Indicador de atualização após requisição bem sucedida do serviço
    private boolean atualizaTaxisRedor = false;
    /**
     * Chosen in onResume; selects the motorcycle pin set for nearby drivers.
     */
    private boolean isMotoTaxi = false;
    /**
     * Chosen in onResume; selects the car pin set when the motorcycle set is not used.
     */
    private boolean isTaxiExec = false;
    /**
     * Wait before the location-unavailable alert is shown, and before it is shown again when
     * dismissed without a choice while permission is granted.
     */
    private static final int TEMPO_ESPERA_GPS = 5000; //Tempo de espera em milissegundos
    /**
     * Request code passed to the location settings dialog offered by the alert; a cancelled result
     * reschedules the alert.
     */
    private static final int GEOLOCALIZACAO_DEMORADA_REQUEST_CODE = 1000;
    /**
     * Lets the first refresh after the app goes to the background keep the foreground interval;
     * later background refreshes switch to the background interval and ask for a north-up camera.
     */
    private boolean firstTimeBeforeRelocationInBackground = true;
    /**
     * Prevents a second configuration refresh from starting while one runs; cleared in its
     * callback or when an active request takes over the refresh.
     */
    private boolean obtendoConfiguracao = false;

    /**
     * One-shot request for a north-up camera, consumed by orientarNorte(LatLng) and also dropped
     * when the GPS fix is unusable.
     */
    private boolean orientarNorte = false;

    /**
     * Set when the user postponed the CPF prompt; contextualizarAmbiente stops reopening it for
     * this activity instance.
     */
    private boolean inserirCpfDepois = false;

    /**
     * When true, closing the popup reports FECHAR to the app-review service; cleared whenever the
     * current popup's outcome was already reported or must not be.
     */
    private boolean registrarAcao = true;

    /**
     * Allows verificarPendentes to look up pending reviews; obterAvaliacoesPendentes clears it so
     * the lookup happens once, and a finished ride sets it again.
     */
    private boolean showInAppReview = true;

    // Google Analytics Dispatch Period: 30 seconds
    private static final int GA_DISPATCH_PERIOD = 30;
    // Enable/disables dry run for Google Analytics during development
    private static final boolean GA_IS_DRY_RUN = false;

    //NPS
    private boolean isNPSAberto = false;
    /**
     * True from the moment the driver-rating screen is scheduled until it returns OK;
     * verificarPendentes does nothing meanwhile and existemPendencias blocks navigation.
     */
    private boolean isAvaliacaoAberto = false;

    private static final String TRACKING_PREF_KEY = "trackingPreference";
    /**
     * Request code for the GPS-disabled flow; a cancelled result may show the location alert again
     * when the origin follows GPS.
     */
    public static final int GPS_DESATIVADO_REQUEST_CODE = 1001;
    /**
     * Whole-minute ETA at or under which an accepted ride switches to the highlighted driver
     * sheet, when that option is on.
     */
    public static final int TEMPO_MINUTOS_DESTACAR_CONDUTOR = 3;

    /**
     * Step of the dynamic search camera sequence: 0 nothing animated, 1 pickup shown, 2 pickup and
     * destination framed while pending, 3 the same while dispatching; reset to 0 whenever the
     * request changes phase.
     */
    private int statusAnimacaoDinamizar = 0;

    /**
     * Persisted request state; StatusSolicitacaoEnum checks, route switches and the driver
     * position read it, and server answers and notifications update it.
     */
    private SolicitacaoSetupObj solObj;

    /**
     * Request ids for which the north-up reorientation was already done; static, so it lasts as
     * long as the process and survives recreation of this screen.
     */
    private static HashSet<String> setIdSolicitacaoInativa = new HashSet<>();
    private DetalhesCorridaClienteObj.Taxista currentTaxista;
    /**
     * Status last applied from a notification in tratarNotificacao; limparMapa decides which
     * markers to keep from it, and it is null without an active request.
     */
    private StatusSolicitacaoEnum currentStatus;
    private CancelarCorridaPassageiroService cancelarService;

    private ImageView imgAlertConfirmar;

    /**
     * Bottom padding seen by the previous updateCameraOnRefresh; a different value means the
     * sheets changed size and forces an animated recenter.
     */
    private int ultimoPaddingMapa = 0;
    /**
     * Positions of the active stops currently drawn, in stop order; verificarMarcadoresParadas
     * compares new stops against it to decide whether to redraw.
     */
    private ArrayList<LatLng> paradasAnteriores;

    /**
     * Set in onPause and cleared in onResume; location refreshes, bottom sheet setup and the
     * coupon dialog do nothing while it is set.
     */
    private boolean isPaused= false;
    /**
     * Set when the map became ready while paused; onResume then runs the contextualization that
     * onMapReady skipped.
     */
    private boolean deveContextualizar = false;

    /**
     * Draws floating address labels beside the pickup and destination markers; camera listeners
     * reposition them and configurarAncorasMarcadores picks the side each label sits on.
     */
    private EnderecoViewManager enderecoViewManager;

    /**
     * Markers of the active stops, in stop order; limparMarcadoresParadas removes them from the
     * map and empties the list.
     */
    List<Marker> listaParadas = new ArrayList<>();

    /**
     * Accuracy circle around the passenger marker; its center follows the marker animation and its
     * radius follows the reported GPS accuracy.
     */
    private Circle circleLocalAtual;

    private View mLayConteudoVeiculo;

    /**
     * Set when a configuration refresh reported no update; from then on refreshLocalizacao stops
     * asking again on every fix.
     */
    private boolean evitarAtualizarConfiguracoes = false;

    /**
     * True while a fresh device position is wanted (initial state, GPS button, first inactivity);
     * it forces the origin to be overwritten and the camera to recenter, and is cleared once a fix
     * was applied.
     */
    private boolean localRequisitado = true;

    /**
     * True until the first server contextualization; it picks the longer first delay in onResume,
     * blocks the dynamic search animation and changes how the in-progress camera is framed.
     */
    private boolean criandoActivity = true;

    private View viewDetailLocation;

    private MotivoCancelamentoClienteService motivoCancelamentoService;

    private MotivoCancelamentoObj.MotivoCancelamentoJson motivosCancelamento;

    private MotivoCancelamentoObj.MotivoCancelamento motivoEscolhido;

    /**
     * Cleared when a nearby-driver answer arrives while a request is accepted, pending or awaiting
     * acceptance, or the client is logged out; refreshLocalizacao then stops polling nearby
     * drivers.
     */
    private boolean continueVerificandoTaxiEmVolta = true;
    /**
     * Request ids whose driver cancellation message was already shown; static, so the message
     * appears once per request for the life of the process.
     */
    private static HashSet<String> setIdSolicitacaoCancelada = new HashSet<>();
    /**
     * Measured sizes of the floating pickup and destination labels, reported by
     * EnderecoViewManager.createView; both heights must be positive before
     * configurarAncorasMarcadores computes anchors.
     */
    private int alturaWindowOrigem = 0, larguraWindowOrigem = 0, alturaWindowDestino = 0, larguraWindowDestino = 0;

    /**
     * True when this start received a typed position through EXTRA_GPS_USUARIO;
     * carregarBuscarEnderecoActivity then seeds the draft origin from gpsUsuario.
     */
    private boolean gpsDigitadoUsuario;

    /**
     * Position used as the passenger's location, from the device or typed by the user; null until
     * the first fix or typed address arrives.
     */
    private GPSDataObj gpsUsuario;

    private AlertDialog dialogCpf;

    // PIX - Pagamentos via QR Code
    private AlertDialog dialogCobrancaPendente;
    /**
     * PIX payment fragment, created once by configurarBottomSheets and reused for later payments.
     */
    private PagamentoPixFragment pagamentoPixFragment;

    /**
     * PIX status seen when the sheet's peek height was last taken; the height is only retaken the
     * first time or when the copied status is involved, so other status changes keep the sheet
     * size.
     */
    private Integer ultimoStatusFragmentPix;
    private AlertDialog dialogCreditoAdicionado;
    private AlertDialog dialogNovaMensagem;
    private AlertDialog dialogCancelamento;
    private TextView layPopupTitle;
    // Selecionar gênero
    private SelecaoGeneroBottomSheet dialogGenero;

    private AlertDialog dialogCupomPrimeiraSolicitacao;

    /**
     * Set when the dynamic search finished its dispatch sequence; tratarNotificacao then only fits
     * the called drivers instead of replaying the whole sequence.
     */
    private boolean jaAnimouAceite = false;
    /**
     * Set when the pending-request camera fit was done, so later notifications do not repeat it.
     */
    private boolean jaAnimouPendente = false;
    /**
     * True while a dynamic search camera animation runs; the default camera and the called-driver
     * fit are skipped while it is set.
     */
    private boolean isAnimandoAceite = false;
    /**
     * Whether the actions sheet last settled collapsed; sliding from that state hides the GPS
     * button.
     */
    private boolean ultimoEstadoMinimizado = false;
    /**
     * True while the awaiting-acceptance sheet is shown; onResume hides the GPS button while
     * distributing in that state.
     */
    private boolean exibindoAguardandoAceite = false;

    //Flags para otimização do carregamento de taxistas do mapa
    private long lastCallCarregarTaxisAoRedorRunnable = 0;
    // Carrega os taxistas ao redor do centro atual da câmera do mapa
    private final Runnable carregarTaxisAoRedorRunnable = new Runnable() {
        @Override
        public void run() {
            // The time recorded here is what onCameraChange compares against
            // DELAY_MINIMO_CARREGAR_TAXIS to choose its wait.
            lastCallCarregarTaxisAoRedorRunnable = System.currentTimeMillis();
            // Bypasses the 10 s throttle in chamarServicoPosicionamentoTaxi, so a camera move
            // always reloads drivers around the new center.
            atualizaTaxisRedor = true;
            chamarServicoPosicionamentoTaxi(Double.valueOf(getGoogleMapController().getCameraPosition().target.latitude),
                    Double.valueOf(getGoogleMapController().getCameraPosition().target.longitude));
        }
    };
    /**
     * Posted form of chamarServicoPosicionamentoTaxi(); a request that passes the throttle removes
     * any pending copy of it.
     */
    private Runnable chamarServicoPosicionamentoTaxiRunnable = new Runnable() {
        @Override
        public void run() {
            chamarServicoPosicionamentoTaxi();
        }
    };
    /**
     * Time of the last nearby-driver request; calls within 10 s of it are dropped unless
     * atualizaTaxisRedor is set.
     */
    private long lastCallPosicionamentoTaxi = 0;
    /**
     * Delay in ms before recalculating a route that is already drawn; without a route the
     * recalculation is posted with no delay.
     */
    private static final int DELAY_RECALCULO_ROTA = 10000;
    /**
     * Built in onCreate; redraws or recalculates the confirmed driver's route, and
     * iniciarRecalculoRota keeps at most one copy posted.
     */
    private Runnable recalcularRotaRunnable;
    /**
     * Request codes of screens started with startActivityForResult; onActivityResult switches on
     * them.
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

    /**
     * Guards mostrarLocalizando against posting the same show or hide twice before the posted
     * runnable has changed imgGps.
     */
    boolean localizandoVisivel = false;

    /**
     * Ride event from the last notification, kept only for arrival at the pickup and boarding;
     * limparMapa drops the legacy route once the driver has arrived.
     */
    private RegistroCorridaEnum registroEnum = null;
    /**
     * Makes corridaEmAndamento set up the driver marker, destination marker and camera only on the
     * first update of a ride in progress; reset whenever the ride is not in progress.
     */
    private boolean primeiraVezEmAndamento = true;

    /**
     * Location alert currently on screen, kept so it is not stacked and can be dismissed once a
     * fix arrives.
     */
    Dialog alertaLocalizacaoDialog = null;
    /**
     * Offers ways out when no location is available: enable providers or grant permission, type
     * the address, or pick it on the map. Labels in lstStr and actions in lstRun are added in
     * pairs, so the chosen index runs the matching action.
     */
    private Runnable alertaLocalizacaoNaoDisponivel = new Runnable() {
        @Override
        public void run() {
            // Nothing to do when a fix was already used and no new one is wanted, or when this
            // alert or the GPS warning is already showing.
            if ((gpsUsuario != null && firstRefreshLocationDone && !localRequisitado)
                    || (alertaLocalizacaoDialog != null && alertaLocalizacaoDialog.isShowing())
                    || (dialogAvisoGps != null && dialogAvisoGps.isShowing()))
                return;
            ArrayList<String> lstStr = new ArrayList<>();
            final ArrayList<Runnable> lstRun = new ArrayList<>();

            String mensagem = getString(R.string.mensagemDemoraGPS);

            if(permissaoGPS) {
                // Three active providers means there is nothing to enable; with fewer, the first
                // option opens the location settings dialog.
                final int quantidadeProvedoresAtivos = LocationGooglePlayRetriever.getInstance(MainPassageiroActivity.this).getActiveProviders();
                if (quantidadeProvedoresAtivos < 3) {

                    lstRun.add(new Runnable() {
                        @Override
                        public void run() {
                            LocationGooglePlayRetriever.getInstance(MainPassageiroActivity.this).showDialog(MainPassageiroActivity.this, GEOLOCALIZACAO_DEMORADA_REQUEST_CODE);
                        }
                    });

                    // Fewer than two providers asks to enable GPS, exactly two asks to enable
                    // network location; either label pairs with the settings action added just
                    // above.
                    if (quantidadeProvedoresAtivos < 2) {
                        lstStr.add(getString(R.string.habilitarGps));
                    } else if (quantidadeProvedoresAtivos == 2) {
                        lstStr.add(getString(R.string.habilitarGpsPorRede));
                    }
                }
            } else {
                // Without permission the message changes and the first option asks for location
                // permission again.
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


                    // Marks the first refresh as done so refreshLocalizacao does not replace the
                    // address the user is about to type.
                    firstRefreshLocationDone = true;
                    carregarBuscarEnderecoActivity(objEnderecoOrigem);
                }
            });

            // Picking the position on the map needs a valid origin to start from.
            if (!Util.invalidPosition(objEnderecoOrigem)) {
                lstStr.add(getString(R.string.posicionarEndereco));
                lstRun.add(new Runnable() {
                    @Override
                    public void run() {
                        // The position picked on the map replaces the device fix, so no new fix is
                        // requested.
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

                    // value is the index of the chosen option; an index outside the list means the
                    // dialog closed without a choice.
                    int selecionada = (int) value;
                    if (selecionada >= 0 && selecionada < lstRun.size()) {
                        lstRun.get(selecionada).run();
                    } else {
                        // Closed without a choice while a location is still wanted: with
                        // permission, show again after TEMPO_ESPERA_GPS; without it, show right
                        // away unless the GPS warning is up.
                        if (!localRequisitado)
                            return;

                        if(permissaoGPS) {
                            //Pode conter um erro caso o evento demore mais de 5 segundos e ele mostre o alerta novamente, mas ignore o resultado do mesmo.
                            handler.postDelayed(alertaLocalizacaoNaoDisponivel, TEMPO_ESPERA_GPS);
                        }

                        else if (dialogAvisoGps == null || !dialogAvisoGps.isShowing())
                        {
                            alertaLocalizacaoNaoDisponivel.run();
                        }

                    }
                }
            };

            alertaLocalizacaoDialog = Util.showMultipleOptionsDialogWithMessage(MainPassageiroActivity.this, getString(R.string.aviso), mensagem, lstStr.toArray(), callBack);
        }
    };

    private long lastRelocationCall = 0l;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the list of states used by the address helpers before any address is shown.
        EnderecoUtil.setListaUFs(this);

        // Stays true until contextualizacaoInicial gets its first answer.
        criandoActivity = true;
        Intent itn = this.getIntent();

        // A notification can open this screen asking for the client data to be refreshed as a
        // login.
        boolean chamarLogin = itn.getBooleanExtra(MessageController.CHAMAR_LOGIN, false);

        if (chamarLogin) {
            doLogin();
        }

        // Runs on the handler: when the route is shown for the current status it snaps the stored
        // driver position onto the route, otherwise it falls back to a cached route, a new server
        // route or a straight line. iniciarRecalculoRota posts it and onResume runs it directly.
        recalcularRotaRunnable = new Runnable() {
            @Override
            public void run() {
                boolean statusEmAndamento = StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this);
                // && binds tighter than ||, so this reads (route shown while accepted, and
                // accepted or waiting) or (route shown in progress, and in progress).
                if (solObj.isExibirRotaStatusAceita() &&
                        (StatusSolicitacaoEnum.isAceito(MainPassageiroActivity.this) || StatusSolicitacaoEnum.isEmEspera(MainPassageiroActivity.this)) ||
                        solObj.isExibirRotaStatusEmAndamento() && statusEmAndamento) {
                    LatLng endPartida = solObj.getLatLngTaxi();

                    // Stop markers are passed only in progress so the walk can follow them; the
                    // response gives the aligned position and says whether the marker was already
                    // moved.
                    RotaManager.PercorrerPolylineResponse response = rotaManager.percorrerPolyline(endPartida, solObj.getTempoAtualizacao(), taxiConfirmadoMarker, statusEmAndamento ? obterListaMarcadoresParadas() : null, "recalcularRotaRunnable");
                    LatLng novaPosicao = response != null ? response.posicaoAlinhada : null;
                    if (novaPosicao != null) {
                        solObj.setLat_taxi(novaPosicao.latitude);
                        solObj.setLng_taxi(novaPosicao.longitude);

                        LogCorrida.getInstance().registrarMensagem(MainPassageiroActivity.this, "recRotaRunn latlng_taxi = " + novaPosicao.latitude + "," + novaPosicao.longitude);

                        // Move the marker here only if the route walk did not already do it.
                        if (!response.marcadorAtualizado) {
                            atualizarPosicaoCondutor(false, "recalcularRotaRunnable");
                        }

                    } else if ((!StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this) && !StatusSolicitacaoEnum.isEmEspera(MainPassageiroActivity.this)) &&
                            Util.calcularDistanciaMetrosByLongLat(solObj.getEndereco_partida().getLatLng(), solObj.getLatLngTaxi()) < 25) {

                        if (RotaManager.ALLOW_DEBUG) {
                            Toast.makeText(MainPassageiroActivity.this, "Próximo da partida, não precisa da rota", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // A cached route is drawn when drawing is allowed; if that succeeds
                        // nothing else is needed.
                        if (solObj.podeDesenharRota()) {
                            if (rotaManager.desenharPolylineCache(endPartida, getGoogleMapController())) {
                                return;
                            }
                        }

                        // podeSolicitarRecalculoRota decides whether another server recalculation
                        // is permitted; when it is not, route drawing is switched off and a
                        // straight line is drawn instead.
                        if (solObj.podeSolicitarRecalculoRota(MainPassageiroActivity.this)) {
                            solicitarRecalculoRota();
                        } else {
                            solObj.setPodeDesenharRota(false);

                            if (rotaManager.possuiRota()) {
                                rotaManager.removerPolyline(getGoogleMapController(), false);
                            }

                            // In progress, the stop markers are drawn again so the straight line
                            // has targets to connect.
                            if (StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this) && solObj.possuiParadaAtiva()) {
                                paradasAnteriores = new ArrayList<>();
                                inserirMarcadoresParadas(solObj.getSolicitacaoParadasAtivas());
                            }

                            // Prefer the marker's shown position; fall back to the stored driver
                            // position when there is no marker or its position is invalid.
                            LatLng posicaoTaxi = taxiConfirmadoMarker != null && !Util.invalidPosition(taxiConfirmadoMarker.getPosition()) ? taxiConfirmadoMarker.getPosition() : endPartida;
                            rotaManager.atualizarLinhaReta(getGoogleMapController(), posicaoTaxi);
                        }
                    }
                } else {
                    // Route not shown for this status: remove any polyline left from an earlier
                    // status.
                    rotaManager.removerPolyline(getGoogleMapController(), false);
                }
            }
        };

        // Registered here because ActivityResult launchers must be registered before the activity
        // is started; abrirAtualizacaoFoto launches it.
        adicaoFotoResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Shows the success banner and continues the pending-item chain once; later OK
                    // results are ignored.
                    if (result.getResultCode() == Activity.RESULT_OK && !jaExibiuSucessoFoto) {
                        configurarExibicaoAlertaCadastroAtualizado(true, clienteObj.possuiFotoPassageiro(), true, true);
                        jaExibiuSucessoFoto = true;
                        verificarPendentes();
                    }
                }
        );
    }

    @Override
    protected void setContentView() {
        // Inflates the layout, keeps the two GPS images used by mostrarLocalizando, and creates
        // the nearby-driver service before any location refresh can call it.
        setContentView(R.layout.mainmap);

        imgGps = (ImageView) findViewById(R.id.imgGps);
        imgPositionGps = (ImageView) findViewById(R.id.imgPositionGps);

        inicializarServicoPosicaoTaxi();
    }


    @Override
    protected void inicializarMapa() {
        super.inicializarMapa();

        // Asks for location permission as soon as the map is set up.
        Util.hasLocationPermission(this, true);

        getGoogleMapController().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition arg0) {
                // Nearby drivers are not shown during an active request, so camera moves load
                // nothing then.
                if (StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
                    return;
                }

                // Debounce: each camera change cancels the pending load and schedules a new one.
                // Example: a move 2 s after the last load waits 5000 ms; a move 8 s after it waits
                // 1000 ms.
                handler.removeCallbacks(carregarTaxisAoRedorRunnable);

                int delayTime = (System.currentTimeMillis() - lastCallCarregarTaxisAoRedorRunnable) < DELAY_MINIMO_CARREGAR_TAXIS ? DELAY_MINIMO_CARREGAR_TAXIS : DELAY_CARREGAR_TAXIS_CAMERA_CHANGE;
                handler.postDelayed(carregarTaxisAoRedorRunnable, delayTime);
            }
        });
    }

    private void doLogin() {
        // Refreshes the client data from the server without progress UI; contextualizarAmbiente
        // also calls it when a ride ends.
        RefreshDataUtil.refreshDadosCliente(this, false, null);
    }

    private void inicializarServicoPosicaoTaxi() {

        // The answer is applied on the handler; polling nearby drivers stops while a request is
        // accepted, pending or awaiting acceptance, or the client is logged out.
        taxiProximoService = new TaxiProximoService(this, new ICallback() {
            @Override
            public void callback(String operation, Serializable resposta) {
                try {
                    continueVerificandoTaxiEmVolta = !StatusSolicitacaoEnum.isSolicitacaoAceita(MainPassageiroActivity.this)
                            && !StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)
                            && !StatusSolicitacaoEnum.isAguardandoAceite(MainPassageiroActivity.this) && clienteObj.isLogado();
                } catch (Exception e) {
                    // If that status check throws, polling continues.
                    continueVerificandoTaxiEmVolta = true;
                }
                if (continueVerificandoTaxiEmVolta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resposta == null)
                                return;

                            TaxiProximoObj taxiProximoObj = (TaxiProximoObj) resposta;
                            TaxiProximoObj.TaxisProximosJson[] taxisProximos = taxiProximoObj.getResponse();
                            if (taxisProximos != null)
                                try {
                                    MarkerOptions markerOptions;
                                    final int resOcupadoId;
                                    final int resLivreId;

                                    // Pin set by service type: motorcycle, then car for the
                                    // executive service, otherwise taxi; each has a busy and a
                                    // free variant.
                                    if (isMotoTaxi) {
                                        resOcupadoId = R.drawable.pin_moto_busy;
                                        resLivreId = R.drawable.pin_moto_free;
                                    } else if (isTaxiExec) {
                                        resOcupadoId = R.drawable.ic_pin_car_busy;
                                        resLivreId = R.drawable.ic_pin_car_free;
                                    } else {
                                        resOcupadoId = R.drawable.ic_pin_cab_busy;
                                        resLivreId = R.drawable.ic_pin_cab_free;
                                    }

                                    // Only this answer's drivers are drawn.
                                    todosIds.clear();
                                    for (final TaxiProximoObj.TaxisProximosJson tp : taxisProximos) {
                                        GPSDataObj gpsData = new GPSDataObj(tp.getLng(), tp.getLat());

                                        try {
                                            // Reskinned icons come from Util with a busy flag and
                                            // are anchored a little lower (0.95 instead of 0.9).
                                            if (clienteObj.isUsarReskinIconesCondutor()) {
                                                markerOptions = new MarkerOptions().position(gpsData.getLatLng());
                                                markerOptions.anchor(0.5f, 0.95f);
                                                markerOptions.icon(Util.getBitmapDescriptorCondutor(MainPassageiroActivity.this,
                                                        false,
                                                        StatusTaxiEnum.OCUPADO.getData().equals(tp.getStatus_taxi())
                                                ));
                                            } else {
                                                if (StatusTaxiEnum.OCUPADO.getData().equals(tp.getStatus_taxi())) {
                                                    markerOptions = new MarkerOptions().position(gpsData.getLatLng());
                                                    markerOptions.anchor(0.5f, 0.9f);
                                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(resOcupadoId));
                                                } else {
                                                    markerOptions = new MarkerOptions().position(gpsData.getLatLng());
                                                    markerOptions.anchor(0.5f, 0.9f);
                                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(resLivreId));
                                                }

                                            }
                                        } catch (Throwable ex) {
                                            CrashUtil.logException(ex);
                                            // Any failure while building an icon drops the whole
                                            // answer, and nothing is redrawn.
                                            return;
                                        }

                                        // Keeps an id from being listed twice when an answer
                                        // repeats it.
                                        if (!todosIds.contains(tp.getId()))
                                            todosIds.add(tp.getId());

                                        // Options stay keyed by driver id; the id list is what
                                        // limits drawing to this answer.
                                        todosTaxistasMarkerOptions.put(tp.getId(), markerOptions);
                                    }

                                    // Redraws through limparMapa(true), which first removes every
                                    // nearby-driver marker already drawn.
                                    redesenhaMarkers(true);
                                } catch (Exception e) {
                                    // An unexpected error while drawing stops further
                                    // nearby-driver polling.
                                    continueVerificandoTaxiEmVolta = false;
                                }
                        }
                    });
                }
            }
        });

    }

    private void inicializarServicoTaxistasCategoriaProximos() {
        // Created again on every onResume; its answer replaces the options by position and draws
        // them only while the request is still looking for a driver.
        taxistasProximosService = new TaxistasProximosService(this, new ICallback() {
            @Override
            public void callback(String operation, Serializable resposta) {
                if (resposta == null)
                    return;

                TaxistasProximosObj taxistasProximosObj = (TaxistasProximosObj) resposta;
                TaxistasProximosObj.TaxistasProximosJson[] taxistas = taxistasProximosObj.getResponse();

                if (taxistas == null)
                    return;

                // Keys are positions in the answer, 0..n-1, matching how
                // exibirTaxistasProximosCategoria reads them back.
                int cont = 0;
                for (final TaxistasProximosObj.TaxistasProximosJson t : taxistas) {
                    GPSDataObj gpsData = new GPSDataObj(t.getLng(), t.getLat());

                    despachandoMarkersOptions.put(cont, new MarkerOptions().position(gpsData.getLatLng())
                            .anchor(0.5f, clienteObj.isUsarReskinIconesCondutor() ? 0.95f : 0.9f)
                            .icon(Util.getBitmapDescriptorCondutor(MainPassageiroActivity.this, false)));
                    cont++;
                }

                // Draw only while pending or distributing.
                if (StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this) || StatusSolicitacaoEnum.isDistribuindo(MainPassageiroActivity.this)) {
                    exibirTaxistasProximosCategoria();
                }

            }
        });
    }

    private void chamarServicoTaxistasCategoriaProximos() {
        // Fresh copies are loaded from storage; these locals shadow the fields of the same names.
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(MainPassageiroActivity.this);
        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);
        ClienteSetupObj clienteObj = ClienteSetupObj.carregar(MainPassageiroActivity.this);

        // Sends only when client id, push token and request id are all known.
        if (clienteObj.getClienteID() != null && fcmConfigObj.getToken() != null && solObj.getSolicitacaoID() != null) {
            TaxistasProximosObj taxistasProximosObj = new TaxistasProximosObj();
            taxistasProximosObj.setClienteId(clienteObj.getClienteID());
            taxistasProximosObj.setUserId(fcmConfigObj.getToken());
            taxistasProximosObj.setSolicitacaoId(solObj.getSolicitacaoID());

            taxistasProximosService.enviar(taxistasProximosObj);
        }
    }

    private void exibirTaxistasProximosCategoria() {
        // Drivers near the request are shown only while dispatching or pending.
        if (!StatusSolicitacaoEnum.isSolicitacaoDespachando(this) && !StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)) {
            return;
        }

        // No map yet: nothing to draw; a later notification or resume calls this again.
        if (getGoogleMapController() == null)
            return;

        // Remove the previous markers so positions from an older answer do not remain.
        removerTaxistasDespachando();

        if (despachandoMarkersOptions != null && despachandoMarkersOptions.size() > 0) {
            // Reads by index 0..size-1, which relies on the consecutive keys written by the
            // service callback.
            for (int contador = 0; contador < despachandoMarkersOptions.size(); contador++) {
                Marker marker = getGoogleMapController().addMarker(despachandoMarkersOptions.get(contador));
                despachandoMarkers.put(contador, marker);
            }
        } else {
            // Nothing cached yet: ask the server, whose callback calls this method again once the
            // options are filled.
            chamarServicoTaxistasCategoriaProximos();
        }
    }

    private void chamarServicoPosicionamentoTaxi() {
        // Without a map, use the last device position; with neither, nothing is requested.
        if (getGoogleMapController() == null) {
            if (gpsUsuario == null)
                return;

            chamarServicoPosicionamentoTaxi(gpsUsuario.getLatitude(), gpsUsuario.getLongitude());

        } else {
            chamarServicoPosicionamentoTaxi(getGoogleMapController().getCameraPosition().target.latitude, getGoogleMapController().getCameraPosition().target.longitude);
        }
    }

    private void chamarServicoPosicionamentoTaxi(Double latitude, Double longitude) {

        // Throttle: at most one request per 10 s unless a camera move asked for a reload. Example:
        // sent at t=0, a call at t=4 s is dropped, a call at t=11 s is sent.
        if ((System.currentTimeMillis() - lastCallPosicionamentoTaxi) > 10000 || atualizaTaxisRedor) {
            // Nearby drivers are not loaded while a request id exists.
            if (!Util.ehVazio(solObj.getSolicitacaoID())) {
                return;
            }

            // The flag and timestamp change only for a request that is actually sent.
            atualizaTaxisRedor = false;

            lastCallPosicionamentoTaxi = System.currentTimeMillis();

            // This request supersedes any copy still posted.
            handler.removeCallbacks(chamarServicoPosicionamentoTaxiRunnable);

            TaxiProximoObj taxiProximoObj = new TaxiProximoObj();
            taxiProximoObj.setLatitude(latitude);
            taxiProximoObj.setLongitude(longitude);

            FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
            taxiProximoObj.setUser_id(fcmConfigObj.getToken());

            taxiProximoService.enviar(taxiProximoObj);
        }
    }

    public boolean isExibindoAlertaLocalizacaoDialog() {
        // True only while the location alert is on screen.
        return alertaLocalizacaoDialog != null && alertaLocalizacaoDialog.isShowing();
    }

    @Override
    protected void onLocationPermissionDenied() {
        // Without a usable origin and with no request, the user needs the location alert; while
        // the GPS warning is up, check again every second until it closes.
        super.onLocationPermissionDenied();

        if (Util.invalidPosition(objEnderecoOrigem)) {
            if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
                if (dialogAvisoGps != null && dialogAvisoGps.isShowing()) {
                    handler.postDelayed(this::onLocationPermissionDenied, 1000);
                } else {
                    alertaLocalizacaoNaoDisponivel.run();
                }
            }
        }
    }

    @Override
    public void refreshLocalizacao(boolean calledFromMap) {
        // Paused: fixes are ignored until onResume.
        if (this.isPaused) {
            return;
        }

        Util.log("REFRESHLOCALIZACAO --- " + calledFromMap);

        // In the background only the position is stored; the first refresh there keeps the
        // foreground interval, later ones slow updates and ask for north-up on return.
        if (!CheckApp.isRunning()) {
            if (firstTimeBeforeRelocationInBackground) {
                firstTimeBeforeRelocationInBackground = false;
            } else {
                locRet.setBackgroundInterval();
                orientarNorte = true;
            }

            if (locRet != null && locRet.checkGeoLocalization()) {
                gpsUsuario = locRet.getCurrentGPSData(true);
            }

            return;
        } else {
            // Back in the foreground: the next trip to the background again starts with a
            // foreground-interval refresh.
            firstTimeBeforeRelocationInBackground = true;
            locRet.setOnlineInterval();
        }

        // With no typed address or with an active request, take the device position; if one is
        // wanted and no request is active, arm the unavailable alert in case no fix comes.
        if (!isEnderecoDefinido() || StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            if (localRequisitado && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
                handler.postDelayed(alertaLocalizacaoNaoDisponivel, TEMPO_ESPERA_GPS);
            }

            final GPSDataObj gpsAtual = locRet.getCurrentGPSData(true);

            if (gpsAtual != null) {
                gpsUsuario = gpsAtual;
            }
        }

        // Active request: the origin is left alone and the camera follows the request, once per
        // request or per GPS tap.
        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            obtendoConfiguracao = false;
            mostrarLocalizando(false);
            updateActions();

            try {
                if (localRequisitado || !firstRefreshLocationDone) {
                    setupDefaultCamera(localRequisitado);
                    localRequisitado = false;
                    firstRefreshLocationDone = true;
                }
            } catch (Exception e) {
                CrashUtil.logException(e);
            }

            return;
        }

        // GPS tapped: faster updates and a north-up camera.
        if (localRequisitado) {
            Util.log("LOCAL REQUISITADO --- ");
            this.orientarNorte = true;
            locRet.setOnlineInterval();
        }

        if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this) && continueVerificandoTaxiEmVolta) {
            chamarServicoPosicionamentoTaxi();
        }

        // Refresh the area configuration when it was never loaded, when it must be loaded before
        // login, or when it is area based and there is no config position yet or the user moved
        // more than MIN_DISTANCE_CONFIG from it; never while one runs or after one reported no
        // change.
        if (!evitarAtualizarConfiguracoes
                && !this.obtendoConfiguracao
                && (
                        clienteObj.getConfiguracao_por_area() == null

                        || clienteObj.isConfigBeforeLogin()

                        ||

                            (
                                    clienteObj.getConfiguracao_por_area()

                                    &&
                                    (
                                            clienteObj.getConfigPosition() == null
                                            || (
                                                Util.calcularDistanciaMetrosByLongLat(
                                                    clienteObj.getConfigPosition(),
                                                    gpsUsuario
                                                ) > RefreshDataUtil.MIN_DISTANCE_CONFIG
                                            )
                                    )
                            )
                    )
        ) {
            this.obtendoConfiguracao = true;
            updateActions();

            RefreshDataUtil.refreshConfigData(
                    this,
                    gpsUsuario,
                    false,
                    (configuracao, atualizou) -> {
                        // No update means no further attempts triggered by location changes.
                        this.obtendoConfiguracao = false;
                        this.evitarAtualizarConfiguracoes = !atualizou;

                        updateActions();

                        contextualizarAmbiente();
                    });
        }

        // The configuration request above may already be running, but nothing is shown while
        // paused.
        if (isPaused) {
            mostrarLocalizando(false);
            return;
        }

        EnderecoUtil.setListaUFs(this);
        // Read before the flag is set, so the posted block knows whether this is the first
        // position shown.
        final boolean primeiraAtualizacao = !firstRefreshLocationDone;
        firstRefreshLocationDone = true;

        // Posted 100 ms later so views and map have settled.
        handler.postDelayed(() -> {
            // Unusable fix: nothing is shown and the north-up request is dropped.
            if (gpsUsuario == null || Util.invalidPosition(gpsUsuario)) {
                this.orientarNorte = false;
                // Nothing was shown, so the next position still counts as the first one.
                firstRefreshLocationDone = false;
                return;
            }

            // Overwrite the origin when it follows GPS and the fix moved, when a fresh fix was
            // requested, or when it is invalid; a typed address is otherwise kept.
            if ((objEnderecoOrigem.isFromGPS() && !gpsUsuario.equalsLatLng(objEnderecoOrigem.getLatLng()))

                    || localRequisitado || !objEnderecoOrigem.isValid()) {
                updateActions();
                objEnderecoOrigem.apagar();

                objEnderecoOrigem.setLat(gpsUsuario.getLatitude());
                objEnderecoOrigem.setLng(gpsUsuario.getLongitude());

                objEnderecoOrigem.setFromGPS(true);
            }

            mostrarPassageiroMarker(true);

            // && binds tighter than ||, so the first shown position always recenters; later ones
            // recenter only while following GPS or after a request, and never with an active
            // request.
            if (primeiraAtualizacao
                    || ((objEnderecoOrigem.isFromGPS() || localRequisitado))
                        && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
                updateCameraOnRefresh(false, false);
            }

            updateActions();
            localRequisitado = false;

            // A fix arrived, so the pending alert and any alert on screen are no longer needed.
            handler.removeCallbacks(alertaLocalizacaoNaoDisponivel);

            if (alertaLocalizacaoDialog != null && alertaLocalizacaoDialog.isShowing()) {
                firstRefreshLocationDone = true;
                alertaLocalizacaoDialog.dismiss();
                alertaLocalizacaoDialog = null;
            }
        }, 100);
    }

    private void updateCameraOnRefresh(boolean forceZoom, boolean animatingCamera) {
        // Recenters on gpsUsuario north-up with no tilt unless the user moved the map away;
        // forceZoom, a pending fix request or a padding change override that.
        GoogleMap googleMap = getGoogleMapController();

        if (googleMap == null) {
            return;
        }

        try {
            float zoom = DEFAULT_INITIAL_ZOOM;

            // The default zoom is used once the first refresh is done; before that the current
            // zoom is kept.
            if (!firstRefreshLocationDone) {
                zoom = mapWrapperLayout.getMap().getCameraPosition().zoom;
            }

            boolean paddingUpdated = false;
            Projection projection = googleMap.getProjection();

            if (passageiroMarker != null) {
                Point point = projection.toScreenLocation(passageiroMarker.getPosition());
                // A change in bottom padding since the previous call counts as a reason to
                // recenter.
                paddingUpdated = mapBottomPadding != ultimoPaddingMapa;
                ultimoPaddingMapa = mapBottomPadding;

                // Marker more than 10 m from the fix: rebuild it and recenter.
                if (passageiroMarker.getPosition() != null
                        &&
                        Util.calcularDistanciaMetrosByLongLat(passageiroMarker.getPosition().longitude,
                                gpsUsuario.getLongitude(),
                                passageiroMarker.getPosition().latitude,
                                gpsUsuario.getLatitude()) > 10) {
                    mostrarPassageiroMarker(false);
                    paddingUpdated = true;
                } else {
                    // Otherwise measure how far the marker is from the center of the padded map
                    // area, as a fraction of that area's height. Example: padded height 1000 px
                    // and marker 150 px from center gives 0.15, so the map counts as moved and
                    // stays put.
                    Point markerCenter = new Point(
                            mapWrapperLayout.getWidth() / 2,
                            (mapWrapperLayout.getHeight() - (mapTopPadding + mapBottomPadding)) / 2);

                    double distancePoints = Math.hypot(
                            Math.abs(point.x - markerCenter.x),
                            Math.abs(point.y - markerCenter.y));

                    double maxDistancePoints = (mapWrapperLayout.getHeight() - (mapTopPadding + mapBottomPadding));

                    hasMovedMap = (distancePoints / maxDistancePoints) > 0.10;
                }
            }

            if (forceZoom || !hasMovedMap || localRequisitado || paddingUpdated) {
                LatLng target = gpsUsuario.getLatLng();

                CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder()
                    .target(target)
                    .zoom(zoom)
                    .bearing(0)
                    .tilt(0);

                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build());

                // Animated when asked for, when a fix was requested or when the padding changed;
                // otherwise the camera jumps.
                if (animatingCamera || localRequisitado || paddingUpdated) {
                    googleMap.animateCamera(cameraUpdate);
                } else {
                    googleMap.moveCamera(cameraUpdate);
                }
            }
        } catch (Exception e) {
            // Any failure falls back to a plain jump to the fix at zoom 16.
            if (gpsUsuario != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gpsUsuario.getLatLng(), 16f));
            }
        }
    }

    private void mostrarPassageiroMarker(boolean tentarEndereco) {
        // A position is about to be known, so the locating spinner is stopped.
        mostrarLocalizando(false);

        final LatLng position;

        // Device position first; the origin address is used only when allowed and no request is
        // active.
        if (gpsUsuario != null) {
            position = gpsUsuario.getLatLng();
        } else {
            if (!tentarEndereco || objEnderecoOrigem == null) {
                return;
            }

            if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
                return;
            }

            position = objEnderecoOrigem.getLatLng();
        }

        try {
            // The icon is drawn from a layout into a bitmap; a failure is logged and the previous
            // marker stays.
            Drawable icone = Util.generateMarker(this, R.layout.item_marcador_local_atual);

            Bitmap bitmap = ((BitmapDrawable) icone).getBitmap();

            passageiroMarkerOption = new MarkerOptions()
                    .position(position)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        } catch (Throwable e) {
            CrashUtil.logException(e);

            return;
        }

        // redesenhaMarkers animates an existing marker to the new options instead of replacing it.
        redesenhaMarkers();
    }

    private void orientarNorte(final LatLng targetCamera) {
        // One-shot: keeps the zoom, sets bearing and tilt to 0, then clears the request.
        if (this.orientarNorte && hasGoogleMapController()) {
            Util.log("BEARING = " + getGoogleMapController().getCameraPosition().bearing);
            final CameraPosition cp = new CameraPosition(targetCamera, mapWrapperLayout.getMap().getCameraPosition().zoom, 0, 0);

            GoogleMap googleMap = getGoogleMapController();

            if (googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
            }

            this.orientarNorte = false;
        }
    }

    public synchronized void redesenhaMarkers() {
        redesenhaMarkers(false);
    }

    public synchronized void redesenhaMarkers(final boolean recentering) {
        // The drawing runs through limparMapa(true): nearby-driver markers are removed first, then
        // this block runs on the handler.
        final GoogleMap googleMap = getGoogleMapController();

        limparMapa(true, new Runnable() {

            @Override
            public void run() {
                // taxistas
                if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
                    if (todosTaxistasMarkerOptions != null) {
                        try {
                            for (int i = 0; i < todosIds.size(); i++) {
                                MarkerOptions options = todosTaxistasMarkerOptions.get(todosIds.get(i));

                                if (!todosTaxistasMarker.containsKey(i)) {
                                    Marker motoristaMarker = googleMap.addMarker(options);
                                    todosTaxistasMarker.put(i, motoristaMarker);
                                } else {
                                    Marker motoristaMarker = todosTaxistasMarker.get(i);
                                    motoristaMarker.setPosition(options.getPosition());
                                }
                            }
                        } catch (Exception e) {
                            CrashUtil.logException(e);

                            return;
                        }
                    }
                }

                // localização do usuário
                if (!StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this)) {
                    try {
                        if (passageiroMarkerOption != null) {
                            if (passageiroMarker != null) {
                                // An existing marker glides to the new position over 1000 ms; the
                                // callback keeps the accuracy circle centered on it each frame.
                                animateMarkerToGB(passageiroMarker, passageiroMarkerOption.getPosition(), new LatLngInterpolator.Linear(), 1000, new ISimpleCallback<LatLng>() {

                                    @Override
                                    public void callback(LatLng position) {
                                        if (circleLocalAtual != null) {
                                            circleLocalAtual.setCenter(position);
                                        }
                                    }

                                });
                            } else {
                                // First draw: add the marker and its accuracy circle.
                                passageiroMarker = googleMap.addMarker(passageiroMarkerOption);
                                exibirCirculoLocalAtual(passageiroMarkerOption.getPosition());
                            }
                        }
                    } catch (Exception e) {
                        CrashUtil.logException(e);
                    }
                }
            }

        });
    }

    private void limparMapa(boolean refreshing, Runnable doAfter) {
        // Posted so it runs after the caller's pending work; each block below drops what no longer
        // fits currentStatus, and doAfter runs last in the same post.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // A refresh always removes nearby drivers; so does any known status.
                if (refreshing || currentStatus != null) {
                    removerTaxistasDoMapa();
                }

                if (polyline != null) {
                    // The legacy route stays only while ACEITO and the driver has not arrived.
                    if (currentStatus != StatusSolicitacaoEnum.ACEITO || registroEnum == RegistroCorridaEnum.CHEGADA_AO_LOCAL) {
                        polyline.remove();
                        polyline = null;
                    }
                }

                if (aguardandoAceiteMarkers != null) {
                    // Called-driver markers stay only while AGUARDANDO_ACEITE.
                    if (currentStatus != StatusSolicitacaoEnum.AGUARDANDO_ACEITE) {
                        if (aguardandoAceiteMarkers.size() > 0) {
                            removerTaxistasAguardandoAceite();
                        }
                    }
                }

                // Floating address labels stay only while dispatching.
                if (!StatusSolicitacaoEnum.isSolicitacaoDespachando(MainPassageiroActivity.this)) {
                    if (enderecoViewManager != null) {
                        enderecoViewManager.limpar();
                    }
                }

                if (despachandoMarkers != null) {
                    // Drivers near the request stay only while distributing or pending.
                    if ((!StatusSolicitacaoEnum.isDistribuindo(MainPassageiroActivity.this))
                        && (!StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this))) {
                        if (despachandoMarkers.size() > 0) {
                            removerTaxistasDespachando();
                        }
                    }
                }

                if (enderecoMarker != null) {
                    // The pickup marker goes when there is no status, in progress, or no active
                    // request.
                    if (currentStatus == null || currentStatus == StatusSolicitacaoEnum.EM_ANDAMENTO
                        || !StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
                        enderecoMarker.remove();
                        enderecoMarker = null;
                    }
                }

                // In progress the driver marker represents the passenger, so the passenger marker
                // and circle go.
                if (currentStatus == StatusSolicitacaoEnum.EM_ANDAMENTO) {
                    if (passageiroMarker != null) {
                        passageiroMarker.remove();
                        passageiroMarker = null;
                    }

                    if (circleLocalAtual != null) {
                        circleLocalAtual.remove();
                        circleLocalAtual = null;
                    }
                }

                if (taxiConfirmadoMarker != null) {
                    // The driver marker stays in ACEITO, EM_ESPERA and EM_ANDAMENTO.
                    if (currentStatus != StatusSolicitacaoEnum.ACEITO
                        && currentStatus != StatusSolicitacaoEnum.EM_ESPERA
                        && currentStatus != StatusSolicitacaoEnum.EM_ANDAMENTO) {
                        taxiConfirmadoMarker.remove();
                        taxiConfirmadoMarker = null;
                    }
                }

                if (destinoTaxiMarker != null) {
                    // The driver's own destination marker stays only in EM_ESPERA; when leaving it
                    // while accepted with a route and the driver is over 50 m from that
                    // destination, the route is dropped and its recalculation stopped.
                    if (currentStatus != StatusSolicitacaoEnum.EM_ESPERA) {
                        if (StatusSolicitacaoEnum.isSolicitacaoAceita(MainPassageiroActivity.this)) {
                            if (rotaManager.possuiRota()) {
                                if (!Util.invalidPosition(destinoTaxiMarker.getPosition())) {
                                    double distancia = Util.calcularDistanciaMetrosByLongLat(destinoTaxiMarker.getPosition(), taxiConfirmadoMarker.getPosition());

                                    if (distancia > 50.0) {
                                        rotaManager.removerPolyline(getGoogleMapController(), true);
                                        interromperRecalculoRota();
                                    }
                                }
                            }
                        }

                        destinoTaxiMarker.remove();
                        destinoTaxiMarker = null;
                    }
                }

                if (polylineEmEspera != null) {
                    // The waiting route stays only in EM_ESPERA.
                    if (currentStatus != StatusSolicitacaoEnum.EM_ESPERA) {
                        polylineEmEspera.remove();
                        polylineEmEspera = null;
                    }
                }

                if (destMarkerAndamento != null) {
                    // The in-progress destination marker stays only in EM_ANDAMENTO.
                    if (currentStatus != StatusSolicitacaoEnum.EM_ANDAMENTO) {
                        destMarkerAndamento.remove();
                        destMarkerAndamento = null;
                    }
                }

                if (destinoPassageiroMarker != null) {
                    // The passenger's destination marker stays only while dispatching.
                    if (!StatusSolicitacaoEnum.isSolicitacaoDespachando(MainPassageiroActivity.this)) {
                        destinoPassageiroMarker.remove();
                        destinoPassageiroMarker = null;
                    }
                }

                // The route stays only where it is enabled: accepted or waiting with the accepted
                // switch, or in progress with the in-progress switch.
                if (!((solObj.isExibirRotaStatusAceita() && (currentStatus == StatusSolicitacaoEnum.ACEITO || currentStatus == StatusSolicitacaoEnum.EM_ESPERA))

                        || (solObj.isExibirRotaStatusEmAndamento() && (currentStatus == StatusSolicitacaoEnum.EM_ANDAMENTO)))) {
                    rotaManager.removerPolyline(getGoogleMapController(), false);
                }

                if (doAfter != null) {
                    doAfter.run();
                }
            }
        });
    }

    private void removerTaxistasDoMapa() {
        // Iterates over a copy of the keys because entries are removed from the map inside the
        // loop.
        for (Integer id : new ArrayList<>(todosTaxistasMarker.keySet())) {
            Marker marker = todosTaxistasMarker.remove(id);
            marker.remove();
        }
    }

    private void removerTaxistasAguardandoAceite() {
        // Same copy-then-remove loop as removerTaxistasDoMapa.
        for (Integer id : new ArrayList<>(aguardandoAceiteMarkers.keySet())) {
            Marker marker = aguardandoAceiteMarkers.remove(id);
            marker.remove();
        }
    }

    private void removerTaxistasDespachando() {
        for (Integer id : new ArrayList<>(despachandoMarkers.keySet())) {
            Marker marker = despachandoMarkers.remove(id);
            marker.remove();
        }
    }


    /*
     * Shows or hides the given view. When the view is already visible, the
     * detail view is hidden while the request awaits acceptance and has a
     * client message, and shown otherwise.
     */
    private void setVisible(boolean visible, View v) {
        getResources().getInteger(android.R.integer.config_shortAnimTime);
        // solObj and its request are read on every call, even when hiding, so neither may be
        // null. The status may be null.
        SolicitarTaxiObj.StatusSolicitacaoObj statusSolicitacao = solObj.getSolicitacao().getStatusSolicitacao();
        String obs = statusSolicitacao != null ? statusSolicitacao.getMensagem_clienteCorreta() : null;


        if (visible) {
            // Showing the loading bar also pads the map by its height.
            if (txtAtualizando != null && txtAtualizando.equals(v)){
                updateMapPadding(txtAtualizando.getHeight());
            }
            // A hidden view is simply shown; an already visible one instead toggles the detail
            // view.
            if (v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
            }
            else {
                // A client message while awaiting acceptance hides the detail view; otherwise it
                // is shown.
                if (!TextUtils.isEmpty(obs)
                        &&
                        !Util.ehVazio(statusSolicitacao.getStatus()) && StatusSolicitacaoEnum.isAguardandoAceite(solObj)
                ) {
                    viewDetail.setVisibility(View.GONE);
                } else {
                    viewDetail.setVisibility(View.VISIBLE);
                    layAtualizando.getVisibility();
                }
            }

        } else {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();

        // These persisted objects are reused by most methods and listeners, so they are loaded
        // before anything below is wired.
        configObj = FcmConfigObj.carregar(MainPassageiroActivity.this);
        clienteObj = ClienteSetupObj.carregar(MainPassageiroActivity.this);
        solObj = SolicitacaoSetupObj.carregar(MainPassageiroActivity.this);
        objEnderecoOrigem = EnderecoObj.getInstanceOrigem();
        rotaManager = RotaManager.carregar(MainPassageiroActivity.this);

        //*** inicializar componentes da popup
        layPopup = findViewById(R.id.layPopup);
        layPopupTitle = findViewById(R.id.layPopupTitle);
        layPopupContent = findViewById(R.id.layPopupContentView);
        layPopupCloseButton = findViewById(R.id.layPopupCloseButton);
        // Closing the popup by its button also reports an NPS refusal or the app-review close
        // action.
        layPopupCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fecharModalPopup(true);
            }
        });

        //*** inicializar componentes da activity
        mapWrapperLayout = findViewById(R.id.map_relative_layout);

        //*** mostrar loading na tela
        layAtualizando = findViewById(R.id.layAtualizando);
        txtAtualizando = findViewById(R.id.txtAtualizando);
        viewDetail = findViewById(R.id.viewDetail);
        txtSemInternet = findViewById(R.id.txtSemInternet);
        customProgressBar = findViewById(R.id.customProgressBar);
        // On API 21 and below the spinner is tinted with the theme color; any failure there is
        // ignored.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            try {
                customProgressBar.setIndeterminateDrawable(StyleUtil.getThemeColoredDrawable(this, R.drawable.custom_progress_bar));
            } catch (Throwable e) {
            }
        }
        txtAtualizando.setTypeface(Util.getCustomFontNextCondensedHeavy(this));
        layAtualizando.setVisibility(View.GONE);


        //*** informacoes do endereco da posicao atual do usuario
        layLocationContent = findViewById(R.id.layLocationContent);
        layLocationContent.setVisibility(View.GONE);
        layGps = findViewById(R.id.layGps);
        layGps.setVisibility(View.VISIBLE);
        layGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verificar regras do botao de localizacao, se existirem solicitacoes ativas
                if (StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)
                        || Util.hasLocationPermission(MainPassageiroActivity.this, true)) {

                    // salvar a hora da operacao, e validar se passou mais do que um intervalo predeterminado para o ultimo refresh
                    if (System.currentTimeMillis() - lastRelocationCall < 2000L) {
                        return;
                    }
                    lastRelocationCall = System.currentTimeMillis();

                    // With dynamic search, the button replays the camera fit of the current phase
                    // instead of relocating.
                    if (clienteObj.isDinamizarBuscaPorMotoristas()) {
                        if (StatusSolicitacaoEnum.isAguardandoAceite(MainPassageiroActivity.this)) {
                            dinamizarTaxistasAguardandoAceite();
                            return;
                        }
                        if (StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)) {
                            dinamizarEnderecosETaxistasProximos();
                            return;
                        }
                    }

                    //definir o flag para garantir q vai ocorrer a atualizacao
                    localRequisitado = true;
                    // Forget the last fix so the next one is fresh.
                    locRet.resetGPSData();

                    // se nao tiver solicitacao ativa, mostrar localizando e atualizar as acoes
                    if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(v.getContext())) {
                        // Without an active request the spinner shows until the fix arrives.
                        mostrarLocalizando(true);
                        updateActions();
                    } else {
                        // Clearing the flag lets the active-request branch of refreshLocalizacao
                        // recenter the camera.
                        firstRefreshLocationDone = false;
                    }

                    // Runs the refresh now instead of waiting for the next fix.
                    refreshLocalizacao(locRet.checkGeoLocalization());
                }
            }
        });
        layLocationContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDetalhesButtonPressed();
            }
        });
        mLayConteudoVeiculo = findViewById(R.id.layConteudoVeiculo);
        txtTitle = findViewById(R.id.txtTitle);
        txtSnippet = findViewById(R.id.txtSnippet);

        //*** botoes da tela
        layAcoes = findViewById(R.id.layAcoes);
        layAcoes.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The minimized height depends on the sheet's content; when it changes it becomes
                // the peek height and the padding is recomputed for the current expanded or
                // collapsed state.
                alturaAtualMinimizada = getBottomSheetAcoesMinimizadaHeight();

                // se realmente ocorrer a medicao do layout da acao e a altura for diferente do ultimo caso
                if (layAcoes.getHeight() > 0 && alturaAtualMinimizada != ultimaAlturaMinimizada) {
                    behaviorAcoes.setPeekHeight(alturaAtualMinimizada);

                    // se a bottomsheet estiver expandida, usamos a altura maxima da tela, se forerecolhida, usamos a altura atual dela
                    boolean estadoAtualExpandido = BottomSheetBehavior.STATE_EXPANDED == behaviorAcoes.getState();
                    updateMapPadding(estadoAtualExpandido ? getBottomSheetHeight() : alturaAtualMinimizada + clTabBar.getHeight());
                    ultimaAlturaMinimizada = alturaAtualMinimizada;
                }
            }
        });

        txtBoasVindas = findViewById(R.id.txtBoasVindas);
        txtCancelamentoButton = findViewById(R.id.txtCancelamentoButton);
        layCancelamentoButton = findViewById(R.id.layCancelamentoButton);
        layCancelamentoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCancelamentoButtonPressed();
            }
        });
        layDetalhesButton = findViewById(R.id.layDetalhesButton);
        layDetalhesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDetalhesButtonPressed();
            }
        });


        //*** endereço selecionado
        layEscolherDestino = findViewById(R.id.layEscolherDestino);
        layEscolherDestino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocked while a modal, rating, terms or gender update is pending.
                if(existemPendencias()){
                    return;
                }

                // apagar o objeto de instancia destino
                EnderecoObj.getInstanceDestino().apagar();
                // When CPF or a pending charge stops the start, the same action is handed over as
                // a runnable so it can continue afterwards.
                if (validarInicioSolicitacao(() -> carregarBuscarEnderecoActivity(EnderecoObj.getInstanceDestino()))) {
                    carregarBuscarEnderecoActivity(EnderecoObj.getInstanceDestino());
                }
            }
        });

        //*** sugestoes de enderecos
        txtSugestaoPrimariaEndereco = findViewById(R.id.txtSugestaoPrimariaEndereco);
        txtSugestaoPrimariaComplemento = findViewById(R.id.txtSugestaoPrimariaComplemento);
        txtSugestaoSecundariaEndereco = findViewById(R.id.txtSugestaoSecundariaEndereco);
        txtSugestaoSecundariaComplemento = findViewById(R.id.txtSugestaoSecundariaComplemento);
        View.OnClickListener onSugestaoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(existemPendencias()){
                    return;
                }

                // Tag set by updateSugestoes; any other tag means no suggestion is bound to the
                // row.
                if (!(view.getTag() instanceof ClienteHistoricoObj.HistoricoEndereco)) {
                    return;
                }

                ClienteHistoricoObj.HistoricoEndereco selectedEndereco = (ClienteHistoricoObj.HistoricoEndereco) view.getTag();
                // The suggestion becomes a destination copy and goes straight to the request
                // screen.
                final EnderecoObj obj = new EnderecoObj();
                obj.copyDataFrom(MainPassageiroActivity.this, selectedEndereco);
                obj.setTipoEnderecoDestino();

                Util.logFAEvent(mFirebaseAnalytics,
                        getString(R.string.fa_localizacao),
                        getString(R.string.fa_sugestao),
                        selectedEndereco.getTag(),
                        0);

                if (validarInicioSolicitacao(() -> carregarChamarTaxiActivity(obj))) {
                    carregarChamarTaxiActivity(obj);
                }
            }
        };
        laySugestaoPrimaria = findViewById(R.id.laySugestaoPrimaria);
        laySugestaoPrimaria.setOnClickListener(onSugestaoClickListener);
        laySugestaoSecundaria = findViewById(R.id.laySugestaoSecundaria);
        laySugestaoSecundaria.setOnClickListener(onSugestaoClickListener);
        viewSugestaoSeparator = findViewById(R.id.viewSugestaoSeparator);
        imgSugestaoPrimaria = findViewById(R.id.imgSugestaoPrimaria);
        imgSugestaoSecundaria = findViewById(R.id.imgSugestaoSecundaria);

        //*** botao para cancelar solicitacao pendente
        imgCancelarSolicitacao = findViewById(R.id.imgCancelarSolicitacao);

        layDadosMotorista = findViewById(R.id.layDadosMotorista);
        txtCondutorLabel = findViewById(R.id.txtCondutorLabel);
        txtVeiculoModelo = findViewById(R.id.txtVeiculoModelo);
        txtCondutorNome = findViewById(R.id.txtCondutorNome);
        txtPlaca = findViewById(R.id.txtPlaca);

        //*** inicializar dados do bottomsheet status aguardando aceite
        coordAguardandoAceite = findViewById(R.id.coordAguardandoAceite);
        coordAcoes = findViewById(R.id.coordAcoes);
        containerMapa = findViewById(R.id.map);

        clBottomSheetAguardandoAceite = findViewById(R.id.clBottomSheetAguardandoAceite);
        clBottomSheetAcoes = findViewById(R.id.clBottomSheetAcoes);
        clTelaEscura = findViewById(R.id.clTelaEscura);
        layRoot = findViewById(R.id.layRoot);
        behaviorAguardandoAceite = BottomSheetBehavior.from(clBottomSheetAguardandoAceite);
        clAlertaAtualizacaoCadastro = findViewById(R.id.clAlertaAtualizacaoCadastro);
        txtAlertTitle = findViewById(R.id.txtAlertTitle);
        imgAlertConfirmar = findViewById(R.id.imgAlertConfirmar);
        clAnuncio = findViewById(R.id.clAnuncio);
        imgAnuncio = findViewById(R.id.imgAnuncio);

        imgAnuncio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.ehVazio(clienteObj.getUrlAnuncio())) {
                    Uri uri = Uri.parse(clienteObj.getUrlAnuncio());
                    if (uri.toString().startsWith("mailto:")) {
                        startActivity(new Intent(Intent.ACTION_SENDTO, uri));
                        finish();
                    } else if (uri.toString().startsWith("tel:")) {
                        startActivity(new Intent(Intent.ACTION_DIAL, uri));
                        finish();
                    } else if(uri.toString().startsWith("whatsapp://")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e){
                            Toast.makeText(MainPassageiroActivity.this, "Whatsapp não encontrado", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
                            intent.launchUrl(MainPassageiroActivity.this, uri);
                        } catch (Exception e) {}
                    }
                }
            }
        });

        clTabBar = findViewById(R.id.incTabBar);
        clPromocoes = findViewById(R.id.clMarketplace);
        clPromocoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The marketplace is blocked while a pending item exists.
                if(existemPendencias()){
                    return;
                }

                Intent intent = new Intent(MainPassageiroActivity.this, MarketplaceActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        //*** inicializar dados do bottomsheet de acoes
        behaviorAcoes = BottomSheetBehavior.from(layAcoes);
        behaviorAcoes.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Collapsed: pad by the minimized sheet plus the tab bar; the GPS button
                    // reappears 200 ms later.
                    updateMapPadding(getBottomSheetAcoesMinimizadaHeight() + clTabBar.getHeight());
                    ultimoEstadoMinimizado = true;
                    bottomSheetDeslizando = false;
                    handler.postDelayed(() -> {
                        // mostrar o apenas o botao de locallizacao, se o botao de locallizacao for mostrar dentro da regiao do mapa
                        layGps.setVisibility(View.VISIBLE);
                    }, 200);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // Expanded: pad by the full sheet height; the GPS button returns only if more
                    // than 20 dp of map stays free above the sheet and the button.
                    updateMapPadding(getBottomSheetHeight());
                    ultimoEstadoMinimizado = false;
                    bottomSheetDeslizando = false;

                    // se o gps entrar na area da bottomsheet, entao nao mostrar o botao de locallizacao
                    int alturaBottomSheet = getAlturaLayGps() + clBottomSheetAcoes.getHeight();
                    if (getAreaVisivelMapa() - alturaBottomSheet > (int) getResources().getDimension(R.dimen.dimen_20dp)) {
                        handler.postDelayed(() -> {
                            // mostrar o apenas o botao de locallizacao, se o botao de locallizacao for mostrar dentro da regiao do mapa
                            layGps.setVisibility(View.VISIBLE);
                        }, 200);
                    }
                }

                // chamar a camera default
                setupDefaultCamera(true);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Dragging away from collapsed would slide the sheet over the GPS button, so it is
                // hidden.
                bottomSheetDeslizando = true;

                // esconder o biuto de localizacao se comecar a deslizar sobre ele
                if (ultimoEstadoMinimizado) {
                    layGps.setVisibility(View.GONE);
                }
            }
        });


        // evitar informacoes divergentes
        if (!Util.ehVazio(solObj.getSolicitacaoID())) {
            // A stored request that belongs to another client is discarded.
            if (!solObj.getClienteID().equals(clienteObj.getClienteID())) {
                solObj.apagar(this);
            }
        }

        imgCancelarSolicitacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancelar o codigo pix se ele estiver aberto
                if (pagamentoPixFragment != null
                        && pagamentoPixFragment.isVisible()) {
                    // Only a visible PIX fragment is cancelled; otherwise the tap does nothing.
                    pagamentoPixFragment.setStatus(PagamentoPixFragment.STATUS_CANCELAR);
                }
            }
        });

        drawableCache = BitmapDrawableCache.getInstance(this);
    }

	public void carregarChamarTaxiActivity(EnderecoObj obj) {
		// Builds a fresh request draft: the chosen address is its first stop and a clone of the
		// current origin its start; then the estimates screen opens when enabled and the origin is
		// valid, otherwise the address selection screen.
		NovaSolicitacaoSetupObj solObj = NovaSolicitacaoSetupObj.carregar(this);
		solObj.limpar(this);
		solObj.addParada(obj);
		solObj.setEnderecoOrigem(this.objEnderecoOrigem.clone());
		solObj.salvar(this);

		Intent intent;
		if (clienteObj.getUsarTelaEstimativasCategorias() && !Util.invalidPosition(solObj.getEnderecoOrigem())) {
			intent = new Intent(this, EstimativasCategoriasActivity.class);
		} else {
			intent = new Intent(this, SelecaoEnderecosActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
	}

	public void carregarBuscarEnderecoActivity(EnderecoObj obj) {
		// The draft is cleared; with a typed position its origin is set from gpsUsuario so the
		// search starts there.
		NovaSolicitacaoSetupObj solObj = NovaSolicitacaoSetupObj.carregar(this);
		solObj.limpar(this);

		if (gpsDigitadoUsuario) {
			EnderecoObj novoEnderecoOrigem = new EnderecoObj();
			novoEnderecoOrigem.setLat(gpsUsuario.getLatitude());
			novoEnderecoOrigem.setLng(gpsUsuario.getLongitude());
			novoEnderecoOrigem.setTipoEnderecoOrigem();

			solObj.setEnderecoOrigem(novoEnderecoOrigem);
			solObj.salvar(this);
		}

		Intent intent;
		// The reskinned address selection is used only together with the estimates screen; the
		// extras tell the target whether the origin is being chosen.
		if (this.clienteObj.getUsarTelaEstimativasCategorias() && this.clienteObj.isUsarReskinSelecaoEnderecos()) {
			// Nova - com o reskin de endereços
			intent = new Intent(this, SelecaoEnderecosActivity.class);
			intent.putExtra("EXTRA_ESCOLHER_ENDERECO_ATUAL", obj.isEnderecoOrigem());
		} else {
			intent = new Intent(this, BuscarEnderecoActivity.class);
			intent.putExtra("EXTRA_FROM_MAIN_ACTIVITY", obj.isEnderecoOrigem());
			intent.putExtra("EXTRA_ENDERECO_PARADA_INTERNAL_ID", obj.getInternal_id());
		}
		startActivity(intent);
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Quando esse extra for passado, tratar como se a activity estivesse sendo criada.
		if (getIntent().getBooleanExtra(Intent.EXTRA_INTENT, false)) {
			criandoActivity = true;
		}

		// Reset on each start; only the typed-position extra below sets it again.
		this.gpsDigitadoUsuario = false;

		if (getIntent().hasExtra(EXTRA_GPS_USUARIO)) {
			// A typed position: no device fix is requested, and the address becomes both origin
			// and gpsUsuario.
			this.localRequisitado = false;
			this.gpsDigitadoUsuario = true;

			EnderecoObj obj;
			// Typed getSerializableExtra on API 33 and later, the cast form before.
			if (Build.VERSION.SDK_INT >= 33) {
				obj = getIntent().getSerializableExtra(EXTRA_GPS_USUARIO, EnderecoObj.class);
			} else {
				obj = (EnderecoObj) getIntent().getSerializableExtra(EXTRA_GPS_USUARIO);
			}

			// An invalid typed position is ignored and the device flow continues.
			if (!Util.invalidPosition(obj)) {
				this.objEnderecoOrigem = obj;

				this.gpsUsuario = new GPSDataObj();
				this.gpsUsuario.setLatitude(this.objEnderecoOrigem.getLat());
				this.gpsUsuario.setLongitude(this.objEnderecoOrigem.getLng());
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Blocks location refreshes, sheet setup and dialogs until onResume.
		this.isPaused = true;

		// Progress dialogs of services still running are hidden.
		if (this.cancelarService != null)
			this.cancelarService.hideProgress();

		if (this.motivoCancelamentoService != null)
			this.motivoCancelamentoService.hideProgress();

		if (this.registrarEvento != null)
			this.registrarEvento.hideProgress();

		// The pending location alert is cancelled; a later refresh can arm it again.
		handler.removeCallbacks(this.alertaLocalizacaoNaoDisponivel);

		if (this.mc != null) {
			this.mc.removeClientReceiver(this);
			// Detail polling stops only when there is no live request; an active one keeps being
			// polled.
			if (this.solObj.getSolicitacao().getStatusSolicitacao() == null || Util.ehVazio(this.solObj.getSolicitacao().getStatusSolicitacao().getStatus()) || StatusSolicitacaoEnum.isInativa(this)) {
				this.mc.stopDetalhePolling(this);
			}
		}
	}

	@Override
	public void onResume() {
		// Marks the app as running before updateActions and the location code read that state.
		CheckApp.setRunning(true);

		updateActions();

		// limparMapa posts its work, so it runs after the marker maps below have been created.
		limparMapa(true, null);

		// The dynamic search camera is replayed only when coming back from a pause, not on the
		// first resume.
		if (clienteObj.isDinamizarBuscaPorMotoristas()) {
			if (this.isPaused) {
				if (StatusSolicitacaoEnum.isAguardandoAceite(this)) {
					dinamizarTaxistasAguardandoAceite();
				} else if (StatusSolicitacaoEnum.isDistribuindo(this)) {
					dinamizarSolicitacaoDespachando();
				} else if (StatusSolicitacaoEnum.isSolicitacaoPendente(this)) {
					this.jaAnimouPendente = true;
					dinamizarEnderecosETaxistasProximos();
				}
			}
		}

		this.isPaused = false;

		// Marker maps are created lazily here, before anything in this method draws into them.
		if (this.todosIds == null) {
			this.todosIds = new ArrayList<>();
		}

		if (this.todosTaxistasMarkerOptions == null) {
			this.todosTaxistasMarkerOptions = new HashMap<>();
		}

		if (this.todosTaxistasMarker == null) {
			this.todosTaxistasMarker = new HashMap<>();
		}

		if (this.aguardandoAceiteMarkers == null) {
			this.aguardandoAceiteMarkers = new HashMap<>();
		}

		if (this.despachandoMarkers == null) {
			this.despachandoMarkers = new HashMap<>();
		}

		if (this.despachandoMarkersOptions == null) {
			this.despachandoMarkersOptions = new HashMap<>();
		}

		// A stored route is redrawn right away while accepted or waiting, if drawing is allowed.
		if (hasGoogleMapController()
				&& this.solObj.isExibirRotaStatusAceita()
				&& this.solObj.podeDesenharRota()
				&& (StatusSolicitacaoEnum.isAceito(this) || StatusSolicitacaoEnum.isEmEspera(this))) {

			recalcularRotaRunnable.run();
		}

		this.isMotoTaxi = Util.isMotoTaxi(this);
		this.isTaxiExec = Util.isTaxiExecutivo(this);

		atualizarNovaMensagemAlert();

		// The driver marker is animated when it is within DISTANCIA_MAXIMA_ANIMACAO_MOTORISTA of
		// the stored position, otherwise placed there directly.
		if (StatusSolicitacaoEnum.isSolicitacaoAceita(this)) {
			boolean animar = 	this.taxiConfirmadoMarker != null && 
								!Util.invalidPosition(this.solObj.getLatLngTaxi()) && 
								Util.calcularDistanciaMetrosByLongLat(this.taxiConfirmadoMarker.getPosition(), this.solObj.getLatLngTaxi()) < DISTANCIA_MAXIMA_ANIMACAO_MOTORISTA;

			if (animar) {
				desenharMarcadoresTaxiConfirmado(this.solObj.getLatLngTaxi(), true, "solObj");
			} else {
				desenharMarcadoresTaxiConfirmado(this.solObj.getLatLngTaxi(), false, "solObj");
			}

			desenharMarcadoresEnderecos();
		}

		// No active request: clear the photo buffer and status, restore the detail background and
		// make the location panel clickable again.
		if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
			// resetar fotos so se nao estiver nesse intervalo de status
			FotoClienteBufferObj.getInstance().apagar();
			this.currentStatus = null;

			this.registroEnum = null;
			viewDetail.setBackgroundResource(R.drawable.background_location_detail);
			layLocationContent.setTag(null);
			layLocationContent.setClickable(true);
		} else {
			// Active request: reset the in-progress first-update flag and close the onboarding
			// modals.
			this.primeiraVezEmAndamento = true; // reseta se estiver dentro do intervalo
			esconderModaisSolicitacaoAtiva();
		}

		// Client messages of cancelled or finished requests are cleared so they are not shown
		// again.
		if (StatusSolicitacaoEnum.isCancelado(this.solObj) || StatusSolicitacaoEnum.isFinalizado(this.solObj)) {
			this.solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente(null);
			this.solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_es(null);
			this.solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_en(null);
		}

		// Chamar o servico de taxistas proximos no onResume quando estiver "distribuindo solicitacao".
		inicializarServicoTaxistasCategoriaProximos();
		// Drivers near the request are fetched again on each resume while dispatching.
		if (StatusSolicitacaoEnum.isSolicitacaoDespachando(this)) {
			chamarServicoTaxistasCategoriaProximos();
		}

		if (StatusSolicitacaoEnum.isDistribuindo(this) && this.exibindoAguardandoAceite) {
			if (this.layGps != null) {
				this.layGps.setVisibility(View.GONE);
			}
		}

		super.onResume();

		// Without a client id the registration screen opens instead.
		if (Util.ehVazio(this.clienteObj.getClienteID())) {
			Intent i = new Intent(this, CadastroActivity.class);
			i.putExtra(Intent.EXTRA_INTENT, "#");
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
		} else {
			// Registrar esta Activity para receber as mensagens
			this.mc.addClientReceiver(this);

			boolean possuiSolicitacao = true;
			if (this.solObj.getSolicitacao() == null || this.solObj.getSolicitacao().getStatusSolicitacao() == null || Util.ehVazio(this.solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
				possuiSolicitacao = false;
			}

			// A resumed instance with a stored request reapplies it at once; otherwise the server
			// is asked after 1300 ms while creating, 400 ms otherwise.
			boolean deveAtualizarMapa = !criandoActivity && possuiSolicitacao;

			if (deveAtualizarMapa) {
				contextualizarAmbiente(true);
			} else {
				handler.postDelayed(this::contextualizacaoInicial, criandoActivity ? 1300 : 400);
			}
		}

		// The map became ready while paused, so the contextualization it skipped runs now.
		if (this.deveContextualizar) {
			contextualizarAmbiente(criandoActivity);
		}
	}

	private void esconderModaisSolicitacaoAtiva() {
		// Onboarding modals must not cover an active request.
		if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
			return;
		}

		if (this.dialogGenero != null && this.dialogGenero.isVisible()) {
			this.dialogGenero.dismiss();
		}

		if (this.dialogFoto != null && this.dialogFoto.isShowing()) {
			this.dialogFoto.dismiss();
		}

		if (this.dialogCreditoAdicionado != null && this.dialogCreditoAdicionado.isShowing()) {
			this.dialogCreditoAdicionado.dismiss();
		}

		if (this.dialogCupomPrimeiraSolicitacao != null && this.dialogCupomPrimeiraSolicitacao.isShowing()) {
			this.dialogCupomPrimeiraSolicitacao.dismiss();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		super.onMapReady(googleMap);
		Util.log("MapControllerActivity - onMapReady()");

		// The wrapper gets a 10 dp value converted to pixels.
		this.mapWrapperLayout.init(getGoogleMapController(), MapWrapperLayout.getPixelsFromDp(this, 10.0f));
		this.enderecoViewManager = new EnderecoViewManager(this, (ViewGroup) findViewById(R.id.clMap), getGoogleMapController());

		// Labels follow the camera: repositioned without relayout while moving, re-anchored and
		// repositioned when the camera stops or the move is cancelled.
		getGoogleMapController().setOnCameraMoveCanceledListener(() -> {
			enderecoViewManager.reposicionarMarcadores(true);
		});

		getGoogleMapController().setOnCameraIdleListener(() -> {
			configurarAncorasMarcadores();
			enderecoViewManager.reposicionarMarcadores(true);
		});

		getGoogleMapController().setOnCameraMoveListener(() -> {
			enderecoViewManager.reposicionarMarcadores(false);
		});

		// While paused, contextualization waits for onResume.
		if (isPaused) {
			this.deveContextualizar = true;
		} else {
			this.deveContextualizar = false;
			contextualizarAmbiente(this.criandoActivity);
		}
	}

	@Override
	public void setupDefaultCamera(boolean animate) {
		// Override somente nos casos onde uma solicitacao ativa eh definida, caso
		// contrario eh chamado o default.
		if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
			CameraUpdate cameraUpdate = null;

			// In progress: frame the driver and the next target.
			if (StatusSolicitacaoEnum.isEmAndamento(this)) {
				LatLng latLngDestino = null;
				LatLng latLngOrigem = new LatLng(this.solObj.getLat_taxi(), this.solObj.getLng_taxi());

				// The next target is the first active stop with a valid position, else the desired
				// address.
				if (this.solObj.possuiParadaAtiva()) {
					// Cliente tem parada ativa: usar a primeira com posicao valida
					for (SolicitacaoParadaObj parada : this.solObj.getSolicitacaoParadasAtivas()) {
						LatLng latLngParada = new LatLng(parada.getLat_parada(), parada.getLng_parada());
						if (!Util.invalidPosition(latLngParada)) {
							latLngDestino = latLngParada;
							break;
						}
					}
				} else if (this.solObj.getEndereco_desejado() != null && !Util.invalidPosition(this.solObj.getEndereco_desejado().getLatLng())) {
					latLngDestino = this.solObj.getEndereco_desejado().getLatLng();
				}

				// Fit the bounds, including the remaining route, with 45 dp padding; while being
				// created, center on the driver instead. Example: at density 3 the padding is 135
				// px.
				if (latLngDestino != null && criandoActivity == false) {
					LatLngBounds.Builder builder = new LatLngBounds.Builder();

					builder.include(latLngOrigem);
					if (this.rotaManager.possuiRota()) {
						this.rotaManager.setupPolylineBounds(builder, latLngDestino);
					}
					builder.include(latLngDestino);

					LatLngBounds bounds = builder.build();

					DisplayMetrics displayMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

					cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, (int) (45 * displayMetrics.density));
				} else {
					cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLngOrigem).zoom(DEFAULT_INITIAL_ZOOM).bearing(0).tilt(0).build());
					getGoogleMapController().animateCamera(cameraUpdate);
				}
			} else if (!(StatusSolicitacaoEnum.isAceito(this.solObj) || StatusSolicitacaoEnum.isEmEspera(this.solObj)) || criandoActivity) {
				if (this.solObj.getEndereco() != null && !Util.invalidPosition(this.solObj.getEndereco().getLat(), this.solObj.getEndereco().getLng())
						&& (!this.clienteObj.isDinamizarBuscaPorMotoristas() && !StatusSolicitacaoEnum.isSolicitacaoDespachando(this) || animate)) {
					cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(this.solObj.getEndereco().getLat(), this.solObj.getEndereco().getLng())).zoom(DEFAULT_INITIAL_ZOOM).bearing(0).tilt(0).build());
				}
			} else {
				// Accepted or waiting: frame pickup and driver, plus the driver's own destination
				// while waiting, and the route.
				LatLngBounds.Builder builder = new LatLngBounds.Builder();

				LatLng centroLatLngParada = new LatLng(this.solObj.getLat_taxi(), this.solObj.getLng_taxi());
				LatLng latLngEndereco = new LatLng(this.solObj.getEndereco().getLat(), this.solObj.getEndereco().getLng());

				builder.include(latLngEndereco);
				builder.include(centroLatLngParada);

				if (StatusSolicitacaoEnum.isEmEspera(this) && !Util.invalidPosition(this.solObj.getLatLngDestinoTaxi())) {
					builder.include(this.solObj.getLatLngDestinoTaxi());
				}

				if (this.rotaManager.possuiRota()) {
					this.rotaManager.setupPolylineBounds(builder);
				}

				LatLngBounds bounds = builder.build();

				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

				cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, (int) (45 * displayMetrics.density));

				// If both points are already visible, animate instead of jumping.
				Projection p = getGoogleMapController().getProjection();
				if (p.getVisibleRegion().latLngBounds.contains(latLngEndereco) && p.getVisibleRegion().latLngBounds.contains(centroLatLngParada)) {
					animate = true;
				}
			}

			if (cameraUpdate != null) {
				if (animate) {
					getGoogleMapController().animateCamera(cameraUpdate);
				} else {
					getGoogleMapController().moveCamera(cameraUpdate);
				}
			} else if (!this.clienteObj.isDinamizarBuscaPorMotoristas() && !this.isAnimandoAceite) {
				super.setupDefaultCamera(animate);
			}
		} else {
			if (!this.clienteObj.isDinamizarBuscaPorMotoristas() && !this.isAnimandoAceite) {
				super.setupDefaultCamera(animate);
			}
		}
	}

    //endregion

    private void contextualizacaoInicial()
    {
        // Retries are posted, so they can arrive after the screen was destroyed.
        if (isDestroyed())
        {
            return;
        }

        final ProgressBar progressBar = findViewById(R.id.loadingProgress);
        // The spinner shows only while no fix is known.
        progressBar.setVisibility(gpsUsuario == null ? View.VISIBLE : View.GONE);

        // A fresh server state restarts the dynamic search animations.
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
                        boolean atualizar = true;
                        DetalhesCorridaClienteObj obj = null;
                        if (resposta != null)
                        {
                            obj = (DetalhesCorridaClienteObj) resposta;
                            if (obj.isSuccess())
                            {
                                // The spinner is hidden after the medium animation time.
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

                                // The server has no request or another one: the local request and
                                // its address are dropped.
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
                                    boolean solicitacaoAntiga = false;
                                    try
                                    {
                                        // An inactive request whose first event is over 3600 s old
                                        // is not applied, and any parsing error counts as old.
                                        // Example: an event two hours old with status FINALIZADO
                                        // is skipped; the same age with ACEITO is applied.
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
                                                    solicitacaoAntiga = true;
                                                }
                                            }
                                        }
                                    }catch (Exception e)
                                    {
                                        CrashUtil.logException(e);
                                        solicitacaoAntiga = true;
                                    }

                                    if(solicitacaoAntiga)
                                    {
                                        CrashUtil.log("Solicitação antiga, não atualizando");
                                    }
                                    else
                                    {
                                        CrashUtil.log("Solicitação ativa, atualizando");
                                        solObj.updateFromDetalhesCorrida(MainPassageiroActivity.this, resposta);
                                        // An origin still invalid starts at the request's pickup.
                                        if(Util.invalidPosition(objEnderecoOrigem))
                                        {
                                            objEnderecoOrigem.setLat(solObj.getEndereco().getLat());
                                            objEnderecoOrigem.setLng(solObj.getEndereco().getLng());
                                        }
                                    }

                                    Util.log("CONTEXTUALIZACAO PROCESSADA");
                                }
                                // Any successful answer ends the retries, even one without a
                                // response body.
                                atualizar = false;
                            } else
                            {
                                Util.log("CONTEXTUALIZACAO RECEBIDA COM ERRO");
                            }
                        }
                        // Failure or no answer: retry in 10 s and show the countdown text.
                        if (atualizar)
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
                        } else
                        {
                            // Contextualize with the creating flag read before clearing it, then
                            // apply the response as if it were a notification.
                            boolean criando = criandoActivity;
                            criandoActivity = false;
                            contextualizarAmbiente(criando);
                            tratarNotificacao(obj.getResponse());
                        }
                    }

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

        // If the request cannot be sent, the same 10 s retry applies.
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
        // Picks the layout for the stored request: none, dispatching, or any later phase; then
        // handles finished, active and inactive requests in turn.
        boolean semSolicitacao = solObj.getSolicitacao().getStatusSolicitacao() == null ||
                Util.ehVazio(solObj.getSolicitacao().getStatusSolicitacao().getStatus());

        Boolean novo = false;
        Boolean avaliarTaxista = false;
        String solicitacaoID = "";
        String taxistaID = "";

        // No request: reset animations and sheets, remove the route and the markers.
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
            // While dispatching, closing the popup must not report an app-review action.
            registrarAcao = false;
            isNPSAberto = false;
            fecharModalPopup(true);
            String statusTela = solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
            txtAtualizando.setText(statusTela);
            customProgressBar.setVisibility(View.VISIBLE);
            // A new dispatch starts the route recalculation count again.
            solObj.reiniciarQtdRotaRecalculada();
            if(clienteObj.isDinamizarBuscaPorMotoristas())
            {
                setVisible(false, layAtualizando);
                updateMapPadding(behaviorAguardandoAceite.getPeekHeight());

                configurarBottomSheets();

                // The search camera sequence starts only if none is running.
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
                    // Floating labels for pickup and destination; the sizes they report feed
                    // configurarAncorasMarcadores.
                    enderecoViewManager.createView(enderecoMarker, solObj.getEndereco().getEndereco(), null, null, null, point -> {
                        larguraWindowOrigem = point.x;
                        alturaWindowOrigem = point.y;
                    });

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

            // A called-driver fit postponed earlier is retried now.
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

        // Finished: prepare the rating screen and reset the destination and detail panel.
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
        // Active request: sheets, stop markers before acceptance, and polling.
        if(!semSolicitacao && !StatusSolicitacaoEnum.isInativa(this))
        {
            configurarBottomSheets();

            if(!StatusSolicitacaoEnum.isSolicitacaoAceita(this))
            {
                layLocationContent.setVisibility(View.GONE);
                viewDetail.setBackgroundResource(R.drawable.background_location_detail);
                limparMarcadoresParadas();
            }

            // Polling is restarted only with the app in the foreground.
            if(ManagerUtil.isApplicationInForeground(this))
            {
                //Reinicia o polling mesmo sem alteração de status
                mc.startDetalhePolling(this);
            }
        }
        else
        {
            // Ride over: the draft forgets its origin, the shared origin is reset and client data
            // refreshed.
            if (StatusSolicitacaoEnum.isFinalizado(this) || StatusSolicitacaoEnum.isCancelado(this))
            {
                NovaSolicitacaoSetupObj nObj = NovaSolicitacaoSetupObj.carregar(this);

                //limpar apenas origem
                nObj.setEnderecoOrigem(null);
                nObj.salvar(this);

                EnderecoObj.limparInstanceOrigem();
                doLogin();
            }

            if (taxiConfirmadoMarker != null)
                taxiConfirmadoMarker.hideInfoWindow();

            // Cancelled by the driver with a reason: the message appears once per request id, with
            // a fee line appended when a fee was charged.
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
                        msgTaxa = "\n"+String.format(getResources().getString(R.string.msgTaxaCancelamento, Util.formatarMoeda(Double.valueOf(solObj.getMotivoCancelamento().getValor_cancelamento().doubleValue()), clienteObj.getSiglaMoeda())));
                    }
                    String msgFinal = String.format(getResources().getString(R.string.msgCancelamentoTaxista), solObj.getMotivoCancelamento().getMotivo()) + msgTaxa;
                    Util.showMessageAviso(this, msgFinal);
                }
            }
            else
            if(StatusSolicitacaoEnum.isNaoAtendido(solObj))
            {
                // Not attended: collapse the waiting sheet and reopen the request screen asking to
                // repeat it.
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
            // North-up happens once per request, the first time it is seen inactive.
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

            if (dialogCancelamento != null && dialogCancelamento.isShowing() && (semSolicitacao || !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)))
                dialogCancelamento.dismiss();

            // Polling stops and the stored request and its address are erased here.
            mc.stopDetalhePolling(this);
            solObj.setEntradaPeloPassageiro(novo);
            solObj.apagar(this);
            solObj.getEndereco().apagar(this);

            // Nearby drivers can be shown again.
            chamarServicoPosicionamentoTaxi();

            // First inactivity: request a fresh fix right away, bypassing the GPS button's 2 s
            // debounce.
            if (orientarNorteDepois)
            {
                lastRelocationCall = 0;
                if(!StatusSolicitacaoEnum.isSolicitacaoAtiva(this))
                {
                    localRequisitado = true;
                    updateActions();
                    mostrarLocalizando(true);
                }
                this.refreshLocalizacao(locRet.checkGeoLocalization());
            }

            // The CPF prompt waits until no rating, location alert or postponement is involved and
            // a fix is known.
            boolean exibindoAlertaLocalizacao = dialogAvisoGps != null && dialogAvisoGps.isShowing() ||
                    alertaLocalizacaoDialog != null && alertaLocalizacaoDialog.isShowing();

            if(!avaliarTaxista
                && clienteObj.getExigirCpfPassageiroExistente() && Util.ehVazio(clienteObj.getCpf())
                && !inserirCpfDepois
                && !exibindoAlertaLocalizacao
                && gpsUsuario != null)
            {
                mostrarDialogoCpf(null, null);
            }
            viewDetail.setBackgroundResource(R.drawable.background_location_detail);
            limparMarcadoresParadas();
            solicitacaoInativa = true;
        }

        // Refresh the location for a new origin, on creation, or once the request went inactive.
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
        // The tab bar shows only with a marketplace URL and no active request.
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

        // Padding is recomputed after layout so the sheet heights are measured.
        if (semSolicitacao)
            handler.post(() -> updateMapPadding(getBottomSheetHeight()));

        if (avaliarTaxista)
        {
            isAvaliacaoAberto = true;
            showInAppReview = true;

            String finalSolicitacaoID = solicitacaoID;
            String finalTaxistaID = taxistaID;
            // The rating screen opens after 1 s; the request id and driver id travel under
            // framework extra keys, which the target must read the same way.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(MainPassageiroActivity.this, AvaliarTaxistaActivity.class);
                    intent.putExtra("android.intent.extra.INITIAL_INTENTS", finalSolicitacaoID);
                    intent.putExtra("android.intent.extra.INTENT", finalTaxistaID);
                    startActivityForResult(intent, AVALIAR_TAXISTA_ACTIVITY_REQUEST_CODE);
                }
            }, 1000);
        }

    }

    private boolean verificarAtualizacaoPendenteGenero()
    {
        // The gender sheet is needed when the option is on and no gender is stored.
        return clienteObj.isExibirOpcaoGeneroCadastro() && clienteObj.getGenero() == null;
    }

    private boolean verificarAtualizacaoPendenteFoto()
    {
        //Verifica foto
        return clienteObj.isExibirFotoCliente() && !clienteObj.possuiFotoPassageiro() &&
                !StatusSolicitacaoEnum.isSolicitacaoAtiva(this) &&
                (clienteObj.isFotoRemovida() || clienteObj.isExigirFotoCliente() || clienteObj.isPrimeiraVezSolicitandoFoto(this));
    }
    private boolean verificarExibicaoAvisoCreditoPrimeiroLogin() {
        // Credit notice needs a positive first-login recharge, the wallet enabled, and not having
        // been shown yet.
        return clienteObj.getValorRecargaPrimeiroLogin() != null &&
                clienteObj.getValorRecargaPrimeiroLogin() > 0 &&
                clienteObj.isPermitirCarteiraCreditos() &&
                clienteObj.isPrimeiraVezExibindoAvisoCredito(this);
    }

    private boolean verificarExibicaoAvisoCupomPrimeiraSolicitacao() {
        // Coupon notice needs a positive first-request discount.
        return clienteObj.getDescontoCupomPrimeiraSolicitacao() != null && clienteObj.getDescontoCupomPrimeiraSolicitacao() > 0;
    }

    private void abrirAtualizacaoGenero() {
        // Only one gender sheet at a time, and only with the option on.
        if ((dialogGenero != null && dialogGenero.isVisible()) || !clienteObj.isExibirOpcaoGeneroCadastro())
            return;

        ISimpleCallback callbackGenero = new ISimpleCallback<String>() {
            @Override
            public void callback(String genero) {
                AtualizarDadosPessoaisService service = new AtualizarDadosPessoaisService(MainPassageiroActivity.this, new ICallback() {
                    @Override
                    public void callback(String msg, Serializable serial) {
                        // Saved: store the gender locally, show the success banner and continue
                        // the pending chain; failed: record the error, show the error banner and
                        // continue.
                        if (serial != null && ((TratarPassageiroObj) serial).isSuccess()) {
                            erroAtualizacaoGenero = false;
                            configurarExibicaoAlertaCadastroAtualizado(true, true, true, false);

                            clienteObj.setGenero(genero);
                            clienteObj.salvar(MainPassageiroActivity.this);

                            exibiuModalGenero = true;

                            verificarPendentes();
                        } else {
                            erroAtualizacaoGenero = true;
                            configurarExibicaoAlertaCadastroAtualizado(true, false, true, false);
                            verificarPendentes();
                        }
                    }
                });

                TratarPassageiroObj obj = new TratarPassageiroObj();
                obj.setUser_id(configObj.getToken());
                obj.setLogin(clienteObj.getEmail());
                obj.setGenero(genero);
                obj.setOp("update");

                service.enviar(obj);
            }
        };

        dialogGenero = SelecaoGeneroBottomSheet.newInstance(
                getResources().getString(R.string.bottom_sheet_genero_titulo),
                getResources().getString(R.string.bottom_sheet_genero_descricao),
                false, null
        );
        dialogGenero.setCallbacks(callbackGenero, null);
        dialogGenero.show(getSupportFragmentManager(), "dialogGenero");
    }

    private void abrirAtualizacaoFoto() {
        if (dialogFoto != null && dialogFoto.isShowing()) return;

        // The first-time flag is consumed when the modal opens.
        if (clienteObj.isPrimeiraVezSolicitandoFoto(this)) {
            clienteObj.setPrimeiraVezSolicitandoFoto(this, false);
        }

        String titulo;
        String descricao;
        // A removed photo gets its own title and text.
        if (clienteObj.isFotoRemovida()) {
            titulo = getString(R.string.adicioneNovaFotoPerfil);
            descricao = getString(R.string.descricaoFotoRemovida);
        } else {
            titulo = getString(R.string.adicioneFotoPerfil);
            descricao = getString(R.string.descricaoAdicioneFotoPerfil);
        }

        dialogFoto =  ModalBottomSheet.showAvisoComDismiss(
            this,
            titulo,
            descricao,
            getString(R.string.adicionarFoto),
            () -> {
                Intent i = new Intent(this, AdicionarFotoPassageiroActivity.class);
                i.putExtra("FLUXO_LOGADO", true);
                adicaoFotoResultLauncher.launch(i);
                // Marked shown when the photo screen opens; its result comes back through
                // adicaoFotoResultLauncher.
                exibiuModalFoto = true;
            },
            () -> {
                // Dismissed: mark as shown and continue with the next pending item.
                exibiuModalFoto = true;
                verificarPendentes();
            }
        );
    }

    private void abrirModalCreditoAdicionado(Float valorCredito) {
        if (dialogCreditoAdicionado != null && dialogCreditoAdicionado.isShowing()) return;

        // Each button marks the credit notice as shown; requesting a ride follows the same checks
        // as the destination chooser.
        dialogCreditoAdicionado = showCreditoRecebidoDialog(
                this,
                valorCredito,
                () -> {
                    clienteObj.setPrimeiraVezExibindoAvisoCredito(this);
                    if (existemPendencias()) return;

                    EnderecoObj.getInstanceDestino().apagar();
                    if (validarInicioSolicitacao(() -> carregarBuscarEnderecoActivity(EnderecoObj.getInstanceDestino()))) {
                        carregarBuscarEnderecoActivity(EnderecoObj.getInstanceDestino());
                    }
                },
                () -> {
                    clienteObj.setPrimeiraVezExibindoAvisoCredito(this);
                    startActivity(new Intent(this, ExtratoCreditosActivity.class));
                },
                () -> {
                    clienteObj.setPrimeiraVezExibindoAvisoCredito(this);
                    verificarPendentes();
                }
        );
    }

    public AlertDialog showCreditoRecebidoDialog(
            Context context,
            Float valorCredito,
            IBasicCallback callbackSolicitarCorrida,
            IBasicCallback callbackVerCarteira,
            IBasicCallback callbackCancelar
    ) {
        // Nothing is shown for a missing or non-positive value, and null is returned.
        if (valorCredito == null || valorCredito <= 0) return null;

        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AppTheme_CustomDialogTxm);
        LayoutInflater inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout              = inflater.inflate(R.layout.modal_credito_recebido, null);

        alert.setView(layout);
        // Only the dialog's own buttons close it.
        alert.setCancelable(false);
        AlertDialog dialog = alert.create();

        RelativeLayout layFechar = layout.findViewById(R.id.layFechar);
        layFechar.setOnClickListener((view) -> {
            dialog.dismiss();
            callbackCancelar.callback();
        });

        TextView txtCreditoRecebido = layout.findViewById(R.id.txtCreditoRecebido);
        // Currency code followed by two decimals, e.g. code "$" and 25 give "$25.00"; the decimal
        // separator follows the default locale.
        String valorFormatado = String.format("%s%.2f",
                ClienteSetupObj.carregar(context).getSiglaMoeda(),
                valorCredito
        );
        txtCreditoRecebido.setText(String.format(context.getResources().getString(R.string.parabens_voce_ganhou), valorFormatado));

        Button btnSolicitarCorrida = layout.findViewById(R.id.btnSolicitarCorrida);
        btnSolicitarCorrida.setOnClickListener((view) -> {
            dialog.dismiss();
            callbackSolicitarCorrida.callback();
        });

        Button btnVerCarteira = layout.findViewById(R.id.btnVerCarteira);
        btnVerCarteira.setOnClickListener((view) -> {
            dialog.dismiss();
            callbackVerCarteira.callback();
        });

        dialog.setOnCancelListener(DialogInterface::dismiss);
        // Not shown while the activity is finishing, but still returned.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }

        return dialog;
    }

    private void abrirModalCupomPrimeiraSolicitacao(Float valor, Float descontoLimite) {
        if (dialogCupomPrimeiraSolicitacao != null && dialogCupomPrimeiraSolicitacao.isShowing()) return;

        // Every button, including close, marks the coupon as shown.
        dialogCupomPrimeiraSolicitacao = showCupomRecebidoDialog(
                this, valor, descontoLimite,
                () -> {
                    exibiuModalCupom = true;
                    if (existemPendencias()) return;

                    EnderecoObj.getInstanceDestino().apagar();
                    if (validarInicioSolicitacao(() -> carregarBuscarEnderecoActivity(EnderecoObj.getInstanceDestino()))) {
                        carregarBuscarEnderecoActivity(EnderecoObj.getInstanceDestino());
                    }
                },
                () -> exibiuModalCupom = true,
                () -> exibiuModalCupom = true
        );
    }

    public AlertDialog showCupomRecebidoDialog(Context context, Float valor, Float descontoMaximo,
        IBasicCallback callbackSolicitarCorrida, IBasicCallback callbackVerCarteira, IBasicCallback callbackCancelar)
    {
        // Nothing is shown for a missing or non-positive discount.
        if (valor == null || valor <= 0) return null;

        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AppTheme_CustomDialogTxm);
        LayoutInflater inflater  = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout              = inflater.inflate(R.layout.modal_credito_recebido, null);

        alert.setView(layout);
        alert.setCancelable(false);
        AlertDialog dialog = alert.create();

        RelativeLayout layFechar = layout.findViewById(R.id.layFechar);
        layFechar.setOnClickListener((view) -> {
            dialog.dismiss();
            if (callbackCancelar != null) callbackCancelar.callback();
        });

        ImageView imgPresente = layout.findViewById(R.id.imgPresente);
        imgPresente.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_presente_cupom));

        TextView txtCreditoRecebido = layout.findViewById(R.id.txtCreditoRecebido);
        // Default-locale number with no forced decimals: 10 gives "10" and 12.5 gives "12.5".
        NumberFormat df = DecimalFormat.getNumberInstance();
        df.setMinimumFractionDigits(0);

        String valorFormatado = df.format(valor);
        txtCreditoRecebido.setText(context.getResources().getString(R.string.aviso_ganhou_cupom_titulo, valorFormatado));

        TextView txtAdicionamosASuaCarteira = layout.findViewById(R.id.txtAdicionamosASuaCarteira);
        txtAdicionamosASuaCarteira.setText(R.string.aviso_ganhou_cupom_mensagem);

        TextView txtLimitacaoDesconto = layout.findViewById(R.id.txtLimitacaoDesconto);
        // The limit line shows only for a positive maximum, formatted like the credit value.
        if (descontoMaximo != null && descontoMaximo > 0) {
            String valorMaximoFormatado = String.format("%s%.2f",
                    ClienteSetupObj.carregar(context).getSiglaMoeda(),
                    descontoMaximo
            );
            txtLimitacaoDesconto.setText(String.format(context.getResources().getString(R.string.desconto_limitado_a), valorMaximoFormatado));
            txtLimitacaoDesconto.setVisibility(View.VISIBLE);
        } else {
            txtLimitacaoDesconto.setVisibility(View.GONE);
        }

        Button btnSolicitarCorrida = layout.findViewById(R.id.btnSolicitarCorrida);
        btnSolicitarCorrida.setOnClickListener((view) -> {
            dialog.dismiss();
            if (callbackSolicitarCorrida != null) callbackSolicitarCorrida.callback();
        });

        Button btnVerCarteira = layout.findViewById(R.id.btnVerCarteira);
        // Without a wallet callback the wallet button is hidden.
        if (callbackVerCarteira != null) {
            btnVerCarteira.setOnClickListener((view) -> {
                dialog.dismiss();
                callbackVerCarteira.callback();
            });
        } else {
            btnVerCarteira.setVisibility(View.GONE);
        }

        dialog.setOnCancelListener(DialogInterface::dismiss);
        // Not shown while finishing or paused, yet returned either way.
        if (!((Activity) context).isFinishing() && !isPaused) {
            dialog.show();
        }
        return dialog;
    }

    private synchronized void configurarExibicaoAlertaCadastroAtualizado(
        boolean exibir,
        boolean sucesso,
        boolean animar,
        boolean foto
    ) {
        // Target offset: twice the alert dimension when showing, 0 when hiding.
        int yAtual = exibir ? (int) (getResources().getDimension(R.dimen.modal_notificacao_alerta_com_header) * 2) : 0;

        // exibir ou ocultar com animação
        if (animar) {
            // ajustar a altura se estiver visível o aviso de queda de conexão
            if (txtSemInternet.getVisibility() == View.VISIBLE) {
                // When the offline banner is visible the alert slides further down by its height.
                yAtual += txtSemInternet.getHeight();
            }

            clAlertaAtualizacaoCadastro
                .animate()
                .translationY(yAtual)
                .setDuration(1000)
                .setListener(null);
        } else {
            clAlertaAtualizacaoCadastro.setTranslationY(yAtual);
        }

        if (exibir) {
            // definir o texto e ícone do modal de cadastro atualizado
            if (foto) {
                txtAlertTitle.setText(sucesso ? R.string.fotoAdicionada : R.string.erroAoAdicionarFoto);
            } else {
                txtAlertTitle.setText(sucesso ? R.string.cadastro_atualizado : R.string.erro_atualizacao_cadastro);
            }

            clAlertaAtualizacaoCadastro.setVisibility(View.VISIBLE);
            imgAlertConfirmar.setVisibility(sucesso ? View.VISIBLE : View.GONE);
            clAlertaAtualizacaoCadastro.setBackground(
                ContextCompat.getDrawable(this,
                    sucesso ? R.drawable.bg_fundo_arredondado_verde : R.drawable.bg_fundo_arredondado_cinza
                )
            );

            // The alert hides itself after 3 s through an animated call with exibir false.
            handler.postDelayed(() -> configurarExibicaoAlertaCadastroAtualizado(false, false, true, foto), 3000);
        } else {
            // Hiding without animation resets at once; animated hiding fades out first, and only a
            // visible alert is faded.
            if (!animar) {
                ocultarAlertaCadastroAtualizado();
            } else if (clAlertaAtualizacaoCadastro.getVisibility() == View.VISIBLE) {
                clAlertaAtualizacaoCadastro.animate()
                    .alpha(0f)
                    .setDuration(1000)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {}

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The listener can fire after destruction.
                            if (isDestroyed()) return;
                            ocultarAlertaCadastroAtualizado();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            if (isDestroyed()) return;
                            ocultarAlertaCadastroAtualizado();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    });
            }
        }
    }

    private void ocultarAlertaCadastroAtualizado() {
        // Offset and alpha are reset so the next show starts from a clean state.
        clAlertaAtualizacaoCadastro.setVisibility(View.GONE);
        clAlertaAtualizacaoCadastro.setTranslationY(0f);
        clAlertaAtualizacaoCadastro.setAlpha(1f);
    }

    protected void doCancelamentoButtonPressed() {
        doCancelamentoButtonPressed(false);
    }

    protected void doCancelamentoButtonPressed(boolean confirmado) {
        // Cancelling is offered only while dispatching, awaiting release or awaiting payment.
        if (StatusSolicitacaoEnum.isSolicitacaoDespachando(this)
                || StatusSolicitacaoEnum.isAguardandoLiberacao(solObj)
                || StatusSolicitacaoEnum.isAguardandoPagamento(this)) {
            iniciarCancelamento();
        }
    }

    protected void doDetalhesButtonPressed() {

        // Ride details exist only once a driver accepted.
        if (StatusSolicitacaoEnum.isSolicitacaoAceita(this)) {
            Intent i = new Intent(this, DetalhesCorridaActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
        }

    }
    private void mostrarLocalizando(boolean localizando) {
        // Both checks use the non-short-circuit `&`, so every operand is evaluated. The
        // localizandoVisivel flag blocks a second post while the first runnable has not yet made
        // imgGps visible.
        if (localizando & !imgGps.isShown() & !localizandoVisivel) {
            localizandoVisivel = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    imgGps.setVisibility(View.VISIBLE);
                    imgPositionGps.setVisibility(View.GONE);
                    Animation animacao = AnimationUtils.loadAnimation(MainPassageiroActivity.this, R.anim.anim_rot_clock);
                    animacao.setInterpolator(new AccelerateDecelerateInterpolator());
                    imgGps.startAnimation(animacao);
                }
            });
        }

        // Hiding waits 1500 ms before stopping the rotation and restoring the position icon.
        if (!localizando & imgGps.isShown() & localizandoVisivel) {
            localizandoVisivel = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgGps.clearAnimation();
                    imgGps.setVisibility(View.GONE);
                    imgPositionGps.setVisibility(View.VISIBLE);
                }
            }, 1500);
        }
    }

    private void iniciarCancelamento(){
        // A cancelled request restarts the dynamic search animations.
        jaAnimouAceite = false;
        statusAnimacaoDinamizar = 0;
        jaAnimouPendente = false;

        // Both services are created on first use and reused for the life of the activity.
        if(cancelarService == null)
            cancelarService = new CancelarCorridaPassageiroService(MainPassageiroActivity.this, new ICallback() {
                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(msgErro != null)
                                Util.showMessageAviso(MainPassageiroActivity.this, msgErro);
                            else if(resposta != null && ((DefaultObj)resposta).isSuccess()){
                                // Success: the request is marked CANCELED locally, its messages
                                // cleared and saved before the layout is recomputed.
                                solObj.getSolicitacao().getStatusSolicitacao().setStatus(StatusSolicitacaoEnum.CANCELADO.getData());
                                solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente(null);
                                solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_es(null);
                                solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_en(null);
                                solObj.salvar(MainPassageiroActivity.this);

                                String motivo = "vazio";

                                if(motivoEscolhido != null)
                                    motivo = motivoEscolhido.getMotivo();

                                LogCorrida.getInstance().registrarMensagem(MainPassageiroActivity.this, "Solicitação cancelada pelo passageiro - " + motivo);
                                contextualizarAmbiente();
                                // One second later, pending reviews are looked up.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        obterAvaliacoesPendentes();
                                    }
                                }, 1 * 1000);
                            }
                        }
                    });
                }
            });

        if(motivoCancelamentoService == null)
            motivoCancelamentoService = new MotivoCancelamentoClienteService(MainPassageiroActivity.this, new ICallback() {
                @Override
                public void callback(final String msgErro, final Serializable resposta) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(msgErro != null)
                                Util.showMessageAviso(MainPassageiroActivity.this, msgErro);
                            else if(resposta != null){

                                MotivoCancelamentoObj motivoObj = (MotivoCancelamentoObj)resposta;

                                if(motivoObj.isSuccess()){

                                    motivosCancelamento = motivoObj.getResponse();

                                    mostrarDialogoCancelamento();
                                }
                            }
                        }
                    });
                }
            });

        // Reasons are fetched once and kept in motivosCancelamento; later cancellations reuse
        // them.
        if(motivosCancelamento == null){
            MotivoCancelamentoObj obj = new MotivoCancelamentoObj();

            obj.setCliente_id(clienteObj.getClienteID());
            obj.setSolicitacao_id(solObj.getSolicitacaoID());

            motivoCancelamentoService.enviar(obj);
        }else
            mostrarDialogoCancelamento();
    }

    private void mostrarDialogoCancelamento(){

        // The reasons answer can arrive after destruction.
        if(isDestroyed())
            return;

        if(dialogCancelamento != null && dialogCancelamento.isShowing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_CustomDialogTxm);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cancelamento_dialog, null);

        TextView txtTitulo = (TextView) view.findViewById(R.id.title);
        txtTitulo.setTypeface(Util.getCustomFontNextHeavy(this));

        TextView txtSubTitulo = (TextView) view.findViewById(R.id.subtitle);
        txtSubTitulo.setTypeface(Util.getCustomFontMedium(this));

        // Awaiting payment hides the subtitle.
        if(StatusSolicitacaoEnum.isAguardandoPagamento(this)){

            txtSubTitulo.setVisibility(View.GONE);
        }

        final Button btnConfirmarCancelamento = (Button) view.findViewById(R.id.btnOK);
        btnConfirmarCancelamento.setTypeface(Util.getCustomFontBold(this));

        StyleUtil.drawThemeColoredButton(this, btnConfirmarCancelamento);

        // Confirm stays disabled until a reason is chosen.
        btnConfirmarCancelamento.setEnabled(false);

        builder.setView(view);

        dialogCancelamento = builder.create();

        final CancelamentoAdapter listAdapter = new CancelamentoAdapter(this, motivosCancelamento.getMotivos());

        ListView listView = (ListView) view.findViewById(R.id.list);

        listView.setAdapter(listAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // No reason is preselected on each opening.
        motivoEscolhido = null;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                btnConfirmarCancelamento.setEnabled(true);

                // The item id is used as the index into the reasons array, so the adapter's ids
                // must equal positions.
                motivoEscolhido = motivosCancelamento.getMotivos()[(int)id];

                listAdapter.setSelectedItemPosition(position);
                listAdapter.notifyDataSetChanged();
            }
        });

        final Button btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
        btnCancelar.setTypeface(Util.getCustomFontBold(this));

        final int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        btnConfirmarCancelamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Both buttons act after the short animation time.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The cancellation is sent only with a chosen reason, then the dialog
                        // closes.
                        if(motivoEscolhido != null){
                            CancelarCorridaPassageiroObj obj = new CancelarCorridaPassageiroObj();

                            obj.setId(solObj.getSolicitacaoID());
                            obj.setUser_id(configObj.getToken());
                            obj.setCliente_id(clienteObj.getClienteID());
                            obj.setMotivo_cancelamento_id(motivoEscolhido.getId());

                            cancelarService.enviar(obj);

                            if(!isDestroyed() && dialogCancelamento.isShowing())
                                dialogCancelamento.dismiss();
                        }
                    }
                }, duration);
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isDestroyed() && dialogCancelamento.isShowing())
                            dialogCancelamento.dismiss();
                    }
                }, duration);
            }
        });

        dialogCancelamento.show();
    }

    public void mostrarDialogoCpf(String valor, final Runnable onFinish){

        // Only one CPF dialog at a time.
        if(dialogCpf != null && dialogCpf.isShowing())
            return;

        dialogCpf = Util.showEditTextDialog(this, R.string.exigir_cpf_passageiro_title, R.string.exigir_cpf_passageiro_message, valor, R.string.salvar, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {

                if(resposta == null)
                    return;

                final String cpf = (String) resposta;

                // A valid CPF is sent as a profile update; an invalid one shows a warning and
                // reopens the dialog with the typed value.
                if(Util.validarCpf(MainPassageiroActivity.this, cpf)){

                    Util.hideKeyboard(txtAtualizando);

                    AtualizarDadosPessoaisService service = new AtualizarDadosPessoaisService(MainPassageiroActivity.this, new ICallback() {
                        @Override
                        public void callback(String msgErroAtualizacao, Serializable respostaAtualizacao) {

                            // Saved: keep the CPF locally and run onFinish on the handler,
                            // resuming the action that needed it.
                            if(respostaAtualizacao != null && ((TratarPassageiroObj)respostaAtualizacao).isSuccess()){

                                clienteObj.setCpf(cpf);
                                clienteObj.salvar(MainPassageiroActivity.this);

                                if(onFinish != null)
                                    handler.post(onFinish);
                            }else if(!Util.ehVazio(msgErroAtualizacao)){

                                // Server error: show it, then reopen the dialog with the typed
                                // value.
                                Util.showMessageAviso(MainPassageiroActivity.this, msgErroAtualizacao, new ICallback() {
                                    @Override
                                    public void callback(String msgErroAviso, Serializable respostaAviso) {
                                        mostrarDialogoCpf(cpf, onFinish);
                                    }
                                });
                            }
                        }
                    });

                    TratarPassageiroObj obj = new TratarPassageiroObj();

                    obj.setUser_id(configObj.getToken());
                    obj.setLogin(clienteObj.getEmail());
                    obj.setCpf(cpf);
                    obj.setOp("update");

                    service.enviar(obj);
                }else{

                    Util.showMessageAviso(MainPassageiroActivity.this, R.string.cpfinvalido, new ICallback() {
                        @Override
                        public void callback(String msgErroCpf, Serializable respostaCpf) {
                            mostrarDialogoCpf(cpf, onFinish);
                        }
                    });
                }
            }
        }, R.string.depois, new ICallback() {
            @Override
            public void callback(String msgErroDepois, Serializable respostaDepois) {
                // Later: stop asking in this instance.
                inserirCpfDepois = true;
            }
        });

        final EditText input = (EditText)dialogCpf.findViewById(R.id.editText);

        // Numeric keyboard, with the CPF mask applied as the user types.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Util.formatarEditTextCpf(s, start, before, count, input, MainPassageiroActivity.this);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void doConfigPressed() {

        // Settings are blocked while a pending item exists.
        if(existemPendencias())
            return;

        ocultarAlertaCadastroAtualizado();

        startActivity(new Intent(this, ConfiguracaoActivity.class));
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }

    @Override
    protected void doHistoricoPressed() {
        startActivity(new Intent(this, MinhasCorridasActivity.class));
        overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
    }

    @Override
    protected void doFavoritosPressed() {
        startActivity(new Intent(this, MeusTaxistasFavoritosActivity.class));
        overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
    }

    @Override
    protected void doConversasPressed() {
        Intent it = new Intent(this, MensagensActivity.class);
        // CLEAR_TOP reuses an existing conversations screen instead of stacking another.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }

    @Override
    public boolean notificationCallback(final Object payload) {

        // Ride details: apply them, or reload the whole state from the server when the update
        // failed.
        if(payload instanceof DetalhesCorridaClienteObj){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DetalhesCorridaClienteObj obj = (DetalhesCorridaClienteObj)payload;

                    if(obj.isSuccess())
                        tratarNotificacao(obj.getResponse());
                    else {
                        LogDesenhoMarcadorService.log(MainPassageiroActivity.this, obj.getResponse(), "success false");
                        contextualizacaoInicial();
                    }
                }
            });

            return true;
        }else if(payload instanceof PushPayloadObj){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Chat message: a dialog offers the conversation only after acceptance; the
                    // unread icon and the ride-data sheet refresh in any case.
                    if(StatusSolicitacaoEnum.isSolicitacaoAceita(MainPassageiroActivity.this)){
                        if(dialogNovaMensagem == null || !dialogNovaMensagem.isShowing()){
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainPassageiroActivity.this, R.style.CustomDialog);
                            builder.setIcon(R.drawable.ic_launcher);
                            builder.setTitle(R.string.app_name);
                            builder.setMessage(R.string.conversaNovaMensagem);
                            builder.setPositiveButton(R.string.ver_agora, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    MainPassageiroActivity.this.doConversasPressed();
                                }
                            });
                            builder.setNegativeButton(R.string.depois, null);

                            dialogNovaMensagem = builder.create();
                            dialogNovaMensagem.show();
                        }
                    }

                    atualizarNovaMensagemAlert();

                    if(dadosCorridaFragment != null){
                        if(dadosCorridaFragment.isVisible()){
                            dadosCorridaFragment.atualizarMensagens();
                        }
                    }
                }
            });

            return true;
        }

        // Any other payload reloads the state and reports it as not handled.
        contextualizacaoInicial();

        return false;
    }
	
	protected void tratarNotificacao(final DetalhesCorridaClienteObj.DetalhesCorridaJson obj) {
		// Only the arrival and boarding events are kept; any other event leaves registroEnum null.
		if(obj == null) return;
		
		registroEnum = null;
		if(obj.getRegistroCorrida()!=null && obj.getRegistroCorrida().getRegistro()!=null){
			if(RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(obj.getRegistroCorrida().getRegistro()) ){
				registroEnum = RegistroCorridaEnum.CHEGADA_AO_LOCAL;
			} else if(RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(obj.getRegistroCorrida().getRegistro())){
				registroEnum = RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU;
			}
		}
		
		// Notificação de outra solicitação ou sem status: volta ao contexto inicial
		if (!obj.getId().equals(solObj.getSolicitacaoID()) || obj.getStatusSolicitacao() == null || Util.ehVazio(obj.getStatusSolicitacao().getStatus())) {
			// Another request or no status: reload the state from the server.
			handler.post(new Runnable() {
				@Override
				public void run() {
					contextualizacaoInicial();
				}
			});
		} else {
			if(!Util.ehVazio(obj.getStatusSolicitacao().getStatus())){
				StatusSolicitacaoEnum novoStatus = StatusSolicitacaoEnum.getEnumData(obj.getStatusSolicitacao().getStatus());
				
				// A status change removes the route, except ACEITO arriving after EM_ESPERA, which
				// keeps it.
				if((rotaManager.possuiRota() || rotaManager.possuiLinha()) && 
						currentStatus != novoStatus && 
						(novoStatus != StatusSolicitacaoEnum.ACEITO || currentStatus != StatusSolicitacaoEnum.EM_ESPERA)){
					rotaManager.removerPolyline(getGoogleMapController(), false);
				}
				
				currentStatus = novoStatus;
			} else {
				currentStatus = null;
			}

			// Markers that no longer fit the new status are removed first, then the drawing below
			// runs.
			limparMapa(false, new Runnable() {
				
				@Override
				public void run() {
					// No map yet: log and stop; the state is applied on a later notification or
					// resume.
					if(!hasGoogleMapController()){
						if(StatusSolicitacaoEnum.isSolicitacaoAceita(MainPassageiroActivity.this)){
							LogCorrida.getInstance().registrarMensagem(MainPassageiroActivity.this, "Deixando de atualizar a posição porque o mapa não está carregado ainda");
						}
						LogDesenhoMarcadorService.log(MainPassageiroActivity.this, obj, "sem mapa");
						return;
					}
					
					// Accepted: restart the search animations and draw the driver coming.
					if(StatusSolicitacaoEnum.ACEITO==currentStatus){
						jaAnimouAceite=false;
						jaAnimouPendente=false;
						statusAnimacaoDinamizar=0;
						taxiAcaminho(obj);
						primeiraVezEmAndamento=true;
					} else if(StatusSolicitacaoEnum.EM_ESPERA==currentStatus){
						// Waiting: the driver coming plus the driver's own destination.
						taxiAcaminho(obj);
						mostrarEnderecoFinalizandoCorrida(obj);
						primeiraVezEmAndamento=true;
					} else if(StatusSolicitacaoEnum.EM_ANDAMENTO==currentStatus){
						corridaEmAndamento(obj);
					} else if(StatusSolicitacaoEnum.AGUARDANDO_ACEITE==currentStatus){
						// Awaiting acceptance: draw the called drivers; with dynamic search, run
						// the dispatch sequence once, then only the driver fit.
						mostrarTaxistasChamados(obj);
						
						if(clienteObj.isDinamizarBuscaPorMotoristas()){
							if(!jaAnimouAceite && !isAnimandoAceite){
								dinamizarSolicitacaoDespachando();
							} else {
								dinamizarTaxistasAguardandoAceite();
							}
						}
						
						primeiraVezEmAndamento=true;
					} else if(StatusSolicitacaoEnum.DISTRIBUINDO==currentStatus || StatusSolicitacaoEnum.PENDENTE==currentStatus){
						// Distributing or pending: pickup and nearby drivers; the pending fit runs
						// once per request.
						mostrarEnderecoPartida();
						exibirTaxistasProximosCategoria();
						
						if(clienteObj.isDinamizarBuscaPorMotoristas()){
							if(!jaAnimouAceite && !isAnimandoAceite && 
									StatusSolicitacaoEnum.DISTRIBUINDO==currentStatus){
								dinamizarSolicitacaoDespachando();
							} else if(!jaAnimouPendente && StatusSolicitacaoEnum.PENDENTE==currentStatus){
								jaAnimouPendente=true;
								dinamizarEnderecosETaxistasProximos();
							} 
						}
					} else {
						// Any other status: reset animations, counters and the driver info window.
						jaAnimouAceite=false;
						jaAnimouPendente=false;
						statusAnimacaoDinamizar=0;
						if(taxiConfirmadoMarker!=null){
							taxiConfirmadoMarker.hideInfoWindow();
						}
						
						qtdTaxisChamados = 0;
						primeiraVezEmAndamento=true;
					}
					
					// The layout follows the drawing in every branch.
					contextualizarAmbiente();
				}
			});
		}
	}

	private void mostrarEnderecoFinalizandoCorrida(DetalhesCorridaClienteObj.DetalhesCorridaJson obj){
		// Cleared first so desenharMarcadoresEnderecos does not reapply an old destination when
		// the new one is missing.
		destinoTaxiMarkerOption=null;
		
		Double latDestinoTaxi = obj.getLat_destino_taxi();
		Double lngDestinoTaxi = obj.getLng_destino_taxi();
		
		if(latDestinoTaxi == null || lngDestinoTaxi == null){
			return;
		}
		
		GPSDataObj gpsData = new GPSDataObj(lngDestinoTaxi.doubleValue(), latDestinoTaxi.doubleValue());

		// An existing marker is moved; otherwise a square marker is drawn from a layout.
		if(destinoTaxiMarker!=null){
			destinoTaxiMarker.setPosition(gpsData.getLatLng());

		} else {
			try {
				BitmapDrawable bpd = (BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_quadrado_colorido);
				Bitmap bitmap = bpd.getBitmap();
				destinoTaxiMarkerOption = new MarkerOptions().position(gpsData.getLatLng()).anchor(0.5f,  0.5f).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
				destinoTaxiMarker = getGoogleMapController().addMarker(destinoTaxiMarkerOption);
			} catch (Throwable e) {
				CrashUtil.logException(e);
				return;
			}

		}
	}
	
	private void mostrarTaxistasChamados(DetalhesCorridaClienteObj.DetalhesCorridaJson obj){
		// Drivers near the request are replaced by the ones actually called.
		removerTaxistasDespachando();
		
		// Only the first event's drivers are shown.
		if(obj.getEventoSolicitacaos() != null && obj.getEventoSolicitacaos().length != 0){
			DetalhesCorridaClienteObj.EventoSolicitacao eventoSolicitacao = obj.getEventoSolicitacaos()[0];
			
			// One slot per called driver plus one for the pickup. Example: 3 drivers give 4 slots,
			// the pickup at index 3.
			LatLng[] dadosEnquadramentoTaxis = new LatLng[eventoSolicitacao.getTaxistaEventoSolicitacaos().length+1];
			
			GoogleMap googleMap = getGoogleMapController();
			GPSDataObj gpsData;
			int i=0;
			int x=0;
			removerTaxistasAguardandoAceite();
			latLngMotoristaMaisProximo=null;
			
			try {
				// Tracks the called driver nearest to the pickup by spherical distance.
				double menorDistancia = Double.POSITIVE_INFINITY; 
				for(DetalhesCorridaClienteObj.EventoSolicitacao.TaxistaEventoSolicitacao ts : eventoSolicitacao.getTaxistaEventoSolicitacaos()){
					gpsData = new GPSDataObj(ts.getLng().doubleValue(), ts.getLat().doubleValue());
					double distancia = SphericalUtil.computeDistanceBetween(gpsData.getLatLng(), new LatLng(obj.getLat_partida(), obj.getLng_partida()));
					if(distancia<menorDistancia){
						latLngMotoristaMaisProximo = gpsData.getLatLng();
						menorDistancia=distancia;
					}
					Marker marker = googleMap.addMarker(new MarkerOptions().position(gpsData.getLatLng()).
							anchor(0.5f, clienteObj.isUsarReskinIconesCondutor() ? 0.95f : 0.90f).
							icon(Util.getBitmapDescriptorCondutor(this, false)));
					
					//adiciona em um hashmap tratamento especial
					aguardandoAceiteMarkers.put(Integer.valueOf(x), marker);
					dadosEnquadramentoTaxis[i] = new LatLng(ts.getLat(), ts.getLng());
					i++;
					x++;
				}
			} catch (Throwable e) {
				CrashUtil.logException(e);
				return;
			}
			
			enderecoMarkerOption = null;
			// The pickup fills the last slot; without it, the last driver is repeated so the span
			// still has at least two points.
			if(solObj.getEndereco().getLat()!=null){
				gpsData = new GPSDataObj(solObj.getEndereco().getLng().doubleValue(), solObj.getEndereco().getLat().doubleValue());
				mostrarEnderecoPartida();
				dadosEnquadramentoTaxis[i] = gpsData.getLatLng();
			} else if(i>0) {
				//garantir que ao menos dois endereços será repassado
				dadosEnquadramentoTaxis[i] = dadosEnquadramentoTaxis[i-1];
			}

			// The camera spans the drivers only when their count changed, and never in dynamic
			// search.
			if(qtdTaxisChamados != eventoSolicitacao.getTaxistaEventoSolicitacaos().length){
				qtdTaxisChamados = eventoSolicitacao.getTaxistaEventoSolicitacaos().length;
				
				//NÂO chama o zoom span quando dinamiza
				if(!clienteObj.isDinamizarBuscaPorMotoristas()){
					zoomSpan(0, dadosEnquadramentoTaxis);
				}
			}
		}
	}
	
	
	//Faz a dinamização dos taxistas aguardando aceite
	//dinamiza a partir do endereço de partida e taxistas
	private void dinamizarTaxistasAguardandoAceite(){
		// Fits pickup and called drivers with 96 dp padding over ANIMATION_DINAMIZAR_BUSCA; with
		// no drivers yet or an animation running, it is marked for later.
		if(aguardandoAceiteMarkers.size() > 0 && !isAnimandoAceite){
			precisaDinamizarTaxistas=false;
			
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			if(enderecoMarker!=null && enderecoMarker.getPosition()!=null){
				builder.include(enderecoMarker.getPosition());
			}

			int padding = (int) getResources().getDimension(R.dimen.dimen_96dp);
			// Keys 0..size-1 match how mostrarTaxistasChamados stores the markers.
			for(int i=0; i < aguardandoAceiteMarkers.size();i++){
				if(aguardandoAceiteMarkers.get(i)!=null && aguardandoAceiteMarkers.get(i).getPosition()!=null){
					builder.include(aguardandoAceiteMarkers.get(i).getPosition());
				}
			}
			
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
			getGoogleMapController().animateCamera(cu, ANIMATION_DINAMIZAR_BUSCA, null);
		} else {
			precisaDinamizarTaxistas = true;
		}

	}

	private void mostrarEnderecoPartida(){
		enderecoMarkerOption=null;
		// With an active request the pickup pin is anchored near its tip (0.85); otherwise the
		// user pin is centered (0.5).
		if(solObj.getEndereco().getLat() != null){
			float y;
			BitmapDescriptor markerIcon;
			
			if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
				BitmapDrawable bpd = (BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_partida);
				markerIcon = BitmapDescriptorFactory.fromBitmap(bpd.getBitmap());
				y=0.85f;
			} else {
				markerIcon = ManagerUtil.getUserPinMarkerIcon(this);
				y=0.5f;
			}
			
			GPSDataObj gpsData = new GPSDataObj(solObj.getEndereco().getLng().doubleValue(), solObj.getEndereco().getLat().doubleValue());
			if(enderecoMarker!=null){
				enderecoMarker.setPosition(gpsData.getLatLng());
				enderecoMarker.setIcon(markerIcon);
		    	enderecoMarker.setAnchor(0.5f, y);
			} else {
				try {
					enderecoMarkerOption = new MarkerOptions().position(gpsData.getLatLng()).anchor(0.5f,  y).icon(markerIcon);
					enderecoMarker = getGoogleMapController().addMarker(enderecoMarkerOption);
				} catch (Throwable e) {
					CrashUtil.logException(e);
				}
			}
		}
	}
	
	private void mostrarEnderecoDestino(){
		// Needs a map and a desired address with a position; an existing marker is only moved.
		if(getGoogleMapController()!=null && solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().getLatLng()!=null){
			
			LatLng latLng = new LatLng(solObj.getEndereco_desejado().getLat(), solObj.getEndereco_desejado().getLng());
			
			if(destinoPassageiroMarker!=null){
				destinoPassageiroMarker.setPosition(latLng);
			} else {
				BitmapDrawable bpd = (BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_destino);
				Bitmap bitmap = bpd.getBitmap();
				destinoPassageiroMarkerOption = new MarkerOptions().position(latLng).anchor(0.5f,  0.88f).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
				destinoPassageiroMarker = getGoogleMapController().addMarker(destinoPassageiroMarkerOption);
			}
		}
	}

	private void dinamizarSolicitacaoDespachando(){
		// No map yet, or still being created: skipped.
		if(getGoogleMapController() == null || criandoActivity){
			return;
		}
		// While distributing, map gestures and the GPS button are disabled during the sequence.
		if(StatusSolicitacaoEnum.isDistribuindo(this)){
			super.disabledGesture();
			layGps.setVisibility(View.GONE);
		}
		
		isAnimandoAceite=true;
		mostrarEnderecoDestino();
		// Step 0: start by zooming on the pickup; without a pickup marker the sequence does not
		// start.
		if(statusAnimacaoDinamizar==0){
			if(enderecoMarker!=null){
				dinamizarEnderecoPartida();
			} else {
				isAnimandoAceite=false;
			}
		} else if(statusAnimacaoDinamizar==1 && !EnderecoUtil.ehVazio(solObj.getEndereco_desejado()) ||
				statusAnimacaoDinamizar==3){
			// Step 1 with a destination, or step 3: fit addresses and nearby drivers.
			dinamizarEnderecosETaxistasProximos();
		} else if(StatusSolicitacaoEnum.isAguardandoAceite(this)){
			// Later steps while awaiting acceptance: fit the called drivers.
			dinamizarTaxistasAguardandoAceite();
		}
	}
	
	private void dinamizarEnderecoPartida(){
		// Zoom 17 on the pickup, north-up, over ANIMATION_DINAMIZAR_BUSCA.
		final CameraPosition cameraPosition = new CameraPosition.Builder().target(enderecoMarker.getPosition()).zoom(ZOOM_DINAMIZAR_BUSCA)
				.bearing(0).tilt(0).build();
		getGoogleMapController().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), ANIMATION_DINAMIZAR_BUSCA, new GoogleMap.CancelableCallback() {
			
			@Override
			public void onFinish() {
				// With a destination the sequence continues to the destination frame; without one
				// it ends here.
				statusAnimacaoDinamizar=1;
				if(solObj.getEndereco_desejado()!=null && solObj.getEndereco_desejado().getLatLng() != null){
					dinamizarEnderecoDestino();
				} else {
					jaAnimouAceite=true;
					isAnimandoAceite=false;
					
					MainPassageiroActivity.super.enabledGesture();
					layGps.setVisibility(View.VISIBLE);
					
					if(StatusSolicitacaoEnum.isAguardandoAceite(MainPassageiroActivity.this)){
						dinamizarTaxistasAguardandoAceite();
					} else if(StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)){
						dinamizarEnderecosETaxistasProximos();
					} 
				}

			}
			
			@Override
			public void onCancel() {
				// A cancelled animation (for example a user gesture) re-enables gestures and ends
				// the sequence.
				MainPassageiroActivity.super.enabledGesture();
				layGps.setVisibility(View.VISIBLE);
				isAnimandoAceite=false;
			}
		});
	}
	
	private void dinamizarEnderecoDestino(){
		// Ensures a destination marker exists before framing both addresses.
		LatLng latLng = new LatLng(solObj.getEndereco_desejado().getLat(), solObj.getEndereco_desejado().getLng());
		if(destinoPassageiroMarker!=null){
			destinoPassageiroMarker.setPosition(latLng);
			
		} else {
			mostrarEnderecoDestino();
		}
		
		dinamizarExibicaoPartidaDestino();
	}
	
		
	private void dinamizarExibicaoPartidaDestino(){
		// Requires both the pickup and destination markers to exist.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(enderecoMarker.getPosition());
		
		final int padding = (int) getResources().getDimension(R.dimen.dimen_96dp); 
		builder.include(destinoPassageiroMarker.getPosition());

		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
		getGoogleMapController().animateCamera(cu, ANIMATION_DINAMIZAR_BUSCA, new GoogleMap.CancelableCallback() {
			
			@Override
			public void onFinish() {
				// Pending records step 2, dispatching step 3.
				if(StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)){
					statusAnimacaoDinamizar=2;
				} else {
					statusAnimacaoDinamizar=3;
				}
				
				// Half a second later gestures come back, the phase counts as animated, and the
				// called drivers are fitted.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						MainPassageiroActivity.super.enabledGesture();
						layGps.setVisibility(View.VISIBLE);
						
						if(StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)){
							jaAnimouPendente=true;
						} else {
							jaAnimouAceite=true;
						}
						isAnimandoAceite=false;
						dinamizarTaxistasAguardandoAceite();
					}
				}, 500);
			}
			
			@Override
			public void onCancel() {
				MainPassageiroActivity.super.enabledGesture();
				layGps.setVisibility(View.VISIBLE);
				isAnimandoAceite=false;
			}
		});
	}

    private void dinamizarEnderecosETaxistasProximos() {
        // Bounds over every valid point: pickup, destination and drivers near the request.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean possuiCoordenada = false;

        if (enderecoMarker != null && !Util.invalidPosition(enderecoMarker.getPosition())) {
            builder.include(enderecoMarker.getPosition());
            possuiCoordenada = true;
        }

        if (destinoPassageiroMarker != null && !Util.invalidPosition(destinoPassageiroMarker.getPosition())) {
            builder.include(destinoPassageiroMarker.getPosition());
            possuiCoordenada = true;
        }

        for (Marker marker : despachandoMarkers.values()) {
            if (!Util.invalidPosition(marker.getPosition())) {
                builder.include(marker.getPosition());
                possuiCoordenada = true;
            }
        }

        // LatLngBounds.Builder.build throws with no points, so an empty set is only logged.
        if (possuiCoordenada) {
            int padding = (int) getResources().getDimension(R.dimen.dimen_50dp);
            getGoogleMapController().animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        } else {
            CrashUtil.logException(new Exception("Tentativa de construir LatLngBounds sem coordenada"));
        }
    }

    private void zoomSpan(int delay, final LatLng positions[]) {
        // Default form: the last position is not treated as fixed.
        zoomSpan(delay, positions, false);
    }

    private synchronized void zoomSpan(final int delay, final LatLng positions[], final boolean useLastAsFixed) {
        // Retries stop once the delay exceeds 400 ms.
        if (delay > 400) return;
        final Runnable r = new Runnable() {

            @Override
            public void run() {
                try {
                    // 70 and 200 are passed on to GPSDataObj.zoomSpan unchanged.
                    GPSDataObj.zoomSpan(positions, getGoogleMapController(), 70, 200, true, useLastAsFixed);
                } catch (Exception e) {
                    // A failure retries later: 0, then 300, 330, 363 and 399 ms; the next value,
                    // 438, exceeds the limit, so there are at most five attempts.
                    int nextDelay;
                    if (delay == 0)
                        nextDelay = 300;
                    else
                        nextDelay = (int) (delay * 1.1);

                    zoomSpan(nextDelay, positions, useLastAsFixed);
                }
            }
        };
        handler.postDelayed(r, delay);
    }

    private void taxiAcaminho(DetalhesCorridaClienteObj.DetalhesCorridaJson jsonCorridaObj) {
        // The floating pickup label is removed once a driver is coming.
        if (enderecoMarker != null && enderecoViewManager != null) {
            enderecoViewManager.removeMarkerView(enderecoMarker);
            enderecoMarker.hideInfoWindow();
        } else
            CrashUtil.logException(new Exception("enderecoViewManager ou enderecoMarker não inicializados ainda"));

        Double latTaxi = jsonCorridaObj.getLat_taxi();
        Double lngTaxi = jsonCorridaObj.getLng_taxi();
        // Without driver coordinates nothing is drawn.
        if (latTaxi == null || lngTaxi == null) {
            LogDesenhoMarcadorService.log(this, jsonCorridaObj, "latlng nulas");
            return;
        }

        layLocationContent.setClickable(false);

        // Drawing is posted so it runs after the current notification handling.
        handler.post(() -> desenharTaxiChegando(jsonCorridaObj, true));

        atualizarNovaMensagemAlert();
    }

    private void desenharTaxiChegando(DetalhesCorridaClienteObj.DetalhesCorridaJson jsonCorridaObj, boolean forcarOrigemTaxista) {
        if (!hasGoogleMapController()) return;

        enderecoMarkerOption = null;
        // Pickup pin: anchored near its tip with an active request, centered otherwise.
        if (solObj.getEndereco().getLat() != null) {
            GPSDataObj solGps = new GPSDataObj(solObj.getEndereco().getLng(), solObj.getEndereco().getLat());
            LatLng endereco = new LatLng(solObj.getEndereco().getLat(), solObj.getEndereco().getLng());

            float anchorX = 0.5f;
            float anchorY = 0.5f;
            BitmapDescriptor image;
            if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
                BitmapDrawable localMarker = (BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_partida);
                image = BitmapDescriptorFactory.fromBitmap(localMarker.getBitmap());
                anchorY = 0.85f;
            } else {
                image = ManagerUtil.getUserPinMarkerIcon(this);
            }

            try {
                enderecoMarkerOption = new MarkerOptions().position(solGps.getLatLng()).anchor(anchorX, anchorY).icon(image);
            } catch (Throwable t) {
                LogDesenhoMarcadorService.log(this, jsonCorridaObj, "exception");
                CrashUtil.logException(t);
                return;
            }
        }

        // The driver marker is snapped to the route when possible; the addresses follow.
        desenharMarcadoresTaxiConfirmado(new LatLng(jsonCorridaObj.getLat_taxi(), jsonCorridaObj.getLng_taxi()), true, jsonCorridaObj.getApiOrigem());
        // Desenha marcador
        desenharMarcadoresEnderecos();

        // The camera is reset only while no ride event (arrival or boarding) was registered.
        if (solObj.getRegistroCorrida() == null || Util.ehVazio(solObj.getRegistroCorrida().getRegistro())) {
            setupDefaultCamera(true);
        }
    }

    private void updateInfoCorrida() {
        // Only an active request has driver data to show.
        if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) return;

        // Apenas no caso de estar aguardando ou em carro inicializar os campos de informacao
        String modelo = "";
        String placa = "";
        String nomeCondutor = "";
        // Model gets the color appended in parentheses, e.g. "Sedan (Prata)".
        if (solObj.getTaxista() != null && solObj.getTaxista().getVeiculo() != null) {
            DetalhesCorridaClienteObj.Veiculo veiculo = solObj.getTaxista().getVeiculo();
            modelo = veiculo.getModelo();
            if (!Util.ehVazio(veiculo.getNome_cor()))
                modelo += " (" + veiculo.getNome_cor() + ")";

            placa = veiculo.getPlaca();
            nomeCondutor = solObj.getTaxista().getNomeReduzido();
        }

        layDadosMotorista.setVisibility(View.VISIBLE);
        txtVeiculoModelo.setText(modelo);

        layLocationContent.setClickable(true);

        // The label follows the service type: motorcycle, car or taxi.
        if(Util.isMotoTaxi(this))
            txtCondutorLabel.setText(R.string.moto_condutor);
        else if(Util.isTaxiExecutivo(this))
            txtCondutorLabel.setText(R.string.carro_condutor);
        else
            txtCondutorLabel.setText(R.string.taxi_condutor);

        txtCondutorNome.setText(nomeCondutor);
        txtPlaca.setText(placa);

        txtSnippet.setVisibility(View.VISIBLE);

        //tratando dados da action bar
        if (StatusSolicitacaoEnum.isAceito(this)) {

            // Arrived or nearby: the title is replaced only when the backend name matches the
            // expected resource text.
            if (solObj.getRegistroCorrida() != null && (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(
                    solObj.getRegistroCorrida().getRegistro()) || RegistroCorridaEnum.ARREDORES_DO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro()))) {

                if (getString(R.string.titulo_status_chegou_local_backend).equalsIgnoreCase(solObj.getRegistroCorrida().getNomeCorreto()))
                    txtTitle.setText(Util.getStringSubstituida(this, R.string.titulo_status_chegou_local));

                txtSnippet.setTypeface(Util.getCustomFontNextRegular(this));
                txtSnippet.setTextColor(ContextCompat.getColor(this, R.color.color_text_corrida_light_gray));

                txtSnippet.setText(R.string.mensagem_status_chegou_local);
            } else {
                // Mensagem de aceito
                txtTitle.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
                txtSnippet.setTypeface(Util.getCustomFontNextDemiBold(this));
                txtSnippet.setTextColor(ContextCompat.getColor(this, R.color.color_text_corrida_dark_gray));

                // ETA from the last ride details, e.g. km "2.5" and seconds "420" give the
                // formatted time and a 2500 m distance.
                DetalhesCorridaClienteObj corridaObj = DetalhesCorridaClienteObj.getStaticResponse();

                if (corridaObj != null) {
                    String distanciaKM = corridaObj.getEstimativa_km_passageiro();
                    String distanciaSeg = corridaObj.getEstimativa_segundos_passageiro();
                    if (!Util.ehVazio(distanciaKM) && !Util.ehVazio(distanciaSeg)) {
                        String previsao = getResources().getString(R.string.previsao) + " %1$s - %2$s";
                        previsao = String.format(previsao, Util.formataTempo(this, String.valueOf(distanciaSeg)), Util.getDistanciaFormatada(Double.parseDouble(distanciaKM) * 1000));
                        txtSnippet.setText(previsao);
                    }
                }
            }
        } else if(StatusSolicitacaoEnum.isEmAndamento(this)) {
            txtTitle.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
            txtSnippet.setTypeface(Util.getCustomFontNextRegular(this));
            txtSnippet.setTextColor(ContextCompat.getColor(this, R.color.color_text_corrida_light_gray));
            txtSnippet.setText(R.string.mensagem_status_em_andamento);
        } else if(StatusSolicitacaoEnum.isEmEspera(this)) {
            txtTitle.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
            txtSnippet.setTypeface(Util.getCustomFontNextDemiBold(this));
            txtSnippet.setTextColor(ContextCompat.getColor(this, R.color.color_text_corrida_dark_gray));

            DetalhesCorridaClienteObj corridaObj = DetalhesCorridaClienteObj.getStaticResponse();

            if (corridaObj != null) {
                String distanciaKM = corridaObj.getEstimativa_km_passageiro();
                String distanciaSeg = corridaObj.getEstimativa_segundos_passageiro();
                if (!Util.ehVazio(distanciaKM) && !Util.ehVazio(distanciaSeg)) {
                    String previsao = getResources().getString(R.string.previsao) + " %1$s - %2$s";
                    previsao = String.format(previsao, Util.formataTempo(this, String.valueOf(distanciaSeg)), Util.getDistanciaFormatada(Double.parseDouble(distanciaKM) * 1000));
                    txtSnippet.setText(previsao);
                }
            }
        } else {
            txtSnippet.setVisibility(View.GONE);
        }
    }

    private void inserirMarcadoresParadas(List<SolicitacaoParadaObj> paradas) {
        // Clears the previous stops, which also resets paradasAnteriores before it is filled
        // again.
        limparMarcadoresParadas();

        for (SolicitacaoParadaObj parada : paradas) {
            if (parada.isStatusAtiva()) {
                LatLng latLng = new LatLng(parada.getLat_parada(), parada.getLng_parada());
                listaParadas.add(getGoogleMapController().addMarker(configurarMarkerOptionsParadas(latLng)));
                paradasAnteriores.add(latLng);
            }
        }
        // In progress with a destination, the route is removed so it is redrawn through the new
        // stops.
        if (rotaManager.possuiRota() && StatusSolicitacaoEnum.isEmAndamento(this) && !EnderecoUtil.ehVazio(solObj.getEndereco_desejado())) {
            rotaManager.removerPolyline(getGoogleMapController(), true);
        }
    }

    private void limparMarcadoresParadas() {
        for (Marker marker : listaParadas) {
            marker.remove();
        }

        listaParadas.clear();
        // paradasAnteriores is replaced, not cleared, so it is never null after this.
        paradasAnteriores = new ArrayList<>();
    }

    private void verificarMarcadoresParadas(SolicitacaoParadaObj[] paradas) {
        List<SolicitacaoParadaObj> paradasAtivas = new ArrayList<>();

        //verifico se são paradas ativas
        for (SolicitacaoParadaObj parada : paradas) {
            if (parada.isStatusAtiva()) {
                paradasAtivas.add(parada);
            }
        }

        //se alguma parada foi alterada eu redesenho os marcadores
        if (paradasAnteriores == null) {
            paradasAnteriores = new ArrayList<>();
        }

        // Same count: compare positions pairwise in order and redraw at the first difference; a
        // different count always redraws. Example: two stops where the second moved redraws both.
        if (paradasAnteriores.size() == paradasAtivas.size()) {
            for (int i = 0; i < paradasAtivas.size(); i++) {
                if (paradasAnteriores.get(i).latitude != paradasAtivas.get(i).getLat_parada() ||
                        paradasAnteriores.get(i).longitude != paradasAtivas.get(i).getLng_parada()) {

                    inserirMarcadoresParadas(paradasAtivas);
                    break;
                }
            }
        } else {
            inserirMarcadoresParadas(paradasAtivas);
        }
    }

    private MarkerOptions configurarMarkerOptionsParadas(LatLng mark) {
        BitmapDrawable localMarker = (BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_parada);
        Bitmap markerImage = localMarker.getBitmap();
        // Stop pin anchored at 0.82 so its tip marks the position.
        return new MarkerOptions().position(mark).anchor(0.5f, 0.82f).icon(BitmapDescriptorFactory.fromBitmap(markerImage));
    }

    private void corridaEmAndamento(DetalhesCorridaClienteObj.DetalhesCorridaJson jsonCorridaObj) {
        Double lat = jsonCorridaObj.getLat_taxi();
        Double lng = jsonCorridaObj.getLng_taxi();

        // Stops are checked on every update, even without driver coordinates.
        verificarMarcadoresParadas(jsonCorridaObj.getSolicitacaoParadas());

        if (lat != null && lng != null) {

            final GPSDataObj gps = new GPSDataObj(lng, lat);

            // First update of the ride: set up the driver marker, destination marker and camera.
            if (primeiraVezEmAndamento) {
                final String title = getResources().getString(R.string.localizacaoAtual);
                final String description = getResources().getString(R.string.atualizando);

                desenharMarcadoresTaxiConfirmado(gps.getLatLng(), true, jsonCorridaObj.getApiOrigem());

                if (taxiConfirmadoMarkerOption == null) {
                    taxiConfirmadoMarkerOption = new MarkerOptions();
                }

                taxiConfirmadoMarkerOption.position(gps.getLatLng())
                        .title(title).snippet(description);

                taxiConfirmadoOrigemPosicao = jsonCorridaObj.getApiOrigem();

                try {
                    taxiConfirmadoMarkerOption.icon(Util.getBitmapDescriptorCondutor(this, true));
                    taxiConfirmadoMarkerOption.anchor(0.5f, clienteObj.isUsarReskinIconesCondutor() ? 0.95f : 0.9f);
                } catch (Throwable t) {
                    CrashUtil.logException(t);
                    return;
                }

                // An existing marker glides over the update period; otherwise a new one is added.
                if (taxiConfirmadoMarker != null) {
                    animateMarkerToGB(taxiConfirmadoMarker, gps.getLatLng(), new LatLngInterpolator.Linear(), solObj.getTempoAtualizacaoMillis(), null);
                    LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), gps.getLatitude(), gps.getLongitude(), true, false,  "E1", jsonCorridaObj.getApiOrigem());
                    taxiConfirmadoMarker.setTitle(title);
                    taxiConfirmadoMarker.setSnippet(description);

                    String logMessage = "Animando marcador: " + taxiConfirmadoMarker.getPosition() + " -> " + taxiConfirmadoMarkerOption.getPosition();
                    LogCorrida.getInstance().registrarMensagem(this, logMessage);
                } else {
                    taxiConfirmadoMarker = getGoogleMapController().addMarker(taxiConfirmadoMarkerOption);
                    LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), taxiConfirmadoMarker.getPosition().latitude, taxiConfirmadoMarker.getPosition().longitude, false, false, "E2", taxiConfirmadoOrigemPosicao);
                    LogCorrida.getInstance().registrarMensagem(this, "Criando marcador: " + taxiConfirmadoMarker.getPosition());
                }

                // Desenha marcador de destino - ultimaPosicao sendo usada para usar a posicao desejada
                if (jsonCorridaObj.getLat_desejado() != null && jsonCorridaObj.getLng_desejado() != null) {

                    // A changed destination drops the cached route so it is redrawn.
                    LatLng latLng = new LatLng(jsonCorridaObj.getLat_desejado(), jsonCorridaObj.getLng_desejado());
                    // Remove a linha de rota se o destino mudou
                    if (ultimaLatLngDestino != null && (ultimaLatLngDestino.latitude != latLng.latitude || ultimaLatLngDestino.longitude != latLng.longitude)) {
                        if (rotaManager.possuiRota())
                            rotaManager.removerPolyline(getGoogleMapController(), true);
                    }

                    ultimaLatLngDestino = latLng;

                    if (destMarkerAndamento != null) {
                        destMarkerAndamentoOption.position(latLng);
                        destMarkerAndamento.setPosition(latLng);
                    } else {
                        BitmapDrawable destMarkerImage = (BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_destino);
                        BitmapDescriptor destMarkerDescriptor = BitmapDescriptorFactory.fromBitmap(destMarkerImage.getBitmap());
                        destMarkerAndamentoOption = new MarkerOptions().position(latLng).anchor(0.5f, 0.88f).icon(destMarkerDescriptor);
                        destMarkerAndamento = getGoogleMapController().addMarker(destMarkerAndamentoOption);
                    }
                } else {
                    ultimaLatLngDestino = null;
                }

                // Center on the driver keeping the current zoom.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(gps.getLatLng()).zoom(mapWrapperLayout.getMap().getCameraPosition().zoom).bearing(0).tilt(0).build();
                getGoogleMapController().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            // Reverse geocoding the driver position redraws the marker, ends the first-update
            // phase and moves the camera.
            buscarEndereco(gps, new ICallback() {
                @Override
                public void callback(String chave, final Serializable endereco) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            final String title = getResources().getString(R.string.localizacaoAtual);
                            final String text = (String) endereco;

                            desenharMarcadoresTaxiConfirmado(gps.getLatLng(), true, jsonCorridaObj.getApiOrigem());

                            primeiraVezEmAndamento = false;

                            if (localRequisitado || StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this)) {
                                setupDefaultCamera(true);
                            }
                        }
                    });
                }
            });
        }
    }

	private void buscarEndereco(final GPSDataObj gps, final ICallback callback) {

		// Posted so the geocoding starts after the current drawing.
		handler.post(new Runnable() {

			@Override
			public void run() {

				try {
					locRet.getEndereco(MainPassageiroActivity.this, gps.getLatitude(), gps.getLongitude(),
							StatusSolicitacaoEnum.EM_ANDAMENTO == currentStatus, 1, new ICallbackAddress() {

								@Override
								public void callback(EnderecoObj pEndereco) {

									// The geocoded address is copied into the shared origin.
									objEnderecoOrigem.copyDataFrom(pEndereco);

									String endereco;

									try {
										// Falls back to the unavailable-address text when no full
										// address can be built.
										endereco = pEndereco.recuperarMelhorEnderecoCompleto();
									} catch (Exception ignored) {

										endereco = getString(R.string.enderecoindisponivel);
									}

									callback.callback(null, endereco);
								}
							});
				} catch (Exception ignored) {

					// A failure to start the lookup also answers with the unavailable-address
					// text.
					callback.callback(null, getString(R.string.enderecoindisponivel));
				}
			}
		});
	}

	private void obterAvaliacoesPendentes() {

		// Reviews are only looked up without an active request or pending payment.
		if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this) && !StatusSolicitacaoEnum.isAguardandoPagamento(this)) {

			// Only one lookup per finished ride; the popup close will report an action unless told
			// otherwise.
			showInAppReview = false;
			registrarAcao = true;

			final ObterAvaliacoesPendentesService service = new ObterAvaliacoesPendentesService(this, new ICallback() {

				@Override
				public void callback(String pErrorMessage, Serializable pResposta) {

					// Applied 1 s after the answer.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

							if (pResposta != null) {
								try {
									final ObterPendentesObj obj = (ObterPendentesObj) pResposta;

									if (obj.isSuccess()) {
										// App review takes priority over NPS.
										if (obj.getResponse().getAppReview().isMostrar()) {

											// CONVIDADO: clear any pending local action and go
											// straight to the ready-to-rate popup.
											if ("CONVIDADO".equals(obj.getResponse().getAppReview().getEtapa())) {

												clienteObj.setInAppAcaoPendente(MainPassageiroActivity.this, InAppAcaoPendenteEnum.NONE);
												apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.GOSTEI);

											} else {

												verificarInAppAcaoPendenteMostrarPopup();
											}
										} else if (obj.getResponse().isNps_mostrar()) {

											// NPS waits while a payment is pending.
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

			// Nothing is sent without a client id.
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

				// A null answer counts as an error, so onError runs.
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

				// The store-communication warning appears only when asked and an error message
				// came back.
				if (mostrarError && !Util.ehVazio(pErrorMessage)) {

					Util.showMessageAviso(MainPassageiroActivity.this, getString(R.string.nao_conseguimos_comunicar_loja));
				}
			}
		});

		// Without a client id nothing is sent and neither runnable runs.
		if (!Util.ehVazio(clienteObj.getClienteID())) {
			final RegistrarAcaoAppReviewObj obj = new RegistrarAcaoAppReviewObj();

			obj.setCliente_id(clienteObj.getClienteID());
			obj.setAcao(acao.name());

			service.setShowError(false);

			service.enviar(obj);
		}
	}

	private boolean verificarAtualizacaoPendenteDeTermos() {

		// Terms must be accepted only with the feature on, no active request, and acceptance
		// pending.
		final boolean requerAtualizacao = clienteObj.getTermos_uso_habilitado()
				&& !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)
				&& clienteObj.getAceite_pendente();

		if (requerAtualizacao) {

			final ObterTermoAtualService service = new ObterTermoAtualService(this, new ICallback() {
				@Override
				public void callback(String pErrorMessage, Serializable pResposta) {

					// The terms screen opens 1 s after a successful answer.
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

								TermosUsoPrivacidadeActivity.abrirTelaDeTermosOuPolitica(MainPassageiroActivity.this,
										objRet.getResponse(), false, true, false, false, TERMOS_USO_PRIVACIDADE_REQUEST_CODE,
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

			// true means a terms request started, which keeps verificarPendentes from also looking
			// up reviews.
			return true;
		}

		return false;
	}

	private void verificarPendentes() {

		// Nothing else pops up while the rating screen is open.
		if (isAvaliacaoAberto) {

			return;
		}

		// Terms first; reviews only when no terms update is pending.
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

		// When the gender or photo modal opened, credit and coupon notices wait.
		if (avisarAtualizacao) {

			return;
		}

		// Credit notice first, coupon otherwise.
		if (verificarExibicaoAvisoCreditoPrimeiroLogin() && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {

			abrirModalCreditoAdicionado(clienteObj.getValorRecargaPrimeiroLogin());
		} else if (!exibiuModalCupom && verificarExibicaoAvisoCupomPrimeiraSolicitacao() && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {

			abrirModalCupomPrimeiraSolicitacao(clienteObj.getDescontoCupomPrimeiraSolicitacao(), clienteObj.getValorMaximoCupomPrimeiraSolicitacao());
		}
	}

	public boolean existemPendencias() {

		// An active request is never blocked by these items.
		if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {

			return false;
		}

		boolean avaliacaoOuTermosPendentes = (isAvaliacaoAberto
				|| (clienteObj.getTermos_uso_habilitado() && clienteObj.getAceite_pendente()));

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

		// Tracking the down event makes onKeyUp see isTracking for a plain press.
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

		// A cancelled up event does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {

			goBack();

			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	private void goBack() {

		// Back sends the user to the home screen instead of finishing this activity.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	@Override
	public void onStop() {

		// Verifica se possui solicitacao ativa
		if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {

			// Stopping during an active request is logged.
			LogCorrida.getInstance().registrarMensagem(this, "MainPassageiroActivity - onStop()");
		}

		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Most cases act only on RESULT_OK.
		boolean retornoValido = (resultCode == RESULT_OK);

		switch (requestCode) {
			case TERMOS_USO_PRIVACIDADE_REQUEST_CODE:
				// Accepted terms clear the pending flag.
				if (retornoValido) {

					clienteObj.setAceite_pendente(false);

					clienteObj.salvar(this);
				}

				break;
			case AVALIAR_TAXISTA_ACTIVITY_REQUEST_CODE:
				if (retornoValido) {
					// Rating done: reopen the pending-item chain.
					isAvaliacaoAberto = false;

					verificarPendentes();
				}

				break;
			case REVIEW_MODAL_ACTIVITY_REQUEST_CODE:

				if (retornoValido) {

					// The review modal returns what the user did: close the popup, return to the
					// review popup, the action clicked, or the NPS score.
					final Boolean deveFecharPopUpModal = data.getBooleanExtra("DEVE_FECHAR_POPUP_MODAL", false);
					final Boolean retornarInAppReviewModal = data.getBooleanExtra(InAppReviewModalActivity.PRESSIONOU_VOLTAR_IN_APP, false);
					final Serializable actionClicada = data.getSerializableExtra(InAppReviewModalActivity.IN_APP_ACAO_CLICADA);
					final int npsDigitoSelecionado = data.getIntExtra("NPS_DIGITO_SELECIONADO", -1);

					if (deveFecharPopUpModal) {

						isNPSAberto = false;

						registrarAcao = false;

						fecharModalPopup(false);
					}

					if (retornarInAppReviewModal) {
						apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.GOSTEI);
					}

					if (actionClicada != null) {

						RegistrarAcaoAppReviewService.ACOES acao = (RegistrarAcaoAppReviewService.ACOES) actionClicada;

						// Each action is reported; AVALIAR opens the store on success, and an
						// unrecognized action shows the ready-to-rate popup again.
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

					// A returned score is shown selected again on the keypad.
					if (npsDigitoSelecionado > -1) {

						for (Button npsDigit : npsDigits) {
							npsDigit.setSelected(false);
						}

						npsDigits[npsDigitoSelecionado].setSelected(true);
					}
				}

				break;
			case REPOSICIONAMENTO_REQUEST_CODE:

				// Any result copies the map-picked address into the shared origin and repositions
				// from it.
				final EnderecoObj objSearched = EnderecoObj.getInstanceSearch();

				objSearched.setNovo(false);

				EnderecoObj.getInstanceOrigem().copyDataFrom(objSearched);

				posicionarGpsEnderecoDefinido();

				break;
			case GEOLOCALIZACAO_DEMORADA_REQUEST_CODE:

				// Settings enabled: reposition; cancelled: show the alert again after
				// TEMPO_ESPERA_GPS.
				if (resultCode == RESULT_OK) {

					posicionarGpsEnderecoDefinido();

				} else if (resultCode == RESULT_CANCELED) {
					handler.postDelayed(alertaLocalizacaoNaoDisponivel, TEMPO_ESPERA_GPS);
				}

				break;
			case GPS_DESATIVADO_REQUEST_CODE:

				if (resultCode == RESULT_OK) {

					posicionarGpsEnderecoDefinido();

				} else if (resultCode == RESULT_CANCELED) {
					// GPS left off while the origin follows GPS: show the alert unless the GPS
					// warning is up.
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

	private boolean isEnderecoDefinido() {

		// Defined means typed by the user, not awaiting a fresh fix, and with a valid position.
		return !objEnderecoOrigem.isFromGPS()
				&& !localRequisitado
				&& !Util.invalidPosition(objEnderecoOrigem);
	}

	private void posicionarGpsEnderecoDefinido() {

		// A typed address stands in for the GPS; otherwise a fresh fix is requested.
		if (isEnderecoDefinido()) {

			gpsUsuario = new GPSDataObj();

			gpsUsuario.setLatitude(objEnderecoOrigem.getLat());
			gpsUsuario.setLongitude(objEnderecoOrigem.getLng());

			mostrarLocalizando(false);

			localRequisitado = false;

		} else {

			firstRefreshLocationDone = false;

			localRequisitado = true;
		}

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

			// Only the first word of the name is used.
			String nome = clienteObj.getNome().split(" ")[0];
			mensagemBoasVindas = getString(R.string.mensagem_boas_vindas, saudacao, nome);

		} else {

			mensagemBoasVindas = getString(R.string.mensagem_boas_vindas_sem_nome, saudacao);
		}

		txtBoasVindas.setText(mensagemBoasVindas);

		// Address buttons show with a valid origin and no request.
		if (!Util.invalidPosition(objEnderecoOrigem)
				&& (solObj == null || Util.ehVazio(solObj.getSolicitacaoID()))) {

			enableEnderecosButtons(true);

		} else {

			disableEnderecosButtons(false);
		}

		// The cancel button shows while awaiting release, or while dispatching without dynamic
		// search.
		if (solObj != null && (
				StatusSolicitacaoEnum.isAguardandoLiberacao(solObj) ||
						(StatusSolicitacaoEnum.isSolicitacaoDespachando(this) && !clienteObj.isDinamizarBuscaPorMotoristas())
		)) {

			enableCancelamentoButton(false);

		} else {

			disableCancelamentoButton(true);
		}

		// Ride info and suggestions are posted so they run after current view changes.
		handler.post(() -> {

			updateInfoCorrida();

			// The vehicle block shows only when accepted, waiting or in progress.
			if (solObj != null
					&& !Util.ehVazio(solObj.getSolicitacaoID())
					&& (StatusSolicitacaoEnum.isAceito(solObj)
					|| StatusSolicitacaoEnum.isEmAndamento(solObj)
					|| StatusSolicitacaoEnum.isEmEspera(solObj))) {

				mLayConteudoVeiculo.setVisibility(View.VISIBLE);

				enableInfoCorrida(true);

			} else {

				mLayConteudoVeiculo.setVisibility(View.GONE);

				disableInfoCorrida(false);
			}

			updateSugestoes();
		});
	}

    private void updateSugestoes() {
        ClienteHistoricoObj.HistoricoEndereco primario = null;
        ClienteHistoricoObj.HistoricoEndereco secundario = null;

        ClienteHistoricoObj obj = ClienteHistoricoObj.getInstance(this);

        if(objEnderecoOrigem != null) {
            // Up to two suggestions from the address history near the origin.
            LinkedList<ClienteHistoricoObj.HistoricoEndereco> enderecos = obj.getSugestoesEndereco(this, objEnderecoOrigem.getLatLng(), 100, 50);
            if(enderecos != null && enderecos.size() > 0) {
                primario = enderecos.get(0);
            }
            if(enderecos != null && enderecos.size() > 1) {
                secundario = enderecos.get(1);
            }
        }

        if(primario == null) {
            laySugestaoPrimaria.setVisibility(View.GONE);
        } else {
            laySugestaoPrimaria.setVisibility(View.VISIBLE);

            txtSugestaoPrimariaEndereco.setText(primario.getEnderecoPrincipal());
            txtSugestaoPrimariaComplemento.setText(primario.getEnderecoComplemento());

            laySugestaoPrimaria.setTag(primario);

            imgSugestaoPrimaria.setImageResource(R.drawable.ic_relogio);
        }


        if(secundario == null) {
            viewSugestaoSeparator.setVisibility(View.GONE);

            laySugestaoSecundaria.setVisibility(View.GONE);    
        } else {
            viewSugestaoSeparator.setVisibility(View.VISIBLE);
            laySugestaoSecundaria.setVisibility(View.VISIBLE);

            txtSugestaoSecundariaEndereco.setText(secundario.getEnderecoPrincipal());
            txtSugestaoSecundariaComplemento.setText(secundario.getEnderecoComplemento());

            laySugestaoSecundaria.setTag(secundario);

            imgSugestaoSecundaria.setImageResource(R.drawable.ic_relogio);
        }
    }


    private void enableEnderecosButtons(boolean animar) {
        // Already visible: nothing to do.
        if(layAcoes.getVisibility() == View.VISIBLE) {
            return;
        }

        // Runs after ANIMATION_SLIDE_DELAY: shows the actions sheet and hides the waiting sheet
        // and overlay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layAcoes.setVisibility(View.VISIBLE);

                clBottomSheetAcoes.setVisibility(View.VISIBLE);

                coordAguardandoAceite.setVisibility(View.GONE);
                clTelaEscura.setVisibility(View.GONE);

                imgCancelarSolicitacao.setVisibility(View.GONE);

                // The GPS button is not shown while the sheet is moving.
                if (BottomSheetBehavior.STATE_DRAGGING != behaviorAcoes.getState() && BottomSheetBehavior.STATE_SETTLING != behaviorAcoes.getState()) {
                    layGps.setVisibility(View.VISIBLE);
                }

                if(animar) {
                    Animation animation = AnimationUtils.loadAnimation(MainPassageiroActivity.this, R.anim.anim_slide_up);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.setDuration(ANIMATION_SLIDE_DURATION);
                    // When the slide ends, the pending-item chain runs.
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            verificarPendentes();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    layAcoes.startAnimation(animation);

                    boolean animarCamera = false;
                    if(BottomSheetBehavior.STATE_EXPANDED == behaviorAcoes.getState()) {
                        animarCamera = true;
                    }

                    // Padding uses the full height when expanded, the minimized height plus the
                    // tab bar otherwise.
                    updateMapPadding(animarCamera ? getBottomSheetHeight() : alturaAtualMinimizada + clTabBar.getHeight());

                    if(!StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
                        updateCameraOnRefresh(true, true);
                    }
                } else {
                    updateMapPadding(getBottomSheetHeight());
                }


                // The camera recenters on the passenger after the sheet appears.
                updateCameraOnRefresh(true, true);
            }
        }, ANIMATION_SLIDE_DELAY);
    }

    private void disableEnderecosButtons(boolean animar) {
        if(layAcoes.getVisibility() == View.GONE) {
            return;
        }

        if(animar) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_down);

            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(ANIMATION_SLIDE_DURATION);
            // The view is hidden when the slide-out has run its duration.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layAcoes.setVisibility(View.GONE);
                }
            }, ANIMATION_SLIDE_DURATION);
            layAcoes.startAnimation(animation);
        } else {
            layAcoes.setVisibility(View.GONE);
        }

        updateMapPadding(getBottomSheetHeight());
    }

    private void enableCancelamentoButton(boolean animar) {
        if(layCancelamentoButton.getVisibility() == View.VISIBLE) {
            return;
        }

        layCancelamentoButton.setVisibility(View.VISIBLE);

        // Padding first uses the button's own height, then the full sheet height after layout.
        updateMapPadding(layCancelamentoButton.getHeight());

        if(animar) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(ANIMATION_FADE_DURATION);
            layCancelamentoButton.startAnimation(animation);
        }

        handler.post(() -> updateMapPadding(getBottomSheetHeight()));
    }

    private void disableCancelamentoButton(boolean animar) {
        if(layCancelamentoButton.getVisibility() == View.GONE) {
            return;
        }

        if(animar) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(ANIMATION_FADE_DURATION);
            // Hiding drops the bottom padding to 0.
            updateMapPadding(0);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layCancelamentoButton.setVisibility(View.GONE);
                }
            }, ANIMATION_FADE_DURATION);

            layCancelamentoButton.startAnimation(animation);
        } else {
            layCancelamentoButton.setVisibility(View.GONE);
            updateMapPadding(0);
        }
    }

    private void enableInfoCorrida(boolean animar) {
        if(layLocationContent.getVisibility() == View.VISIBLE) {
            return;
        }

        // Shown after ANIMATION_SLIDE_DELAY, padding by its height.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layLocationContent.setVisibility(View.VISIBLE);

                if(animar) {
                    Animation animation = AnimationUtils.loadAnimation(MainPassageiroActivity.this, R.anim.anim_slide_up);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.setDuration(ANIMATION_SLIDE_DURATION);
                    updateMapPadding(layLocationContent.getHeight());
                    layLocationContent.startAnimation(animation);
                } else {
                    updateMapPadding(layLocationContent.getHeight());
                }
            }
        }, ANIMATION_SLIDE_DELAY);
    }

    private void disableInfoCorrida(boolean animar) {
        if(layLocationContent.getVisibility() == View.GONE) {
            return;
        }

        if(animar) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_down);

            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(ANIMATION_SLIDE_DURATION);
            // Padding is recomputed before the slide-out ends.
            updateMapPadding(getBottomSheetHeight());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layLocationContent.setVisibility(View.GONE);
                }
            }, ANIMATION_SLIDE_DURATION);

            layLocationContent.startAnimation(animation);
        } else {
            layLocationContent.setVisibility(View.GONE);

            updateMapPadding(getBottomSheetHeight());
        }
    }

    private void animarBottomSheetAguardandoAceite() {
        //Avisa que estou aguardando alguma ação do motorista
        coordAguardandoAceite.setVisibility(View.GONE);

        // The sheet slides in from the bottom after ANIMATION_SLIDE_DELAY, collapsed to its peek
        // height.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Slide slideTransition = new Slide(Gravity.BOTTOM);
                slideTransition.setDuration(ANIMATION_SLIDE_DURATION);
                TransitionManager.beginDelayedTransition(layRoot, slideTransition);
                coordAguardandoAceite.setVisibility(View.VISIBLE);

                behaviorAguardandoAceite.setState(BottomSheetBehavior.STATE_COLLAPSED);
                updateMapPadding(behaviorAguardandoAceite.getPeekHeight());

                // Aguarda o fim da transição de 700 ms antes de ajustar a câmera
                handler.postDelayed(() -> setupDefaultCamera(true), 701);
            }
        }, ANIMATION_SLIDE_DELAY);
    }


    private void atualizarNovaMensagemAlert() {
        // The unread icon follows the stored conversation state.
        if(solObj != null && solObj.temConversaNaoLida()) {
            imgNovaMensagem.setVisibility(View.VISIBLE);
        } else {
            imgNovaMensagem.setVisibility(View.GONE);
        }
    }

    private boolean isFavorite(EnderecoObj enderecoObj) {
        return !Util.ehVazio(EnderecoUtil.getNomeMeuEndereco(this, enderecoObj));
    }

    /**
     * Revalida as informações do CPF, caso seja necessário, um popup é apresentado para coletar esta informação.
     * Também interrompe a solicitação quando há cobrança pendente.
     * @return true - continua o processo de solicitação, false - processo é interrompido
     */
    private boolean validarInicioSolicitacao(Runnable runnable) {
        // A missing required CPF opens the prompt, which runs the deferred action once saved.
        if(clienteObj.getExigirCpfPassageiroExistente() && Util.ehVazio(clienteObj.getCpf())) {
            mostrarDialogoCpf(null, runnable);
            return false;
        }

        // A pending charge shows a warning; closing it posts the deferred action.
        if(clienteObj.getPossui_cobranca_pendente()) {
            if(dialogCobrancaPendente == null || !dialogCobrancaPendente.isShowing()) {
                dialogCobrancaPendente = Util.showMessageAviso(MainPassageiroActivity.this, R.string.cobranca_solicitacao_pendente, new ICallback() {
                    @Override
                    public void callback(String status, Serializable obj) {
                        handler.post(runnable);
                    }
                });
            }
            return false;
        }

        return true;
    }


    /**
     * Receives the inflated popup content so the caller can wire its views.
     */
    interface IModalPopup {
        public void onViewAdded(View view);
    }

    private void apresentarModalPopup(final int tituloResId, final int layoutViewId, final IModalPopup iModalPopup, Boolean animar) {

        View root = View.inflate(this, layoutViewId, null);

        // The content is replaced each time; the title comes from the given string resource.
        layPopupContent.removeAllViews();
        layPopupContent.addView(root);

        iModalPopup.onViewAdded(root);

        layPopupTitle.setText(getResources().getString(tituloResId));

        // Only a hidden popup fades in; one already shown just swaps content.
        if(layPopup.getVisibility() == View.GONE || layPopup.getVisibility() == View.INVISIBLE) {
            layPopup.setAlpha(0f);
            layPopup.setVisibility(View.VISIBLE);

            //Aplica a animação
            if(animar) {
                layPopup.animate()
                        .alpha(1f)
                        .setDuration(ANIMATION_FADE_DURATION)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        });
            }
        }

        layPopupContent.setVisibility(View.VISIBLE);
    }

    private void fecharModalPopup(Boolean animar) {
        // Closing an open NPS sends a refusal; otherwise the close is reported when registrarAcao
        // allows it.
        if(isNPSAberto) {
            //Usuário fechou o popup, registra a negação
            if(!Util.ehVazio(clienteObj.getClienteID())) {
                EnviarAvaliacaoNPSObj json = new EnviarAvaliacaoNPSObj();
                json.setCliente_id(clienteObj.getClienteID());
                json.setNegado(true);
                EnviarAvaliacaoNPSService service = new EnviarAvaliacaoNPSService(this, null);
                service.setShowError(false);
                service.enviar(json);
            }
        } else if(registrarAcao) {
            registrarAcao(RegistrarAcaoAppReviewService.ACOES.FECHAR, false, null, null); 
        }

        // Animated closing hides the popup when the fade ends.
        if(animar) {
            layPopup.animate()
                    .alpha(0f)
                    .setDuration(ANIMATION_FADE_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            layPopup.setVisibility(View.GONE);
                            layPopup.setAlpha(0f);
                        }
                    });
        } else {
            layPopup.setVisibility(View.GONE);
        }
    }

    private void apresentarNPSReviewPopup() {
        // Marks NPS as open so closing it counts as a refusal.
        isNPSAberto = true;

        apresentarModalPopup(R.string.nps_convite, R.layout.teclado_numerico_avaliacao, new IModalPopup() {
            @Override
            public void onViewAdded(View view) {

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

                View npsTecladoLayout = findViewById(R.id.layTecladoNumericoAvaliacao);

                // The keypad stays invisible until its buttons are sized, so no resize is seen.
                npsTecladoLayout.setVisibility(View.INVISIBLE);

                npsTecladoLayout.setPadding(0, (int)(15 * displayMetrics.density), 0, (int)(20 * displayMetrics.density));

                //Teclado numerico
                Button b0 = findViewById(R.id.btnTecladoNumericoDigito0);
                Button b1 = findViewById(R.id.btnTecladoNumericoDigito1);
                Button b2 = findViewById(R.id.btnTecladoNumericoDigito2);
                Button b3 = findViewById(R.id.btnTecladoNumericoDigito3);
                Button b4 = findViewById(R.id.btnTecladoNumericoDigito4);
                Button b5 = findViewById(R.id.btnTecladoNumericoDigito5);
                Button b6 = findViewById(R.id.btnTecladoNumericoDigito6);
                Button b7 = findViewById(R.id.btnTecladoNumericoDigito7);
                Button b8 = findViewById(R.id.btnTecladoNumericoDigito8);
                Button b9 = findViewById(R.id.btnTecladoNumericoDigito9);
                Button b10 = findViewById(R.id.btnTecladoNumericoDigito10);

                final View finalTecladoNumerico = npsTecladoLayout;

                // Index equals score, 0 to 10.
                npsDigits = new Button[] {b0,b1,b2,b3,b4,b5,b6,b7,b8,b9,b10};

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag holds the score; selecting one opens the NPS modal with it.
                        int digito = (int)view.getTag();

                        for(int i = 0; i < npsDigits.length; i++) {
                            npsDigits[i].setSelected((i == digito));
                        }

                        Intent intent = new Intent(MainPassageiroActivity.this, NPSReviewModalActivity.class);
                        intent.putExtra("NPS_DIGITO_SELECIONADO", digito);

                        startActivityForResult(intent, REVIEW_MODAL_ACTIVITY_REQUEST_CODE);
                        overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
                    }
                };

                for(int i = 0; i < 11; i++) {
                    npsDigits[i].setTag(i);

                    npsDigits[i].setOnClickListener(listener);
                }

                view.post(new Runnable() {
                    @Override
                    public void run() {
                        //Calcula o tamanho do botão layout

                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                        // Button width in dp: screen width minus 24, 65 and 50 dp, divided by 6,
                        // capped at 46. Example: 1080 px at density 2.75 is 392.7 dp, minus 139 is
                        // 253.7, divided by 6 is 42.3 dp, about 116 px.
                        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

                        dpWidth -= 24;
                        dpWidth -= 65;
                        dpWidth -= 50;

                        dpWidth = dpWidth / 6;

                        dpWidth = Math.min(dpWidth, 46);

                        for(Button btn: npsDigits) {
                            ViewGroup.LayoutParams params = btn.getLayoutParams();

                            params.width = (int)(displayMetrics.density * dpWidth);

                            btn.setLayoutParams(params);
                        }

                        finalTecladoNumerico.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, true);
    }

    private void verificarInAppAcaoPendenteMostrarPopup() {
        InAppAcaoPendenteEnum inAppAcaoPendenteEnum = clienteObj.getInAppAcaoPendente(this);

        // A like or dislike saved locally after a failed send is sent again; on success it is
        // cleared.
        if (inAppAcaoPendenteEnum == InAppAcaoPendenteEnum.DISLIKE || inAppAcaoPendenteEnum == InAppAcaoPendenteEnum.LIKE) {
            Boolean gostou = inAppAcaoPendenteEnum == InAppAcaoPendenteEnum.LIKE ? Boolean.valueOf(true) : Boolean.valueOf(false);

            registrarAcao(gostou ? RegistrarAcaoAppReviewService.ACOES.GOSTEI : RegistrarAcaoAppReviewService.ACOES.NAO_GOSTEI, false, new Runnable() {
                @Override
                public void run() {
                    clienteObj.setInAppAcaoPendente(MainPassageiroActivity.this, InAppAcaoPendenteEnum.NONE);

                    if (gostou) {
                        apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.PERGUNTAR_DEPOIS);
                    }
                }
            }, null);

        } else {
            // Nothing pending: ask whether the user likes the app.
            apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.PERGUNTAR);
        }
    }

    private void verificarNPSAcaoPendenteMostrarPopup() {
        // A pending NPS answer is stored as score and justification strings and sent again;
        // success clears it.
        if (clienteObj.getNPSAcaoPendente(this) == NPSAcaoPendenteEnum.PENDING) {
            if (!Util.ehVazio(clienteObj.getClienteID())) {
                String[] notaJustificativaNPSPendente = clienteObj.getNPSRespostaPendente(this);

                EnviarAvaliacaoNPSObj enviarAvaliacaoNPSObj = new EnviarAvaliacaoNPSObj();
                enviarAvaliacaoNPSObj.setCliente_id(clienteObj.getClienteID());
                enviarAvaliacaoNPSObj.setNegado(false);
                enviarAvaliacaoNPSObj.setNota(Integer.parseInt(notaJustificativaNPSPendente[0]));
                enviarAvaliacaoNPSObj.setJustificativa(notaJustificativaNPSPendente[1]);

                EnviarAvaliacaoNPSService svc = new EnviarAvaliacaoNPSService(MainPassageiroActivity.this, new ICallback() {
                    @Override
                    public void callback(String mensagem, Serializable resposta) {
                        if ((resposta != null ? ((EnviarAvaliacaoNPSObj) resposta).isSuccess() : false)) {
                            clienteObj.setNPSAcaoPendente(MainPassageiroActivity.this, NPSAcaoPendenteEnum.NONE);
                        }
                    }
                });

                svc.setShowError(false);

                svc.enviar(enviarAvaliacaoNPSObj);
            }

        } else {
            // Nothing pending: show the NPS popup.
            apresentarNPSReviewPopup();
        }
    }

    private void configurarBottomSheets() {
        if (isPaused) {
            return;
        }

        // Whole minutes: an estimate of "185" seconds gives 185 /
        // 60.0 = 3.08, truncated to 3, which still passes the "<= 3" test below. A missing
        // response or an empty estimate gives Integer.MAX_VALUE, so that test can only pass
        // through CHEGADA_AO_LOCAL.
        int minutosParaFinal = DetalhesCorridaClienteObj.getStaticResponse() != null && !Util.ehVazio(DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro()) ? (int) (Double.parseDouble(DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro()) / 60.0) : Integer.MAX_VALUE;

        // Tracks whether leftover fragments must be removed at the end; branches that show a
        // fragment clear it.
        boolean atualizarFragmentos = true;

        // Dynamic search while dispatching: the awaiting-acceptance fragment, created once with a
        // cancel callback.
        if (clienteObj.isDinamizarBuscaPorMotoristas() && StatusSolicitacaoEnum.isSolicitacaoDespachando(this)) {
            if (aguardandoAceiteFragment == null) {
                aguardandoAceiteFragment = AguardandoAceiteBottomSheetFragment.newInstance();

                aguardandoAceiteFragment.setCallbacks(() -> {
                    behaviorAguardandoAceite.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    doCancelamentoButtonPressed();
                });
            }

            // Already showing: only the data is refreshed.
            if (aguardandoAceiteFragment.isVisible() && coordAguardandoAceite.getVisibility() == View.VISIBLE) {

            } else {
                behaviorAguardandoAceite.setState(BottomSheetBehavior.STATE_COLLAPSED);

                // commitNow makes the fragment's view exist right away for the calls that follow.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentAguardandoAceite, aguardandoAceiteFragment).commitNow();

                int alturaBottomSheet = (int) getResources().getDimension(R.dimen.aguardando_aceite_peek_height);
                behaviorAguardandoAceite.setPeekHeight(alturaBottomSheet);
                behaviorAguardandoAceite.setDraggable(true);

                animarBottomSheetAguardandoAceite();
            }

            aguardandoAceiteFragment.atualizarDados();
            exibindoAguardandoAceite = true;

            clBottomSheetAcoes.setVisibility(View.GONE);
            layCancelamentoButton.setVisibility(View.GONE);
            layGps.setVisibility(View.VISIBLE);
            imgCancelarSolicitacao.setVisibility(View.GONE);

            atualizarFragmentos = false;
            updateMapPadding(behaviorAguardandoAceite.getPeekHeight());

        } else if (clienteObj.isDestacarVeiculoCondutor() && StatusSolicitacaoEnum.isAceito(this) && ((solObj.getRegistroCorrida() != null && RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro())) || minutosParaFinal <= TEMPO_MINUTOS_DESTACAR_CONDUTOR)) {

            // Accepted with driver highlight on, and arrived or ETA at most
            // TEMPO_MINUTOS_DESTACAR_CONDUTOR minutes: the ride-data sheet.
            super.enabledGesture();

            if (dadosCorridaFragment == null) {
                dadosCorridaFragment = DadosCorridaBottomSheetFragment.newInstance();
            }

            if (dadosCorridaFragment.isVisible() && coordAguardandoAceite.getVisibility() == View.VISIBLE) {

            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentAguardandoAceite, dadosCorridaFragment).commitNow();

                behaviorAguardandoAceite.setDraggable(false);

                animarBottomSheetAguardandoAceite();
            }

            View dadosCorridaFragmentView = dadosCorridaFragment.getView();
            if (dadosCorridaFragmentView != null) {
                // The listener removes itself after the first layout, sets the peek height to the
                // measured height and moves the camera 701 ms later.
                dadosCorridaFragmentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        dadosCorridaFragmentView.removeOnLayoutChangeListener(this);
                        behaviorAguardandoAceite.setPeekHeight(dadosCorridaFragmentView.getHeight());

                        handler.postDelayed(() -> {
                            setupDefaultCamera(true);
                        }, 701);
                    }
                });
            }

            dadosCorridaFragment.atualizarDados();
            exibindoAguardandoAceite = false;

            clBottomSheetAcoes.setVisibility(View.GONE);
            layGps.setVisibility(View.VISIBLE);
            imgCancelarSolicitacao.setVisibility(View.GONE);
            travarClTelaEscura(false);

            atualizarFragmentos = false;
            updateMapPadding(behaviorAguardandoAceite.getPeekHeight());

        } else if (StatusSolicitacaoEnum.isAguardandoPagamento(this) && TipoPagamentoEnum.PIX_AUTOMATICO.getData().equals(solObj.getTipo_pagamento())) {

            // Awaiting an automatic PIX payment: the payment fragment, whose visibility callback
            // drives the cancel icon.
            if (pagamentoPixFragment == null) {
                pagamentoPixFragment = PagamentoPixFragment.newInstance();

                pagamentoPixFragment.setCallbacks(new IBasicCallback() {
                    @Override
                    public void callback() {
                        doCancelamentoButtonPressed();
                    }

                }, new ISimpleCallback<Integer>() {
                    @Override
                    public void callback(Integer object) {
                        imgCancelarSolicitacao.setVisibility(object == View.VISIBLE ? View.VISIBLE : View.GONE);
                    }
                });
            }

            if (pagamentoPixFragment.isVisible() && coordAguardandoAceite.getVisibility() == View.VISIBLE) {
                //Nao fazer nada por enquanto
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentAguardandoAceite, pagamentoPixFragment).commitNow();

                behaviorAguardandoAceite.setDraggable(false);

                animarBottomSheetAguardandoAceite();

                pagamentoPixFragment.setStatus(PagamentoPixFragment.STATUS_CODIGO);
            }

            View pagamentoPixFragmentView = pagamentoPixFragment.getView();
            if (pagamentoPixFragmentView != null) {
                pagamentoPixFragmentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        pagamentoPixFragmentView.removeOnLayoutChangeListener(this);

                        // The peek height is retaken only the first time or when the copied status
                        // is involved.
                        if (ultimoStatusFragmentPix == null || ultimoStatusFragmentPix == PagamentoPixFragment.STATUS_COPIADO || pagamentoPixFragment.getStatus() == PagamentoPixFragment.STATUS_COPIADO){
                            behaviorAguardandoAceite.setPeekHeight(pagamentoPixFragmentView.getHeight());
                            ultimoStatusFragmentPix = pagamentoPixFragment.getStatus();
                        }
                    }
                });
            }

            exibindoAguardandoAceite = false;

            clBottomSheetAcoes.setVisibility(View.GONE);
            imgCancelarSolicitacao.setVisibility(pagamentoPixFragment.getStatus() == PagamentoPixFragment.STATUS_CODIGO ? View.VISIBLE : View.GONE);
            // The dark overlay covers the map and is locked so touches do not reach it.
            clTelaEscura.setVisibility(View.VISIBLE);
            layGps.setVisibility(View.GONE);
            travarClTelaEscura(true);

            atualizarFragmentos = false;
            updateMapPadding(getBottomSheetHeight());
            registrarAcao = false;

            fecharModalPopup(false);

        } else {
            // Default: expanded actions sheet; draggable only with an ad.
            behaviorAcoes.setState(BottomSheetBehavior.STATE_EXPANDED);
            behaviorAcoes.setDraggable(true);
            behaviorAcoes.setHideable(false);
            ultimoEstadoMinimizado = false;

            if (!Util.ehVazio(clienteObj.getUrlFotoAnuncio())) {
                ativarBottomSheetAcoes(true);

                carregarAnuncio();

            } else {
                ativarBottomSheetAcoes(false);
            }

            super.enabledGesture();

            exibindoAguardandoAceite = false;
            clBottomSheetAcoes.setVisibility(View.VISIBLE);
            coordAguardandoAceite.setVisibility(View.GONE);
            imgCancelarSolicitacao.setVisibility(View.GONE);

            int alturaVisivelSemBottomSheet = getAlturaLayGps() + clBottomSheetAcoes.getHeight();
            int areaVisivelMapa = getAreaVisivelMapa();

            // The GPS button shows only if more than 20 dp of map stays free.
            if (areaVisivelMapa - alturaVisivelSemBottomSheet > (int) getResources().getDimension(R.dimen.dimen_20dp)) {
                layGps.setVisibility(View.VISIBLE);
            }

            updateMapPadding(getBottomSheetHeight());
            updateActions();
        }

        // Outside payment, the overlay is hidden and unlocked.
        if (!StatusSolicitacaoEnum.isAguardandoPagamento(this)) {
            clTelaEscura.setVisibility(View.GONE);
            travarClTelaEscura(false);
        }

        // Default branch: fragments still visible are removed in one transaction and the padding
        // recomputed.
        if (atualizarFragmentos) {
            ArrayList<Fragment> fragmentos = new ArrayList<>();

            if (pagamentoPixFragment != null && pagamentoPixFragment.isVisible()) {
                fragmentos.add(pagamentoPixFragment);
            }

            if (aguardandoAceiteFragment != null && aguardandoAceiteFragment.isVisible()) {
                fragmentos.add(aguardandoAceiteFragment);
            }

            if (dadosCorridaFragment != null && dadosCorridaFragment.isVisible()) {
                fragmentos.add(dadosCorridaFragment);
            }

            if (!fragmentos.isEmpty()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                for (Fragment v : fragmentos) {
                    transaction = transaction.remove(v);
                }

                transaction.commit();

                updateMapPadding(getBottomSheetHeight());
            }
        }
    }

    private void carregarAnuncio() {
        // The cache key is an MD5 of the ad URL.
        String md5Url = Util.md5(clienteObj.getUrlFotoAnuncio());
        Drawable drawable = drawableCache.getDrawable(md5Url);

        if (drawable != null) {
            clAnuncio.setVisibility(View.VISIBLE);
            imgAnuncio.setImageDrawable(getDrawableArredondado(((BitmapDrawable) drawable).getBitmap()));

        } else {
            clAnuncio.setVisibility(View.GONE);

            // Not cached: Glide loads it, shows and caches it, and expands the sheet; a failure
            // hides the ad and drops the cache entry.
            Glide.with(this).asDrawable().load(Uri.parse(clienteObj.getUrlFotoAnuncio())).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    clAnuncio.setVisibility(View.VISIBLE);
                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();

                    imgAnuncio.setImageDrawable(getDrawableArredondado(bitmap));
                    drawableCache.salvarDrawable(md5Url, resource);

                    behaviorAcoes.setState(BottomSheetBehavior.STATE_EXPANDED);
                    updateMapPadding(getBottomSheetHeight());
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);

                    clAnuncio.setVisibility(View.GONE);
                    drawableCache.apagarDrawable(md5Url);

                    updateMapPadding(getBottomSheetHeight());
                }
            });
        }
    }

    private void ativarBottomSheetAcoes(boolean tem_anuncio) {
        clAnuncio.setVisibility(tem_anuncio ? View.VISIBLE : View.GONE);

        behaviorAcoes.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Only a sheet with an ad can be dragged, and only then is its handle shown.
        behaviorAcoes.setDraggable(tem_anuncio);
        behaviorAcoes.setHideable(false);

        findViewById(R.id.viewBottomSheetHandler).setVisibility(tem_anuncio ? View.VISIBLE : View.GONE);

        updateMapPadding(getBottomSheetHeight());
    }

    private Drawable getDrawableArredondado(Bitmap bitmap) {
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        // Rounded corners of 8 dp.
        roundedBitmapDrawable.setCornerRadius(getResources().getDimension(R.dimen.dimen_8dp));

        return roundedBitmapDrawable;
    }

    private int getBottomSheetAcoesMinimizadaHeight() {
        // Minimized height: sheet height minus 24 dp, the ad and any visible suggestions. Example:
        // 900 px sheet, 66 px padding, 300 px ad and two 150 px rows give 234 px.
        int padding = (int) getResources().getDimension(R.dimen.dimen_24dp) + clAnuncio.getHeight();

        return coordAcoes.getHeight() - (padding + (laySugestaoPrimaria.getVisibility() == View.VISIBLE ? laySugestaoPrimaria.getHeight() : 0) + (laySugestaoSecundaria.getVisibility() == View.VISIBLE ? laySugestaoSecundaria.getHeight() : 0));
    }

    private int getBottomSheetHeight() {
        // Sum of the measured heights of visible actions sheet, tab bar and location panel;
        // unmeasured views add nothing.
        int result = 0;

        if (layAcoes.getVisibility() == View.VISIBLE && layAcoes.getHeight() > 0) {
            result = layAcoes.getHeight();
        }

        if (clTabBar.getVisibility() == View.VISIBLE && clTabBar.getHeight() > 0) {
            result += clTabBar.getHeight();
        }

        if (layLocationContent.getVisibility() == View.VISIBLE && layLocationContent.getHeight() > 0) {
            result += layLocationContent.getHeight();
        }

        return result;
    }

    // método responsável por atualizar o POPUP do InAppReview dependendo da ação do usuário
    private void apresentarInAppReviewPopup(final RegistrarAcaoAppReviewService.ACOES acao) {
        // Each case fills the shared popup with its own layout and title; other actions show
        // nothing.
        switch (acao) {
            // primeiro estado do POPUP, deve perguntar se o usuário gostou ou não
            case PERGUNTAR: {
                apresentarModalPopup(R.string.gostando_do_aplicativo, R.layout.content_in_app_review_popup, new IModalPopup() {
                    @Override
                    public void onViewAdded(View layout) {
                        LinearLayout gostei = (LinearLayout) findViewById(R.id.layThumbsUpButton);
                        LinearLayout naoGostei = (LinearLayout) findViewById(R.id.layThumbsDownButton);

                        gostei.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // registrar pro servidor que o usuário gostou do App.
                                registrarAcao(RegistrarAcaoAppReviewService.ACOES.GOSTEI, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        // a ação já foi registrada no servidor
                                        registrarAcao = false;

                                        // deve fechar esse modal que está aberto
                                        fecharModalPopup(false);

                                        // aqui abre o modal de review
                                        Intent i = new Intent(MainPassageiroActivity.this, InAppReviewModalActivity.class);
                                        startActivityForResult(i, REVIEW_MODAL_ACTIVITY_REQUEST_CODE);
                                        overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        fecharModalPopup(true);

                                        // a ação não foi registrada no servidor, fica marcada como pendente
                                        clienteObj.setInAppAcaoPendente(MainPassageiroActivity.this, InAppAcaoPendenteEnum.LIKE);
                                    }
                                });
                            }
                        });

                        naoGostei.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // registrar pro servidor que o usuário não gostou do App
                                registrarAcao(RegistrarAcaoAppReviewService.ACOES.NAO_GOSTEI, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        // no caso de ele ter respondido NAO_GOSTEI, nós devemos chamar
                                        // novamente o método para apresentar o POPUP da APP REVIEW, porém
                                        // agora com o layout de não gostei, então passamos o enum
                                        // NAO_GOSTEI.
                                        apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.NAO_GOSTEI);
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        registrarAcao = false;
                                        // se deu erro ao registrar a ação pro servidor, apresenta o popup de não gostei mesmo assim
                                        apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.NAO_GOSTEI);
                                        // a ação não foi registrada no servidor, fica marcada como pendente
                                        clienteObj.setInAppAcaoPendente(MainPassageiroActivity.this, InAppAcaoPendenteEnum.DISLIKE);
                                    }
                                });
                            }
                        });
                    }
                }, true);

                break;
            }
            // popup que diz que sentimos muito
            case NAO_GOSTEI: {
                apresentarModalPopup(R.string.sentimos_muito, R.layout.content_in_app_review_negado_popup, new IModalPopup() {
                    @Override
                    public void onViewAdded(View layout) {
                        // The dislike popup has nothing more to report on close.
                        registrarAcao = false;
                    }
                }, true);

                break;
            }
            // popup em que o usuário pode avaliar agora ou não o aplicativo.
            // caso seja selecionado AVALIAR: registra a ação no servidor e encaminha o usuário para a loja.
            // caso seja selecionado "não, obrigado": registra NAO_OBRIGADO no servidor.
            case GOSTEI: {
                apresentarModalPopup(R.string.pronto_para_avaliar_agora, R.layout.content_in_app_review_revisar_agora_popup, new IModalPopup() {
                    @Override
                    public void onViewAdded(View layout) {
                        // Closing this popup reports FECHAR unless a button already reported.
                        registrarAcao = true;

                        ConstraintLayout layAvaliarAgora = (ConstraintLayout) findViewById(R.id.layInAppAvaliarAgora);
                        ConstraintLayout layNaoObrigado = (ConstraintLayout) findViewById(R.id.layInAppNaoObrigado);

                        Button btnAvaliarAgora = (Button) findViewById(R.id.btnInAppAvaliarAgora);
                        TextView txtNaoObrigado = (TextView) findViewById(R.id.txtInAppNaoObrigado);

                        // runnable que fecha o modal em questão
                        final Runnable runnable = () -> fecharModalPopup(true);

                        // método onclick para abrir o review
                        View.OnClickListener avaliarClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // registrando no servidor que o usuário vai avaliar o app.
                                registrarAcao(RegistrarAcaoAppReviewService.ACOES.AVALIAR, true, new Runnable() {
                                    @Override
                                    public void run() {
                                        registrarAcao = false;

                                        // essa ação deve fechar o modal de avaliar agora e deve abrir a tela de avaliação
                                        // da loja.
                                        fecharModalPopup(true);
                                        ManagerUtil.abrirAvaliacaoLoja(MainPassageiroActivity.this);
                                    }
                                }, runnable);
                            }
                        };

                        // método onclick para informar ao servidor que o usuário não quer
                        // avaliar o aplicativo nesse momento.
                        View.OnClickListener naoObrigadoClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Whatever the answer, the popup closes.
                                registrarAcao(RegistrarAcaoAppReviewService.ACOES.NAO_OBRIGADO, false, runnable, runnable);
                            }
                        };

                        layAvaliarAgora.setOnClickListener(avaliarClick);
                        btnAvaliarAgora.setOnClickListener(avaliarClick);

                        layNaoObrigado.setOnClickListener(naoObrigadoClick);
                        txtNaoObrigado.setOnClickListener(naoObrigadoClick);
                    }
                }, true);

                break;
            }

            default: {
                break;
            }
        }
    }

    private void desenharMarcadoresTaxiConfirmado(LatLng posicaoCondutor, boolean atualizarRota, String origem) {
        // se não veio posição, usar a posição atual do taxi
        if (posicaoCondutor == null) {
            // No position given and none stored: nothing to draw.
            if (solObj.getLatLngTaxi() == null) {
                LogCorrida.getInstance().registrarMensagem(this, "desenharMarcadoresTaxiConfirmado() - sem LatLng v\u00e1lida para atualizar o marcador");
                return;
            }

            LogCorrida.getInstance().registrarMensagem(this, "desenharMarcadoresTaxiConfirmado() - LatLng nula, vamos pegar a atual");
            posicaoCondutor = solObj.getLatLngTaxi();
        }

        // Options are created once with the driver icon; a failed icon stops the drawing.
        if (taxiConfirmadoMarkerOption == null) {
            // cria o marcador
            taxiConfirmadoMarkerOption = new MarkerOptions();

            try {
                taxiConfirmadoMarkerOption.icon(Util.getBitmapDescriptorCondutor(this,true));
                taxiConfirmadoMarkerOption.anchor(0.5f, clienteObj.isUsarReskinIconesCondutor() ? 0.95f : 0.9f);
            }
            catch (Throwable t) {
                CrashUtil.logException(t);
                return;
            }
        }

        boolean isEmAndamento = StatusSolicitacaoEnum.isEmAndamento(this);

        // Walk the route from the reported position; the walk may snap it and may already move the
        // marker.
        final RotaManager.PercorrerPolylineResponse percorrerRotaResponse = rotaManager.percorrerPolyline(
                posicaoCondutor,
                atualizarRota ? solObj.getTempoAtualizacao() : 0,
                taxiConfirmadoMarker,
                isEmAndamento ? obterListaMarcadoresParadas() : null,
                origem);

        final LatLng posicaoAlinhada = percorrerRotaResponse != null
                ? percorrerRotaResponse.posicaoAlinhada
                : null;

        // se a rota foi alinhada com sucesso, posicionar o marcador na nova posição
        if (posicaoAlinhada != null) {
            // Snapped: use the aligned position and stop any recalculation.
            LogCorrida.getInstance().registrarMensagem(this, String.format("posicaoAlinhada: %1$f,%2$f virou %3$f,%4$f",posicaoCondutor.latitude,posicaoCondutor.longitude,posicaoAlinhada.latitude,posicaoAlinhada.longitude));
            taxiConfirmadoMarkerOption.position(posicaoAlinhada);
            taxiConfirmadoOrigemPosicao = origem;
            taxiConfirmadoAlinhado = true;

            // interromper recalculo de rota
            interromperRecalculoRota();
        }
        else {
            if (!Util.invalidPosition(posicaoCondutor)) {
                // posicionar o marcador na posição recebida
                taxiConfirmadoMarkerOption.position(posicaoCondutor);
                taxiConfirmadoOrigemPosicao = origem;
                taxiConfirmadoAlinhado = false;

                // Not snapped: use the raw position, then decide how the route is shown for this
                // status.
                if ((solObj.isExibirRotaStatusAceita() && (StatusSolicitacaoEnum.isAceito(this) || StatusSolicitacaoEnum.isEmEspera(this))) || (solObj.isExibirRotaStatusEmAndamento() && isEmAndamento)) {

                    if (solObj.podeDesenharRota()) {
                        // A route is wanted in progress, while waiting, or while accepted and at
                        // least 25 m from the pickup.
                        if (isEmAndamento || StatusSolicitacaoEnum.isEmEspera(this) || !(Util.calcularDistanciaMetrosByLongLat(solObj.getEndereco_partida().getLatLng(), solObj.getLatLngTaxi()) < 25)) {
                            // tentar ler rota do cache
                            final boolean rotaCache = rotaManager.desenharPolylineCache(solObj.getLatLngTaxi(), getGoogleMapController());

                            // se foi previamente desenhada, não tentar recalcular a rota no momento
                            if (rotaCache) {
                                interromperRecalculoRota();

                                final LatLng inicioPolyline = rotaManager.getInicioPolyline();
                                final LatLng latLngCondutor = taxiConfirmadoMarker != null ? taxiConfirmadoMarker.getPosition() : null;

                                // Se o condutor está a mais de 200 metros do início da polyline, desligar atualizarRota
                                if (!Util.invalidPosition(inicioPolyline) && !Util.invalidPosition(latLngCondutor) && Util.calcularDistanciaMetrosByLongLat(inicioPolyline, latLngCondutor) > 200.0) {
                                    // Cached route but the driver is over 200 m from its start:
                                    // move the marker without animation.
                                    atualizarRota = false;
                                }
                            } else {
                                // No cached route: schedule a recalculation.
                                iniciarRecalculoRota();
                            }
                        }
                    }
                    else {
                        if (taxiConfirmadoMarker != null && Util.invalidPosition(taxiConfirmadoMarker.getPosition())) {
                            posicaoCondutor = taxiConfirmadoMarker.getPosition();
                            CrashUtil.logException(new Exception("MainPassageiroActivity: invalidPosition sendo usada"));
                        }

                        // Route drawing off: connect with a straight line instead.
                        rotaManager.atualizarLinhaReta(getGoogleMapController(), posicaoCondutor);
                        interromperRecalculoRota();
                    }
                }
            }
        }

        // atualizar a posição do condutor se o marcador não foi atualizado e não há recálculo de rota agendado
        if ((percorrerRotaResponse == null || !percorrerRotaResponse.marcadorAtualizado) && !handler.hasCallbacks(recalcularRotaRunnable)) {
            // Moves the marker only when the walk did not and no recalculation is pending.
            atualizarPosicaoCondutor(atualizarRota, taxiConfirmadoOrigemPosicao);
        }
    }

    // esse método interrompe o recalculo de rota agendado
    private void interromperRecalculoRota() {
        // Debug toast only; the removal below always happens.
        if (RotaManager.ALLOW_DEBUG) {
            if (handler.hasCallbacks(recalcularRotaRunnable)) {
                Toast.makeText(this, "Cancelando recalculo", Toast.LENGTH_SHORT).show();
            }
        }

        handler.removeCallbacks(recalcularRotaRunnable);
    }

    /**
     * Posts the recalculation at once with no route, or after DELAY_RECALCULO_ROTA (10 s) with
     * one; never a second copy.
     */
    private void iniciarRecalculoRota() {
        // se ja há um job de recalculo, não agendar outra vez
        if (handler.hasCallbacks(recalcularRotaRunnable)) {
            return;
        }

        if (RotaManager.ALLOW_DEBUG) {
            if (rotaManager.possuiRota()) {
                Toast.makeText(this, "Agendando recalculo de rota", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Iniciando recalculo de rota", Toast.LENGTH_SHORT).show();
            }
        }

        // se a rota ainda não foi calculada, fazer imediatamente
        handler.postDelayed(recalcularRotaRunnable, rotaManager.possuiRota() ? DELAY_RECALCULO_ROTA : 0L);
    }

    private void solicitarRecalculoRota() {
        // Each answer counts as one recalculation; a missing or failed one removes the route.
        final RecalcularRotaService service = new RecalcularRotaService(this, new ICallback() {
            @Override
            public void callback(String action, Serializable param) {
                solObj.incrementarQtdRotaRecalculada(MainPassageiroActivity.this);

                if (param == null) {
                    rotaManager.removerPolyline(getGoogleMapController(), false);
                    return;
                }

                final RecalculoRotaObj rec = (RecalculoRotaObj) param;

                if (!rec.isSuccess()) {
                    rotaManager.removerPolyline(getGoogleMapController(), false);
                    return;
                }

                final boolean isEmAndamento = StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this);

                // The route is drawn only if this status still shows it.
                if ((solObj.isExibirRotaStatusAceita() && (StatusSolicitacaoEnum.isAceito(MainPassageiroActivity.this) || StatusSolicitacaoEnum.isEmEspera(MainPassageiroActivity.this))) ||
                        (solObj.isExibirRotaStatusEmAndamento() && isEmAndamento)
                ) {
                    // desenhar rota
                    final String polyline = rec.getResponse().getRotaPolyline();
                    rotaManager.desenharPolyline(polyline, getGoogleMapController());

                    // The condutor position from the answer replaces the stored one and is snapped
                    // onto the new route.
                    final LatLng latLngCondutor = rec.getResponse().getLatLngCondutor();

                    if (!Util.invalidPosition(latLngCondutor)) {
                        solObj.setLat_taxi(latLngCondutor.latitude);
                        solObj.setLng_taxi(latLngCondutor.longitude);

                        LogCorrida.getInstance().registrarMensagem(MainPassageiroActivity.this, "solRecRota latlng_taxi = " + latLngCondutor.latitude + "," + latLngCondutor.longitude);

                        final RotaManager.PercorrerPolylineResponse percorrerRotaResponse = rotaManager.percorrerPolyline(latLngCondutor, 0, taxiConfirmadoMarker,
                                isEmAndamento ? obterListaMarcadoresParadas() : null, "solicitarRecalculoRota");
                        final LatLng posicaoAlinhada = percorrerRotaResponse != null
                                ? percorrerRotaResponse.posicaoAlinhada
                                : null;

                        // A position that cannot be snapped onto the fresh route is logged.
                        if (posicaoAlinhada == null) {
                            CrashUtil.logException(new Exception("Rec\u00e1lculo da rota com erro. Condutor: " + latLngCondutor + "\nPolyline: " + rec.getResponse().getRotaPolyline()));
                        }

                        if (percorrerRotaResponse == null || !percorrerRotaResponse.marcadorAtualizado) {
                            atualizarPosicaoCondutor(true, "solicitarRecalculoRota");
                        }
                    }

                    if (isEmAndamento && !Util.ehVazio(solObj.getSolicitacaoParadas())) {
                        final SolicitacaoParadaObj[] solParadas = solObj.getSolicitacaoParadas();
                        final LatLng[] rotaParadas = rec.getResponse().getRotaParadas();

                        // The answer must hold one point per stop plus one. Example: 2 stops need
                        // 3 points.
                        if (rotaParadas != null && solParadas.length + 1 == rotaParadas.length) {
                            verificarMarcadoresParadas(solParadas);
                        }
                        else {
                            CrashUtil.logException(new Exception("Quantidade de paradas alinhadas retornada n\u00e3o condiz com a quantidade de paradas da solicita\u00e7\u00e3o"));
                        }
                    }

                    // Frame the new route and save the updated driver position.
                    setupDefaultCamera(true);
                    solObj.salvar(MainPassageiroActivity.this);
                }
            }
        });

        if (RotaManager.ALLOW_DEBUG) {
            Toast.makeText(this, "Requisitando recalculo rota", Toast.LENGTH_SHORT).show();
        }

        service.enviar(new RecalculoRotaObj());
    }

  /**
   * Names for the steps kept in statusAnimacaoDinamizar.
   */
  private static class StatusAnimacaoDinamizar {
    public static final int PRONTA = 0, ANIMOU_PARTIDA = 1, ANIMOU_DESTINO = 2, PRONTA_PENDENTE = 3;
  }

  private void atualizarPosicaoCondutor(boolean animarIcone, String origem) {
    // Needs options and a map; otherwise it only logs.
    if (null != taxiConfirmadoMarkerOption && getGoogleMapController() != null) {
      if (taxiConfirmadoMarker != null) {
        taxiConfirmadoMarker.setVisible(true);
        if (animarIcone) {
          // Animating along a straight segment over the update period; skipped while the route is
          // in a transition animation.
          if (!rotaManager.isAnimandoTransicao()) {
            ISimpleCallback callback = new ISimpleCallback<LatLng>() {
              @Override
              public void callback(LatLng latLngAtual) {
                rotaManager.atualizarLinhaReta(getGoogleMapController(), latLngAtual);
              }
            };
            animateMarkerToGB(taxiConfirmadoMarker, taxiConfirmadoMarkerOption.getPosition(), new LatLngInterpolator.LinearFixed(), solObj.getTempoAtualizacaoMillis(), callback);
            String log = taxiConfirmadoMarker.getPosition() + " -> " + taxiConfirmadoMarkerOption.getPosition();
            LogCorrida.getInstance().registrarMensagem(this, "Animando marcador:" + log);
            LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), taxiConfirmadoMarkerOption.getPosition().latitude, taxiConfirmadoMarkerOption.getPosition().longitude, true, taxiConfirmadoAlinhado, "A1", origem);
          } else {
            LogCorrida.getInstance().registrarMensagem(this, "Ignorando posição, rota em transição: " + taxiConfirmadoMarkerOption.getPosition());
          }
        } else {
          // Direct move: cancel any pending animation and clear the tag first.
          rotaManager.cancelarAnimacaoPendente();
          String log = taxiConfirmadoMarker.getPosition() + " -> " + taxiConfirmadoMarkerOption.getPosition();
          taxiConfirmadoMarker.setTag(null);
          taxiConfirmadoMarker.setPosition(taxiConfirmadoMarkerOption.getPosition());
          LogCorrida.getInstance().registrarMensagem(this, "Movendo marcador:" + log);
          LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), taxiConfirmadoMarkerOption.getPosition().latitude, taxiConfirmadoMarkerOption.getPosition().longitude, false, taxiConfirmadoAlinhado,"A2", origem);
        }
        taxiConfirmadoMarker.setTitle(taxiConfirmadoMarkerOption.getTitle());
        taxiConfirmadoMarker.setSnippet(taxiConfirmadoMarkerOption.getSnippet());
      } else if (getGoogleMapController() != null) {
        // No marker yet: create it from the options.
        taxiConfirmadoMarker = getGoogleMapController().addMarker(taxiConfirmadoMarkerOption);
        LogCorrida.getInstance().registrarMensagem(this, "Criando marcador: " + taxiConfirmadoMarker.getPosition());
        LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), taxiConfirmadoMarkerOption.getPosition().latitude, taxiConfirmadoMarkerOption.getPosition().longitude, false, taxiConfirmadoAlinhado,"A3", origem);
      }
      // The straight line always ends at the marker's final position.
      rotaManager.atualizarLinhaReta(getGoogleMapController(), taxiConfirmadoMarker.getPosition());
    } else {
      LogCorrida.getInstance().registrarMensagem(this, "Desistindo de animar marcador por conta de nulos - mo:" + (taxiConfirmadoMarkerOption != null ? 1 : 0) + " gmc:" + (getGoogleMapController() != null ? 1 : 0));
    }
  }

  /**
   * Stops first, destination last; null without a destination marker. Example: two stops give
   * [stop1, stop2, destination].
   */
  private ArrayList<Marker> obterListaMarcadoresParadas() {
    ArrayList<Marker> list = null;
    if (destMarkerAndamento != null) {
      list = new ArrayList<>();
      list.add(destMarkerAndamento);
      if (listaParadas != null) {
        list.addAll(0, listaParadas);
      }
    }
    return list;
  }

  /**
   * Applies the pickup and driver-destination options, creating markers that do not exist yet.
   */
  private void desenharMarcadoresEnderecos() {
    if (null != enderecoMarkerOption) {
      if (enderecoMarker != null) {
        enderecoMarker.setPosition(enderecoMarkerOption.getPosition());
        enderecoMarker.setTitle(enderecoMarkerOption.getTitle());
        enderecoMarker.setSnippet(enderecoMarkerOption.getSnippet());
      } else if (getGoogleMapController() != null) {
        enderecoMarker = getGoogleMapController().addMarker(enderecoMarkerOption);
      }
    }

    if (null != destinoTaxiMarkerOption) {
      if (destinoTaxiMarker != null) {
        destinoTaxiMarker.setPosition(destinoTaxiMarkerOption.getPosition());
        destinoTaxiMarker.setTitle(destinoTaxiMarkerOption.getTitle());
        destinoTaxiMarker.setSnippet(destinoTaxiMarkerOption.getSnippet());
      } else if (getGoogleMapController() != null) {
        destinoTaxiMarker = getGoogleMapController().addMarker(destinoTaxiMarkerOption);
      }
    }
  }

  private float[] obterAncorasMarcadores(Marker enderecoMarker, Marker destinoPassageiroMarker, int larguraWindowOrigem, int alturaWindowOrigem, int larguraWindowDestino, int alturaWindowDestino) {
    // Needs a map and a measured container; otherwise no anchors.
    if (!hasGoogleMapController() || containerMapa == null) {
      return null;
    }
    if (containerMapa.getWidth() == 0 || containerMapa.getHeight() == 0) {
      return null;
    }

    Projection projection = getGoogleMapController().getProjection();

    Point originP = projection.toScreenLocation(enderecoMarker.getPosition());
    Point destP = projection.toScreenLocation(destinoPassageiroMarker.getPosition());

    int padHorizontal = 10;
    int screenW = containerMapa.getWidth() - padHorizontal;
    int screenH = containerMapa.getHeight() - mapTopPadding - mapBottomPadding;

    if (screenH <= 0) {
      CrashUtil.log("Altura do mapa menor ou igual a zero.");
    }

    Point mapEnd = new Point(screenW, screenH);
    Point mapStart = new Point(0, 0);

    // Screen points are shifted into the padded map area, minus half the 10 px side margin.
    originP.y -= mapTopPadding;
    destP.y -= mapTopPadding;
    originP.x -= padHorizontal / 2;
    destP.x -= padHorizontal / 2;

    int widthMarker = (int) getResources().getDimension(R.dimen.map_dot_marker_size);
    int heightMarker = (int) getResources().getDimension(R.dimen.map_dot_marker_size);

    // Candidate label anchors around the marker, in label-size units.
    float[][] ancoraJanelas = new float[][]{
        // Lado esquerdo
        {-0.10f, 1.05f}, {-0.10f, 0.90f}, {-0.10f, 0.70f}, {-0.10f, 0.50f}, {-0.10f, 0.30f}, {-0.10f, 0.10f},
        // Cima
        {-0.10f, -0.05f}, {0.15f, -0.05f}, {0.35f, -0.05f}, {0.55f, -0.05f}, {0.75f, -0.05f}, {0.95f, -0.05f},
        // Lado direito
        {1.05f, -0.05f}, {1.05f, 0.10f}, {1.10f, 0.30f}, {1.10f, 0.50f}, {1.10f, 0.70f}, {1.10f, 0.90f}, {1.10f, 1.10f},
        // Lado baixo
        {-0.10f, 1.10f}, {0.70f, 1.80f}, {0.50f, 1.80f}, {0.30f, 1.80f}, {0.10f, 1.80f}
    };

    List<float[]> ancoraOrigem = new ArrayList<>();
    List<float[]> ancoraDestino = new ArrayList<>();

    for (int i = 0; i < ancoraJanelas.length; i++) {
      float ancoraX = ancoraJanelas[i][0];
      float ancoraY = ancoraJanelas[i][1];
      // A label with anchor (ax, ay) starts (0.5 - ax) widths and (0.5 - ay) heights from the
      // marker. Example: anchor (-0.10, 0.50) and a 200 px label start 120 px right of it.
      float xOrigem = 0.5f - ancoraX;
      float yOrigem = 0.5f - ancoraY;

      Point pontoEsquerdaOrigem = new Point((int) (originP.x + (xOrigem * larguraWindowOrigem)), (int) (originP.y + (yOrigem * alturaWindowOrigem)));
      Point pontoEsquerdaDestino = new Point((int) (destP.x + (xOrigem * larguraWindowDestino)), (int) (destP.y + (yOrigem * alturaWindowDestino)));

      int overlapOrigem = EstimativasCategoriasActivity.calcularOverlapJanelas(pontoEsquerdaOrigem, destP, larguraWindowOrigem, alturaWindowOrigem, widthMarker, heightMarker);
      int proximidadeOrigem = EstimativasCategoriasActivity.calcularDistanciaMarcadores(pontoEsquerdaOrigem, originP, destP, larguraWindowOrigem, alturaWindowOrigem);
      // A candidate is kept only when both the overlap score against the other marker and the
      // proximity score are 100.
      if (overlapOrigem == 100 && proximidadeOrigem == 100) {
        ancoraOrigem.add(ancoraJanelas[i]);
      }

      int overlapDestino = EstimativasCategoriasActivity.calcularOverlapJanelas(pontoEsquerdaDestino, originP, larguraWindowDestino, alturaWindowDestino, widthMarker, heightMarker);
      int proximidadeDestino = EstimativasCategoriasActivity.calcularDistanciaMarcadores(pontoEsquerdaDestino, destP, originP, larguraWindowDestino, alturaWindowDestino);
      if (overlapDestino == 100 && proximidadeDestino == 100) {
        ancoraDestino.add(ancoraJanelas[i]);
      }
    }

    float[] melhorAncoraOrigem = null, melhorAncoraDestino = null;
    int maiorPontuacao = 0;
    for (int iAncoraDestino = 0; iAncoraDestino < ancoraDestino.size(); iAncoraDestino++) {
      for (int iAncoraOrigem = 0; iAncoraOrigem < ancoraOrigem.size(); iAncoraOrigem++) {
        float ox = 0.5f - ancoraOrigem.get(iAncoraOrigem)[0];
        float oy = 0.5f - ancoraOrigem.get(iAncoraOrigem)[1];
        float dx = 0.5f - ancoraDestino.get(iAncoraDestino)[0];
        float dy = 0.5f - ancoraDestino.get(iAncoraDestino)[1];
        Point janelaOrigem = new Point((int) (originP.x + (ox * larguraWindowOrigem)), (int) (originP.y + (oy * alturaWindowOrigem)));
        Point janelaDestino = new Point((int) (destP.x + (dx * larguraWindowDestino)), (int) (destP.y + (dy * alturaWindowDestino)));

        int dentroNaTelaOrigem = EstimativasCategoriasActivity.calcularVisibilidadeJanela(janelaOrigem, larguraWindowOrigem, alturaWindowOrigem, mapStart, mapEnd);
        int pontuacaoOrigem = (int) (EstimativasCategoriasActivity.calcularOverlapJanelas(janelaOrigem, janelaDestino, larguraWindowOrigem, alturaWindowOrigem, larguraWindowDestino, alturaWindowDestino) * dentroNaTelaOrigem / 100.0f);
        int dentroNaTelaDestino = EstimativasCategoriasActivity.calcularVisibilidadeJanela(janelaDestino, larguraWindowDestino, alturaWindowDestino, mapStart, mapEnd);
        int pontuacaoDestino = (int) (EstimativasCategoriasActivity.calcularOverlapJanelas(janelaDestino, janelaOrigem, larguraWindowDestino, alturaWindowDestino, larguraWindowOrigem, alturaWindowOrigem) * dentroNaTelaDestino / 100.0f);
        // Pair score: each label's overlap score times its on-screen score over 100, then the two
        // multiplied over 100. Example: 80 and 90 give 72.
        int valorFinal = (int) (pontuacaoOrigem * pontuacaoDestino / 100.0f);

        // Only positive scores count; the highest pair wins.
        if (valorFinal > 0 && valorFinal > maiorPontuacao) {
          maiorPontuacao = valorFinal;
          melhorAncoraOrigem = ancoraOrigem.get(iAncoraOrigem);
          melhorAncoraDestino = ancoraDestino.get(iAncoraDestino);
        }
      }
    }
    if (melhorAncoraOrigem != null && melhorAncoraDestino != null) {
      return new float[]{melhorAncoraOrigem[0], melhorAncoraOrigem[1], melhorAncoraDestino[0], melhorAncoraDestino[1]};
    }
    return null;
  }

  private void configurarAncorasMarcadores() {
    if (hasGoogleMapController() && enderecoMarker != null && enderecoViewManager != null) {
      boolean ancorasConfiguradas = false;
      // Computed anchors need both markers, a destination and both label sizes.
      if (destinoPassageiroMarker != null && null != solObj.getEndereco_desejado() && null != solObj.getEndereco_desejado().getLatLng()
          && alturaWindowOrigem > 0 && alturaWindowDestino > 0) {
        float[] ancoras = obterAncorasMarcadores(enderecoMarker, destinoPassageiroMarker, larguraWindowOrigem, alturaWindowOrigem, larguraWindowDestino, alturaWindowDestino);
        if (ancoras != null) {
          enderecoViewManager.setAncoraJanela(enderecoMarker, ancoras[0], ancoras[1], true);
          enderecoViewManager.setAncoraJanela(destinoPassageiroMarker, ancoras[2], ancoras[3], true);
          ancorasConfiguradas = true;
        }
      }
      if (!ancorasConfiguradas) {
        float ancoraX;
        float ancoraY;
        boolean possuiOrigemEDestino = solObj.getEndereco().getLatLng() != null && solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().getLatLng() != null;
        if (enderecoMarker != null) {
          if (destinoPassageiroMarker != null && possuiOrigemEDestino) {
            // Fallback: the label leans away from the other point, e.g. a destination west of the
            // pickup gives x 0.45, south gives y 1.70.
            ancoraX = solObj.getEndereco_desejado().getLng() < solObj.getEndereco().getLng() ? 0.45f : 0.55f;
            ancoraY = solObj.getEndereco_desejado().getLat() < solObj.getEndereco().getLat() ? 1.70f : -0.70000005f;
          } else if (latLngMotoristaMaisProximo != null && solObj.getEndereco().getLatLng() != null) {
            ancoraX = latLngMotoristaMaisProximo.longitude < solObj.getEndereco().getLng() ? 0.45f : 0.55f;
            ancoraY = latLngMotoristaMaisProximo.latitude < solObj.getEndereco().getLat() ? 1.70f : -0.70000005f;
          } else {
            ancoraX = -0.05f;
            ancoraY = 0.5f;
          }
          enderecoViewManager.setAncoraJanela(enderecoMarker, ancoraX, ancoraY, true);
        }
        // The destination label uses the mirror rule, or a default when the pickup is missing.
        if (destinoPassageiroMarker != null) {
          if (enderecoMarker != null && possuiOrigemEDestino) {
            ancoraX = solObj.getEndereco().getLng() < solObj.getEndereco_desejado().getLng() ? 0.45f : 0.55f;
            ancoraY = solObj.getEndereco().getLat() < solObj.getEndereco_desejado().getLat() ? 1.70f : -0.70000005f;
          } else {
            ancoraX = 0.55f;
            ancoraY = -0.70000005f;
          }
          enderecoViewManager.setAncoraJanela(destinoPassageiroMarker, ancoraX, ancoraY, true);
        }
      }
    }
  }

  @Override
  public void measurementTaken(GPSDataObj dados, boolean validarMovimento) {
    super.measurementTaken(dados, validarMovimento);

    // Only with a map and an accuracy circle.
    if (hasGoogleMapController() && circleLocalAtual != null) {
      handler.removeCallbacks(animarPrecisaoGpsRunnable);

      double targetRadius = dados.getAcuracia();
      // Steps of 1/30 of the difference every 16 ms, about half a second. Example: 10 m to 40 m
      // moves 1 m per frame over 30 frames.
      double velocity = Math.abs(targetRadius - circleLocalAtual.getRadius()) / 30d;

      animarPrecisaoGpsRunnable =
          new Runnable() {
            @Override
            public void run() {
              if (circleLocalAtual == null) return;

              double currentRadius = circleLocalAtual.getRadius();
              double diff = Math.abs(currentRadius - targetRadius);

              // The last step lands exactly on the target.
              if (diff <= velocity) {
                circleLocalAtual.setRadius(targetRadius);
              } else {
                double newRadius = currentRadius < targetRadius ? currentRadius + velocity : currentRadius - velocity;
                circleLocalAtual.setRadius(newRadius);
                handler.postDelayed(animarPrecisaoGpsRunnable, 16);
              }
            }
          };
      handler.post(animarPrecisaoGpsRunnable);
    }
  }

  private void exibirCirculoLocalAtual(LatLng localizacaoAtual) {
    // The circle starts at radius 0, so the first accuracy reading grows it.
    if (circleLocalAtual == null) {
      CircleOptions options =
          new CircleOptions()
              .center(localizacaoAtual)
              .radius(0d)
              .fillColor(ContextCompat.getColor(this, R.color.azul_marcador_local_transparente))
              .strokeWidth(2f)
              .strokeColor(ContextCompat.getColor(this, R.color.azul_marcador_local));

      circleLocalAtual = getGoogleMapController().addCircle(options);
    } else {
      circleLocalAtual.setCenter(localizacaoAtual);
    }
  }

  @Override
  public void updateMapPadding(int topPadding) {
    // With the actions sheet visible, occupied height is the given padding (or the sheet height
    // when 0 or less) plus the GPS button area.
    if (clBottomSheetAcoes.getVisibility() == View.VISIBLE) {
      int alturaOcupada = (topPadding <= 0 ? clBottomSheetAcoes.getHeight() : topPadding) + getAlturaLayGps();
      int areaVisivelMapa = getAreaVisivelMapa();

      // Too tall: hide the GPS button and cap the padding 20 dp under the visible map area.
      if (alturaOcupada > areaVisivelMapa) {
        layGps.setVisibility(View.GONE);
        topPadding = areaVisivelMapa - (int) (getResources().getDimension(R.dimen.dimen_20dp)) ;
      } else {
        // Otherwise the GPS button is shown again 200 ms later if more than 20 dp stays free,
        // unless the sheet is moving.
        if (BottomSheetBehavior.STATE_DRAGGING != behaviorAcoes.getState()
            && BottomSheetBehavior.STATE_SETTLING != behaviorAcoes.getState()) {
          handler.postDelayed(
              () -> {
                int aSomar = getAlturaLayGps() + (clBottomSheetAcoes.getHeight());
                int areaVisivelAtual = getAreaVisivelMapa();
                aSomar = areaVisivelAtual - aSomar;
                if (aSomar > ((int)getResources().getDimension(R.dimen.dimen_20dp))) {
                  layGps.setVisibility(View.VISIBLE);
                } else {
                  layGps.setVisibility(View.GONE);
                }
              },
              200);
        }
      }
    } else {
      layGps.setVisibility(View.VISIBLE);
    }
    // A visible PIX sheet in payment leaves the map unpadded.
    if (pagamentoPixFragment != null && pagamentoPixFragment.isVisible() && StatusSolicitacaoEnum.isAguardandoPagamento(this)) {
      super.updateMapPadding(0, 0);
    } else {
      super.updateMapPadding(topPadding);
    }
  }

  /**
   * Visible map height: content height minus the header space.
   */
  private int getAreaVisivelMapa() {
    return findViewById(R.id.main_content).getHeight() - findViewById(R.id.layHeaderSpace).getHeight();
  }

  /**
   * GPS button height plus 12 dp of margin.
   */
  private int getAlturaLayGps() {
    return (int) (layGps.getHeight() + getResources().getDimension(R.dimen.dimen_12dp));
  }

  /** Travada, a tela escura consome os toques, que não chegam ao mapa nem às views por baixo. */
  private void travarClTelaEscura(boolean travar) {
    clTelaEscura.setClickable(travar);
  }

  /**
   * The calculator action does nothing on this screen.
   */
  @Override
  protected void doCalculadoraPressed() {}
}
