package br.com.evtetix.passenger.drivermachine.passageiro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativaCorridaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.EstimativaCategoriaAdapter;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.ScrollTravavelLayoutManager;
import br.com.evtetix.passenger.drivermachine.servico.AgendarTaxiService;
import br.com.evtetix.passenger.drivermachine.servico.EstimativasCategoriasService;
import br.com.evtetix.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.evtetix.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.evtetix.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import androidx.annotation.Nullable;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.ResgatarCupomObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import android.graphics.Point;
import br.com.evtetix.passenger.drivermachine.mapa.ICallbackAddress;
import java.util.Arrays;
import java.util.Locale;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ValidationErrors;
import java.util.Calendar;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import br.com.evtetix.passenger.drivermachine.obj.json.AgendarTaxiObj;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitacaoBaseObj;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.EnderecoSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.evtetix.passenger.drivermachine.util.LogCorrida;
import java.io.Serializable;
import android.graphics.Bitmap;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.mapa.LatLngInterpolator;
import br.com.evtetix.passenger.drivermachine.obj.rota.json.LatLongObj;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import br.com.evtetix.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.RoundCap;
import com.google.maps.android.SphericalUtil;

// Passenger screen with the ride estimates per category.
public class EstimativasCategoriasActivity extends MapControllerActivity {

    private static final int DURACAO_ANIMACAO_LOCAL_DE_PARTIDA_MS = 65;
    /**
     * Lift of the pickup pin while the map is moving, in dp; animarPinPartidaMovimento multiplies
     * it by the display density, so on a density-3 screen the pin rises 36 px above its resting
     * offset.
     */
    private static final int ALTURA_ANIMACAO_PIN = 12;
    private static final int DURACAO_ANIMACAO_PIN_MOVENDO = 100;
    private static final int ANIMACAO_CUPOM_DURACAO_MS = 3000;
    private static final int ANIMACAO_CUPOM_TRANSICAO_MS = 1000; // 1s
    /**
     * Length of the slide transition that brings the scheduling panel in from the bottom and takes
     * it out again in configurarJanelaAgendamento.
     */
    private static final int ANIMACAO_AGENDAMENTO_DURACAO_MS = 400;
    /**
     * How long the GPS spinner turns before mostrarLocalizando hides it again and shows the static
     * position icon.
     */
    private static final int ANIMACAO_GPS_DURACAO_MS = 2000;
    /**
     * Used only to print the remaining retries in exibirErroEstimativas: after the first retryable
     * error the counter is 1 and the button reads "(2)", after the second it reads "(1)"; a third
     * error no longer offers a retry.
     */
    private static final int QTD_MAX_TENTATIVAS_ERRO = 3;
    /**
     * Camera zoom used while confirming the pickup, both when recentring on the origin and when
     * focusing on the passenger's current location.
     */
    private static final int ZOOM_CONFIRMAR_PARTIDA = 18;
    /**
     * Pickup drift, in metres, tolerated without asking for a new estimate: a confirmed pin 50.0 m
     * or less from partidaOriginalObj continues with the current price, one 50.1 m away
     * re-estimates (when estimates are shown and a destination is valid).
     */
    private static final Double DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR = 50.0;
    /**
     * Period of the visibility toggle between the pending-amount strip and the surge strip when
     * both apply, so each shows for 2 s in the same slot.
     */
    private static final int INTERVALO_VALOR_PENDENTE_MS = 2000;
    /**
     * tipoErro value passed to exibirErroEstimativas when the first validation error of a failed
     * estimate names the SUSPENSO_POR_NOTA field; it selects the suspended-account dialog.
     */
    private static final int ERRO_SUSPENSO_POR_NOTA = 1;
    private static final String SUSPENSO_POR_NOTA = "cliente_suspenso_nota";
    /**
     * Filter key read by isComRetornoHabilitado; a change of its value triggers a re-estimate only
     * when the last response set permitirReestimativaOpcionalComRetorno.
     */
    private static final String OPCIONAL_COM_RETORNO = "com_retorno";
    /**
     * True right after the pickup view opens or recentres; while true, the camera-idle handler
     * shows the stored origin instead of geocoding and the pin keeps its dark colour scheme, and
     * the first settle clears it.
     */
    private boolean primeiraVezCarregandoEndereco;
    /**
     * Distance and duration from the last accepted estimate; both are null unless the response
     * carried both values, and finalizarSolicitacao sends the fare fields only when both are set.
     */
    private Float estimativaKm;
    private Integer estimativaMinutos;

    private BitmapDrawableCache drawableCache;
    /**
     * Origin position captured when the confirm button opens the pickup view;
     * atualizarCameraFocarPassageiro falls back to it when no usable current-location marker
     * exists.
     */
    private LatLng posicaoOriginal;
    private EstimativasCategoriasService service;
    /**
     * Categories of the latest estimate, or the client's configured ones after a failed estimate.
     * The adapter rows, whether the sheet can be dragged and whether category_id is sent all
     * follow its length.
     */
    private CategoriaObj[] categorias;
    /**
     * Numeric id of the selected category, parsed in configurarCategoria; null when the category's
     * id is empty. The adapter compares it with each row's string id to decide between showing
     * details and selecting.
     */
    private Integer categoriaId;
    private Integer estimativaId;
    private boolean exibindoAlertaFoto;
    /**
     * Set by atualizarView when addresses, coupon or filters changed while a pickup or price view
     * was open; the next pickup confirmation then always requests a new estimate and clears it.
     */
    private boolean precisaReestimar;
    private SolicitarTaxiService solicitarService;
    private AgendarTaxiService agendamentoService;
    private ClienteSetupObj cliSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    /**
     * Chosen schedule; null means an immediate ride. It is also sent with every estimate request,
     * so prices are computed for that date and time.
     */
    private Date dataHoraAgendamento;
    /**
     * Minimum lead time from the estimate response; popularTelaCategorias and removerAgendamento
     * set the picker to now plus this many minutes.
     */
    private int antecedenciaMinutos;
    private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;
    /**
     * Outstanding amount reported by the estimate; null or a value not above zero keeps the
     * pending strip hidden.
     */
    private Float valorPendente;
    /**
     * Code of the last coupon announced or auto-applied; atualizarView compares the current coupon
     * with it to detect one added or removed and to trigger a re-estimate.
     */
    private String ultimoCodCupom;
    /**
     * -1 until the first global layout measures the sheet header; configurarBottomSheetHeight
     * ignores calls while it is negative, since the peek height is computed from it.
     */
    private int bottomSheetHeaderHeight = -1;
    private int insetStatusBar = 0;
    /**
     * Origin and stop coordinates the shown estimate was computed for; atualizarView compares them
     * with novaSetupObj to decide whether a new estimate is needed. A stop without coordinates is
     * stored as 0,0, and the arrays start empty.
     */
    private double ultimaLatPartida;
    private double ultimaLngPartida;
    private double[] ultimaLatParadas = new double[0];
    private double[] ultimaLngParadas = new double[0];
    /**
     * Set when address editing returns OK while the pickup view is open; backing out of the pickup
     * view then restores partidaOriginalObj and re-estimates.
     */
    private boolean voltouSelecaoEndereco;
    /**
     * partidaOriginalObj is the origin the current price is based on (the baseline for the 50 m
     * rule); partidaAntigaObj is the origin restored when the passenger backs out of address
     * editing or rejects a new price.
     */
    private EnderecoObj partidaOriginalObj;
    private EnderecoObj partidaAntigaObj;
    private LinkedList<EnderecoObj> paradasAntigasObj;
    private String taxistaEspecificado;
    private EnderecoObj destinoAntigoObj;
    /**
     * Last round-trip filter value seen by atualizarView, so only a change of it forces a
     * re-estimate.
     */
    private boolean ultimoComRetorno;
    /**
     * Estimate whose prices are currently shown or accepted; back navigation repopulates the list
     * from it, and its payment types decide whether cashback is offered per row.
     */
    private EstimativasCategoriasObj ultimaEstimativaAceita;
    /**
     * True while the surge strip is showing; it drives the map bottom padding, the GPS button
     * offset and whether the pending-amount strip alternates with the surge strip.
     */
    private boolean dinamicaAtiva = false;
    /**
     * Set when a ride request fails with a "taxistas" validation error and cleared on the next
     * failed request; while true, a failed estimate leaves the current category prices in place.
     */
    private boolean erroNenhumMotorista;
    private boolean exibindoAlertaCupom;
    private boolean agendamentoAberto = false;
    private boolean possuiRota;
    /**
     * Arc segments drawn by desenharArcos when there is no encoded route; apagarRotas and
     * atualizarMapaConfirmarPartida remove them from the map.
     */
    private LinkedList<Polyline> polylineList;
    /**
     * True until the first atualizarMapa pass; during it arcs are not drawn and afterwards the
     * address views are shown once.
     */
    private boolean primeiraVezCarregandoMapa = true;
    private int qtdTentativasErros = 0;
    /**
     * Encoded route returned by the estimate; when empty after the first map pass and no route was
     * flagged, arcs are drawn instead.
     */
    private String polylineCodificada;
    private ArrayList<EstimativaCategoriaAdapter.EstimativaCategoriaView> categoriasViewList;
    private boolean permitirAgendamento;
    /**
     * Created lazily by configurarViewValorPendente and reused, so handler.removeCallbacks can
     * cancel the same instance that schedules itself.
     */
    private Runnable valorPendenteRunnable;

    /**
     * Rows visible in the collapsed sheet. With more categories the sheet can be dragged open and
     * a selected row at index 3 or beyond is moved to the top so it stays visible.
     */
    public static final int MAX_CATEGORIAS_VISIVEIS = 3;
    /**
     * Measured sizes of the origin and destination address windows, reported by
     * EnderecoViewManager; zero until measured or after the marker is removed, which makes
     * configurarAncorasMarcadores use the fallback anchors.
     */
    private int alturaWindowOrigem = 0;
    private int larguraWindowOrigem = 0;
    private int alturaWindowDestino = 0;
    private int larguraWindowDestino = 0;
    private String siglaMoeda;
    /**
     * Interaction lock taken by travarInteracoes() before another screen or step opens; onResume,
     * the discount callbacks and the close paths reset it, so a double tap opens one screen.
     */
    private boolean travarInteracoes = false;
    /**
     * Copied from each estimate; only when true does a change of the round-trip filter force a
     * re-estimate in atualizarView.
     */
    private boolean permitirReestimativaOpcionalComRetorno = false;
    /**
     * True after address editing changed only the pickup; atualizarView then skips re-estimating,
     * and the next pickup confirmation always asks for a new estimate.
     */
    private boolean atualizouPartida = false;
    /**
     * Estimate waiting for the passenger to accept its new price in ConfirmarNovoValorDialog; it
     * becomes ultimaEstimativaAceita on OK.
     */
    private EstimativasCategoriasObj estimativaTemporaria;
    /**
     * Resting translation of the pickup pin, set once by ajustarPosicaoPinEndereco; the moving
     * animation lifts the pin relative to it and the settle animation returns to it.
     */
    private float alturaOriginalPin;
    /**
     * Prevents a new lift animation from starting while one is running; cleared in the animation's
     * end callback.
     */
    private boolean isAnimandoPinPartida = false;

    private Button btnConfirmar;
    private EnderecoViewManager enderecoViewManager;
    private EstimativaCategoriaAdapter estimativaCategoriaAdapter;
    private BottomSheetBehavior bottomSheetBehavior;
    private ScrollTravavelLayoutManager scrollTravavelLayoutManager;

    // Objetos
    private Marker markerOrigem;
    private Marker markerDestino;
    private Marker markerLocalAtual;
    private Circle circleLocalAtual;
    private Polyline polylineRota;
    private ArrayList<Marker> markerParadas;
    /**
     * Current accuracy-circle animation; each GPS fix cancels the previous instance before
     * starting a new one, so only one animation changes the radius.
     */
    private Runnable animarPrecisaoGpsRunnable;
    /**
     * Time of the last accepted tap on the GPS button, used to ignore taps less than 2000 ms
     * apart.
     */
    private long lastRelocationCall;
    /**
     * Guards mostrarLocalizando so the spinner is posted once per cycle and the hide step runs
     * only after a show.
     */
    boolean localizandoVisivel = false;

    // Views
    private RecyclerView recyclerCategorias;
    private View viewBottomSheetHandler;
    private View viewOpcionaisBorder;
    private View viewSpacingOpcionais;
    private ConstraintLayout clRoot;
    private ConstraintLayout clAgendamento;
    private ConstraintLayout clAgoraAgendar;
    private ConstraintLayout clEnderecoViews;
    private ConstraintLayout clAlertaPilula;
    private ConstraintLayout clBottomSheet;
    private ConstraintLayout clBottomSheetHeader;
    private ConstraintLayout clSemDestino;
    private ConstraintLayout clSaldoDisponivel;
    private ConstraintLayout clHeader;
    private ConstraintLayout clGps;
    private ConstraintLayout clOpcionaisHeader;
    private ConstraintLayout clOpcionais;
    private TextView txtAgendamento;
    private TextView txtDinamicaAtiva;
    private TextView txtQtdOpcionais;
    private TextView txtOpcionais;
    private TextView txtQtdOpcionaisInferior;
    private TextView txtValoresSujeitosAlteracao;
    private TextView txtAlertTitle;
    private TextView txtLocalPartida;
    private TextView txtTitleBottomSheet;
    private ImageButton bsBtnVoltar;
    private TextView txtDataHoraPicker;
    private ImageView imgGps;
    private CoordinatorLayout coordBottomSheet;
    private ImageButton btnVoltar;
    private BottomSheetDialog dialogAdicionarFoto;
    private ImageView imgMetodoPagamento;
    private TextView txtNomeMetodoPagamento;
    private ImageView imgSeletorAgendamento;
    private FragmentContainerView containerMapa;
    private TextView txtValorPendente;
    private ConstraintLayout clPinConfirmarEndereco;
    private ConstraintLayout clPontoConfirmacao;
    private ImageView imgPinConfirmarEndereco;
    private FragmentContainerView containerConfirmarPartida;
    private ImageView imgAlertConfirmar;
    private ImageView imgPositionGps;
    private DescontoFragment descontoFragment;
    private FragmentContainerView containerDesconto;
    private ConfirmarPartidaFragment confirmarPartidaFragment;
    private ConfirmarNovoValorDialog confirmarNovoValorDialog;
    private AdicionarPontoReferenciaDialog adicionarPontoReferenciaDialog;
    private TextView txtDataHoraAgendamento;
    private SingleDateAndTimePicker pickerAgendamento;
    private TextView txtAgora;
    private TextView txtAgendar;
    private TextView txtValorSaldo;
    /**
     * From the estimate response; when true the discount step is skipped and the first payment
     * estimate of the category for the payment type is applied as the discount.
     */
    private boolean selecionarDescontoAutomaticamente;
    private ActivityResultLauncher<Intent> fotoPassageiroResultLauncher;
    private ActivityResultLauncher<Intent> editarPartidaResultLauncher;

    /**
     * Posted 1 s after the camera settles in the pickup view; each settle removes the pending
     * instance first, so a series of quick pans leads to a single reverse-geocode.
     */
    private final Runnable carregarEndrRunnable = new Runnable() {
        @Override
        public void run() {
            carregarEndereco();
        }
    };

    /**
     * Releases the interaction lock taken before another screen opened, removes a lingering coupon
     * pill, restores the scheduling panel's layout if it was open, and re-runs atualizarView so
     * changes made in payment, extras or address screens take effect, including a re-estimate when
     * needed.
     */
    @Override
    public void onResume() {
        super.onResume();
        travarInteracoes = false;
        if (exibindoAlertaCupom) {
            configurarExibicaoAlertaPilula(false, false, false, false);
        }
        mostrarLocalizando(false);
        if (agendamentoAberto) {
            configurarJanelaAgendamento(true, false);
        }
        atualizarView();
    }

    /**
     * Back closes the innermost step first: discount step, price dialog, reference-point dialog,
     * pickup view, scheduling panel, then an expanded sheet; the screen is left only with a
     * collapsed sheet and nothing open.
     */
    @Override
    public void onBackPressed() {
        // Se está exibindo a etapa de desconto fecha
        if (containerDesconto.getVisibility() == View.VISIBLE) {
            ocultarEtapaDesconto();
            return;
        }
        // Se está com o diálogo de novo valor aberto
        if (confirmarNovoValorDialog != null) {
            // Rejecting the new price restores the pickup that was in effect before the
            // re-estimate and returns to the pickup view without recentring, with a
            // reverse-geocode of the current pin position.
            if (partidaAntigaObj != null && partidaAntigaObj.isValid()) {
                novaSetupObj.setEnderecoOrigem(partidaAntigaObj);
            }
            confirmarNovoValorDialog.dismiss();
            confirmarNovoValorDialog = null;
            btnVoltar.setVisibility(View.VISIBLE);
            // Abrir o fragmento de confirmar partida novamente
            exibirConfirmarPartidaFragment(false, true);
        }
        // Se está no adicionar referência e volta pro confirmar partida fragment
        else if (adicionarPontoReferenciaDialog != null) {
            adicionarPontoReferenciaDialog.dismiss();
            adicionarPontoReferenciaDialog = null;

            btnVoltar.setVisibility(View.VISIBLE);

            // Abrir o fragmento de confirmar partida novamente
            exibirConfirmarPartidaFragment(false, false);
            // The reference point may have been edited before cancelling, so the pickup view
            // re-reads it from the request.
            confirmarPartidaFragment.atualizarPontoReferencia();
        } else if (confirmarPartidaFragment != null) {
            // Se volteu da seleção do endereço, voltar o endereço original
            if (voltouSelecaoEndereco) {
                // Address editing had returned OK; the original pickup is restored and the route
                // cleared, and a new estimate is sent with progress shown so prices match that
                // pickup again.
                voltouSelecaoEndereco = false;
                atualizouPartida = false;
                polylineCodificada = null;
                novaSetupObj.setEnderecoOrigem(partidaOriginalObj);
                enviarService(true);
            }

            // Ocultar a tela de confirmação
            confirmarPartidaFragment.dismiss();
            confirmarPartidaFragment = null;

            // The origin is saved before popularTelaCategorias runs, because atualizarView (called
            // from it) reloads novaSetupObj from storage and would otherwise drop unsaved changes.
            novaSetupObj.salvar(this);

            popularTelaCategorias(ultimaEstimativaAceita);
            configurarConfirmacaoEndereco(false);
            refreshMapPaddings();
            atualizarView();
            atualizarMapa();
            mostrarLocalizando(true);
            atualizarCamera();
            // The camera is fitted now and again after 2000 ms, after the sheet, paddings and
            // markers restored above have been laid out.
            handler.postDelayed(this::atualizarCamera, 2000);
            travarInteracoes = false;
        } else if (agendamentoAberto) {
            // Closing the scheduling panel keeps the "schedule" tab highlighted only when a date
            // had already been chosen.
            configurarJanelaAgendamento(false, dataHoraAgendamento != null);
        } else {
            // Recolher o bottom sheet antes de sair da tela
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                // An expanded or settling sheet is collapsed first; a second back press then
                // leaves the screen.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return;
            }
            super.onBackPressed();
        }
    }

    /**
     * Creates the address-label manager once the map exists and wires camera listeners whose
     * behaviour depends on whether the pickup view is showing: inside it, moving lifts the pin and
     * disables confirm, and settling reverse-geocodes the pin; outside it, address labels are
     * re-anchored and repositioned.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        enderecoViewManager = new EnderecoViewManager(this, clEnderecoViews, getGoogleMapController());
        refreshMapPaddings();
        atualizarMapa();

        // A cancelled move outside the pickup view re-anchors the labels; inside it, unless the
        // passenger just returned from address selection, the first-load flag is cleared so the
        // next settle geocodes the pin.
        getGoogleMapController().setOnCameraMoveCanceledListener(() -> {
            if (isFragmentosEscondidos()) {
                configurarAncorasMarcadores();
                enderecoViewManager.reposicionarMarcadores(true);
            } else if (!voltouSelecaoEndereco) {
                primeiraVezCarregandoEndereco = false;
            }
        });

        getGoogleMapController().setOnCameraIdleListener(() -> {
            // Se o fragmento de confirmar partida estiver visível fazer a busca de endereço para exibir ao usuário
            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
                colorirPinEmbarque(primeiraVezCarregandoEndereco);
                atualizarMapaConfirmarPartida();
                // Cancela a busca de endereço pendente
                handler.removeCallbacks(carregarEndrRunnable);
                // The first settle after opening shows the stored origin directly; later settles
                // wait 1 s through carregarEndrRunnable, which was just removed, so only the last
                // settle of a series triggers a lookup.
                if (primeiraVezCarregandoEndereco) {
                    confirmarPartidaFragment.atualizarView(novaSetupObj.getEnderecoOrigem());
                    primeiraVezCarregandoEndereco = false;
                } else {
                    handler.postDelayed(carregarEndrRunnable, 1000);
                }
                animarPinPartidaParado();
            } else {
                configurarAncorasMarcadores();
                enderecoViewManager.reposicionarMarcadores(true);
            }
        });

        // Guarded by an origin position check, since the pin colours and confirm state refer to
        // the stored origin.
        getGoogleMapController().setOnCameraMoveListener(() -> {
            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible() && novaSetupObj.getEnderecoOrigem() != null && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
                colorirPinEmbarque(primeiraVezCarregandoEndereco);
                // After the first load, confirm stays disabled while moving until
                // carregarEndereco's callback re-enables it with the new address.
                if (!primeiraVezCarregandoEndereco) {
                    confirmarPartidaFragment.habilitarBotaoConfirmar(false);
                }
                // Cancels the label pop-in scheduled by the last settle so the address label stays
                // hidden while the map moves.
                handler.removeCallbacks(exibirLabelEmbarqueRunnable);
                animarPinPartidaMovimento();
            } else if (isFragmentosEscondidos()) {
                enderecoViewManager.reposicionarMarcadores(false);
            }
        });
        // The spinner shows while locating, and the camera is fitted after 2000 ms, once markers
        // from atualizarMapa are placed.
        mostrarLocalizando(true);
        handler.postDelayed(this::atualizarCamera, 2000);
    }

    /**
     * Dark pin, background and label for the first load (stored origin shown), blue ones once the
     * passenger has moved the map.
     */
    private void colorirPinEmbarque(boolean primeiraVez) {
        if (primeiraVez) {
            imgPinConfirmarEndereco.setImageDrawable(getDrawable(R.drawable.ic_local_embarque));
            int color = ContextCompat.getColor(this, R.color.chumbo_theme_color_primary);
            clPontoConfirmacao.setBackgroundColor(color);
            txtLocalPartida.setBackground(getDrawable(R.drawable.navyblue_square_radius));
        } else {
            imgPinConfirmarEndereco.setImageDrawable(getDrawable(R.drawable.ic_local_embarque_azul));
            int color = ContextCompat.getColor(this, R.color.azul_marcador_local);
            clPontoConfirmacao.setBackgroundColor(color);
            txtLocalPartida.setBackground(getDrawable(R.drawable.blue_square_radius));
        }
    }

    /**
     * Returns the pin to its resting offset in 100 ms and schedules the address label to pop in 1
     * s later; a move before then cancels the pop-in.
     */
    private void animarPinPartidaParado() {
        handler.postDelayed(exibirLabelEmbarqueRunnable, 1000);
        clPinConfirmarEndereco.animate()
                .setDuration(DURACAO_ANIMACAO_PIN_MOVENDO)
                .translationY(alturaOriginalPin);
    }

    /**
     * Lifts the pin by ALTURA_ANIMACAO_PIN dp and hides the address label. Skipped while a lift
     * runs or while the pin is off its resting offset, so a stream of move events starts one
     * animation.
     */
    private void animarPinPartidaMovimento() {
        if (isAnimandoPinPartida || clPinConfirmarEndereco.getTranslationY() != alturaOriginalPin)
            return;
        isAnimandoPinPartida = true;

        txtLocalPartida.setVisibility(View.GONE);

        float density = getResources().getDisplayMetrics().density;
        clPinConfirmarEndereco.animate()
                .setDuration(DURACAO_ANIMACAO_PIN_MOVENDO)
                .translationY(alturaOriginalPin - (density * ALTURA_ANIMACAO_PIN))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isAnimandoPinPartida = false;
                    }
                });
    }

    /**
     * Pops the address label in from scale 0 to full size over 65 ms after the map has settled for
     * 1 s.
     */
    private final Runnable exibirLabelEmbarqueRunnable = new Runnable() {
        @Override
        public void run() {
            // Exibir a label com o endereço de partida
            txtLocalPartida.setVisibility(View.VISIBLE);
            txtLocalPartida.setScaleX(0);
            txtLocalPartida.setScaleY(0);
            txtLocalPartida.animate()
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(DURACAO_ANIMACAO_LOCAL_DE_PARTIDA_MS)
                    .start();
        }
    };

    /**
     * Removes address labels and arc segments so only the pickup pin remains on the map while
     * confirming; the route polyline is left to apagarRotas.
     */
    private void atualizarMapaConfirmarPartida() {
        enderecoViewManager.limpar();

        if (!Util.ehVazio(polylineList)) {
            for (Polyline polylineRota : polylineList) {
                polylineRota.remove();
            }
        }
    }

    /**
     * Loads the persisted setup objects, resets the stored request data and filters, clears
     * estimate fields left on configured categories, binds views and listeners, registers the two
     * result launchers and sends the first estimate without progress.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needGPS = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_estimativas_categorias);

        ManagerUtil.setStatusBarTransparente(this, true);

        cliSetupObj = ClienteSetupObj.carregar(this);
        pagSetupObj = FormaPagamentoSetupObj.carregar(this);
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);

        novaSetupObj.apagar(this);

        filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, cliSetupObj.getFiltros_solicitacao());
        filtrosSetupObj.limparFiltros();
        filtrosSetupObj.salvar(this);

        this.drawableCache = BitmapDrawableCache.getInstance(this);

        // Prices, surge flags and original estimates from a previous visit are cleared on the
        // configured categories, so nothing stale is shown before the first response.
        if (!Util.ehVazio(cliSetupObj.getCategorias())) {
            for (CategoriaObj c : cliSetupObj.getCategorias()) {
                c.setEstimativaPagamentos(null);
                c.setDinamicaAreaAtiva(false);
                c.setEstimativaOriginal(null);
            }
        }

        // Pending amount and estimate id start empty so nothing stale is shown or sent before the
        // first response; scheduling permission starts from the client setting until an estimate
        // overrides it.
        valorPendente = null;
        estimativaId = null;
        permitirAgendamento = cliSetupObj.isPermitidoAgendarCorrida();

        coordBottomSheet = findViewById(R.id.coordBottomSheet);
        txtAgendar = findViewById(R.id.txtAgendar);
        txtAgora = findViewById(R.id.txtAgora);
        txtTitleBottomSheet = findViewById(R.id.txtTitleBottomSheet);
        txtNomeMetodoPagamento = findViewById(R.id.txtNomeMetodoPagamento);
        txtAlertTitle = findViewById(R.id.txtAlertTitle);
        txtDinamicaAtiva = findViewById(R.id.txtDinamicaAtiva);
        txtQtdOpcionais = findViewById(R.id.txtQtdOpcionais);
        txtQtdOpcionaisInferior = findViewById(R.id.txtQtdOpcionaisInferior);
        txtValorPendente = findViewById(R.id.txtValorPendente);
        txtDataHoraAgendamento = findViewById(R.id.txtDataHoraAgendamento);
        txtDataHoraPicker = findViewById(R.id.txtDataHora);
        txtOpcionais = findViewById(R.id.txtOpcionais);
        txtValoresSujeitosAlteracao = findViewById(R.id.txtValoresSujeitosAlteracao);
        txtValorSaldo = findViewById(R.id.txtValorSaldo);
        txtAgendamento = findViewById(R.id.txtAgendamento);
        btnConfirmar = findViewById(R.id.btnConfirmar);
        Button btnConfirmarAgendamento = findViewById(R.id.btnConfirmarAgendamento);
        Button btnCancelarAgendamento = findViewById(R.id.btnCancelarAgendamento);
        clOpcionaisHeader = findViewById(R.id.clOpcionaisHeader);
        clOpcionais = findViewById(R.id.clOpcionais);
        clBottomSheetHeader = findViewById(R.id.clBottomSheetHeader);
        ConstraintLayout clMetodoPagamento = findViewById(R.id.clMetodoPagamento);
        clBottomSheet = findViewById(R.id.clBottomSheet);
        clHeader = findViewById(R.id.clHeader);
        clAgendamento = findViewById(R.id.clAgendamento);
        clAgoraAgendar = findViewById(R.id.clAgoraAgendar);
        clAlertaPilula = findViewById(R.id.clAlertaPilula);
        clSemDestino = findViewById(R.id.clSemDestino);
        clSaldoDisponivel = findViewById(R.id.clSaldoDisponivel);
        clGps = findViewById(R.id.clGps);
        clEnderecoViews = findViewById(R.id.clEnderecoViews);
        imgSeletorAgendamento = findViewById(R.id.imgSeletorAgendamento);
        imgMetodoPagamento = findViewById(R.id.imgMetodoPagamento);
        imgAlertConfirmar = findViewById(R.id.imgAlertConfirmar);
        imgGps = findViewById(R.id.imgGps);
        imgPositionGps = findViewById(R.id.imgPositionGps);
        ImageView imgAlertFechar = findViewById(R.id.imgAlertFechar);
        recyclerCategorias = findViewById(R.id.recyclerCategorias);
        viewBottomSheetHandler = findViewById(R.id.viewBottomSheetHandler);
        viewSpacingOpcionais = findViewById(R.id.viewSpacing);
        viewOpcionaisBorder = findViewById(R.id.viewOpcionaisBorder);
        pickerAgendamento = findViewById(R.id.pickerAgendamento);
        containerMapa = findViewById(R.id.map);
        containerDesconto = findViewById(R.id.fragmentDescontos);
        txtLocalPartida = findViewById(R.id.txtLocalPartida);
        clPinConfirmarEndereco = findViewById(R.id.clPinConfirmarEndereco);
        clPontoConfirmacao = findViewById(R.id.clPontoConfirmacao);
        containerConfirmarPartida = findViewById(R.id.fragmentConfirmarPartida);
        imgPinConfirmarEndereco = findViewById(R.id.imgPinConfirmarEndereco);

        // Confirm stays disabled until an estimate succeeds (popularTelaCategorias or the pickup
        // re-estimate path enable it).
        btnConfirmar.setEnabled(false);

        // Checks in order: the interaction lock, an estimate in flight, a selected category, a
        // required destination, and whether the category allows an immediate or a scheduled ride.
        // Only when all pass is the origin snapshotted and the pickup view opened with recentring
        // and geocoding.
        btnConfirmar.setOnClickListener(v -> {

            if (travarInteracoes)
                return;

            if (service.isRunning()) {
                btnConfirmar.setEnabled(false);
                return;
            }

            // Without a category the estimate error dialog with retry is shown, unless an estimate
            // is still running.
            if (novaSetupObj.getCategoriaObj() == null) {
                // Nenhuma categoria selecionada, emitindo aviso
                if (!service.isRunning())
                    exibirErroEstimativas(null, true, 0);

                return;
            }

            if (cliSetupObj.getExigir_endereco_desejado() && (
                    novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null)) {
                ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.campoObrigatorio,
                        getString(R.string.enderecoChegada)));
                return;
            }

            // An immediate request for a schedule-only category opens the scheduling panel in
            // "schedule only" mode; a scheduled booking for a category without scheduling offers
            // to drop the date and re-estimate.
            if (!novaSetupObj.getCategoriaObj().isPermitirSolicitacaoImediata() && dataHoraAgendamento == null) {
                configurarJanelaAgendamento(true, false, true);
            } else if (!novaSetupObj.getCategoriaObj().isPermitirSolicitacaoProgramada() && dataHoraAgendamento != null) {
                ModalBottomSheet.show(this, getString(R.string.categoria_indisponivel_agendamento), null, 0, 0,
                        getString(R.string.remover_agendamento), () -> {

                            removerAgendamento();
                    enviarService(false);
                }, getString(R.string.fechar), null);
            } else {
                // The cloned origin becomes the baseline for the 50 m re-estimate rule and the
                // pickup restored when backing out after address editing.
                partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();
                posicaoOriginal = new LatLng(novaSetupObj.getEnderecoOrigem().getLat(),
                        novaSetupObj.getEnderecoOrigem().getLng());

                exibirConfirmarPartidaFragment(true, true);
            }
        });

        // Both back buttons share onBackPressed's step order; the sheet's own button only
        // collapses the sheet.
        this.btnVoltar = findViewById(R.id.btnVoltar);
        this.btnVoltar.setOnClickListener(v -> onBackPressed());

        this.bsBtnVoltar = findViewById(R.id.btnColapsar);
        this.bsBtnVoltar.setOnClickListener(v -> {
            this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });

        // Without a chosen date, cancel clears the schedule; with one, the picker returns to that
        // date and the panel closes with the "schedule" tab still selected.
        btnCancelarAgendamento.setOnClickListener(v -> {
            if (dataHoraAgendamento == null) {
                removerAgendamento();
            } else {
                pickerAgendamento.setDefaultDate(dataHoraAgendamento);
                txtDataHoraPicker.setText(Util.getDataSemanaDiaMesHora(this, pickerAgendamento.getDate()));
                configurarJanelaAgendamento(false, true);
            }
        });

        // Dates not after the current time are rejected with a warning. A new or different date
        // re-estimates, because the estimate request carries the date and time; an unchanged date
        // only closes the panel.
        btnConfirmarAgendamento.setOnClickListener(v -> {
            if (pickerAgendamento.getDate().getTime() <= System.currentTimeMillis()) {
                Util.showMessageAviso(this, R.string.dataAgendamentoInvalida);
            } else {
                boolean atualizouData = (dataHoraAgendamento == null ||
                        (dataHoraAgendamento.compareTo(pickerAgendamento.getDate()) != 0));

                dataHoraAgendamento = pickerAgendamento.getDate();
                configurarJanelaAgendamento(false, true);

                if (atualizouData)
                    enviarService(false);
            }
        });

        pickerAgendamento.addOnDateChangedListener(new SingleDateAndTimePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(String displayed, Date date) {
                txtDataHoraPicker.setText(Util.getDataSemanaDiaMesHora(EstimativasCategoriasActivity.this, pickerAgendamento.getDate()));
            }
        });

        imgAlertFechar.setOnClickListener(v -> {
            configurarExibicaoAlertaPilula(false, false, true, false);
        });

        // travarInteracoes() returns true only when it took the lock, so a double tap opens the
        // payment screen once; onResume releases the lock.
        clMetodoPagamento.setOnClickListener(v -> {
            if (travarInteracoes()) {
                startActivity(new Intent(this, PagamentosCategoriasActivity.class));
                overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
            }
        });

        clOpcionais.setOnClickListener(v -> abrirTelaOpcionais());
        clOpcionaisHeader.setOnClickListener(v -> abrirTelaOpcionais());

        // Taps less than 2000 ms apart are ignored. In the pickup view the camera recentres on the
        // passenger at zoom 18; otherwise it refits to all markers.
        this.clGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignora toques repetidos em menos de 2 segundos
                if (System.currentTimeMillis() - lastRelocationCall >= 2000) {
                    lastRelocationCall = System.currentTimeMillis();

                    mostrarLocalizando(true);

                    if (confirmarPartidaFragment != null)
                        atualizarCameraFocarPassageiro();
                    else
                        atualizarCamera();
                }
            }
        });

        this.clRoot = findViewById(R.id.clRoot);
        // Runs once after the first layout, when the sheet header has a height: it stores it for
        // peek-height calculations, shifts the GPS button and, without destination, the banner up
        // by it, and fills the picker label.
        this.clRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                clRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                bottomSheetHeaderHeight = clBottomSheetHeader.getHeight();

                if (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null) {
                    clSemDestino.setTranslationY(-bottomSheetHeaderHeight);
                }

                clGps.setTranslationY(-bottomSheetHeaderHeight);

                txtDataHoraPicker.setText(Util.getDataSemanaDiaMesHora(EstimativasCategoriasActivity.this, pickerAgendamento.getDate()));
            }
        });

        // Without a destination, a banner opens the destination selection; with one, the banner is
        // hidden.
        if (novaSetupObj.getEnderecoDestino() != null &&
                novaSetupObj.getEnderecoDestino().getLatLng() != null) {

            clSemDestino.setVisibility(View.GONE);

        } else {
            clSemDestino.setVisibility(View.VISIBLE);

            clSemDestino.setOnClickListener(v -> abrirTelaEnderecos());
        }

        // The sheet starts fixed; dragging is enabled only in the collapsed state and only with
        // more than MAX_CATEGORIAS_VISIVEIS categories.
        this.bottomSheetBehavior = BottomSheetBehavior.from(clBottomSheet);
        this.bottomSheetBehavior.setHideable(false);
        this.bottomSheetBehavior.setDraggable(false);
        this.bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {

                    // Collapsing re-enables dragging for long lists and lets the surge and pending
                    // strips show again; dragging, settling and expanding hide them.
                    case BottomSheetBehavior.STATE_COLLAPSED:

                        if (categorias.length > MAX_CATEGORIAS_VISIVEIS) {
                            bottomSheetBehavior.setDraggable(true);
                        }

                        configurarViewDinamicaAtiva(true);
                        configurarViewValorPendente(true);
                        break;

                    case BottomSheetBehavior.STATE_DRAGGING:

                        configurarBottomSheetHeader(false);

                        configurarViewDinamicaAtiva(false);
                        configurarViewValorPendente(false);
                        break;

                    // Dragging is switched off while settling and expanded, so the expanded sheet
                    // closes through the back button or a category tap rather than a drag.
                    case BottomSheetBehavior.STATE_SETTLING:

                        configurarBottomSheetHeader(false);
                        bottomSheetBehavior.setDraggable(false);

                        configurarViewDinamicaAtiva(false);
                        configurarViewValorPendente(false);
                        break;

                    case BottomSheetBehavior.STATE_EXPANDED:

                        configurarBottomSheetHeader(true);
                        bottomSheetBehavior.setDraggable(false);

                        configurarViewDinamicaAtiva(false);
                        configurarViewValorPendente(false);

                        break;

                    // The camera is refitted after 2000 ms in the half-expanded state.
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        handler.postDelayed(() -> atualizarCamera(), 2000);
                        break;

                    case BottomSheetBehavior.STATE_HIDDEN:
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // The list does not scroll while collapsed; configurarBottomSheetHeader turns vertical
        // scrolling and nested scrolling on only when expanded.
        scrollTravavelLayoutManager = new ScrollTravavelLayoutManager(this);
        recyclerCategorias.setLayoutManager(scrollTravavelLayoutManager);

        scrollTravavelLayoutManager.setScrollAtivoY(false);
        scrollTravavelLayoutManager.setScrollAtivoX(false);

        recyclerCategorias.setNestedScrollingEnabled(false);

        StyleUtil.corrigirContrasteTextoButton(this, btnConfirmar);
        StyleUtil.corrigirContrasteTexto(this, txtAgora);
        StyleUtil.corrigirContrasteTextoButton(this, btnConfirmarAgendamento);

        // When reopened after an unanswered request, a notice is shown and the coupon is kept;
        // otherwise any previous coupon is dropped.
        if (getIntent().getBooleanExtra(ChamarTaxiActivity.EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, false)) {
            Util.showMessage(this, getString(R.string.solicitacao_nao_atendida), 0,
                    Util.getStringSubstituida(this, R.string.nenhum_motorista_aceitou));
        } else {
            pagSetupObj.setCupom(null);
        }

        // The current addresses are recorded as already estimated before the first request, so the
        // atualizarView call below finds no address change and does not send a second estimate.
        atualizarUltimosEnderecos();

        enviarService(false);

        atualizarView();

        configurarViewDinamicaAtiva(false);
        configurarViewValorPendente(false);

        // An optional driver id passed in EXTRA_INITIAL_INTENTS is later sent as taxista_id on the
        // ride request.
        if (getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS) != null)
            this.taxistaEspecificado = getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS);
        else
            this.taxistaEspecificado = null;

        // Stores the status-bar height used for map padding, the expanded header and the discount
        // fragment, and moves the header below the status bar; returning CONSUMED stops the insets
        // from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(clRoot, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());

                insetStatusBar = systemInsets.top;

                ConstraintLayout.LayoutParams layoutParamsHeader = (ConstraintLayout.LayoutParams) clHeader.getLayoutParams();
                layoutParamsHeader.topMargin = insetStatusBar;

                return WindowInsetsCompat.CONSUMED;
            }
        });

        // Cached bitmap files older than the cache's own limit are cleared on each entry.
        BitmapDrawableCache.getInstance(this).limparArquivosAntigos();

        // Handles the return from editing addresses in the pickup view. If the destination or
        // stops changed, the pickup step is abandoned and the list rebuilt with a re-estimate when
        // the addresses differ from the estimated ones. If only the pickup changed, the view
        // recentres on it and the next confirmation forces an estimate. Otherwise the previous
        // pickup is restored.
        editarPartidaResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        if (!isFragmentosEscondidos() && result.getResultCode() == RESULT_OK) {
                            voltouSelecaoEndereco = true;

                            if (destinoAntigoObj == null ||
                                    !destinoAntigoObj.equals(novaSetupObj.getEnderecoDestino()) ||
                                    paradasAntigasObj == null ||
                                    !paradasAntigasObj.equals(novaSetupObj.getListaParadas())) {

                                confirmarPartidaFragment.dismiss();
                                confirmarPartidaFragment = null;
                                configurarConfirmacaoEndereco(false);

                                atualizarMapa();

                                atualizouPartida = false;

                                atualizarView(true);
                            } else {
                                // A pickup change is detected by comparing the address text of the
                                // snapshot with the returned origin, not the coordinates.
                                atualizouPartida = !partidaAntigaObj.getEndereco().equals(novaSetupObj.getEnderecoOrigem().getEndereco());

                                if (atualizouPartida) {
                                    partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();

                                    primeiraVezCarregandoEndereco = true;

                                    atualizarCameraFocarPassageiro();
                                } else {
                                    novaSetupObj.setEnderecoOrigem(partidaAntigaObj);
                                }

                                exibirConfirmarPartidaFragment(atualizouPartida, atualizouPartida);

                                atualizarView(atualizouPartida);

                                confirmarPartidaFragment.atualizarView(novaSetupObj.getEnderecoOrigem());
                            }
                        }
                    }
                }
        );

        // After the photo screen returns, client settings are reloaded; a saved photo reloads
        // request and payment data and shows the success pill once, a missing one shows the
        // failure pill. A cancel reloads the data saved in exibirAvisoAdicionarFoto and shows the
        // warning again.
        fotoPassageiroResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        if (result.getResultCode() == RESULT_OK) {

                            cliSetupObj = ClienteSetupObj.carregar(EstimativasCategoriasActivity.this);
                            if (cliSetupObj.possuiFotoPassageiro()) {
                                novaSetupObj = NovaSolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
                                pagSetupObj = FormaPagamentoSetupObj.carregar(EstimativasCategoriasActivity.this);

                                if (!exibindoAlertaFoto) {
                                    exibindoAlertaFoto = true;
                                    configurarExibicaoAlertaPilula(true, true, true, false);
                                }

                                if (dialogAdicionarFoto != null && dialogAdicionarFoto.isShowing()) {
                                    dialogAdicionarFoto.dismiss();
                                }

                            } else {
                                configurarExibicaoAlertaPilula(true, false, true, false);
                            }

                        } else if (result.getResultCode() == RESULT_CANCELED){
                            novaSetupObj = NovaSolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
                            pagSetupObj = FormaPagamentoSetupObj.carregar(EstimativasCategoriasActivity.this);

                            exibirAvisoAdicionarFoto();
                        }
                    }
                }
        );
    }

    /**
     * Saves request and payment state before the photo screen opens, because the result callback
     * reloads both from storage. A dialog already showing is not stacked with a second one.
     */
    private void exibirAvisoAdicionarFoto() {
        if (dialogAdicionarFoto == null || !dialogAdicionarFoto.isShowing()) {
            novaSetupObj.salvar(this);
            pagSetupObj.salvar(this);
            dialogAdicionarFoto = ModalBottomSheet.showAvisoComDismiss(this, getString(R.string.precisaFotoSolicitarCorridas), getString(R.string.descricaoAvisoAdicionarFoto), getString(R.string.adicionarFoto), () -> {
                ocultarAlertaPilula();
                Intent inPas = new Intent(this, AdicionarFotoPassageiroActivity.class);
                inPas.putExtra("FLUXO_LOGADO", true);
                inPas.putExtra("EXIBIR_ERRO_TELA", true);
                fotoPassageiroResultLauncher.launch(inPas);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
            }, null);
        }
    }

    private void atualizarView() {
        atualizarView(true);
    }

    /**
     * Recomputes everything that depends on the setup objects: extras count, payment label and
     * icon, confirm text, balance strip, map, and whether the estimate is stale. A new estimate is
     * sent only when the coupon, round-trip option, origin or stops changed, enviarService is
     * true, the pickup was not just edited and the list is visible; with a pickup or price view
     * open it sets precisaReestimar. Otherwise the category list is rebuilt.
     */
    private void atualizarView(boolean enviarService) {
        // Extras count is one for a non-empty note plus one per filter set to true; a note and two
        // active filters show 3.
        int qtdOpcionais = 0;

        if (!Util.ehVazio(novaSetupObj.getObservacao())) {
            qtdOpcionais++;
        }

        if (filtrosSetupObj.getFiltrosAtivos().size() > 0) {
            for (Boolean filtroAtivo : filtrosSetupObj.getFiltrosAtivos().values()) {
                if (filtroAtivo) qtdOpcionais++;
            }
        }

        // A missing payment type falls back to the client's default before anything reads it.
        if (pagSetupObj.getTipoPagamento() == null) {
            pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
        }

        boolean atualizarCategorias = false;

        // A manually added coupon with a code different from the last one shows the "coupon added"
        // pill; automatic coupons from the estimate are recorded in ultimoCodCupom by
        // enviarService and not announced. A removed coupon shows the "removed" pill. Both force a
        // re-estimate.
        if (pagSetupObj.getCupom() != null && !pagSetupObj.getCupom().getCodigo().equals(ultimoCodCupom) && !pagSetupObj.getCupom().isAutomatico()) {
            configurarExibicaoAlertaPilula(true, true, true, true);

            ultimoCodCupom = pagSetupObj.getCupom().getCodigo();
            atualizarCategorias = true;
        } else if (pagSetupObj.getCupom() == null && ultimoCodCupom != null) {
            configurarExibicaoAlertaPilula(true, false, true, true);
            ultimoCodCupom = null;
            atualizarCategorias = true;
        }

        boolean comRetornoModificado = false;
        // A round-trip change forces a re-estimate and is passed on as the progress flag of
        // enviarService.
        if (permitirReestimativaOpcionalComRetorno) {
            boolean comRetorno = isComRetornoHabilitado();
            if (ultimoComRetorno != comRetorno) {
                ultimoComRetorno = comRetorno;
                atualizarCategorias = true;
                comRetornoModificado = true;
            }
        }

        // Keeps the list layout or the pickup layout in line with which step is open.
        configurarConfirmacaoEndereco(!isFragmentosEscondidos());

        if (qtdOpcionais > 0) {
            txtQtdOpcionais.setVisibility(View.VISIBLE);
            txtQtdOpcionaisInferior.setVisibility(View.VISIBLE);
            String qtdOpcionaisStr = String.format("%d", qtdOpcionais);
            txtQtdOpcionais.setText(qtdOpcionaisStr);
            txtQtdOpcionaisInferior.setText(qtdOpcionaisStr);
            int corTema = StyleUtil.getThemeColorPrimary(this);
            txtOpcionais.setTextColor(corTema);
            // The chip tint is the theme colour with its alpha replaced by 0x28, about 16%
            // opacity; 0xFF1E88E5 becomes 0x281E88E5.
            clOpcionaisHeader.setBackgroundTintList(ColorStateList.valueOf(corTema & 0x00FFFFFF | 0x28000000));
            viewOpcionaisBorder.setVisibility(View.VISIBLE);
        } else {
            txtQtdOpcionais.setVisibility(View.GONE);
            txtQtdOpcionaisInferior.setVisibility(View.GONE);
            txtOpcionais.setTextColor(ContextCompat.getColor(this, R.color.solid_black));
            clOpcionaisHeader.setBackgroundTintList(null);
            viewOpcionaisBorder.setVisibility(View.GONE);
        }

        if (pagSetupObj.getTipoPagamento() != null && pagSetupObj.getTipoPagamento().getTipo() != null) {
            String urlImgPag = null;

            boolean achouTipo = false;
            for (TipoPagamentoObj tItem : cliSetupObj.getTiposPagamento()) {
                if (pagSetupObj.getTipoPagamento().equals(tItem)) {
                    achouTipo = true;
                    break;
                }
            }

            // When the selected type is missing from the client's list: if it equals the default,
            // it is replaced by the last listed type (every listed type differs from it);
            // otherwise it is replaced by the default.
            if (!achouTipo) {
                if (cliSetupObj.getTipoPagamentoDefault() != null && pagSetupObj.getTipoPagamento().equals(cliSetupObj.getTipoPagamentoDefault())) {
                    for (TipoPagamentoObj tItem : cliSetupObj.getTiposPagamento()) {
                        if (!pagSetupObj.getTipoPagamento().equals(tItem)) {
                            pagSetupObj.setTipoPagamento(tItem);
                        }
                    }
                } else {
                    pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
                }
            }

            String nomePagamento;
            // For in-app card, the selected card is kept only if a non-pending card with the same
            // last digits exists; otherwise the first non-pending card is chosen. With no usable
            // card, payment falls back to the first non-card type when the default is card, or to
            // the default otherwise.
            if (TipoPagamentoEnum.CARTAO_APP.getData().equals(pagSetupObj.getTipoPagamento().getTipo())) {
                boolean achouCartao = false;
                ClienteCartoesObj cliCartObj = ClienteCartoesObj.getInstance(this);
                for (ClienteCartoesObj.CartaoObj ciItem : cliCartObj.getCartoes()) {
                    if (pagSetupObj.getCartao() != null && pagSetupObj.getCartao().getUltimos_digitos() != null && pagSetupObj.getCartao().getUltimos_digitos().equals(ciItem.getUltimos_digitos())) {
                        if (!ciItem.isPendente()) {
                            achouCartao = true;
                            break;
                        }
                    }
                }

                if (!achouCartao) {
                    for (ClienteCartoesObj.CartaoObj ciItem : cliCartObj.getCartoes()) {
                        if (!ciItem.isPendente()) {
                            pagSetupObj.setCartaoObj(ciItem);
                            achouCartao = true;
                            break;
                        }
                    }
                }

                if (achouCartao) {
                    // Label is the card operator, four middle dots and the last digits; the card's
                    // own icon URL is used.
                    nomePagamento = String.format("%s ···· %s", pagSetupObj.getCartao().getOperadora(), pagSetupObj.getCartao().getUltimos_digitos());
                    urlImgPag = pagSetupObj.getCartao().getUrlIcone();
                } else {
                    if (cliSetupObj.getTipoPagamentoDefault() != null && TipoPagamentoEnum.CARTAO_APP.getData().equals(cliSetupObj.getTipoPagamentoDefault().getTipo())) {
                        for (TipoPagamentoObj tItem : cliSetupObj.getTiposPagamento()) {
                            if (!TipoPagamentoEnum.CARTAO_APP.getData().equals(tItem.getTipo())) {
                                pagSetupObj.setTipoPagamento(tItem);
                                break;
                            }
                        }
                    } else {
                        pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
                    }

                    nomePagamento = pagSetupObj.getTipoPagamento().getNome();
                    urlImgPag = pagSetupObj.getTipoPagamento().getUrlIcone();
                }
            } else {
                nomePagamento = pagSetupObj.getTipoPagamento().getNome();
                urlImgPag = pagSetupObj.getTipoPagamento().getUrlIcone();
            }

            if (pagSetupObj.getCupom() != null) {
                nomePagamento += " + " + getString(R.string.cupom);
            }

            // A missing balance counts as 0, which keeps the wallet label and balance strip off.
            float saldo = cliSetupObj.getSaldoCreditos() != null ? cliSetupObj.getSaldoCreditos() : 0;

            boolean fezPagamentoComCredito = false;

            // The balance strip shows only with categories loaded, the wallet enabled, a positive
            // balance, a payment type that accepts credits and no visible pickup view; the wallet
            // wording is added only when the passenger enabled the balance.
            if (!Util.ehVazio(categorias) && cliSetupObj.isPermitirCarteiraCreditos() && saldo > 0f && pagSetupObj.getTipoPagamento().isPermitirPagamentoCreditos()) {
                //Só permite pagamento com saldo se o confirmar partida não estiver visível
                if (confirmarPartidaFragment == null || !confirmarPartidaFragment.isVisible()) {
                    if (pagSetupObj.isSaldoCreditosHabilitado()) {
                        nomePagamento = TipoPagamentoObj.formatarPagamentoComSaldo(this, nomePagamento);
                        fezPagamentoComCredito = true;
                    }
                    configurarSaldoDisponivel(true);
                    // Balance printed with the currency code and two decimals in the default
                    // locale, after a leading space.
                    txtValorSaldo.setText(String.format(" %s %.2f", cliSetupObj.getSiglaMoeda(), saldo));
                } else {
                    configurarSaldoDisponivel(false);
                }
            } else {
                configurarSaldoDisponivel(false);
            }

            txtNomeMetodoPagamento.setText(nomePagamento);

            // Button text is "advance" when the payment type offers a discount chosen manually,
            // otherwise "confirm <category>" when the selected category has a name, otherwise
            // plain "confirm".
            if (!selecionarDescontoAutomaticamente && pagSetupObj.getTipoPagamento().hasDesconto()) {
                btnConfirmar.setText(R.string.mainbuttonAvancar);
            } else if (novaSetupObj.getCategoriaObj() != null && !Util.ehVazio(novaSetupObj.getCategoriaObj().getNome())) {
                btnConfirmar.setText(getString(R.string.confirmarCategoria, novaSetupObj.getCategoriaObj().getNome()));
            } else {
                btnConfirmar.setText(R.string.confirmar);
            }

            //Pagamento usando carteira de saldo
            if (fezPagamentoComCredito) {
                // Paying with the wallet shows the wallet icon instead of the payment type's icon.
                imgMetodoPagamento.setVisibility(View.VISIBLE);
                imgMetodoPagamento.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_carteira));
            } else if (!Util.ehVazio(urlImgPag)) {
                // Icons are cached under the MD5 of their URL; a hit is shown at once, a miss
                // loads through Glide, caches the drawable on success and deletes the cache entry
                // and hides the icon on failure.
                final String md5Url = Util.md5(urlImgPag);
                BitmapDrawable bDrawable = drawableCache.getDrawable(md5Url);
                if (bDrawable != null) {
                    imgMetodoPagamento.setVisibility(View.VISIBLE);
                    imgMetodoPagamento.setImageDrawable(bDrawable);
                } else {
                    Glide.with(this).asDrawable().load(Uri.parse(urlImgPag)).into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                            imgMetodoPagamento.setVisibility(View.VISIBLE);
                            imgMetodoPagamento.setImageDrawable(drawable);
                            drawableCache.salvarDrawable(md5Url, drawable);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            imgMetodoPagamento.setVisibility(View.GONE);
                            drawableCache.apagarDrawable(md5Url);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
                }
            } else {
                imgMetodoPagamento.setVisibility(View.GONE);
            }
            // The payment choice, including any fallback made above, is persisted for the payment
            // screen and the request.
            pagSetupObj.salvar(this);
        } else {
            CrashUtil.log("Método de pagamento nulo");
        }

        // novaSetupObj is reloaded from storage here, so in-memory request changes not saved
        // before this call are replaced by the stored copy.
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);


        // Fills an origin that has coordinates but no address, neighbourhood or city before the
        // map and the comparison below use it.
        atualizarEnderecoOrigem();

        // The map is redrawn only in list mode without the scheduling panel; the pickup view
        // manages its own map state.
        if (!agendamentoAberto && isFragmentosEscondidos()) {
            atualizarMapa();
        }

        // Without an origin position nothing can be compared or estimated, so the method logs and
        // stops before rebuilding the list.
        if (novaSetupObj.getEnderecoOrigem() == null || novaSetupObj.getEnderecoOrigem().getLatLng() == null) {
            CrashUtil.logException(new Exception("Endereco de partida nulo"));
            return;
        }

        // A changed origin or a different number of stops marks the estimate stale and records the
        // new positions; otherwise each stop is compared, where a stop without coordinates is
        // stale if a non-zero pair was stored for it.
        if (ultimaLatPartida != novaSetupObj.getEnderecoOrigem().getLat() || ultimaLngPartida != novaSetupObj.getEnderecoOrigem().getLng() || ultimaLatParadas.length != novaSetupObj.getListaParadas().size()) {
            atualizarUltimosEnderecos();
            atualizarCategorias = true;
        } else {
            for (int i = 0; i < novaSetupObj.getListaParadas().size(); i++) {
                EnderecoObj eItem = novaSetupObj.getListaParadas().get(i);
                if ((eItem.getLatLng() == null && (ultimaLatParadas[i] != 0 || ultimaLngParadas[i] != 0)) || (eItem.getLat() != null && ultimaLatParadas[i] != eItem.getLat()) || (eItem.getLng() != null && ultimaLngParadas[i] != eItem.getLng())) {
                    atualizarUltimosEnderecos();
                    atualizarCategorias = true;
                    break;
                }
            }
        }

        // With a pickup or price view open, the estimate is deferred through precisaReestimar and
        // honoured by the next pickup confirmation.
        if (atualizarCategorias && enviarService && !atualizouPartida) {
            if (isFragmentosEscondidos()) {
                enviarService(comRetornoModificado);
                desenharRota();
            } else {
                precisaReestimar = true;
            }
        } else {
            atualizarCategorias();
        }
    }

    /**
     * True when no pickup view, price dialog or reference dialog is showing; most sheet, strip and
     * map updates run only in this state.
     */
    private boolean isFragmentosEscondidos() {
        return isConfirmarPartidaEscondido() && isDialogNovoValorEscondido() && isDialogPontoReferenciaEscondido();
    }

    private boolean isDialogNovoValorEscondido() {
        return confirmarNovoValorDialog == null || confirmarNovoValorDialog.isHidden();
    }

    private boolean isDialogPontoReferenciaEscondido() {
        return adicionarPontoReferenciaDialog == null || adicionarPontoReferenciaDialog.isHidden();
    }

    private boolean isConfirmarPartidaEscondido() {
        // The pickup view counts as hidden when its container is not visible even though the
        // fragment exists, which is how the price and reference dialogs cover it.
        return confirmarPartidaFragment == null || (containerConfirmarPartida.getVisibility() != View.VISIBLE || !confirmarPartidaFragment.isVisible());
    }

    /**
     * Returns the stored value for the round-trip key, or false when it is absent or no filters
     * are active.
     */
    private boolean isComRetornoHabilitado() {
        if (!Util.ehVazio(filtrosSetupObj.getFiltrosAtivos())) {
            for (String kItem : filtrosSetupObj.getFiltrosAtivos().keySet()) {
                if (OPCIONAL_COM_RETORNO.equals(kItem)) {
                    return filtrosSetupObj.getValue(kItem);
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the category rows from categorias: selects the stored category when it is in the
     * list (else the first), builds one row per category with its own click handler, and moves the
     * selected row to the top when its index is 3 or more so it stays in the collapsed view. Does
     * nothing while categorias is empty.
     */
    private void atualizarCategorias() {
        if (!Util.ehVazio(categorias)) {
            // Se o total de categorias não passar de três, não deixar o pedaço arrastável
            final int totalCategorias = categorias.length;
            // With three or fewer categories the handle becomes invisible (keeping its space) and
            // the sheet fixed; with more, the sheet is collapsed first and made draggable once it
            // is collapsed.
            if (totalCategorias <= MAX_CATEGORIAS_VISIVEIS) {
                bottomSheetBehavior.setDraggable(false);
                viewBottomSheetHandler.setVisibility(View.INVISIBLE);
            } else {
                configurarBottomSheetHeader(false);
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    bottomSheetBehavior.setDraggable(true);
                else
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            // Tipo de pagamento definido
            final String tipoPagamento = pagSetupObj.getTipoPagamento().getTipo();

            // Criar vetor com as views
            EstimativaCategoriaAdapter.EstimativaCategoriaView[] estimativaCategoriaViewArray =
                    new EstimativaCategoriaAdapter.EstimativaCategoriaView[totalCategorias];

            // Without a previous selection the first category is taken before the loop, so the id
            // match in the loop finds it.
            if (novaSetupObj.getCategoriaObj() == null)
                configurarCategoria(categorias[0]);

            // Analisar as categorias retornadas pela estimativa
            int categoriaSelecionada = -1;
            for (int i = 0; i < totalCategorias; i++) {
                if (novaSetupObj.getCategoriaObj() != null &&
                    categorias[i].getId().equals(novaSetupObj.getCategoriaObj().getId())) {
                    // Se esta é a última selecionada, usá-la
                    configurarCategoria(categorias[i]);
                    categoriaSelecionada = i;
                }

                // Verificar se o tipo de pagamento selecionado permite cashback
                boolean cashbackAutorizado = false;
                // A row carries the request's cashback only when the selected payment type is
                // listed as cashback-enabled in the last accepted estimate; the result is the same
                // for every row.
                if (pagSetupObj.getTipoPagamento() != null && pagSetupObj.getTipoPagamento().getTipo() != null) {
                    if (ultimaEstimativaAceita != null && ultimaEstimativaAceita.getResponse() != null) {
                        for (TipoPagamentoObj pgtoObj : ultimaEstimativaAceita.getResponse().getTiposPagamento()) {
                            if (pagSetupObj.getTipoPagamento().getId().equals(pgtoObj.getId())
                                    && pgtoObj.isPermitirCashback()) {
                                cashbackAutorizado = true;
                                break;
                            }
                        }
                    }
                }

                // Each row's handler captures its own category id; the field with the same name
                // holds the currently selected id.
                String categoriaId = categorias[i].getId();

                // Criar mais um item na lista de categorias disponíveis
                estimativaCategoriaViewArray[i] = new EstimativaCategoriaAdapter.EstimativaCategoriaView(
                            categorias[i],
                            tipoPagamento,
                            v -> {
                                    // Taps are ignored while locked or while the sheet is
                                    // settling, and every accepted tap collapses the sheet in a
                                    // posted message.
                                    if (travarInteracoes || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING)
                                        return;

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                        }
                                    });

                                    // Somente abrir o modal se o usuário clicar na
                                    // categoria que já estiver selecionada.
                                    // Usando o identificador da categoria para localizar o
                                    // índice ao invés do índice do item
                                    int itemDesejado = -1;
                                    // The index is looked up by id because categoriasViewList may
                                    // have been reordered, so a row's position no longer matches
                                    // its array index.
                                    for (int indice = 0; indice < totalCategorias; indice++)
                                        if (categoriaId.equals(categorias[indice].getId())) {
                                            itemDesejado = indice;
                                            break;
                                        }

                                    // Tapping the already selected category opens its details;
                                    // tapping any other selects it and rebuilds the adapter.
                                    if (itemDesejado >= 0 &&
                                                EstimativasCategoriasActivity.this.categoriaId != null &&
                                                EstimativasCategoriasActivity.this.categoriaId.toString().equals(categoriaId)) {
                                        ModalBottomSheet.showDetalhesCategoria(
                                                EstimativasCategoriasActivity.this, categorias[itemDesejado]);
                                    } else {
                                        // An id not found in categorias is logged and the first
                                        // category selected instead.
                                        if (itemDesejado < 0) {
                                            CrashUtil.logException(new Exception("Id da categoria selecionada na lista n\u00e3o foi encontrado."));
                                            itemDesejado = 0;
                                        }

                                        // Colocar o item desejado na primeira posição
                                        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                                            // Converter em lista, pois não é possível
                                            // mexer no tamanho de um vetor
                                            categoriasViewList = new ArrayList(Arrays.asList(estimativaCategoriaViewArray));
                                            // Only with the sheet expanded is a new list built
                                            // from the array, moving a row at index 3 or beyond to
                                            // the top; collapsed, the previous list order is
                                            // reused.
                                            if (itemDesejado >= MAX_CATEGORIAS_VISIVEIS)
                                                categoriasViewList.add(0, categoriasViewList.remove(itemDesejado));
                                        }
                                        configurarCategoria(categorias[itemDesejado]);

                                        // Alimentar o Adapter, para atualizar o índice
                                        // e redesenhar os grupos de botões
                                        estimativaCategoriaAdapter = new EstimativaCategoriaAdapter(
                                                    EstimativasCategoriasActivity.this,
                                                    categoriasViewList,
                                                    siglaMoeda,
                                                    categoriaId,
                                                    requestedHeight -> configurarBottomSheetHeight(requestedHeight));
                                        // todo: Descobrir uma forma de animar isso aqui (utilizando Adapter ou com o SwipeRefreshLayout?)
                                        recyclerCategorias.setAdapter(estimativaCategoriaAdapter);
                                    }
                            },
                        cashbackAutorizado ? novaSetupObj.getCashback() : null,
                        EstimativasCategoriasActivity.this
                    );
            }

            // When the stored category is not among the returned ones, the first category is
            // selected.
            if (categoriaSelecionada < 0) {
                // Nenhuma categoria selecionada: seleciona a primeira da lista
                configurarCategoria(categorias[0]);
                categoriaSelecionada = 0;
            }

            // Converter em lista e trazer a categoria selecionada para a primeira posição,
            // caso ela esteja fora das três primeiras
            categoriasViewList = new ArrayList(Arrays.asList(estimativaCategoriaViewArray));

            // Example: with five categories and index 3 selected, it is removed and reinserted at
            // index 0, giving rows 3, 0, 1, 2, 4; indices 0 to 2 keep the original order.
            if (categoriaSelecionada >= MAX_CATEGORIAS_VISIVEIS)
                categoriasViewList.add(0, categoriasViewList.remove(categoriaSelecionada));

            // The adapter reports the rows' height back through configurarBottomSheetHeight, which
            // sets the sheet's peek height.
            estimativaCategoriaAdapter = new EstimativaCategoriaAdapter(
                        EstimativasCategoriasActivity.this,
                        categoriasViewList,
                        siglaMoeda,
                        novaSetupObj.getCategoriaObj().getId(),
                        requestedHeight -> configurarBottomSheetHeight(requestedHeight));
            // todo: Descobrir uma forma de animar isso aqui (utilizando Adapter ou com o SwipeRefreshLayout?)
            recyclerCategorias.setAdapter(estimativaCategoriaAdapter);
        }
    }

    /**
     * Reverse-geocodes the map position under the pickup point and hands the result to the pickup
     * fragment; skipped while the discount step is shown. The top-left screen position of
     * clPontoConfirmacao is turned into coordinates with the map projection.
     */
    private void carregarEndereco() {
        // Se o fragmento de desconto estiver visível, não fazer nada
        //noinspection ConstantConditions
        if (descontoFragment != null && descontoFragment.isVisible() &&
                containerDesconto.getVisibility() == View.VISIBLE)
            return;

        // Utilizo este objeto no callback
        final EnderecoObj objEnderecoEscolhido = new EnderecoObj();

        // Recuperar a latitude e longitude do ponto de confirmação na tela
        int[] viewCoordinates = new int[2];
        //noinspection ConstantConditions
        clPontoConfirmacao.getLocationOnScreen(viewCoordinates);
        int x = viewCoordinates[0];
        int y = viewCoordinates[1];

        //noinspection ConstantConditions
        LatLng centroMapa = getGoogleMapController().getProjection()
                .fromScreenLocation(new Point(x, y));

        objEnderecoEscolhido.setLat(centroMapa.latitude);
        objEnderecoEscolhido.setLng(centroMapa.longitude);
        // Geocoding exceptions are swallowed; confirm then stays in the state set during the last
        // camera move.
        try {
            locRet.getEndereco(EstimativasCategoriasActivity.this,
                                    objEnderecoEscolhido.getLat(),
                                    objEnderecoEscolhido.getLng(),
                                    cliSetupObj.getUsar_geocode_nativo_gps(),
                                    1,
                            new ICallbackAddress() {
                                @Override
                                public void callback(EnderecoObj enderecoObj) {
                                    //noinspection ConstantConditions
                                    if (confirmarPartidaFragment != null &&
                                            confirmarPartidaFragment.isVisible()) {
                                        // The pin's coordinates overwrite the geocoder's, so the
                                        // pickup sits exactly where the pin is; an empty result
                                        // updates the fragment with no address. Results arriving
                                        // after the pickup view closed are dropped.
                                        if (enderecoObj != null && !Util.ehVazio(enderecoObj.getEndereco())) {
                                            // Seleciona o endereço escolhido
                                            enderecoObj.setLat(objEnderecoEscolhido.getLat());
                                            enderecoObj.setLng(objEnderecoEscolhido.getLng());
                                            confirmarPartidaFragment.atualizarView(enderecoObj);
                                        } else {
                                            confirmarPartidaFragment.atualizarView(null, true);
                                        }
                                        // Confirm is re-enabled after any answer, including an
                                        // empty one; the confirm callback then refuses a null
                                        // address.
                                        confirmarPartidaFragment.habilitarBotaoConfirmar(true);
                                    }
                                }
                            });
        } catch (Exception ex) {
            // Erro ignorado
        }
    }

    /**
     *
     * @param exibir Indica se o valor pendente deve ser exibido, quando houver. Com
     *               '<code>false</code>' a view é escondida e a alternância é interrompida.
     */
    private void configurarViewValorPendente(boolean exibir) {
        if (valorPendenteRunnable == null)
            valorPendenteRunnable = new Runnable() {
                @Override
                public void run() {
                    // The toggle stops rescheduling itself once valorPendente is cleared, hiding
                    // the strip.
                    if (valorPendente == null || valorPendente == 0) {
                        //noinspection ConstantConditions
                        txtValorPendente.setVisibility(View.GONE);
                        return;
                    }
                    // With surge active the pending strip takes the surge strip's height and flips
                    // visibility every 2000 ms, so both share one slot; without surge it is shown
                    // at its natural height and the loop ends.
                    if (dinamicaAtiva) {
                        // Para evitar sobreposição com a faixa da dinâmica ativa,
                        // a altura acompanha a dessa faixa e as duas se alternam
                        //noinspection ConstantConditions
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
                        layoutParams.height = txtDinamicaAtiva.getHeight();
                        txtValorPendente.setLayoutParams(layoutParams);

                        txtValorPendente.setText(
                                String.format(
                                        Locale.getDefault(),
                                        getString(R.string.valorPendenteIncluso),
                                        siglaMoeda,
                                        valorPendente
                                )
                        );
                        txtValorPendente.setVisibility(txtValorPendente.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        handler.postDelayed(valorPendenteRunnable, INTERVALO_VALOR_PENDENTE_MS);
                    } else {
                        //noinspection ConstantConditions
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
                        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                        txtValorPendente.setLayoutParams(layoutParams);

                        txtValorPendente.setVisibility(View.VISIBLE);
                    }
                }
            };

        // Hidden, with the toggle cancelled, when display is not allowed, there is no positive
        // amount, the scheduling panel is open or a pickup or price view shows.
        if (!exibir || valorPendente == null || valorPendente <= 0 || agendamentoAberto || !isFragmentosEscondidos()) {
            //noinspection ConstantConditions
            txtValorPendente.setVisibility(View.GONE);
            handler.removeCallbacks(valorPendenteRunnable);
            return;
        }

        //noinspection ConstantConditions
        txtValorPendente.setText(
                String.format(
                        Locale.getDefault(),
                        getString(R.string.valorPendenteIncluso),
                        siglaMoeda,
                        valorPendente
                )
        );
        //noinspection ConstantConditions
        txtValorPendente.setTranslationY(bottomSheetBehavior.getPeekHeight() * -1);

        // The strip sits at the sheet's peek height above the bottom; with surge active it starts
        // hidden and the toggle loop starts if not already scheduled.
        if (dinamicaAtiva) {
            // Com a dinâmica ativa, o valor pendente se alterna com a faixa da dinâmica
            txtValorPendente.setVisibility(View.GONE);

            if (!handler.hasCallbacks(valorPendenteRunnable))
                handler.postDelayed(valorPendenteRunnable, INTERVALO_VALOR_PENDENTE_MS);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            txtValorPendente.setLayoutParams(layoutParams);

            txtValorPendente.setVisibility(View.VISIBLE);

            // Atualizar os paddings do mapa
            handler.post(new Runnable() {
                // The map padding refresh is posted so it reads the strip's height after layout.
                @Override
                public void run() {
                    refreshMapPaddings();
                }
            });
        }

        // The GPS button and banner move above the strip.
        ajustarPosicaoBotoesMapa();
    }

    /**
     * Método que configura uma Categoria que venha a ser recuperada/selecionada pelo usuário.
     *
     * @param categoriaObj Esta variável representa o objeto <code>CategoriaObj</code> contendo os atributos da
     *                     categoria de veículo selecionada.
     */
    private synchronized void configurarCategoria(CategoriaObj categoriaObj) {
        // Stores the category on novaSetupObj without saving it, refreshes the surge strip for it,
        // parses its id into categoriaId and sets the confirm text. A null category is logged and
        // ignored; a non-empty id must be numeric, since it goes through Integer.parseInt.
        if (categoriaObj == null) {
            CrashUtil.logException(new Exception("Tentativa de selecionar uma categoria nula"));
            return;
        }

        novaSetupObj.setCategoriaObj(categoriaObj);

        // Atualiza a dinâmica ativa
        configurarViewDinamicaAtiva(true);

        // Se houver um id da categoria, armazena essa informação
        if (!Util.ehVazio(categoriaObj.getId()))
            categoriaId = Integer.parseInt(categoriaObj.getId());
        else
            categoriaId = null;

        // Alterar o texto do botão, dependendo se possui desconto ou não
        if (selecionarDescontoAutomaticamente ||
                    pagSetupObj.getTipoPagamento() == null ||
                            !pagSetupObj.getTipoPagamento().hasDesconto()) {
            // With automatic discounts or a payment type without discount the button names the
            // category; otherwise it reads "advance" to lead into the discount step.
            if (categoriaObj.getNome() != null)
                btnConfirmar.setText(getString(R.string.confirmarCategoria, categoriaObj.getNome()));
            else
                btnConfirmar.setText(R.string.confirmar);
        } else
            btnConfirmar.setText(R.string.mainbuttonAvancar);
    }

    /**
     * Exibe ou esconde a faixa de dinâmica ativa, conforme a categoria selecionada.
     *
     * @param exibir Indica se a faixa pode ser exibida.
     */
    private synchronized void configurarViewDinamicaAtiva(boolean exibir) {
        // The strip can show only for a selected surge category with the scheduling panel closed
        // and no pickup or price view. Scheduled rides get the "price may vary by time" text when
        // scheduled surge is enabled, otherwise the "higher prices" text if enabled; with neither
        // the strip is hidden and dinamicaAtiva becomes false.
        boolean mostrarDinamica = exibir && novaSetupObj.getCategoriaObj() != null
                && novaSetupObj.getCategoriaObj().isDinamicaAreaAtiva()
                && !agendamentoAberto && isFragmentosEscondidos();

        boolean exibirFaixa = false;
        if (mostrarDinamica) {
            if (dataHoraAgendamento != null && cliSetupObj.getPermitirDinamicaProgramada()) {
                txtDinamicaAtiva.setText(R.string.precoPodeVariarHorario);
                exibirFaixa = true;
            } else if (cliSetupObj.isExibirMensagemDinamicaAtiva()) {
                txtDinamicaAtiva.setText(R.string.precosMaisAltos);
                exibirFaixa = true;
            } else {
                txtDinamicaAtiva.setVisibility(View.GONE);
            }

            if (exibirFaixa) {
                if (txtDinamicaAtiva.getVisibility() != View.VISIBLE)
                    txtDinamicaAtiva.setVisibility(View.VISIBLE);
                // A strip still at translation 0 has never been placed; it starts one strip height
                // below its target so the animation slides it up from behind the sheet.
                if (txtDinamicaAtiva.getTranslationY() == 0)
                    txtDinamicaAtiva.setTranslationY(bottomSheetBehavior.getPeekHeight() * -1
                            + txtDinamicaAtiva.getHeight());
            }
        }
        // dinamicaAtiva reflects only whether a strip text was chosen; the animation below still
        // uses mostrarDinamica.
        dinamicaAtiva = exibirFaixa;

        // Deslizar a faixa para cima do bottom sheet ou para trás dele
        txtDinamicaAtiva.animate()
                .translationY(mostrarDinamica ? bottomSheetBehavior.getPeekHeight() * -1
                        : bottomSheetBehavior.getPeekHeight() * -1 + txtDinamicaAtiva.getHeight());
        // Map padding, camera fit and map buttons are refreshed after layout, since all depend on
        // whether the strip shows. Example: peek 300 px and strip 40 px animate the strip to -300
        // when shown and -260 when hidden.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshMapPaddings();
                atualizarCamera();
                ajustarPosicaoBotoesMapa();
            }
        });
    }

    /**
     * Ajusta a altura de pico do bottom sheet, somando a altura do cabeçalho à altura informada.
     *
     * @param mudancaAltura Altura a ser somada à do cabeçalho.
     */
    private synchronized void configurarBottomSheetHeight(int mudancaAltura) {
        // Called by the adapter with the rows' height; the peek becomes header height plus that,
        // so a 120 px header and 360 px of rows give 480 px. Ignored until the header was
        // measured.
        if (bottomSheetHeaderHeight < 0) return;

        // The header is re-measured only while collapsed, because the expanded header has extra
        // padding from configurarBottomSheetHeader.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            // Se estiver recolhido, atualiza a altura do cabeçalho
            bottomSheetHeaderHeight = clBottomSheetHeader.getHeight();
        }
        //noinspection ConstantConditions
        final int alturaPeek = bottomSheetHeaderHeight + mudancaAltura;
        // The new peek is applied in a posted message with animation, and the surge and pending
        // strips are repositioned after it since they use the peek height.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bottomSheetBehavior.setPeekHeight(alturaPeek, true);
                configurarViewDinamicaAtiva(true);
                configurarViewValorPendente(true);
            }
        });

        // The no-destination banner visibility is re-derived from the destination each time the
        // height changes.
        if (novaSetupObj.getEnderecoDestino() != null && novaSetupObj.getEnderecoDestino().getLatLng() != null) {
            //noinspection ConstantConditions
            clSemDestino.setVisibility(View.GONE);
        } else {
            //noinspection ConstantConditions
            clSemDestino.setVisibility(View.VISIBLE);
        }

        ajustarPosicaoBotoesMapa();
    }

    /**
     * Switches the sheet header between the collapsed layout (extras chip, handle, compact title,
     * confirm button, note on values) and the expanded one (back arrow, extras row, large title,
     * status-bar padding, scrollable list). Does nothing without categories.
     */
    private synchronized void configurarBottomSheetHeader(boolean aumentar){

    if(categorias == null || categorias.length < 1) {
      return;
    }

    int bottomSheetMargin = (int)getResources().getDimension(R.dimen.categorias_margin);
    int margin8dp = (int)getResources().getDimension(R.dimen.dimen_8dp);
    int margin12dp = (int)getResources().getDimension(R.dimen.dimen_12dp);

    bsBtnVoltar.setVisibility(aumentar ? View.VISIBLE:View.GONE);
    clOpcionaisHeader.setVisibility(aumentar ? View.GONE:View.VISIBLE);
    // The handle is hidden when expanded, invisible with three or fewer categories and visible
    // otherwise.
    viewBottomSheetHandler.setVisibility(aumentar ? View.GONE:(categorias.length <= MAX_CATEGORIAS_VISIVEIS ? View.INVISIBLE:View.VISIBLE));
    viewSpacingOpcionais.setVisibility(aumentar ? View.VISIBLE:View.GONE);
    clOpcionais.setVisibility(aumentar ? View.VISIBLE:View.GONE);

    if(aumentar) {
      // The expanded header extends below the status bar, so its top padding adds insetStatusBar.
      clBottomSheetHeader.setPadding(bottomSheetMargin, bottomSheetMargin + insetStatusBar, bottomSheetMargin, margin12dp);
      txtValoresSujeitosAlteracao.setVisibility(View.GONE);
    } else {
      clBottomSheetHeader.setPadding(bottomSheetMargin, margin8dp, bottomSheetMargin, (int)getResources().getDimension(R.dimen.dimen_8dp));
      configurarValoresSujeitosAlteracao();
    }

    // title bottom sheet
    txtTitleBottomSheet.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(aumentar ? R.dimen.modal_header_title_size:R.dimen.categoria_main_text_size));
    txtTitleBottomSheet.setPadding(0,0,0,aumentar ? 0:(int)getResources().getDimension(R.dimen.dimen_4dp));

    // A single category gets "confirm your trip"; otherwise the title depends on the expanded
    // state.
    if(categorias.length == 1) {
      txtTitleBottomSheet.setText(R.string.confirmeSuaViagem);
    } else {
      txtTitleBottomSheet.setText((aumentar ? R.string.escolhaSuaViagem:R.string.escolhaTipoViagem));
    }

    // The confirm button is toggled only in list mode, so it is not brought back over the pickup
    // or price steps.
    if(isFragmentosEscondidos()) {
      btnConfirmar.setVisibility(aumentar ? View.GONE:View.VISIBLE);
    }

    // Scrolling is enabled only when expanded; the list always returns to its first row, which
    // holds the selected category.
    scrollTravavelLayoutManager.setScrollAtivoY(aumentar);
    recyclerCategorias.setNestedScrollingEnabled(aumentar);

    scrollTravavelLayoutManager.scrollToPositionWithOffset(0,0);

    clBottomSheet.setPadding(0,0,0,aumentar ? (int)getResources().getDimension(R.dimen.categorias_bottom_sheet_padding_expandida):0);

  }

    /**
     * Shows or hides the balance strip and gives the sheet and both info strips the same bottom
     * margin so they sit above it. Returns early when the visibility already matches, so margins
     * are changed only on a transition.
     */
    private void configurarSaldoDisponivel(boolean exibir) {
      int expectedVisibility = exibir ? View.VISIBLE:View.GONE;

      if(clSaldoDisponivel.getVisibility() == expectedVisibility) {
          return;
    }

    clSaldoDisponivel.setVisibility(expectedVisibility);

    ConstraintLayout.LayoutParams bottomSheetLp, dinamicaAtivaLp, valorPendenteLp;

    bottomSheetLp = (ConstraintLayout.LayoutParams)coordBottomSheet.getLayoutParams();
    dinamicaAtivaLp = (ConstraintLayout.LayoutParams)txtDinamicaAtiva.getLayoutParams();
    valorPendenteLp = (ConstraintLayout.LayoutParams)txtValorPendente.getLayoutParams();

    int bottomMargin = (int)getResources().getDimension(exibir ? R.dimen.categorias_bottom_sheet_margin_com_saldo_creditos:R.dimen.categorias_bottom_sheet_margin);

    bottomSheetLp.bottomMargin = bottomMargin;
    dinamicaAtivaLp.bottomMargin = bottomMargin;
    valorPendenteLp.bottomMargin = bottomMargin;

  }

  /**
   * Opens or closes the scheduling panel without the "schedule only" title.
   */
  private synchronized void configurarJanelaAgendamento(boolean abrir, boolean agendar) {
    this.configurarJanelaAgendamento(abrir, agendar, false);
  }

  /**
   * Opens or closes the scheduling panel with a 400 ms slide; agendar chooses which tab is
   * highlighted and where the selector sits, and somentePraAgendamento chooses the title for
   * schedule-only categories. While open, the sheet, header, GPS button, map gestures, info
   * strips, markers and labels are hidden or disabled.
   */
  private synchronized void configurarJanelaAgendamento(boolean abrir, boolean agendar, boolean somentePraAgendamento) {

      agendamentoAberto = abrir;

      clBottomSheet.setVisibility(abrir ? View.GONE:View.VISIBLE);
      btnConfirmar.setVisibility(abrir ? View.INVISIBLE:View.VISIBLE);

      androidx.transition.Transition t = new Slide(Gravity.BOTTOM);
      t.setDuration(ANIMACAO_AGENDAMENTO_DURACAO_MS);
      t.addTarget(clAgendamento);

      TransitionManager.beginDelayedTransition(clRoot, t);
      clAgendamento.setVisibility(abrir ? View.VISIBLE:View.GONE);

      txtAgora.setTypeface(ResourcesCompat.getFont(this, (agendar ? R.font.source_sans_pro:R.font.source_sans_pro_semibold)));
      txtAgendar.setTypeface(ResourcesCompat.getFont(this, (agendar ? R.font.source_sans_pro_semibold:R.font.source_sans_pro)));

      // The selected tab's text is white on the theme colour unless that colour's contrast with
      // white is below 1.75, in which case both tabs use black.
      double contrast = ColorUtils.calculateContrast(StyleUtil.getThemeColorPrimary(this), Color.WHITE);
      boolean primaryColorMuitoClara = contrast < 1.75;
      txtAgora.setTextColor(ContextCompat.getColor(this, (!agendar && !primaryColorMuitoClara ? R.color.white:R.color.solid_black)));
      txtAgendar.setTextColor(ContextCompat.getColor(this, ((agendar && !primaryColorMuitoClara) ? R.color.white:R.color.solid_black)));
      // The selector slides one selector width to the right for "schedule" and back to 0 for
      // "now".
      imgSeletorAgendamento.animate().translationX(agendar ? imgSeletorAgendamento.getWidth() : 0);

      // Only the tab not currently selected accepts taps.
      txtAgora.setClickable(agendar);
      txtAgendar.setClickable(!agendar);

      // Strips are hidden while the panel is open; closing it lets them show again.
      configurarViewDinamicaAtiva(!abrir);
      configurarViewValorPendente(!abrir);

      if(abrir) {
        txtDinamicaAtiva.setVisibility(View.GONE);
        txtValorPendente.setVisibility(View.GONE);

        txtAgendamento.setText(somentePraAgendamento ? R.string.categoria_somente_agendamento:R.string.agendar_viagem);
      }

      // The chosen date label shows only for the "schedule" tab with a date set.
      if(agendar && dataHoraAgendamento != null) {
          txtDataHoraAgendamento.setVisibility(View.VISIBLE);
          txtDataHoraAgendamento.setText(Util.getDataSemanaDiaMesHora(this, dataHoraAgendamento));
      } else {
          txtDataHoraAgendamento.setVisibility(View.GONE);
      }

      clHeader.setVisibility(abrir ? View.INVISIBLE:View.VISIBLE);
      clGps.setVisibility(abrir ? View.INVISIBLE:View.VISIBLE);
      clSemDestino.setVisibility(!abrir && (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null) ? View.VISIBLE:View.GONE);

      // Map gestures are disabled while the panel is open and restored on close.
      getGoogleMapController().getUiSettings().setAllGesturesEnabled(!abrir);

      mostrarLocalizando(false);
      configurarExibicaoMarcadores(!abrir);

  }


    /**
     * Shows or hides the top pill alert for coupon or photo results. atrasado animates the move
     * over 1000 ms instead of jumping. A shown pill hides the header and schedules its own fade
     * 3000 ms later, which ends in ocultarAlertaPilula restoring the header.
     */
    private synchronized void configurarExibicaoAlertaPilula(boolean exibir, boolean sucesso, boolean atrasado, boolean cupom) {

      clAlertaPilula.setElevation(getResources().getDimension(R.dimen.dimen_20dp));

      // The shown position is twice modal_notificacao_alerta below its resting place; hiding
      // returns it to 0.
      if(atrasado) {
          clAlertaPilula.animate()
                  .translationY(exibir ? (int)(getResources().getDimension(R.dimen.modal_notificacao_alerta)*2f):0f)
                  .setDuration(1000)
                  .setListener(null);
      } else {
          clAlertaPilula.setTranslationY(exibir ? (int)(getResources().getDimension(R.dimen.modal_notificacao_alerta)*2f):0f);
      }

      if(exibir) {

          clHeader.setVisibility(View.GONE);
          clAlertaPilula.setVisibility(View.VISIBLE);

          // Only coupon alerts set exibindoAlertaCupom, which onResume uses to clear a pill left
          // over from before another screen.
          if(cupom) {

              exibindoAlertaCupom = true;

              txtAlertTitle.setText(sucesso ? R.string.cupomAdicionado:R.string.cupomExcluido);

          } else {

              txtAlertTitle.setText((sucesso ? R.string.fotoAdicionada:R.string.erroAoAdicionarFoto));

          }

          imgAlertConfirmar.setVisibility(sucesso ? View.VISIBLE:View.GONE);
          clAlertaPilula.setBackground(ContextCompat.getDrawable(this, (sucesso ? R.drawable.bg_fundo_arredondado_verde:R.drawable.bg_fundo_arredondado_cinza)));
          handler.postDelayed(() -> configurarExibicaoAlertaPilula(false, false, true, cupom), 3000);

      } else {

          // An immediate hide resets everything at once; a delayed hide fades out over 1000 ms and
          // then resets, only if the pill is still visible.
          if(!atrasado) {

              ocultarAlertaPilula();

          } else {

              if(clAlertaPilula.getVisibility() == View.VISIBLE) {
                  clAlertaPilula.animate().alpha(0f).setDuration(1000).setListener(new Animator.AnimatorListener() {
                      @Override
                      public void onAnimationStart(Animator animator) {

                      }

                      @Override
                      public void onAnimationEnd(Animator animator) {

                          // The fade can end after the activity was destroyed; the views are then
                          // left untouched.
                          if(isDestroyed()) { return; }

                          ocultarAlertaPilula();

                      }

                      @Override
                      public void onAnimationCancel(Animator animator) {

                          if(isDestroyed()) { return; }

                          ocultarAlertaPilula();

                      }

                      @Override
                      public void onAnimationRepeat(Animator animator) {

                      }
                  });
              }

          }

      }

  }

    /**
     * Returns the pill to hidden, untranslated and fully opaque so the next show starts from a
     * known state, clears both alert flags and shows the header again.
     */
    private void ocultarAlertaPilula() {
        exibindoAlertaCupom = false;
        exibindoAlertaFoto = false;

        clHeader.setVisibility(View.VISIBLE);
        clAlertaPilula.setVisibility(View.GONE);
        clAlertaPilula.setTranslationY(0f);
        clAlertaPilula.setAlpha(1f);
    }

  /**
   * Places the GPS button above whatever covers the map bottom: the pickup panel's height when it
   * shows; else the peek height plus the surge or pending strip; else the peek height alone. With
   * a pickup fragment that exists but is hidden and no strips, nothing moves.
   */
  private synchronized void ajustarPosicaoBotoesMapa() {

    if(confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible() && (confirmarPartidaFragment.getView() != null) && containerConfirmarPartida.getVisibility() == View.VISIBLE) {

        clGps.animate()
                .translationY(-confirmarPartidaFragment.getView().getHeight());

    } else if(dinamicaAtiva || (valorPendente != null && valorPendente > 0f)) {

        // Example: peek 400 px plus a 48 px surge strip gives -448; surge takes precedence over
        // the pending strip when both apply.
        int translationY = -bottomSheetBehavior.getPeekHeight();
        TextView txtHeight = (dinamicaAtiva ? txtDinamicaAtiva:txtValorPendente);

        translationY -= txtHeight.getHeight();

        clGps.animate().translationY(translationY);

        if(clSemDestino.getVisibility() == View.VISIBLE) {
            clSemDestino.animate().translationY(translationY);
        }

    } else if(confirmarPartidaFragment == null) {

        clGps.animate().translationY(-bottomSheetBehavior.getPeekHeight());

        if(clSemDestino.getVisibility() == View.VISIBLE) {
            clSemDestino.animate().translationY(-bottomSheetBehavior.getPeekHeight());
        }

    }

  }

    /**
     * Builds the estimate request from the current origin, stops, active filters, schedule and
     * coupon and sends it through one service created on first use, whose callback routes the
     * response by the visible step. A false return from enviar shows the connection error with
     * retry.
     */
    private void enviarService(boolean showProgress) {
        EstimativasCategoriasObj objEnviar = new EstimativasCategoriasObj();
        objEnviar.setClienteId(cliSetupObj.getClienteID());
        objEnviar.setLatPartida(novaSetupObj.getEnderecoOrigem().getLat() != null ? novaSetupObj.getEnderecoOrigem().getLat().toString() : null);
        objEnviar.setLngPartida(novaSetupObj.getEnderecoOrigem().getLng() != null ? novaSetupObj.getEnderecoOrigem().getLng().toString() : null);
        objEnviar.setLatlngParadas(novaSetupObj.getListaParadas());
        objEnviar.setFiltrosSolicitacao(filtrosSetupObj.getFiltrosAtivos());

        // Date and time are sent only for a scheduled ride, so scheduled estimates use that
        // moment.
        if (dataHoraAgendamento != null) {
            objEnviar.setData(Util.getSQLDate(dataHoraAgendamento));
            objEnviar.setHora(Util.getStrTime(dataHoraAgendamento));
        }

        if (pagSetupObj.getCupom() != null) {
            objEnviar.setCodigoCupom(pagSetupObj.getCupom().getCodigo());
        }

        if (service == null) {
            service = new EstimativasCategoriasService(this, (result, response, connectionFailed) -> {
                if (response != null) {
                    EstimativasCategoriasObj estCatObj = (EstimativasCategoriasObj) response;
                    if (estCatObj.isSuccess()) {
                        CrashUtil.log("Estimativas recebidas com sucesso");

                        // The response's payment type with the selected id replaces the local one;
                        // with none selected, the first returned type is taken.
                        if (estCatObj.getResponse() != null && estCatObj.getResponse().getTiposPagamento() != null){
                            for (TipoPagamentoObj tipoPagamentoObj: estCatObj.getResponse().getTiposPagamento()){
                                if (pagSetupObj.getTipoPagamento() == null || tipoPagamentoObj.getId().equals(pagSetupObj.getTipoPagamento().getId())){
                                    pagSetupObj.setTipoPagamento(tipoPagamentoObj);
                                }
                            }
                        }

                        // An automatic coupon is applied, marked automatic and recorded in
                        // ultimoCodCupom, so atualizarView neither announces it nor re-estimates
                        // for it.
                        if (estCatObj.getResponse() != null && estCatObj.getResponse().getCupomAutomatico() != null){
                            pagSetupObj.setCupom(estCatObj.getResponse().getCupomAutomatico());
                            pagSetupObj.getCupom().setAutomatico(true);
                            ultimoCodCupom = pagSetupObj.getCupom().getCodigo();
                        }

                        selecionarDescontoAutomaticamente = estCatObj.getResponse().isSelecionarDescontoAutomaticamente();

                        //verifica se estava selecionando o desconto
                        if (descontoFragment != null && descontoFragment.isVisible() && containerDesconto.getVisibility() == View.VISIBLE) {
                            // A response while the discount step is open closes it and the pickup
                            // view, accepts the estimate, stores its cashback when the payment
                            // allows it, and returns to the list with the camera fitted.
                            descontoFragment = null;
                            containerDesconto.setVisibility(View.GONE);
                            configurarConfirmacaoEndereco(false);

                            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
                                confirmarPartidaFragment.dismiss();
                                confirmarPartidaFragment = null;
                                containerConfirmarPartida.setVisibility(View.GONE);
                            }

                            ultimaEstimativaAceita = estCatObj;
                            if(ultimaEstimativaAceita.getResponse().getCashback() != null && pagSetupObj.getTipoPagamento().isPermitirCashback()) {
                                novaSetupObj.setCashback(ultimaEstimativaAceita.getResponse().getCashback());
                                novaSetupObj.salvar(EstimativasCategoriasActivity.this);
                            }

                            popularTelaCategorias(estCatObj);
                            refreshMapPaddings();
                            atualizarMapa();
                            atualizarCamera();
                            handler.postDelayed(() -> atualizarCamera(), 2000);
                            travarInteracoes = false;
                        } else {
                            // With the list visible the estimate is accepted and shown directly.
                            if (isFragmentosEscondidos()) {
                                ultimaEstimativaAceita = estCatObj;
                                if(ultimaEstimativaAceita.getResponse().getCashback() != null && pagSetupObj.getTipoPagamento().isPermitirCashback()) {
                                    novaSetupObj.setCashback(ultimaEstimativaAceita.getResponse().getCashback());
                                    novaSetupObj.salvar(EstimativasCategoriasActivity.this);
                                }
                                popularTelaCategorias(estCatObj);
                                return;
                            }

                            // Otherwise the estimate comes from pickup confirmation: if the
                            // selected category is still offered its new price goes to the
                            // confirm-price dialog; if not, the pickup flow is closed and the list
                            // rebuilt from the returned categories.
                            qtdTentativasErros = 0;
                            btnConfirmar.setEnabled(true);

                            CategoriaObj[] listaCategorias = estCatObj.getResponse().getCategorias();


                            // With automatic discounts, the first payment estimate of the selected
                            // category for the payment type becomes the discount before the new
                            // price is computed.
                            if (selecionarDescontoAutomaticamente) {
                                pagSetupObj.setDesconto(novaSetupObj.getCategoriaObj().getEstimativaPagamentos(pagSetupObj.getTipoPagamento().getTipo())[0]);
                            }

                            // No discount or a discount without percentage prices at 0%.
                            Float percDescontoAplicado = 0f;
                            if (pagSetupObj.getDesconto() != null && pagSetupObj.getDesconto().getPercDesconto() != null) {
                                percDescontoAplicado = pagSetupObj.getDesconto().getPercDesconto();
                            }

                            CategoriaObj cat = new CategoriaObj();
                            boolean categoriaEncontrada = false;
                            for (CategoriaObj category : listaCategorias) {
                                if (novaSetupObj.getCategoriaObj() != null && category != null && novaSetupObj.getCategoriaObj().getId().equals(category.getId())) {
                                    cat = category;
                                    categoriaEncontrada = true;
                                }
                            }

                            if (categoriaEncontrada) {
                                CrashUtil.log("Confirmando novo valor da estimativa");

                                // The estimate is held in estimativaTemporaria until the passenger
                                // accepts it in the dialog.
                                estimativaTemporaria = estCatObj;
                                Float novoValor = cat.getValorEstimativaPagamento(pagSetupObj.getTipoPagamento().getTipo(), percDescontoAplicado, true);
                                exibirConfirmarNovoValorFragment(novoValor, cat);
                            } else {
                                CrashUtil.log("Categoria não encontrada, exibindo as categorias novamente");

                                // The selected category was dropped, so this estimate is accepted
                                // and the pickup view and price dialog are closed before the list
                                // is rebuilt.
                                ultimaEstimativaAceita = estCatObj;
                                if(ultimaEstimativaAceita.getResponse().getCashback() != null && pagSetupObj.getTipoPagamento().isPermitirCashback()) {
                                    novaSetupObj.setCashback(ultimaEstimativaAceita.getResponse().getCashback());
                                    novaSetupObj.salvar(EstimativasCategoriasActivity.this);
                                }
                                if (confirmarPartidaFragment != null) {
                                    confirmarPartidaFragment.dismiss();
                                    confirmarPartidaFragment = null;
                                    containerConfirmarPartida.setVisibility(View.GONE);
                                }

                                if (confirmarNovoValorDialog != null) {
                                    confirmarNovoValorDialog.dismiss();
                                    confirmarNovoValorDialog = null;
                                    btnVoltar.setVisibility(View.VISIBLE);
                                }

                                categorias = listaCategorias;
                                atualizarCategorias();

                                popularTelaCategorias(estCatObj);
                                configurarConfirmacaoEndereco(false);
                                atualizarMapa();
                                atualizarCamera();
                                atualizarView();
                                refreshMapPaddings();
                                ajustarPosicaoBotoesMapa();
                                travarInteracoes = false;
                            }
                        }
                        // Success paths end here; everything below handles a missing or failed
                        // response.
                        return;
                    }
                }

                CrashUtil.log("Erro ao receber estimativas: " + result);

                // On failure, unless the last ride request failed for lack of drivers, the
                // configured categories replace categorias with prices, surge and estimates
                // cleared, so the list still shows categories without values.
                if (!erroNenhumMotorista && !Util.ehVazio(cliSetupObj.getCategorias())) {
                    for (CategoriaObj categoriaObj : cliSetupObj.getCategorias()) {
                        categoriaObj.setEstimativaPagamentos(null);
                        categoriaObj.setDinamicaAreaAtiva(false);
                        categoriaObj.setEstimativaOriginal(null);
                    }
                    valorPendente = null;
                    estimativaId = null;
                    categorias = cliSetupObj.getCategorias();
                    atualizarCategorias();
                    cliSetupObj.salvar(EstimativasCategoriasActivity.this);
                }

                // A connection failure offers a retry; a server error does not.
                if (connectionFailed) {
                    exibirErroEstimativas(getString(R.string.internetNOK), true, 0);
                } else {
                    // The first validation error naming the suspension field shows the
                    // suspended-account dialog; other errors show a plain error that can only
                    // leave the screen.
                    ValidationErrors[] errors = ((DefaultObj) response).getValidationErrors();
                    if (errors != null && SUSPENSO_POR_NOTA.equalsIgnoreCase(errors[0].getField())) {
                        exibirErroEstimativas(result, false, ERRO_SUSPENSO_POR_NOTA);
                    } else {
                        exibirErroEstimativas(result, false, 0);
                    }
                }

                configurarConfirmacaoEndereco(false);
                atualizarView();
                atualizarMapa();

            });
            // The callback shows its own dialogs; setShowError(false) is applied once, when the
            // service is created.
            service.setShowError(false);
        }

        // Progress display is chosen per call: retries, pickup re-estimates and back navigation
        // show it, while the first load and schedule changes do not.
        service.setShowProgress(showProgress);
        boolean enviou = service.enviar(objEnviar);

        if (!enviou) {
            exibirErroEstimativas(getString(R.string.internetNOK), true, 0);
        }
    }

    /**
     * Shows the "values may change" note only for estimates that are not fixed-price, are
     * displayed and have a valid destination.
     */
    private void configurarValoresSujeitosAlteracao() {
        if (!cliSetupObj.getEstimativaPrefixada() && cliSetupObj.getExibir_estimativa_corrida() && novaSetupObj.getEnderecoDestino().isValid()) {
            txtValoresSujeitosAlteracao.setVisibility(View.VISIBLE);
        } else {
            txtValoresSujeitosAlteracao.setVisibility(View.GONE);
        }
    }

    /**
     * Copies a successful estimate into screen state: distance and time, pending-detail ids,
     * estimate id, pending amount, round-trip flag, currency, categories, route, scheduling lead
     * time and whether any category allows scheduling. Client settings and filters are refreshed
     * from it, then the whole view. Failed or empty responses are ignored.
     */
    private void popularTelaCategorias(EstimativasCategoriasObj estCatObj) {
        if (estCatObj == null || estCatObj.getResponse() == null || !estCatObj.isSuccess()) {
            return;
        }

        configurarValoresSujeitosAlteracao();
        // A successful estimate resets the retry counter and enables confirm.
        qtdTentativasErros = 0;
        btnConfirmar.setEnabled(true);

        // Distance and time are kept only as a pair; if either is empty both become null and the
        // request later omits the fare fields.
        if (!Util.ehVazio(estCatObj.getResponse().getEstimativaKm()) && !Util.ehVazio(estCatObj.getResponse().getEstimativaMinutos())) {
            estimativaKm = Float.parseFloat(estCatObj.getResponse().getEstimativaKm());
            estimativaMinutos = Integer.parseInt(estCatObj.getResponse().getEstimativaMinutos());
        } else {
            estimativaKm = null;
            estimativaMinutos = null;
        }

        if (!Util.ehVazio(estCatObj.getResponse().getSolicitacaoValorDetalhes())) {
            solicitacaoValorDetalhes = estCatObj.getResponse().getSolicitacaoValorDetalhes();
        } else {
            solicitacaoValorDetalhes = null;
        }


        permitirReestimativaOpcionalComRetorno = estCatObj.getResponse().isPermitirReestimativaOpcionalComRetorno();
        estimativaId = estCatObj.getResponse().getEstimativaId();
        valorPendente = estCatObj.getResponse().getValorPendente();

        cliSetupObj.carregarFromEstimativaCategoriasObj(this, estCatObj);
        filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, estCatObj.getResponse().getFiltrosSolicitacao());

        // The payment type is reset to the default when none is chosen or when the chosen one has
        // the same type code as the default, so the default's refreshed data replaces it.
        if (pagSetupObj.getTipoPagamento() == null || (cliSetupObj.getTipoPagamentoDefault() != null && pagSetupObj.getTipoPagamento().getTipo().equals(cliSetupObj.getTipoPagamentoDefault().getTipo()))) {
            pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
        }

        siglaMoeda = estCatObj.getResponse().getSiglaMoeda();
        categorias = estCatObj.getResponse().getCategorias();

        // Scheduling is allowed when at least one returned category allows programmed requests;
        // the result is also persisted to client settings.
        permitirAgendamento = false;
        for (CategoriaObj categoria : categorias) {
            if (categoria.isPermitirSolicitacaoProgramada()) {
                permitirAgendamento = true;
                break;
            }
        }

        antecedenciaMinutos = estCatObj.getResponse().getAntecedenciaMinutosAgendamento();
        // Without a chosen date, the picker's default and minimum become now plus the lead time; a
        // 30-minute lead at 14:00 gives 14:30.
        if (antecedenciaMinutos > 0 && dataHoraAgendamento == null) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MINUTE, antecedenciaMinutos);
            pickerAgendamento.setDefaultDate(c.getTime());
            pickerAgendamento.setMinDate(c.getTime());
        }

        // A non-empty encoded route switches the map from arcs to the route.
        polylineCodificada = estCatObj.getResponse().getRotaPolyline();
        possuiRota = !Util.ehVazio(polylineCodificada);

        if (cliSetupObj.isPermitidoAgendarCorrida() != permitirAgendamento) {
            cliSetupObj.setPermitidoAgendarCorrida(permitirAgendamento);
        }
        cliSetupObj.salvar(EstimativasCategoriasActivity.this);

        configurarPermissaoAgendamento();
        // The estimated addresses are recorded before atualizarView so it does not request the
        // same estimate again.
        atualizarUltimosEnderecos();

        atualizarView();
        configurarViewDinamicaAtiva(true);
        configurarViewValorPendente(true);
    }

    /**
     * Applies the accepted estimate after the passenger confirms a new price, like
     * popularTelaCategorias but without rebuilding the list. Here scheduling permission comes from
     * the response's app flag, and the given category becomes the selected one when it has an id.
     */
    private void atualizarValoresUltimaEstimativa(CategoriaObj categoriaObj) {
        if (ultimaEstimativaAceita != null) {
            if (!Util.ehVazio(ultimaEstimativaAceita.getResponse().getEstimativaKm()) && !Util.ehVazio(ultimaEstimativaAceita.getResponse().getEstimativaMinutos())) {
                estimativaKm = Float.parseFloat(ultimaEstimativaAceita.getResponse().getEstimativaKm());
                estimativaMinutos = Integer.parseInt(ultimaEstimativaAceita.getResponse().getEstimativaMinutos());
            } else {
                estimativaKm = null;
                estimativaMinutos = null;
            }
            if (!Util.ehVazio(ultimaEstimativaAceita.getResponse().getSolicitacaoValorDetalhes())) {
                solicitacaoValorDetalhes = ultimaEstimativaAceita.getResponse().getSolicitacaoValorDetalhes();
            } else {
                solicitacaoValorDetalhes = null;
            }
            permitirReestimativaOpcionalComRetorno = ultimaEstimativaAceita.getResponse().isPermitirReestimativaOpcionalComRetorno();
            estimativaId = ultimaEstimativaAceita.getResponse().getEstimativaId();
            valorPendente = ultimaEstimativaAceita.getResponse().getValorPendente();
            cliSetupObj.carregarFromEstimativaCategoriasObj(this, ultimaEstimativaAceita);
            filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, ultimaEstimativaAceita.getResponse().getFiltrosSolicitacao());
            if (pagSetupObj.getTipoPagamento() == null || pagSetupObj.getTipoPagamento().getTipo().equals(cliSetupObj.getTipoPagamentoDefault().getTipo())) {
                pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
            }
            this.siglaMoeda = ultimaEstimativaAceita.getResponse().getSiglaMoeda();
            cliSetupObj.salvar(this);
            permitirAgendamento = ultimaEstimativaAceita.getResponse().getPermiteAgendamentoApp();
            if (categoriaObj != null && !Util.ehVazio(categoriaObj.getId())) {
                novaSetupObj.setCategoriaObj(categoriaObj);
           }
        }
    }

    /**
     * Error dialog with up to two retries: the first two retryable errors offer "try again (2)"
     * and then "(1)", each resending with progress; afterwards, or for non-retryable errors, only
     * leaving the screen remains. The counter resets on each successful estimate.
     */
    private void exibirErroEstimativas(String mensagemErro, boolean tentarNovamente, int tipoErro) {
        // An empty message is replaced by the generic estimate error.
        if (Util.ehVazio(mensagemErro)) {
            mensagemErro = getString(R.string.erroObterCategoriasEstimativas);
        }
        CrashUtil.logException(new Exception("Erro ao obter estimativas: " + mensagemErro));
        if (qtdTentativasErros < 2 && tentarNovamente) {
            qtdTentativasErros++;
            ModalBottomSheet.show(this, getString(R.string.aviso),
                    mensagemErro,
                    null, 0, 0,
                    getString(R.string.tentarNovamente) + " (" + (QTD_MAX_TENTATIVAS_ERRO - qtdTentativasErros) + ")",
                    () -> enviarService(true),
                    getString(R.string.voltarParaTelaInicial),
                    EstimativasCategoriasActivity.this::finish,
                    false, null);
        } else if (ERRO_SUSPENSO_POR_NOTA == tipoErro) {
            // Account suspended
            if (Util.ehVazio(cliSetupObj.getUrlSobre())) {
                // Suspended accounts without an about-page URL only get a close button; with one,
                // a contact button finishes this screen and opens the about screen.
                ModalBottomSheet.show(this, getString(R.string.conta_suspensa),
                        mensagemErro,
                        null, View.GONE, 0,
                        null, null,
                        getString(R.string.fechar),
                        EstimativasCategoriasActivity.this::finish,
                        false, null);
            } else {
                ModalBottomSheet.show(this, getString(R.string.conta_suspensa),
                        mensagemErro,
                        null, 0, 0,
                        getString(R.string.faleConosco),
                        () -> {
                            finish();
                            startActivity(new Intent(this, SobrePassageiroActivity.class));
                            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                        },
                        getString(R.string.fechar),
                        EstimativasCategoriasActivity.this::finish,
                        false, null);
            }
        } else {
            // The plain error leaves the screen as its only action.
            ModalBottomSheet.show(this, getString(R.string.aviso),
                    mensagemErro,
                    null, 0, View.GONE,
                    getString(R.string.voltarParaTelaInicial),
                    EstimativasCategoriasActivity.this::finish,
                    null, null,
                    false, null);
        }
    }

    /**
     * Opens the extras screen under the interaction lock, released again in onResume.
     */
    private void abrirTelaOpcionais() {
        if (travarInteracoes()) {
            startActivity(new Intent(this, OpcionaisActivity.class));
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
        }
    }

    /**
     * Opens address selection limited to destinations, using the newer selection screen when
     * enabled for the client; the lock is released in onResume.
     */
    private void abrirTelaEnderecos() {
        if (travarInteracoes()) {
            Intent intent;
            if (cliSetupObj.isUsarReskinSelecaoEnderecos()) {
                intent = new Intent(this, SelecaoEnderecosActivity.class);
                intent.putExtra(SelecaoEnderecosActivity.INTENT_REABERTA_FROM_TELA_CATEGORIAS, true);
            } else {
                intent = new Intent(this, ChamarTaxiActivity.class);
            }
            intent.putExtra(ChamarTaxiActivity.EXTRA_EXIBIR_SOMENTE_DESTINOS, true);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
        }
    }

    /**
     * Shows the discount step only when the selected category has estimates for the current
     * payment type. The fragment is created once and refreshed later; its first callback closes
     * the step, its second goes to the photo check or the request. An open price dialog is
     * dismissed first.
     */
    private void exibirDescontoFragment() {
        if (novaSetupObj.getCategoriaObj() != null && novaSetupObj.getCategoriaObj().getEstimativaPagamentos(pagSetupObj.getTipoPagamento().getTipo()) != null) {
            if (travarInteracoes()) {
                if (!isDialogNovoValorEscondido()) {
                    confirmarNovoValorDialog.dismiss();
                    confirmarNovoValorDialog = null;
                }
                if (descontoFragment == null) {
                    descontoFragment = DescontoFragment.newInstance(siglaMoeda, insetStatusBar, novaSetupObj.getCategoriaObj().getEstimativaOriginal(), valorPendente);
                    descontoFragment.setCallbacks(() -> {
                        travarInteracoes = false;
                        containerDesconto.setVisibility(View.GONE);
                    }, () -> {
                        travarInteracoes = false;
                        if (cliSetupObj.isExigirFotoCliente() && !cliSetupObj.possuiFotoPassageiro()) {
                            exibirAvisoAdicionarFoto();
                        } else {
                            finalizarSolicitacao();
                        }
                    });
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setReorderingAllowed(true)
                            .add(R.id.fragmentDescontos, descontoFragment)
                            .commit();
                } else {
                    descontoFragment.atualizarView();
                }
                CrashUtil.log("Exibindo fragmento de desconto");
                containerDesconto.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the pickup step: clears routes, hides the balance strip, optionally recentres on the
     * origin at zoom 18, switches the layout, creates the fragment on first use and wires its
     * callbacks for address editing, reference point and confirmation.
     */
    private void exibirConfirmarPartidaFragment(boolean centralizarEndereco, boolean carregarEndereco) {
        apagarRotas();
        containerConfirmarPartida.setVisibility(View.VISIBLE);
        configurarSaldoDisponivel(false);
        if (centralizarEndereco) {
            getGoogleMapController().stopAnimation();
            LatLng latLng = novaSetupObj.getEnderecoOrigem().getLatLng();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_CONFIRMAR_PARTIDA);
            // The camera animates over 400 ms and is moved again to the same target 450 ms later
            // with the first-load flag set, so the settle after recentring shows the stored origin
            // instead of geocoding.
            getGoogleMapController().animateCamera(cameraUpdate, 400, null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    primeiraVezCarregandoEndereco = true;
                    getGoogleMapController().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_CONFIRMAR_PARTIDA));
                }
            }, 450);
        }
        atualizarMapaConfirmarPartida();
        configurarConfirmacaoEndereco(true);
        if (confirmarPartidaFragment == null) {
            CrashUtil.log("Exibindo fragmento de confirmação de partida");
            primeiraVezCarregandoEndereco = true;
            confirmarPartidaFragment = ConfirmarPartidaFragment.newInstance(novaSetupObj.getEnderecoOrigem());
            // commitNow adds the fragment synchronously, so getView below already returns its view
            // for the layout listener.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentConfirmarPartida, confirmarPartidaFragment).commitNow();
        } else {
            // With an existing fragment, carregarEndereco re-geocodes the pin only when asked and
            // the first load has finished.
            if (carregarEndereco && confirmarPartidaFragment.isVisible()) {
                if (!primeiraVezCarregandoEndereco) {
                    carregarEndereco();
                }
            }
        }
        // Before address editing, the current pickup, destination and stops are snapshotted so the
        // result handler can tell what changed and restore the pickup; the pin's address becomes
        // the origin the editor sees.
        confirmarPartidaFragment.setCallbacks(() -> {
            partidaAntigaObj = novaSetupObj.getEnderecoOrigem().clone();
            novaSetupObj.setEnderecoOrigem(confirmarPartidaFragment.getEnderecoAtualObj());
            destinoAntigoObj = novaSetupObj.getEnderecoDestino().clone();
            // LinkedList.clone is shallow: the copy shares its address objects with the request's
            // list.
            paradasAntigasObj = (LinkedList<EnderecoObj>) novaSetupObj.getListaParadas().clone();
            Intent intent = new Intent(this, SelecaoEnderecosActivity.class);
            intent.putExtra(SelecaoEnderecosActivity.INTENT_REABERTA_FROM_TELA_CATEGORIAS, true);
            intent.putExtra("intent_editar_partida", true);
            editarPartidaResultLauncher.launch(intent);
            }, EstimativasCategoriasActivity.this::exibirAdicionarPontoReferenciaFragment, endereco -> {
                // Confirm is refused when the pin gave no address or the fragment's position is
                // invalid.
                if (endereco == null || Util.invalidPosition(confirmarPartidaFragment.getEnderecoAtualObj())) {
                    ModalBottomSheet.show(EstimativasCategoriasActivity.this, getString(R.string.aviso), getString(R.string.impossivelFazerTrajeto));
                    return;
                }
                // A new estimate is required when estimates are shown, a destination is valid, and
                // there is no baseline, a deferred re-estimate, a pin more than 50 m from the
                // baseline, or an edited pickup. The response then opens the price dialog or
                // rebuilds the list; otherwise the request continues with the current price.
                if (cliSetupObj.getExibir_estimativa_corrida() && (partidaOriginalObj == null || precisaReestimar || Util.calcularDistanciaMetrosByLongLat(endereco.getLatLng(), partidaOriginalObj.getLatLng()) > DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR || atualizouPartida) && novaSetupObj.getEnderecoDestino().isValid()) {
                    precisaReestimar = false;
                    partidaAntigaObj = partidaOriginalObj.clone();
                    novaSetupObj.setEnderecoOrigem(endereco);
                    enviarService(true);
                } else {
                    novaSetupObj.setEnderecoOrigem(endereco);
                    continuarSolicitacao();
                }
            }
        );

        View view = confirmarPartidaFragment.getView();
        if (view != null) {
            // Whenever the pickup panel's layout changes, the map's bottom padding, the map
            // buttons and the pin position follow its height.
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (!isConfirmarPartidaEscondido()) {
                        int paddingTop = 0;
                        int paddingBottom = containerConfirmarPartida.getHeight();
                        updateMapPadding(paddingTop, paddingBottom);
                        ajustarPosicaoBotoesMapa();
                        ajustarPosicaoPinEndereco();
                    }
                }
            });
        }
        // The pickup view re-reads the reference point each time it is shown.
        confirmarPartidaFragment.atualizarPontoReferencia();
    }

    /**
     * Centres the pin over the map area above the pickup panel, once: while its translation is 0
     * it moves up by half of map height plus panel height. A 2000 px map with a 600 px panel gives
     * -1300.
     */
    private void ajustarPosicaoPinEndereco() {
        if (clPinConfirmarEndereco.getTranslationY() == 0) {
            alturaOriginalPin = -((containerMapa.getHeight() + containerConfirmarPartida.getHeight())/2);
            clPinConfirmarEndereco.setTranslationY(alturaOriginalPin);
            clPontoConfirmacao.setTranslationY(alturaOriginalPin);
        }
    }

    /**
     * Next step once the price is settled: payment types with discounts go to the discount step,
     * or straight to the request when discounts are automatic; otherwise a required but missing
     * passenger photo prompts for one before finalizarSolicitacao.
     */
    private void continuarSolicitacao() {
        atualizarUltimosEnderecos();
        if (pagSetupObj.getTipoPagamento() != null && pagSetupObj.getTipoPagamento().hasDesconto()) {
            if (selecionarDescontoAutomaticamente) {
                finalizarSolicitacao();
            } else {
                exibirDescontoFragment();
            }
        } else {
            if (cliSetupObj.isExigirFotoCliente() && !cliSetupObj.possuiFotoPassageiro()) {
                exibirAvisoAdicionarFoto();
            } else {
                finalizarSolicitacao();
            }
        }
    }

    /**
     * Switches the main layout between list mode and pickup mode. In pickup mode the sheet,
     * payment row, schedule tabs, strips, markers and labels hide and the pin shows; the pickup
     * container stays hidden while a dialog covers it. Leaving pickup mode dismisses any open
     * dialog.
     */
    private void configurarConfirmacaoEndereco(boolean confirmar) {
        if (confirmar) {
            clSemDestino.setVisibility(View.GONE);
        }
        // The schedule tabs show only in list mode and when scheduling is allowed.
        clAgoraAgendar.setVisibility(confirmar || !permitirAgendamento ? View.GONE : View.VISIBLE);
        coordBottomSheet.setVisibility(confirmar ? View.GONE : View.VISIBLE);
        clBottomSheet.setVisibility(confirmar ? View.GONE : View.VISIBLE);
        btnConfirmar.setVisibility(confirmar ? View.GONE : View.VISIBLE);
        findViewById(R.id.viewSpacing2).setVisibility(confirmar ? View.GONE : View.VISIBLE);
        findViewById(R.id.clMetodoPagamento).setVisibility(confirmar ? View.GONE : View.VISIBLE);
        if (isDialogNovoValorEscondido() && isDialogPontoReferenciaEscondido()) {
            containerConfirmarPartida.setVisibility(confirmar ? View.VISIBLE : View.GONE);
        } else {
            containerConfirmarPartida.setVisibility(View.GONE);
        }
        if (confirmar) {
            txtDataHoraAgendamento.setVisibility(View.GONE);
            txtDinamicaAtiva.setVisibility(View.GONE);
            txtValorPendente.setVisibility(View.GONE);
        } else {
            // Back in list mode the schedule label returns when a date is set.
            txtDataHoraAgendamento.setVisibility(dataHoraAgendamento != null ? View.VISIBLE : View.GONE);
            if (adicionarPontoReferenciaDialog != null) {
                adicionarPontoReferenciaDialog.dismiss();
                adicionarPontoReferenciaDialog = null;
                btnVoltar.setVisibility(View.VISIBLE);
            }
            if (confirmarNovoValorDialog != null) {
                confirmarNovoValorDialog.dismiss();
                confirmarNovoValorDialog = null;
            }
        }
        clPinConfirmarEndereco.setVisibility(confirmar ? View.VISIBLE : View.GONE);
        clPontoConfirmacao.setVisibility(confirmar ? View.VISIBLE : View.GONE);
        configurarViewDinamicaAtiva(!confirmar);
        configurarViewValorPendente(!confirmar);
        configurarExibicaoMarcadores(!confirmar);
        // The current-location marker and circle are shown again in both modes after
        // configurarExibicaoMarcadores may have hidden them.
        if (circleLocalAtual != null && markerLocalAtual != null) {
            circleLocalAtual.setVisible(true);
            markerLocalAtual.setVisible(true);
        }
        ajustarPosicaoBotoesMapa();
    }

    /**
     * Shows the new-price dialog once, hiding the pickup panel and back button. On OK the pending
     * estimate becomes accepted, its cashback applies when the payment allows it, the current
     * origin becomes the new baseline and the request continues.
     */
    private void exibirConfirmarNovoValorFragment(Float novoValor, CategoriaObj categoriaObj){

        containerConfirmarPartida.setVisibility(View.GONE);
        btnVoltar.setVisibility(View.GONE);

        if(confirmarNovoValorDialog == null) {

            CrashUtil.log("Exibindo fragmento de confirmação de novo valor");

            confirmarNovoValorDialog = ConfirmarNovoValorDialog.newInstance(novoValor);

            confirmarNovoValorDialog.setCallback(() -> { // OK

                ultimaEstimativaAceita = estimativaTemporaria;

                // Atualiza o cashback com o da estimativa aceita
                if(pagSetupObj.getTipoPagamento().isPermitirCashback()) {
                    // The cashback is taken from the accepted estimate even when it has none,
                    // clearing a previous one.
                    novaSetupObj.setCashback(ultimaEstimativaAceita.getResponse().getCashback());
                }

                confirmarNovoValorDialog.dismiss();

                confirmarNovoValorDialog = null;
                btnVoltar.setVisibility(View.VISIBLE);

                // The accepted pickup becomes the baseline for later 50 m checks.
                partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();

                atualizarUltimosEnderecos();

                atualizarValoresUltimaEstimativa(categoriaObj);
                continuarSolicitacao();
            });

            confirmarNovoValorDialog.show( getSupportFragmentManager(), "confirmarNovoValor" );
        }
    }

    /**
     * Shows the reference-point dialog once over the hidden pickup panel; on save the reference
     * goes on the request and the pickup view returns without recentring or geocoding.
     */
    private void exibirAdicionarPontoReferenciaFragment(){

        btnVoltar.setVisibility(View.GONE);

        containerConfirmarPartida.setVisibility(View.GONE);

        if(adicionarPontoReferenciaDialog == null) {

            adicionarPontoReferenciaDialog = AdicionarPontoReferenciaDialog.newInstance();

            adicionarPontoReferenciaDialog.setCallbacks(pontoReferencia -> {

                novaSetupObj.setReferenciaPartida(pontoReferencia);

                adicionarPontoReferenciaDialog.dismiss();
                adicionarPontoReferenciaDialog = null;

                btnVoltar.setVisibility(View.VISIBLE);
                exibirConfirmarPartidaFragment(false, false);
            });

            adicionarPontoReferenciaDialog.show( getSupportFragmentManager(), "adicionarPontoReferencia" );
        }
    }

    /**
     * Records the origin and stop coordinates the estimate is based on; an origin without position
     * leaves the old values, and the stop arrays are resized to the current count with missing
     * positions stored as 0,0.
     */
    private void atualizarUltimosEnderecos(){

        if(novaSetupObj.getEnderecoOrigem() != null && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
            ultimaLatPartida = novaSetupObj.getEnderecoOrigem().getLat();
            ultimaLngPartida = novaSetupObj.getEnderecoOrigem().getLng();
        }

        if(novaSetupObj.getListaParadas() != null) {

            ultimaLatParadas = new double[novaSetupObj.getListaParadas().size()];
            ultimaLngParadas = new double[novaSetupObj.getListaParadas().size()];

            for(int i = 0; i < novaSetupObj.getListaParadas().size(); i++) {
                if(novaSetupObj.getListaParadas().get(i).getLatLng() != null){
                    ultimaLatParadas[i] = novaSetupObj.getListaParadas().get(i).getLat();
                    ultimaLngParadas[i] = novaSetupObj.getListaParadas().get(i).getLng();
                }
                else{
                    ultimaLatParadas[i] = 0;
                    ultimaLngParadas[i] = 0;
                }
            }
        }
    }

    /**
     * Builds the ride request from the setup objects and sends it to the scheduling service
     * (scheduling allowed and a date set) or to the immediate-request service. It stops with the
     * estimate error when there is no category, or when estimates are shown, a valid destination
     * exists and the category lacks estimates.
     */
    private void finalizarSolicitacao(){

        if(novaSetupObj.getCategoriaObj() == null || (cliSetupObj.getExibir_estimativa_corrida() && (novaSetupObj.getCategoriaObj().getEstimativaPagamentos() == null || novaSetupObj.getCategoriaObj().getEstimativaOriginal() == null) && novaSetupObj.getEnderecoDestino() != null && novaSetupObj.getEnderecoDestino().isValid())){
            CrashUtil.logException(new Exception("Erro ao finalizar solicitação: categoria ou estimativa nula"));
            exibirErroEstimativas(null, true, 0);

            return;
        }

        SolicitacaoBaseObj.SolicitacaoObj solicitacaoObj = new SolicitacaoBaseObj().new SolicitacaoObj();

        boolean agendar;

        if (permitirAgendamento && dataHoraAgendamento != null) {

            agendar = true;
            solicitacaoObj.setData(Util.getSQLDate(dataHoraAgendamento));
            solicitacaoObj.setHora(Util.getStrTime(dataHoraAgendamento));

            // A scheduled time already in the past is rejected, and the schedule is cleared
            // instead of sending.
            if (dataHoraAgendamento.getTime() <= System.currentTimeMillis()) {
                Util.showMessageAviso(this, R.string.dataAgendamentoInvalida);
                removerAgendamento();

                return;
            }
        } else {

            agendar = false;
            solicitacaoObj.setData(null);
            solicitacaoObj.setHora(null);
        }

        solicitacaoObj.setCliente_id(cliSetupObj.getClienteID());

        solicitacaoObj.setNome_passageiro(cliSetupObj.getNome());
        solicitacaoObj.setTelefone_passageiro(cliSetupObj.getTelefone());

        solicitacaoObj.setObservacao(novaSetupObj.getObservacao());
        solicitacaoObj.setReferenciaPartida(novaSetupObj.getReferenciaPartida());

        // These three options are always sent as false; passenger choices travel in
        // filtros_solicitacao.
        solicitacaoObj.setMotorista_mulher(false);
        solicitacaoObj.setAceita_animais(false);
        solicitacaoObj.setAceita_encomendas(false);

        solicitacaoObj.setFiltros_solicitacao(filtrosSetupObj.getFiltrosAtivos());

        solicitacaoObj.setEndereco_partida(novaSetupObj.getEnderecoOrigem().recuperarLogradouroComNumero());

        if(!Util.ehVazio(novaSetupObj.getEnderecoOrigem().getApelido())) {
            solicitacaoObj.setApelido_endereco_partida(novaSetupObj.getEnderecoOrigem().getApelido());
        }

        if(!Util.ehVazio(taxistaEspecificado)) {
            solicitacaoObj.setTaxista_id(taxistaEspecificado);
        }

        solicitacaoObj.setComplemento_partida(novaSetupObj.getEnderecoOrigem().getComplemento());
        // The pickup neighbourhood falls back to the city when empty.
        solicitacaoObj.setBairro_partida(Util.ehVazio(novaSetupObj.getEnderecoOrigem().getBairro()) ? novaSetupObj.getEnderecoOrigem().getCidade() : novaSetupObj.getEnderecoOrigem().getBairro());
        solicitacaoObj.setNome_cidade_partida(novaSetupObj.getEnderecoOrigem().getCidade());
        solicitacaoObj.setNome_uf_partida(novaSetupObj.getEnderecoOrigem().getUf());

        solicitacaoObj.setLat_partida(novaSetupObj.getEnderecoOrigem().getLat());
        solicitacaoObj.setLng_partida(novaSetupObj.getEnderecoOrigem().getLng());

        solicitacaoObj.setCep_partida(novaSetupObj.getEnderecoOrigem().getCep());
        solicitacaoObj.setEndereco_partida_provider(novaSetupObj.getEnderecoOrigem().getProvider());

        // An origin still taken from GPS is reported as an analytics event before sending.
        if(novaSetupObj.getEnderecoOrigem().isFromGPS()) {
            Util.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_solicitacao), getString(R.string.fa_n_alterou_endereco_origem), null, null);
        }

        // Destination fields are sent only when the destination has a street name.
        if(novaSetupObj.getEnderecoDestino() != null && !Util.ehVazio(novaSetupObj.getEnderecoDestino().getLogradouro())) {
            solicitacaoObj.setLat_desejado(novaSetupObj.getEnderecoDestino().getLat());
            solicitacaoObj.setLng_desejado(novaSetupObj.getEnderecoDestino().getLng());

            solicitacaoObj.setEndereco_desejado(novaSetupObj.getEnderecoDestino().recuperarLogradouroComNumero());

            if (!Util.ehVazio(novaSetupObj.getEnderecoDestino().getApelido())) {
                solicitacaoObj.setApelido_endereco_desejado(novaSetupObj.getEnderecoDestino().getApelido());
            }

            solicitacaoObj.setBairro_desejado(novaSetupObj.getEnderecoDestino().getBairro());
            solicitacaoObj.setNome_cidade_desejado(novaSetupObj.getEnderecoDestino().getCidade());
            solicitacaoObj.setNome_uf_desejado(novaSetupObj.getEnderecoDestino().getUf());

            solicitacaoObj.setEndereco_desejado_provider(novaSetupObj.getEnderecoDestino().getProvider());
        }

        // The last list entry is left out of the stops, matching atualizarMapa, which also skips
        // it when drawing stop markers.
        if(!Util.ehVazio(novaSetupObj.getListaParadas())){
            solicitacaoObj.setParadas(novaSetupObj.getListaParadas().subList(0, (novaSetupObj.getListaParadas().size() - 1)));
        }

        // region Propriedades de FormaPagamento

        solicitacaoObj.setTipo_pagamento(pagSetupObj.getTipoPagamento().getTipo());

        // Voucher and card fields are copied as stored; for in-app card a selected card is
        // required and the request stops with a warning without one.
        solicitacaoObj.setPedido_via_ticket(pagSetupObj.isETicket());
        solicitacaoObj.setPedido_via_voucher(pagSetupObj.isVoucher());

        solicitacaoObj.setBandeira_voucher_pedido_id(pagSetupObj.getBandeira_voucher_id());

        solicitacaoObj.setSerie_voucher_pedido(pagSetupObj.getSerie());
        solicitacaoObj.setNumero_voucher_pedido(pagSetupObj.getNumero());

        solicitacaoObj.setAceita_cartao_credito(pagSetupObj.isCredito());
        solicitacaoObj.setAceita_cartao_debito(pagSetupObj.isDebito());

        if(pagSetupObj.isCartaoApp()){
            ClienteCartoesObj.CartaoObj cartaoObj = pagSetupObj.getCartao();

            if(cartaoObj == null) {
                Util.showMessageAviso(this, R.string.cartaoAppInvalido);
                return;
            }

            solicitacaoObj.setCc_id(cartaoObj.getId());
        }

        float saldoCreditos = cliSetupObj.getSaldoCreditos() != null ? cliSetupObj.getSaldoCreditos().floatValue() : 0f;

        // The wallet is used only when the passenger enabled it, the client allows it, the balance
        // is positive and the payment type accepts credits, the same rule as the balance strip.
        solicitacaoObj.setUtilizarCarteiraCreditos(pagSetupObj.isSaldoCreditosHabilitado() && cliSetupObj.isPermitirCarteiraCreditos() && saldoCreditos > 0f && pagSetupObj.getTipoPagamento().isPermitirPagamentoCreditos());

        pagSetupObj.salvar(this);

        // With automatic discounts the category's first payment estimate becomes the discount, as
        // in the estimate callback.
        if(selecionarDescontoAutomaticamente && pagSetupObj.getTipoPagamento() != null) {
            pagSetupObj.setDesconto(
                novaSetupObj.getCategoriaObj().getEstimativaPagamentos(pagSetupObj.getTipoPagamento().getTipo())[0]
            );
        }

        // estimativa_valor is the discounted price for the payment type when a discount is set,
        // estimativa_valor_integral the undiscounted one.
        Float valorOriginal = novaSetupObj.getCategoriaObj().getEstimativaOriginal();

        Float valorEstimativa = valorOriginal;

        // Verifica se os campos de forma de pagamento estão preenchidos, se sim modifica o valor original da estimativa pelo desconto correspondente
        if(pagSetupObj.getTipoPagamento() != null && pagSetupObj.getDesconto() != null) {
            valorEstimativa = novaSetupObj.getCategoriaObj().getValorEstimativaPagamento(pagSetupObj.getTipoPagamento().getTipo(), pagSetupObj.getDesconto().getPercDesconto());
        }

        // SUBSTITUI O VALOR DA CORRIDA
        if(cliSetupObj.getExibir_estimativa_corrida() && (estimativaKm != null && estimativaMinutos != null && valorEstimativa != null && valorOriginal != null)){
            // Fare fields are sent only when estimates are shown and distance, time and both
            // prices exist; otherwise the values are logged and the request goes without them.
            CrashUtil.log("Substituindo o estimativa_valor de " + solicitacaoObj.getEstimativa_valor() + " para " + valorEstimativa);
            solicitacaoObj.setEstimativa_valor(valorEstimativa.toString());
            solicitacaoObj.setEstimativa_valor_integral(valorOriginal.toString());
            solicitacaoObj.setEstimativa_minutos(estimativaMinutos.toString());
            solicitacaoObj.setEstimativa_km(estimativaKm.toString());
        }
        else{
            CrashUtil.log("exibir_estimativa_corrida = " + cliSetupObj.getExibir_estimativa_corrida() + " estimativaKm = " + estimativaKm + " estimativaMinutos = " + estimativaMinutos + " valorEstimativa = " + valorEstimativa + " valorOriginal = " + valorOriginal);
            CrashUtil.logException(new Exception("Erro ao calcular estimativa de corrida"));
        }

        // Every pending-charge detail id from the estimate is sent so the server links those
        // charges to the request.
        if(!Util.ehVazio(solicitacaoValorDetalhes)) {
            String[] pendenciasIds = new String[solicitacaoValorDetalhes.length];

            for(int i = 0; i < solicitacaoValorDetalhes.length; i++) {
                pendenciasIds[i] = solicitacaoValorDetalhes[i].getId();
            }

            solicitacaoObj.setSolicitacao_pendencias_ids(pendenciasIds);
        }

        // category_id is sent only when more than one category was offered; with a single category
        // it is null.
        if(categorias.length > 1 && novaSetupObj.getCategoriaObj() != null){
            solicitacaoObj.setCategoria_id(categoriaId);
        }
        else{
            solicitacaoObj.setCategoria_id(null);
        }

        // The estimate id ties the request to the prices shown.
        if(estimativaId != null) {
            solicitacaoObj.setEstimativa_id(estimativaId);
        }

        // The discount percentage is sent and stored on the request, 0 when no discount applies.
        if(pagSetupObj.getDesconto() != null){
            solicitacaoObj.setPercDesconto(pagSetupObj.getDesconto().getPercDesconto());

            novaSetupObj.setPercDesconto(pagSetupObj.getDesconto().getPercDesconto());
        }
        else{
            solicitacaoObj.setPercDesconto(0f);

            novaSetupObj.setPercDesconto(0f);
        }

        // The coupon code is stored with the request and cleared from it when there is none.
        if(pagSetupObj.getCupom() != null) {
            solicitacaoObj.setCodigo_cupom(pagSetupObj.getCupom().getCodigo());
            novaSetupObj.setCodigo_cupom(pagSetupObj.getCupom().getCodigo());
        }
        else{
            novaSetupObj.setCodigo_cupom(null);
        }
        // endregion

        // Armazena localmente os dados da nova solicitação
        novaSetupObj.salvar(this);

        // Scheduling permission is persisted for the client only when it is allowed.
        if(permitirAgendamento) {
            cliSetupObj.setPermitidoAgendarCorrida(true);

            cliSetupObj.salvar(this);
        }

        // Se for utilizar cashback (vindo da última estimativa), seta no objeto
        if(novaSetupObj.getCashback() != null && novaSetupObj.getCashback().getId() != null && pagSetupObj.getTipoPagamento().isPermitirCashback()){
            // Cashback from the last estimate is attached only when it has an id and the payment
            // type allows cashback.
            solicitacaoObj.setCashbackId(novaSetupObj.getCashback().getId());
        }

        if (agendar) {
            CrashUtil.log("Agendamento de corrida");

            // Agendar Taxi
            criarServicoAgendamentoTaxi();

            // Both payloads carry the push-notification token as user_id and the app version.
            AgendarTaxiObj agendarTaxiObj = new AgendarTaxiObj();
            agendarTaxiObj.setUser_id(FcmConfigObj.carregar(this).getToken());
            agendarTaxiObj.setVersao(ManagerUtil.getAppVersion(this));
            agendarTaxiObj.setSolicitacao(solicitacaoObj);

            agendamentoService.enviar(agendarTaxiObj);
        } else {
            CrashUtil.log("Chamada de corrida na hora");

            // Solicitar Taxi
            criarServicoChamadaTaxi();

            SolicitarTaxiObj solicitarTaxiObj = new SolicitarTaxiObj();
            solicitarTaxiObj.setUser_id(FcmConfigObj.carregar(this).getToken());
            solicitarTaxiObj.setVersao(ManagerUtil.getAppVersion(this));
            solicitarTaxiObj.setSolicitacao(solicitacaoObj);

            solicitarService.enviar(solicitarTaxiObj);
        }
    }

    /**
     * Clears the date, resets the picker to now plus the lead time and closes the panel with "now"
     * selected; callers re-estimate themselves when needed.
     */
    private void removerAgendamento(){

        dataHoraAgendamento = null;

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, antecedenciaMinutos);

        pickerAgendamento.setDefaultDate(cal.getTime());
        txtDataHoraPicker.setText( Util.getDataSemanaDiaMesHora(this, pickerAgendamento.getDate()) );

        configurarJanelaAgendamento(false, false);
    }

    /**
     * Leaves the discount step back to the pickup view, recentring only when the pickup view had
     * been hidden, and releases the interaction lock.
     */
    private void ocultarEtapaDesconto(){

        travarInteracoes = false;
        containerDesconto.setVisibility(View.GONE);
        primeiraVezCarregandoEndereco = false;

        containerConfirmarPartida.setVisibility(View.VISIBLE);

        exibirConfirmarPartidaFragment(isConfirmarPartidaEscondido(), false);

        atualizarView();
    }

    /**
     * Creates the immediate-request service on first use. On an incomplete post the server is
     * asked whether a ride exists: DIFF_STATUS goes to the main screen, anything else builds and
     * sends the request again through finalizarSolicitacao.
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
							// Exceptions while handling the status check are logged and dropped.
							try {
								if (resposta == ErrConnStatusEnum.DIFF_STATUS) {
									CrashUtil.log("Ocorreu erro de rede, mas a corrida foi solicitada");
									// Chamada ocorreu no back-end, mas não retornou a resposta da API devido a um erro de rede
									Intent main = new Intent(EstimativasCategoriasActivity.this, MainPassageiroActivity.class);
									// The extra tells the main screen it was opened after a
									// request; CLEAR_TOP removes screens above it.
									main.putExtra(Intent.EXTRA_INTENT, Boolean.TRUE);
									main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(main);
									finish();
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
					// The response is handled on the handler's thread since it updates views,
					// fragments and storage.
					EstimativasCategoriasActivity.this.handler.post( new Runnable() {
						public void run() {
                            if (resposta != null) {
                                SolicitarTaxiObj solicitarTaxiObj =  (SolicitarTaxiObj)resposta;
								// Any previously stored request and its address are cleared before
								// either outcome is handled.
								SolicitacaoSetupObj solSetupObj = SolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
								solSetupObj.apagar(EstimativasCategoriasActivity.this); // excluir dados da solicitação anterior
								// Apagar endereço da solicitação anterior
								solSetupObj.getEndereco().apagar(EstimativasCategoriasActivity.this);
                                // On success the last choices, origin and destination history and
                                // request details are stored, a new ride log is created,
                                // notifications are cleared and the main screen opens with
                                // CLEAR_TOP.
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
									// The destination goes into history only when it is valid and
									// has a street name.
									if (destino != null && destino.isValid() && !Util.ehVazio(destino.getLogradouro())) {
										endHistorico.addHistoricoDesejado(EstimativasCategoriasActivity.this, destino.getLat(), destino.getLng(), destino.recuperarLogradouroComNumero(), destino.getBairro(), destino.getCidade(), destino.getUf(), destino.getApelido());
									}
									// Salvar dados da solicitação
									solSetupObj.setSolicitacao(solicitarTaxiObj.getResponse());
                                    Util.log("STATUS CORRIDA CHAMADA = " + solicitarTaxiObj.getResponse().getStatusSolicitacao().getStatus());
									solSetupObj.setClienteID(cliSetupObj.getClienteID());
									solSetupObj.setTimestampSolicitacao(System.currentTimeMillis());
									solSetupObj.setEndereco(preencherEndereco());
									// The PIX code expiry is now plus tempoExpiracao seconds; 300
									// gives now + 300000 ms.
									if (solicitarTaxiObj.getResponse().getTempoExpiracao() != null) {
										solSetupObj.setMomentoExpiracaoCodigoPix(System.currentTimeMillis() + (solicitarTaxiObj.getResponse().getTempoExpiracao() * 1000));
									}
									solSetupObj.setCodigoPixCopiaCola(solicitarTaxiObj.getResponse().getCodigoPixCopiaCola());
									solSetupObj.setValorPix(solicitarTaxiObj.getResponse().getValorPix());
									solSetupObj.salvar(EstimativasCategoriasActivity.this);
									// Criar novo log da corrida
									LogCorrida.getInstance().criarNovoLogCorrida(EstimativasCategoriasActivity.this);
									// Salvar forma de pagamento
									pagSetupObj.salvar(EstimativasCategoriasActivity.this);
									// Marcar endereço de origem como novo
									origem.setNovo(true);
									// Cancelar notificações e voltar para a tela principal
									NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
									notificationManager.cancelAll();
									Intent i = new Intent(EstimativasCategoriasActivity.this, MainPassageiroActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
                                } else {
                                    CrashUtil.log("Erro ao solicitar corrida");
									// Any failed request clears the no-driver flag; only a
									// "taxistas" error below sets it again.
									erroNenhumMotorista = false; // Resetar
									// Verificar se houve erro de validação, se sim, exibir ao usuário para correção
									ValidationErrors[] errosValidacao = solicitarTaxiObj.getValidationErrors();
									// The first validation error decides. For a category error, or
									// whenever the discount step is not visible, the pickup flow
									// is closed and the list restored without re-estimating. Then
									// driver and filter errors show a message, price, tariff or
									// cashback errors re-estimate silently, payment errors offer
									// another method, and photo errors prompt for a photo.
									if (errosValidacao != null && errosValidacao.length > 0) {
										// Verificar se cliente precisa selecionar uma categoria e / ou tipo de pagamento e / ou cadastramento foto e / ou ajustar valor por não existir mais desconto
										if ("categoria_id".equalsIgnoreCase(errosValidacao[0].getField()) || (descontoFragment == null || !descontoFragment.isVisible())) {
											// Se estiver visivel, ocultar fragment de desconto
											if (descontoFragment != null && descontoFragment.isVisible()) {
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
											travarInteracoes = false;
										}
										// With no driver nearby the server's message, or a
										// default, is followed by "cannot request"; the flag keeps
										// current prices on a later failed estimate.
										if ("taxistas".equalsIgnoreCase(errosValidacao[0].getField())) {
											erroNenhumMotorista = true;
											String msgNenhumMotorista = (!Util.ehVazio(errosValidacao[0].getMessage()) ? errosValidacao[0].getMessage() : getString(R.string.nenhum_motorista_proximo)) + ". " + getString(R.string.nao_e_possivel_solicitar) + ".";
											Util.showMessageAviso(EstimativasCategoriasActivity.this, msgNenhumMotorista);
											return;
										} else if ("filtros".equalsIgnoreCase(errosValidacao[0].getField())) {
											// A filter error asks the passenger to change the
											// filters, using the server's message when present.
											String msgNenhumMotorista = (!Util.ehVazio(errosValidacao[0].getMessage()) ? errosValidacao[0].getMessage() : getString(R.string.nenhum_motorista_proximo_filtro)) + ". " + getString(R.string.altere_os_filtros) + ".";
											Util.showMessageAviso(EstimativasCategoriasActivity.this, msgNenhumMotorista);
											return;
										} else if ("valor".equalsIgnoreCase(errosValidacao[0].getField()) || "estimativa_valor".equalsIgnoreCase(errosValidacao[0].getField()) || "tarifa_categoria_id".equalsIgnoreCase(errosValidacao[0].getField()) || "cashback_id".equalsIgnoreCase(errosValidacao[0].getField())) {
											// Price, category tariff or expired cashback errors
											// trigger a new estimate without progress so current
											// values replace the rejected ones.
											CrashUtil.log("Erro de valor, categoria ou cashback vencido");
											// Recalcular estimativa da corrida
											enviarService(false);
										} else if ("tipo_pagamento".equalsIgnoreCase(errosValidacao[0].getField())) {
											// tipo de pagamento indisponível no momento do chamado
											CrashUtil.log("Erro de tipo de pagamento");
											// The button first leaves the discount step if shown,
											// then, in a later message, opens the payment screen
											// under the interaction lock.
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
									// Other failures show the server's message, or a generic one
									// unless the first validation error is "versao".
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
                                // A null response shows the server's message or a generic error.
                                CrashUtil.log("Resposta vazia da api de solicitar corrida");
                                // Resposta vazia?
                                if (!Util.ehVazio(msgErro)) {
            						Util.showMessageAviso(EstimativasCategoriasActivity.this, msgErro);
            					} else {
            						Util.showMessageAviso(EstimativasCategoriasActivity.this, R.string.erroinesperado);
            					}
                            }
						}

						// Copies the origin into the stored request address used by later screens.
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
		solicitarService.setShowError(false);
	}

	/**
	 * Creates the scheduling service on first use. A successful booking shows a confirmation with
	 * the formatted date and a fare note that mentions cashback when one is attached; dismissing
	 * it clears notifications and returns to the main screen. Failures show the server's message
	 * or a generic one.
	 */
	private void criarServicoAgendamentoTaxi() {
		if (agendamentoService == null) {
			agendamentoService = new AgendarTaxiService(this, new ICallback() {
				@Override
				public void callback(String msgErro, Serializable resposta) {
					EstimativasCategoriasActivity.this.handler.post( new Runnable() {
						public void run() {
							// As for immediate requests, stored request data and address are
							// cleared before the result is handled.
							if (resposta != null) {
								AgendarTaxiObj agendarTaxiObj =  (AgendarTaxiObj)resposta;
								SolicitacaoSetupObj solSetupObj = SolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
								solSetupObj.apagar(EstimativasCategoriasActivity.this); // excluir dados da solicitação anterior
								// Apagar endereço da solicitação anterior
								solSetupObj.getEndereco().apagar(EstimativasCategoriasActivity.this);
								if (agendarTaxiObj.isSuccess()) {
									CrashUtil.log("Agendamento de corrida com sucesso");
									// Exibir mensagem de agendamento de corrida com sucesso
									String dataFormatada = Util.getDataHoraFormatada(EstimativasCategoriasActivity.this, dataHoraAgendamento);
									String mensagem = String.format(getString(R.string.agendamentoConfirmado), dataFormatada) + ".";
									// Cashback counts as attached only with a non-empty id.
									boolean comCashback = novaSetupObj.getCashback() != null && !Util.ehVazio(novaSetupObj.getCashback().getId());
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
		agendamentoService.setShowError(false);
	}

    /**
     * Test-and-set lock: returns true and locks when free, false when already locked. Callers open
     * another screen or step only on true; onResume, the discount callbacks and the close paths
     * reset the field.
     */
    private synchronized boolean travarInteracoes() {
        if (!travarInteracoes) {
            travarInteracoes = true;
            return true;
        }
        return false;
    }

    /**
     * Map padding keeps markers clear of overlays. Does nothing until the map and views exist.
     */
    private synchronized void refreshMapPaddings() {
        if (!hasGoogleMapController() || clHeader == null || clBottomSheet == null || txtDinamicaAtiva == null || txtDataHoraAgendamento == null) return;
        // In list mode the bottom is the peek height plus the surge or pending strip: peek 400 px
        // with a 48 px strip gives 448.
        int bottom = (!dinamicaAtiva && txtValorPendente.getVisibility() != View.VISIBLE) ? bottomSheetBehavior.getPeekHeight() : (bottomSheetBehavior.getPeekHeight() + (dinamicaAtiva ? txtDinamicaAtiva.getHeight() : txtValorPendente.getHeight()));
        // The top is header plus status bar, plus the schedule label when shown; in pickup mode
        // only the pickup panel's height pads the bottom.
        if (isFragmentosEscondidos()) {
            updateMapPadding((txtDataHoraAgendamento.getVisibility() == View.VISIBLE ? (clHeader.getHeight() + insetStatusBar + txtDataHoraAgendamento.getHeight()) : (clHeader.getHeight() + insetStatusBar)), bottom);
        } else {
            updateMapPadding(0, containerConfirmarPartida.getHeight());
        }
    }

    /**
     * Creates or moves the origin and destination markers with address labels (the destination
     * label also shows distance and time), redraws stop markers, draws the route or arcs and fits
     * the camera. A marker whose address lost its position is removed with its label and measured
     * size.
     */
    public void atualizarMapa() {
        if (!hasGoogleMapController()) return;
        BitmapDescriptor iconMarker;
        MarkerOptions markerOptions;

        boolean possuiDestino = novaSetupObj.getEnderecoDestino() != null && novaSetupObj.getEnderecoDestino().getLatLng() != null;

        //Inserir marcadores
        if (novaSetupObj.getEnderecoOrigem() != null && !Util.ehVazio(novaSetupObj.getEnderecoOrigem().getEndereco()) && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
            // Markers are created once and then moved, so label views bound to them stay attached.
            if (markerOrigem == null) {
                iconMarker = BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_partida)).getBitmap());
                markerOptions = new MarkerOptions()
                        .position(novaSetupObj.getEnderecoOrigem().getLatLng())
                        .anchor(0.5f, 0.85f)
                        .icon(iconMarker);
                markerOrigem = getGoogleMapController().addMarker(markerOptions);
            } else {
                markerOrigem.setPosition(novaSetupObj.getEnderecoOrigem().getLatLng());
            }
            String displayNameResumido = novaSetupObj.getEnderecoOrigem().getDisplayNameResumido();
            // Label text falls back from the short display name to the street, then to the full
            // address.
            if (Util.ehVazio(displayNameResumido)) displayNameResumido = Util.ehVazio(novaSetupObj.getEnderecoOrigem().getLogradouro()) ? novaSetupObj.getEnderecoOrigem().getEndereco() : novaSetupObj.getEnderecoOrigem().getLogradouro();
            enderecoViewManager.createView(markerOrigem, displayNameResumido, null, null, this::abrirTelaEnderecos, size -> {
                larguraWindowOrigem = size.x;
                alturaWindowOrigem = size.y;
            });
        } else if (markerOrigem != null) {
            enderecoViewManager.removeMarkerView(markerOrigem);
            markerOrigem.remove();
            markerOrigem = null;
            larguraWindowOrigem = 0;
            alturaWindowOrigem = 0;
        }

        if (possuiDestino) {
            if (markerDestino == null) {
                Bitmap bitmapIconeDestino = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_destino)).getBitmap();
                markerOptions = new MarkerOptions()
                        .position(novaSetupObj.getEnderecoDestino().getLatLng())
                        .anchor(0.5f, 0.88f)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmapIconeDestino));
                markerDestino = getGoogleMapController().addMarker(markerOptions);
            } else {
                markerDestino.setPosition(novaSetupObj.getEnderecoDestino().getLatLng());
            }
            String displayNameResumido = novaSetupObj.getEnderecoDestino().getDisplayNameResumido();
            if (Util.ehVazio(displayNameResumido)) displayNameResumido = Util.ehVazio(novaSetupObj.getEnderecoDestino().getLogradouro()) ? novaSetupObj.getEnderecoDestino().getEndereco() : novaSetupObj.getEnderecoDestino().getLogradouro();
            enderecoViewManager.createView(markerDestino, displayNameResumido, estimativaKm, estimativaMinutos, this::abrirTelaEnderecos, size -> {
                larguraWindowDestino = size.x;
                alturaWindowDestino = size.y;
            });
        } else if (markerDestino != null) {
            enderecoViewManager.removeMarkerView(markerDestino);
            markerDestino.remove();
            markerDestino = null;
            larguraWindowDestino = 0;
            alturaWindowDestino = 0;
        }
        // Stop markers are always recreated, since the number of stops may have changed.
        if (!Util.ehVazio(markerParadas)) {
            for (Marker marker : markerParadas) marker.remove();
        }
        markerParadas = new ArrayList<>();
        // Only entries before the last one are drawn as stops; a stop without position is logged
        // and skipped.
        if ((novaSetupObj.getListaParadas().size() - 1) > 0) {///Não considerar o último item da lista
            EnderecoObj enderecoObj;
            for (int i = 0; i < novaSetupObj.getListaParadas().size() - 1; i++) {
                enderecoObj = novaSetupObj.getListaParadas().get(i);
                if (enderecoObj.getLatLng() != null) {
                    Bitmap bitmapIconeParada = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_parada)).getBitmap();
                    markerOptions = new MarkerOptions()
                            .position(enderecoObj.getLatLng())
                            .anchor(0.5f, 0.82f)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmapIconeParada));
                    markerParadas.add(getGoogleMapController().addMarker(markerOptions));
                } else {
                    CrashUtil.logException(new Exception("LatLng da parada " + i + " (" + enderecoObj.getEndereco() + ") é nula"));
                }
            }
        }

        // Arcs are drawn only after the first map pass when no route exists; otherwise the encoded
        // route is drawn, and only in list mode.
        if (Util.ehVazio(polylineCodificada) && !primeiraVezCarregandoMapa && !possuiRota) {
            desenharArcos();
        } else {
            if (isFragmentosEscondidos()) desenharRota();
        }

        atualizarCamera();

        // Address views are shown once, after the first pass has created their markers.
        if (primeiraVezCarregandoMapa) {
            handler.post(() -> enderecoViewManager.exibirViews());
            primeiraVezCarregandoMapa = false;
        }
    }

    /**
     * Completes an origin that has a valid position but no address, neighbourhood or city: first
     * from local history for that position, else by asynchronous reverse geocoding with confirm
     * disabled until the answer. Each path copies the data and runs the check again.
     */
    private void atualizarEnderecoOrigem() {
        EnderecoObj enderecoOrigem = novaSetupObj.getEnderecoOrigem();
        if (!Util.invalidPosition(enderecoOrigem) && Util.ehVazio(enderecoOrigem.getEndereco()) && Util.ehVazio(enderecoOrigem.getBairro()) && Util.ehVazio(enderecoOrigem.getCidade())) {///Recarregar o endereço, pois o mesmo está incompleto
            ClienteHistoricoObj.HistoricoEndereco historicoEndereco = ClienteHistoricoObj.getInstance(EstimativasCategoriasActivity.this).getEnderecoFromLatLngObj(new LatLongObj(enderecoOrigem.getLat(), enderecoOrigem.getLng()));
            if (historicoEndereco != null) {
                enderecoOrigem.copyDataFrom(EstimativasCategoriasActivity.this, historicoEndereco);
                atualizarEnderecoOrigem();
            } else {
                btnConfirmar.setEnabled(false);
                LocationGooglePlayRetriever.getInstance(EstimativasCategoriasActivity.this).getEndereco(EstimativasCategoriasActivity.this, enderecoOrigem.getLat(), enderecoOrigem.getLng(), cliSetupObj.getUsar_geocode_nativo_gps(), 1, new ICallbackAddress() {
                    @Override
                    public void callback(EnderecoObj prox) {
                        enderecoOrigem.copyDataFrom(prox);
                        atualizarEnderecoOrigem();
                        btnConfirmar.setEnabled(true);
                        atualizarMapa();
                    }
                });
                atualizarMapa();
            }
        }
    }

    /**
     * With scheduling allowed, the tabs show and get their listeners: "now" clears an existing
     * date after confirmation and re-estimates, "schedule" opens the panel when no date is set,
     * and the date label reopens it. Otherwise all scheduling views hide and a notice appears if a
     * date was chosen.
     */
    private void configurarPermissaoAgendamento() {
        if (permitirAgendamento) {
            clAgoraAgendar.setVisibility(View.VISIBLE);
            boolean agendadoTemData = dataHoraAgendamento != null;
            // "Now" accepts taps only while a date is set, since it only serves to remove it.
            txtAgora.setClickable(agendadoTemData);
            txtDataHoraAgendamento.setVisibility(agendadoTemData ? View.VISIBLE : View.GONE);
            txtAgora.setOnClickListener(view -> {
                if (dataHoraAgendamento != null) {
                    ModalBottomSheet.show(
                            this,
                            getString(R.string.certezaExcluirAgendamento),
                            getString(R.string.acaoNaoPodeSerDesfeita),
                            0,
                            0,
                            getString(R.string.sim),
                            () -> {
                                removerAgendamento();
                                enviarService(false);
                            },
                            getString(R.string.nao),
                            null
                    );
                }
            });
            txtAgendar.setOnClickListener(view -> {
                if (dataHoraAgendamento == null) configurarJanelaAgendamento(true, true);
            });
            txtDataHoraAgendamento.setOnClickListener(view -> configurarJanelaAgendamento(true, false));
        } else {
            clAgoraAgendar.setVisibility(View.GONE);
            clAgendamento.setVisibility(View.GONE);
            txtDataHoraAgendamento.setVisibility(View.GONE);
            if (dataHoraAgendamento != null) {
                ModalBottomSheet.show(
                        this,
                        getString(R.string.agendamentoIndisponivel),
                        getString(R.string.agendamentoFoiRemovido)
                );
            }
        }
    }

    /**
     * Draws the current location: the marker is created on the first fix and later slides to each
     * new fix over 1000 ms, carrying the circle's centre with it. The circle's radius is the fix
     * accuracy in metres and is animated towards each new value.
     */
    @Override
    public void measurementTaken(GPSDataObj gpsDataObj, boolean repeatedMeasurement) {
        super.measurementTaken(gpsDataObj, repeatedMeasurement);

        if (!hasGoogleMapController()) return;
        if (markerLocalAtual == null) {
            Bitmap bitmapIconeLocalAtual = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_local_atual)).getBitmap();
            // zIndex -1 keeps the location dot below the address markers.
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(gpsDataObj.getLatLng())
                    .anchor(0.5f, 0.5f)
                    .zIndex(-1f)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmapIconeLocalAtual));
            markerLocalAtual = getGoogleMapController().addMarker(markerOptions);
        } else {
            animateMarkerToGB(markerLocalAtual, gpsDataObj.getLatLng(), new LatLngInterpolator.Linear(), 1000, new ISimpleCallback<LatLng>() {
                @Override
                public void callback(LatLng obj) {
                    if (circleLocalAtual != null) circleLocalAtual.setCenter(obj);
                }
            });
        }
        if (circleLocalAtual == null) {
            CircleOptions circleOptions = new CircleOptions()
                    .center(gpsDataObj.getLatLng())
                    .radius(gpsDataObj.getAcuracia())
                    .fillColor(ContextCompat.getColor(this, R.color.azul_marcador_local_transparente))
                    .strokeWidth(2)
                    .strokeColor(ContextCompat.getColor(this, R.color.azul_marcador_local));
            circleLocalAtual = getGoogleMapController().addCircle(circleOptions);
        } else {
            circleLocalAtual.setCenter(gpsDataObj.getLatLng());
            this.handler.removeCallbacks(animarPrecisaoGpsRunnable);
            double targetRadius = gpsDataObj.getAcuracia();///Raio em metros
            double currentRadius = circleLocalAtual.getRadius();
            // The step is a thirtieth of the gap, so the radius reaches its target in about 30
            // frames of 16 ms. Example: 60 m to 15 m steps by 1.5 m and ends after about 480 ms.
            double velocidade = Math.abs(targetRadius - currentRadius) / 30;

            animarPrecisaoGpsRunnable = new Runnable() {
                @Override
                public void run() {
                    if (circleLocalAtual == null) return;
                    double currentRadius = circleLocalAtual.getRadius();
                    // Verificar se a diferença é pequena o suficiente para parar a animação
                    if (Math.abs(currentRadius - targetRadius) <= velocidade) {
                        // Within one step of the target the radius snaps to it and the loop ends;
                        // equal radii end on the first run.
                        circleLocalAtual.setRadius(targetRadius);
                        return;
                    }
                    // Ajustar o raio gradualmente em direção ao targetRadius
                    double newRadius = currentRadius < targetRadius ? currentRadius + velocidade : currentRadius - velocidade;
                    circleLocalAtual.setRadius(newRadius);
                    handler.postDelayed(animarPrecisaoGpsRunnable, 16); // Chama novamente em ~60 FPS
                }
            };
            this.handler.post(animarPrecisaoGpsRunnable);
        }
    }

    /**
     * Fits the camera to the origin, route points, destination (or the current location when there
     * is no destination) and stops with 50dp padding. Runs only in list mode with an origin
     * marker; atualizarMapa creates markerParadas in the same pass as markerOrigem.
     */
    private void atualizarCamera() {
        if (hasGoogleMapController() && markerOrigem != null && isFragmentosEscondidos()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(markerOrigem.getPosition());

            int padding = (int) getResources().getDimension(R.dimen.dimen_50dp);

            if (polylineRota != null) for (LatLng point : polylineRota.getPoints()) {
                builder.include(point);
            }
            if (markerDestino != null) {
                builder.include(markerDestino.getPosition());
            } else {
                if (markerLocalAtual != null) {
                    builder.include(markerLocalAtual.getPosition());
                }
            }
            for (Marker parada : markerParadas) builder.include(parada.getPosition());

            // A bounds update the map cannot apply throws IllegalStateException, which is logged
            // instead of propagated.
            try {
                CameraUpdate cameraUpdate;
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                getGoogleMapController().animateCamera(cameraUpdate);
            } catch (IllegalStateException e) {
                CrashUtil.logException(e);
            }
        }
    }

    /**
     * In pickup mode, centres on the current-location marker at zoom 18, or on posicaoOriginal
     * when there is no usable marker, setting the first-load flag so the stored origin is shown
     * after the move.
     */
    private void atualizarCameraFocarPassageiro() {
        if (hasGoogleMapController() && !Util.invalidPosition(posicaoOriginal) && !isFragmentosEscondidos()) {

            LatLng posicao = posicaoOriginal;
            if (markerLocalAtual == null || Util.invalidPosition(markerLocalAtual.getPosition())) {
                posicao = posicaoOriginal;
                primeiraVezCarregandoEndereco = true;
            } else {
                posicao = markerLocalAtual.getPosition();
            }
            try {
                CameraUpdate cameraUpdate;
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(posicao, ZOOM_CONFIRMAR_PARTIDA);
                getGoogleMapController().animateCamera(cameraUpdate, 400, null);
            } catch (IllegalStateException e) {
                CrashUtil.logException(e);
            }
        }
    }

    /**
     * Draws the decoded route after removing old lines; nothing is drawn without a destination
     * marker or when decoding returns null.
     */
    private void desenharRota() {
        if (!hasGoogleMapController()) return;
        apagarRotas();
        if (markerDestino == null) return;

        PolylineOptions polylineOptions = RotaManager.carregar(EstimativasCategoriasActivity.this).obterPolyline(polylineCodificada);
        if (polylineOptions != null) {
            polylineRota = getGoogleMapController().addPolyline(polylineOptions);
        }
    }

    /**
     * Draws a curved arc from origin through each stop to destination as a chain of short
     * transparent polylines, then an animation turns them grey one after another from the origin
     * end. Requires origin and destination markers.
     */
    private void desenharArcos(){
        if (!hasGoogleMapController() || markerOrigem == null){
            return;
        }

        GoogleMap map = getGoogleMapController();
        apagarRotas();

        if(markerDestino == null){
            return;
        }

        // Carregando as polylines
        LatLng[] coordenadasPontos = new LatLng[markerParadas.size() + 2];
        // Each leg runs from the previous point to the next stop, or to the destination on the
        // last leg.
        LatLng beg = markerOrigem.getPosition(),
                end = null;

        coordenadasPontos[0] = beg; // origem
        LinkedList<LatLng> polylineCoordinates = new LinkedList<>();
        for (int i = 0; i < markerParadas.size() + 1; i++){
            end = i == markerParadas.size() ? markerDestino.getPosition() : markerParadas.get(i).getPosition();
            coordenadasPontos[i + 1] = end;
            // Each leg's points run from its end back to its start and are prepended, so the list
            // goes from destination back to origin.
            polylineCoordinates.addAll(0, getPolyline(beg, end).getPoints());
            beg = end;
        }

        // Desenhando os arcos
        polylineList = new LinkedList<>();
        // Segments of five points sharing endpoints: with one 102-point leg, chunks cover points
        // 0-4, 4-8 up to 96-100, plus a final 100-101 chunk, 26 polylines in all.
        PolylineOptions polylineOptions = new PolylineOptions();
        // Colour 0 is fully transparent, so the arcs are invisible until the animation colours
        // them.
        int corTransparente = 0;
        float larguraLinhaPx = 4f * getResources().getDisplayMetrics().density;
        for (LatLng coordenada : polylineCoordinates){
            if (polylineOptions.getPoints().size() >= 4){
                polylineOptions.add(coordenada);
                polylineOptions.width(larguraLinhaPx);
                polylineOptions.color(corTransparente);
                polylineOptions.startCap(new RoundCap())
                        .endCap(new RoundCap());

                polylineList.add(map.addPolyline(polylineOptions));
                polylineOptions = new PolylineOptions();
            }
            polylineOptions.add(coordenada);
        }
        polylineOptions.width(5f);
        polylineOptions.color(corTransparente);
        polylineOptions.startCap(new RoundCap())
                .endCap(new RoundCap());
        polylineList.add(map.addPolyline(polylineOptions));

        ValueAnimator colorAnimation = ValueAnimator.ofFloat(0f, 1f);
        // One run per leg plus one repeat, each lasting 600 ms per leg, starting after 600 ms.
        colorAnimation.setRepeatCount(markerParadas.size() + 1);
        colorAnimation.setDuration((markerParadas.size() + 1)* 600);
        colorAnimation.setStartDelay(600);
        colorAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public int lastFractionIndex = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float fracao = animator.getAnimatedFraction();

                // Polylines are coloured from the end of the list, which is the origin side, up to
                // the share given by the animated fraction; lastFractionIndex keeps earlier ones
                // from being redone.
                for(int indicePolyline = lastFractionIndex; indicePolyline < polylineList.size() * fracao; indicePolyline++){
                    polylineList.get(polylineList.size() - 1 - indicePolyline)
                            .setColor(ContextCompat.getColor(EstimativasCategoriasActivity.this, R.color.polyline_cinza));
                    lastFractionIndex = indicePolyline;
                }
            }

        });
        colorAnimation.start();
    }

    /**
     * Removes the route and all arc segments from the map; the fields still hold the removed
     * objects.
     */
    private void apagarRotas(){
        if (polylineRota != null){
            polylineRota.remove();
        }
        if (!Util.ehVazio(polylineList)){
            for (Polyline p : polylineList){
                p.remove();
            }
        }
    }

    /**
     * Builds a circular arc between two points whose chord spans 90 degrees at the centre,
     * returned from end to beg. Example: points 2000 m apart give dist 1000 m, radius about 1414
     * m, and a centre 1000 m from the chord's midpoint.
     */
    private PolylineOptions getPolyline(LatLng beg, LatLng end){
        PolylineOptions polylineOptions = new PolylineOptions();

        // Calculando o vértice
        double inc = Math.PI / 4;
        double dist = SphericalUtil.computeDistanceBetween(beg, end) / 2;
        double raio = dist / Math.sin(inc);
        double hip = Math.cos(inc) * raio;
        double ang = SphericalUtil.computeHeading(beg, end);
        // The arc bends to one side or the other depending on whether beg lies east or west of
        // end.
        int dir = beg.longitude - end.longitude > 0 ? -1 : 1;

        // Centre: move half the chord along the heading to the midpoint, then hip metres
        // perpendicular to it.
        LatLng vertice_centro = SphericalUtil.computeOffset(SphericalUtil.computeOffset(beg, dist, ang), hip, ang + (dir * 90));

        // Calculando os pontos para compor o arco
        polylineOptions.add(end);
        double anguloInicial = SphericalUtil.computeHeading(vertice_centro, end);
        int points = 100;
        for(int indicePonto = 0 ; indicePonto <  points ; indicePonto++){
            // 100 steps of 0.9 degrees sweep 0 to 89.1 degrees from end's heading, and beg closes
            // the last gap.
            double anguloPasso = indicePonto * (90 / (double) points);
            polylineOptions.add(SphericalUtil.computeOffset(vertice_centro, raio, dir * -1 * anguloPasso + anguloInicial));
        }

        polylineOptions.add(beg);

        return polylineOptions;
    }

    /**
     * Mostra as vizibilidades
     *
     * @param show Para mostrar ou não.
     */
    private void mostrarLocalizando(boolean show){
        // Shows the rotating GPS icon once per cycle and schedules its own hide after
        // ANIMACAO_GPS_DURACAO_MS; the hide restores the static position icon.
        if (show && !imgGps.isShown() && !localizandoVisivel) {
            localizandoVisivel = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    imgGps.setVisibility(View.VISIBLE);
                    imgPositionGps.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(EstimativasCategoriasActivity.this, R.anim.anim_rot_clock);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    imgGps.startAnimation(animation);
                    handler.postDelayed(()-> mostrarLocalizando(false), ANIMACAO_GPS_DURACAO_MS);
                }
            });
        }

        if (!show & imgGps.isShown() && localizandoVisivel) {
            localizandoVisivel = false;
            imgGps.clearAnimation();
            imgGps.setVisibility(View.GONE);
            imgPositionGps.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides all map content except the pickup pin: markers, address labels, stops, arcs,
     * route and current location.
     */
    private void configurarExibicaoMarcadores(boolean mostrar) {
        if(!hasGoogleMapController()) return;

        if(markerOrigem != null) {
            markerOrigem.setVisible(mostrar);
        }
        if(markerDestino != null) {
            markerDestino.setVisible(mostrar);
        }
        clEnderecoViews.setVisibility(mostrar ? View.VISIBLE : View.GONE);
        if(!Util.ehVazio(markerParadas)) {
            for (Marker p : markerParadas) {
                p.setVisible(mostrar);
            }
        }
        if(!Util.ehVazio(polylineList)){
            for (Polyline p : polylineList){
                p.setVisible(mostrar);
            }
        }
        if(polylineRota != null) {
            polylineRota.setVisible(mostrar);
        }

        if(markerLocalAtual != null) markerLocalAtual.setVisible(mostrar);
        if(circleLocalAtual != null) circleLocalAtual.setVisible(mostrar);
    }

    /**
     * Anchors the origin and destination labels. When both labels have been measured, it uses the
     * best scored pair from obterAncorasMarcadores; otherwise, or when no pair scores, fallback
     * anchors place each label by the other point's relative position.
     */
    private void configurarAncorasMarcadores() {
        if(!hasGoogleMapController() || markerOrigem == null) return;

        // verificando se os marcadores coidem
        boolean daoPraColar = false;
        if(markerDestino != null && novaSetupObj.getEnderecoDestino().getLatLng() != null
                && alturaWindowOrigem > 0
                && alturaWindowDestino > 0) {

            float[] ancoras = obterAncorasMarcadores(markerOrigem, markerDestino, larguraWindowOrigem, alturaWindowOrigem, larguraWindowDestino, alturaWindowDestino);
            if(ancoras != null) {
                enderecoViewManager.setAncoraJanela(markerOrigem, ancoras[0], ancoras[1], true);
                enderecoViewManager.setAncoraJanela(markerDestino, ancoras[2], ancoras[3], true);
                daoPraColar = true;
            }
        }

        if (!daoPraColar) {
            // Âncoras padrão, pela posição relativa entre origem e destino

            boolean setParaColar = novaSetupObj.getEnderecoOrigem().getLatLng() != null && novaSetupObj.getEnderecoDestino().getLatLng() != null;

            // Fallback for the origin without a destination: with the candidate formula in
            // obterAncorasMarcadores, (-0.1, 0.5) puts the window centre 0.6 widths to the right
            // of the point at the same height.
            float anchorX = -0.1f;
            float anchorY = 0.5f;

            if(markerOrigem != null) {
                if(markerDestino != null && setParaColar) {
                    // With both points, x is 0.45 when the other point lies west and 0.55
                    // otherwise, and y is 1.7 when it lies south and -0.70000005 otherwise; 1.7
                    // puts the window centre 1.2 heights above the point.
                    anchorX = novaSetupObj.getEnderecoDestino().getLng() < novaSetupObj.getEnderecoOrigem().getLng() ? 0.45f : 0.55f;
                    anchorY = novaSetupObj.getEnderecoDestino().getLat() < novaSetupObj.getEnderecoOrigem().getLat() ? 1.7f : -0.70000005f;
                }
                enderecoViewManager.setAncoraJanela(markerOrigem, anchorX, anchorY, true);
            }

            // The destination mirrors the origin's test, with (0.55, -0.70000005) when no origin
            // is set.
            anchorX = 0.55f;
            anchorY = -0.70000005f;

            if(markerDestino != null) {
                if(markerOrigem != null && setParaColar) {
                    anchorX = novaSetupObj.getEnderecoOrigem().getLng() < novaSetupObj.getEnderecoDestino().getLng() ? 0.45f : 0.55f;
                    anchorY = novaSetupObj.getEnderecoOrigem().getLat() < novaSetupObj.getEnderecoDestino().getLat() ? 1.7f : -0.70000005f;
                }
                enderecoViewManager.setAncoraJanela(markerDestino, anchorX, anchorY, true);
            }
        }
    }

    /**
     * Picks anchor proportions for both labels from 24 candidates: a candidate is kept for a label
     * when its window does not touch the other marker and is nearer its own marker, then every
     * kept pair is scored by mutual overlap times on-screen visibility. Returns the
     * highest-scoring pair, or null when none scores above 0.
     */
    private float[] obterAncorasMarcadores(Marker markerOrigem, Marker markerDestino, int larguraJanelaOrigem, int alturaJanelaOrigem, int larguraJanelaDestino, int alturaJanelaDestino) {
        // An unmeasured map container gives no result.
        if(!hasGoogleMapController() || containerMapa == null || containerMapa.getWidth() == 0 || containerMapa.getHeight() == 0) return null;

        Projection projection = getGoogleMapController().getProjection();
        Point ponto1 = projection.toScreenLocation(markerOrigem.getPosition());
        Point ponto2 = projection.toScreenLocation(markerDestino.getPosition());

        // Definir limites
        int larguraMapa = containerMapa.getWidth() - 10;
        // The usable area is the map minus 5 px on each side and minus the map's top and bottom
        // paddings; points are shifted into that area's coordinates.
        int alturaMapa = containerMapa.getHeight() - mapTopPadding - mapBottomPadding;

        if(alturaMapa <= 0) {
            CrashUtil.log("Altura do mapa menor ou igual a zero.");
        }

        Point limiteMinimo = new Point(0, 0);
        Point limiteMaximo = new Point(larguraMapa, alturaMapa);

        // Ajustar tamanho encontrado
        ponto1.y -= mapTopPadding;
        ponto2.y -= mapTopPadding;
        ponto1.x -= 5;
        ponto2.x -= 5;

        // The other marker is treated as a square of map_dot_marker_size on each side.
        int tamanhoMarcador = (int) getResources().getDimension(R.dimen.map_dot_marker_size);
        int alturaMarcador = (int) getResources().getDimension(R.dimen.map_dot_marker_size);

        // Candidate anchors around the marker: left column, top row, right column and a row below;
        // with the formula below, anchor x below 0.5 places the window right of the point and y
        // above 0.5 places it higher.
        float[][] proporcoes = {
                { -0.1f, 1.05f }, { -0.1f, 0.9f }, { -0.1f, 0.7f },
                { -0.1f, 0.5f }, { -0.1f, 0.3f }, { -0.1f, 0.1f },
                { -0.1f, -0.05f }, { 0.15f, -0.05f }, { 0.35f, -0.05f },
                { 0.55f, -0.05f }, { 0.75f, -0.05f }, { 0.95f, -0.05f },
                { 1.05f, -0.05f }, { 1.05f, 0.1f }, { 1.1f, 0.3f },
                { 1.1f, 0.5f }, { 1.1f, 0.7f }, { 1.1f, 0.9f },
                { 1.1f, 1.1f }, { -0.1f, 1.1f }, { 0.7f, 1.8f },
                { 0.5f, 1.8f }, { 0.3f, 1.8f }, { 0.1f, 1.8f }
        };

        ArrayList<float[]> proporcoesOrigem = new ArrayList<>();
        ArrayList<float[]> proporcoesDestino = new ArrayList<>();


        // Must match the number of rows in proporcoes, 24.
        int qtdProporcoes = 24;
        for(int i = 0; i < qtdProporcoes; i++) {
            // Window centre = point + size × (0.5 - anchor); a 200 px wide window with x anchor
            // -0.1 is centred 120 px right of the point.
            Point janelaOrigem = new Point((int) (ponto1.x + larguraJanelaOrigem * (0.5f - proporcoes[i][0])), (int) (ponto1.y + alturaJanelaOrigem * (0.5f - proporcoes[i][1])));
            Point janelaDestino = new Point((int) (ponto2.x + larguraJanelaDestino * (0.5f - proporcoes[i][0])), (int) (ponto2.y + alturaJanelaDestino * (0.5f - proporcoes[i][1])));

            // 100 from both checks means no overlap with the other marker and the label is nearer
            // its own marker.
            if(100 == calcularOverlapJanelas(janelaOrigem, ponto2, larguraJanelaOrigem, alturaJanelaOrigem, tamanhoMarcador, alturaMarcador)) {
                if(100 == calcularDistanciaMarcadores(janelaOrigem, ponto1, ponto2, larguraJanelaOrigem, alturaJanelaOrigem)) {
                    proporcoesOrigem.add(proporcoes[i]);
                }
            }
            if(100 == calcularOverlapJanelas(janelaDestino, ponto1, larguraJanelaDestino, alturaJanelaDestino,  tamanhoMarcador, alturaMarcador)) {
                if(100 == calcularDistanciaMarcadores(janelaDestino, ponto2, ponto1, larguraJanelaDestino, alturaJanelaDestino)) {
                    proporcoesDestino.add(proporcoes[i]);
                }
            }
        }

        // calcular melhores prporcaos
        float[] melhorOrigem = null, melhorDestino = null;
        int melhorValor = 0;
        for(int i = 0; i < proporcoesDestino.size(); i++) {
            float ancoraXDestino = proporcoesDestino.get(i)[0];
            float ancoraYDestino = proporcoesDestino.get(i)[1];

            for (int i2 = 0; i2 < proporcoesOrigem.size(); i2++) {
                float ancoraXOrigem = proporcoesOrigem.get(i2)[0];
                float ancoraYOrigem = proporcoesOrigem.get(i2)[1];
                Point janelaOrigem = new Point((int) (ponto1.x + larguraJanelaOrigem * (0.5f - ancoraXOrigem)), (int) (ponto1.y + alturaJanelaOrigem * (0.5f - ancoraYOrigem)));

                Point janelaDestino = new Point((int) (ponto2.x + larguraJanelaDestino * (0.5f - ancoraXDestino)), (int) (ponto2.y + alturaJanelaDestino * (0.5f - ancoraYDestino)));

                int dentroNaTelaOrig = calcularVisibilidadeJanela(janelaOrigem, larguraJanelaOrigem, alturaJanelaOrigem, limiteMinimo, limiteMaximo);
                int dentroNaTelaDest = calcularVisibilidadeJanela(janelaDestino, larguraJanelaDestino, alturaJanelaDestino, limiteMinimo, limiteMaximo);

                int overLapOrigem = calcularOverlapJanelas(janelaOrigem, janelaDestino, larguraJanelaOrigem, alturaJanelaOrigem, larguraJanelaDestino, alturaJanelaDestino);
                int overLapDestino = calcularOverlapJanelas(janelaDestino, janelaOrigem, larguraJanelaDestino, alturaJanelaDestino, larguraJanelaOrigem, alturaJanelaOrigem);

                // (sobreposição * visibilidade) da origem vezes (sobreposição * visibilidade) do destino
                int orig = (int) (overLapOrigem * dentroNaTelaOrig / 100.0f);
                // Each side scores overlap × visibility / 100, and the pair scores their product /
                // 100; 80 and 90 give 72. Ties keep the first pair found.
                int dest = (int) (overLapDestino * dentroNaTelaDest / 100.0f);

                int valorFinal = (int) (orig * dest / 100.0f);

                if(valorFinal > 0) {
                    if(valorFinal > melhorValor) {
                        melhorOrigem = proporcoesOrigem.get(i2);
                        melhorDestino = proporcoesDestino.get(i);
                        melhorValor = valorFinal;
                    }
                }
            }
        }

        if(melhorOrigem != null && melhorDestino != null) {
            return new float[] {
                    melhorOrigem[0], melhorOrigem[1],
                    melhorDestino[0], melhorDestino[1]
            };
        }
        else {
            // utilizar padrão
            return null;
        }
    }

    /**
     *  Calcula a visibilidade da janela em porcentagem, sendo 100 para totalmente dentro e 0 para fora.
     *        (Retorna a visibilidade da jnaela dentro de 'limiteMin' e 'limiteMax'.
     *
     * @param ponto Centro geométrico da janela
     * @param largura Largura em pixel da janela
     * @param altura Altura em pixel da janela
     * @param limiteMin Menor eixo X, Y
     * @param limiteMax Maior eixo X, Y
     * @return Porcentagem de visibilidade da janela entre os limites.
     */
    public static int calcularVisibilidadeJanela(Point ponto, int largura, int altura, Point limiteMin, Point limiteMax) {
        int xMin = ponto.x - largura / 2;
        int xMax = ponto.x + largura / 2;
        int yMin = ponto.y - altura / 2;
        int yMax = ponto.y + altura / 2;

        if (
            xMin > limiteMin.x &&
            xMax < limiteMax.x &&
            yMin > limiteMin.y &&
            yMax < limiteMax.y
        ) {
            // A window touching a limit takes the partial path but still scores 100 when nothing
            // lies past it.
            return 100;
        }

        int visibleWidth = largura;
        int visibleHeight = altura;

        if (xMin <= limiteMin.x) {
            visibleWidth = largura - (limiteMin.x - xMin);
        }
        if (xMax >= limiteMax.x) {
            visibleWidth = visibleWidth - (xMax - limiteMax.x);
        }

        if (yMin <= limiteMin.y) {
            visibleHeight = altura - (limiteMin.y - yMin);
        }
        if (yMax >= limiteMax.y) {
            visibleHeight = visibleHeight - (yMax - limiteMax.y);
        }

        // Visible area over total area. A 100 px wide window 20 px past the left edge, with full
        // height inside, gives 80. Windows entirely outside give 0.
        float fracaoVisivel = (float) Math.max(visibleWidth, 0) / largura * Math.max(visibleHeight, 0) / altura;

        // Garantir que seja 0 o mínimo
        return Math.max((int) (fracaoVisivel * 100), 0);
    }


    /**
     * Calcula o overlap de duas janelas em porcentagem, 100 para nenhuma sobreposição e 0 para sobreposição total.
     *
     * @param a Ponto central da janela A
     * @param b Ponto central da janela B
     * @param largA Largura da janela A
     * @param altA Altura da janela A
     * @param largB Largura da janela B
     * @param altB Altura da janela B
     * @return Porcentagem de sobrepsoisão de a em b
     */
    public static int calcularOverlapJanelas(Point a, Point b, int largA, int altA, int largB, int altB) {
        // 100 means no overlap; a 100×50 window sharing a 1250 px² area with the other scores 75.
        // Windows that only touch at an edge share zero area and also score 100.
        Point aMin = new Point(a.x - largA / 2, a.y - altA / 2);
        Point aMax = new Point(a.x + largA / 2, a.y + altA / 2);

        Point bMin = new Point(b.x - largB / 2, b.y - altB / 2);
        Point bMax = new Point(b.x + largB / 2, b.y + altB / 2);

        if(!(aMin.x > bMax.x || aMax.x < bMin.x || aMin.y > bMax.y || aMax.y < bMin.y)) {
            // Existe overlap

            float area = (Math.min(aMax.x, bMax.x) - Math.max(aMin.x, bMin.x)) * (Math.min(aMax.y, bMax.y) - Math.max(aMin.y, bMin.y)); // em px^2

            // The area is divided by window A's area only, so the score is asymmetric when sizes
            // differ.
            float fracaoSobreposta = area / (largA * altA); // nornamizando a área entre 0 e 1

            // Invertendo. Quanto maior a área maior o overlap (overlap (0, 1) = fracaoSobreposta * 100; 0 para nenhum overlap, 1 para total)
            return Math.max(100 - (int) (fracaoSobreposta * 100), 0);
        }
        else {
            // OverLapping nulo
            return 100;
        }
    }

    /**
     * Compara a distância da janela ao marcador A com a distância da janela ao marcador B.
     * Retorna 100 se A estiver mais perto, 99 se as distâncias forem iguais, e um valor menor
     * quanto mais longe A estiver em relação a B (mínimo 0).
     *
     * @param centroJanela   A - Ponto central da janela
     * @param pointA   B - Posição em pixel do marker A
     * @param pointB   C - Posição em pixel do marcker B
     * @param larguraJanela Largura da janela
     * @param alturaJanela Altura da janela
     * @return Porcetagem em que se enconrtra o marcadorA em relação a B
     */
    public static int calcularDistanciaMarcadores(Point centroJanela, Point pointA, Point pointB, int larguraJanela, int alturaJanela) {

        int xMin = centroJanela.x - larguraJanela / 2;
        int xMax = centroJanela.x + larguraJanela / 2;
        int yMin = centroJanela.y - alturaJanela / 2;
        int yMax = centroJanela.y + alturaJanela / 2;

        int xA, yA, xB, yB;
        // Gap from the point to the rectangle on each axis, 0 when the point is inside. a and b
        // are squared distances from the window rectangle. larguraJanela spans x and alturaJanela
        // spans y, matching the caller passing width then height.
        xA = Math.max(xMin - pointA.x, pointA.x - xMax);
        // Distances are squared pixel gaps from the window rectangle to each marker, zero for a
        // marker inside it.
        yA = Math.max(yMin - pointA.y, pointA.y - yMax);
        xB = Math.max(xMin - pointB.x, pointB.x - xMax);
        yB = Math.max(yMin - pointB.y, pointB.y - yMax);

        // Vai negativar quando os pontos estiverem dentro
        xA = xA < 0 ? 0 : xA;
        yA = yA < 0 ? 0 : yA;
        xB = xB < 0 ? 0 : xB;
        yB = yB < 0 ? 0 : yB;

        int a = (xA * xA) + (yA * yA);
        int b = (xB * xB) + (yB * yB);

        // Example: a window spanning x 0..100 and y 0..50, A at (110, 25) gives a = 100 and B at
        // (150, 25) gives b = 2500, so 100.
        if (a < b) return 100;
        else if (a == b) return 99;

        // Reached only when a > b, so a/b × 100 is at least 100 and the result is 0; with b = 0
        // the float division gives infinity, which also ends at 0.
        return Math.max((99 - (int) (((float) a / b) * 100)), 0);
    }

}
