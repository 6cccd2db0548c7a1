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

// Passenger screen with the ride estimates per category.
public class EstimativasCategoriasActivity extends MapControllerActivity {

    private static final int DURACAO_ANIMACAO_LOCAL_DE_PARTIDA_MS = 65;
    private static final int ALTURA_ANIMACAO_PIN = 12;
    private static final int DURACAO_ANIMACAO_PIN_MOVENDO = 100;
    private static final int ANIMACAO_CUPOM_DURACAO_MS = 3000;
    private static final int ANIMACAO_CUPOM_TRANSICAO_MS = 1000; // 1s
    private static final int ANIMACAO_AGENDAMENTO_DURACAO_MS = 400;
    private static final int ANIMACAO_GPS_DURACAO_MS = 2000;
    private static final int QTD_MAX_TENTATIVAS_ERRO = 3;
    private static final int ZOOM_CONFIRMAR_PARTIDA = 18;
    private static final Double DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR = 50.0;
    private static final int INTERVALO_VALOR_PENDENTE_MS = 2000;
    private static final int ERRO_SUSPENSO_POR_NOTA = 1;
    private static final String SUSPENSO_POR_NOTA = "cliente_suspenso_nota";
    private static final String OPCIONAL_COM_RETORNO = "com_retorno";
    private boolean primeiraVezCarregandoEndereco;
    private Float estimativaKm;
    private Integer estimativaMinutos;

    private BitmapDrawableCache drawableCache;
    private LatLng posicaoOriginal;
    private EstimativasCategoriasService service;
    private CategoriaObj[] categorias;
    private Integer categoriaId;
    private Integer estimativaId;
    private boolean exibindoAlertaFoto;
    private boolean precisaReestimar;
    private SolicitarTaxiService solicitarService;
    private AgendarTaxiService agendamentoService;
    private ClienteSetupObj cliSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private Date dataHoraAgendamento;
    private int antecedenciaMinutos;
    private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;
    private Float valorPendente;
    private String ultimoCodCupom;
    /**
     * -1 marks a header height not yet set.
     */
    private int bottomSheetHeaderHeight = -1;
    private int insetStatusBar = 0;
    private double ultimaLatPartida;
    private double ultimaLngPartida;
    private double[] ultimaLatParadas = new double[0];
    private double[] ultimaLngParadas = new double[0];
    private boolean voltouSelecaoEndereco;
    private EnderecoObj partidaOriginalObj;
    private EnderecoObj partidaAntigaObj;
    private LinkedList<EnderecoObj> paradasAntigasObj;
    private String taxistaEspecificado;
    private EnderecoObj destinoAntigoObj;
    private boolean ultimoComRetorno;
    private EstimativasCategoriasObj ultimaEstimativaAceita;
    private boolean dinamicaAtiva = false;
    private boolean erroNenhumMotorista;
    private boolean exibindoAlertaCupom;
    private boolean agendamentoAberto = false;
    private boolean possuiRota;
    private LinkedList<Polyline> polylineList;
    private boolean primeiraVezCarregandoMapa = true;
    private int qtdTentativasErros = 0;
    private String polylineCodificada;
    private ArrayList<EstimativaCategoriaAdapter.EstimativaCategoriaView> categoriasViewList;
    private boolean permitirAgendamento;
    private Runnable valorPendenteRunnable;

    public static final int MAX_CATEGORIAS_VISIVEIS = 3;
    private int alturaWindowOrigem = 0;
    private int larguraWindowOrigem = 0;
    private int alturaWindowDestino = 0;
    private int larguraWindowDestino = 0;
    private String siglaMoeda;
    private boolean travarInteracoes = false;
    private boolean permitirReestimativaOpcionalComRetorno = false;
    private boolean atualizouPartida = false;
    private EstimativasCategoriasObj estimativaTemporaria;
    private float alturaOriginalPin;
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
    private Runnable animarPrecisaoGpsRunnable;
    private long lastRelocationCall;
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
    private boolean selecionarDescontoAutomaticamente;
    private ActivityResultLauncher<Intent> fotoPassageiroResultLauncher;
    private ActivityResultLauncher<Intent> editarPartidaResultLauncher;

    private final Runnable carregarEndrRunnable = new Runnable() {
        @Override
        public void run() {
            carregarEndereco();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Interactions locked before leaving the screen are released whenever it comes back to the
        // foreground.
        travarInteracoes = false;
        if (exibindoAlertaCupom) {
            configurarExibicaoAlertaPilula(false, false, false, false);
        }
        mostrarLocalizando(false);
        // Reopens the scheduling window if it was open when the screen was left.
        if (agendamentoAberto) {
            configurarJanelaAgendamento(true, false);
        }
        atualizarView();
    }

    @Override
    public void onBackPressed() {
        // Se está exibindo a etapa de desconto fecha
        if (containerDesconto.getVisibility() == View.VISIBLE) {
            ocultarEtapaDesconto();
            return;
        }
        // Se está com o diálogo de novo valor aberto
        if (confirmarNovoValorDialog != null) {
            // Going back from the new-value dialog puts back the departure held before the change,
            // but only if that address is valid. Otherwise the edited origin stays.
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
            // The reference may have been edited in the dialog just closed, so the fragment shows
            // it again.
            confirmarPartidaFragment.atualizarPontoReferencia();
        } else if (confirmarPartidaFragment != null) {
            // Se volteu da seleção do endereço, voltar o endereço original
            if (voltouSelecaoEndereco) {
                // Leaving the confirm step after picking another address restores the original
                // departure. The encoded route belonged to the discarded origin, so it is cleared
                // before the estimate is requested again.
                voltouSelecaoEndereco = false;
                atualizouPartida = false;
                polylineCodificada = null;
                novaSetupObj.setEnderecoOrigem(partidaOriginalObj);
                enviarService(true);
            }

            // Ocultar a tela de confirmação
            confirmarPartidaFragment.dismiss();
            confirmarPartidaFragment = null;

            // Persists the origin as it stands after the branch above, restored or kept.
            novaSetupObj.salvar(this);

            // Shows the last accepted estimate again, not whatever was computed during the confirm
            // step.
            popularTelaCategorias(ultimaEstimativaAceita);
            configurarConfirmacaoEndereco(false);
            refreshMapPaddings();
            atualizarView();
            atualizarMapa();
            mostrarLocalizando(true);
            atualizarCamera();
            // The camera is updated now and once more 2 s later.
            handler.postDelayed(this::atualizarCamera, 2000);
            travarInteracoes = false;
        } else if (agendamentoAberto) {
            // Closing the window passes whether a schedule date was already chosen.
            configurarJanelaAgendamento(false, dataHoraAgendamento != null);
        } else {
            // Recolher o bottom sheet antes de sair da tela
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // The address view manager needs the map controller, so it is created here rather than
        // before the map exists.
        enderecoViewManager = new EnderecoViewManager(this, clEnderecoViews, getGoogleMapController());
        refreshMapPaddings();
        atualizarMapa();

        // When a camera move is cancelled while the estimate screen is showing, the markers are
        // re-anchored. Otherwise the first-load flag is cleared, so the next idle runs a real
        // address lookup, unless the user came back from address selection.
        getGoogleMapController().setOnCameraMoveCanceledListener(() -> {
            if (isFragmentosEscondidos()) {
                configurarAncorasMarcadores();
                enderecoViewManager.reposicionarMarcadores(true);
            } else if (!voltouSelecaoEndereco) {
                primeiraVezCarregandoEndereco = false;
            }
        });

        // With the confirm-departure step open, each stop of the camera shows the stored origin on
        // first load, or schedules an address lookup. Without that step, only the markers are
        // repositioned.
        getGoogleMapController().setOnCameraIdleListener(() -> {
            // Se o fragmento de confirmar partida estiver visível fazer a busca de endereço para exibir ao usuário
            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
                colorirPinEmbarque(primeiraVezCarregandoEndereco);
                atualizarMapaConfirmarPartida();
                // Cancela a busca de endereço pendente
                handler.removeCallbacks(carregarEndrRunnable);
                // On first load the stored origin is shown as it is, with no lookup. Later idles
                // wait 1 s before looking up the address at the pin.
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

        getGoogleMapController().setOnCameraMoveListener(() -> {
            // Pin animation and the confirm-button lock apply only while the confirm step is
            // visible and an origin with coordinates exists. This also guards the getLatLng call
            // against a null origin.
            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible() && novaSetupObj.getEnderecoOrigem() != null && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
                colorirPinEmbarque(primeiraVezCarregandoEndereco);
                // The confirm button is locked while the map moves, except on first load when the
                // stored origin is still valid.
                if (!primeiraVezCarregandoEndereco) {
                    confirmarPartidaFragment.habilitarBotaoConfirmar(false);
                }
                // Cancels a label display scheduled by a previous stop, so the label stays hidden
                // while the pin is lifted.
                handler.removeCallbacks(exibirLabelEmbarqueRunnable);
                animarPinPartidaMovimento();
            } else if (isFragmentosEscondidos()) {
                enderecoViewManager.reposicionarMarcadores(false);
            }
        });
        mostrarLocalizando(true);
        handler.postDelayed(this::atualizarCamera, 2000);
    }

    private void colorirPinEmbarque(boolean primeiraVez) {
        // On first load the pin uses the primary theme colour. After any user move it switches to
        // blue.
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

    private void animarPinPartidaParado() {
        // The address label appears 1 s after the map stops. Any camera move before then cancels
        // it.
        handler.postDelayed(exibirLabelEmbarqueRunnable, 1000);
        clPinConfirmarEndereco.animate()
                .setDuration(DURACAO_ANIMACAO_PIN_MOVENDO)
                .translationY(alturaOriginalPin);
    }

    private void animarPinPartidaMovimento() {
        // Move callbacks fire many times per gesture. The lift starts only when no lift is running
        // and the pin is back at its resting offset, so lifts never stack.
        if (isAnimandoPinPartida || clPinConfirmarEndereco.getTranslationY() != alturaOriginalPin)
            return;
        isAnimandoPinPartida = true;

        txtLocalPartida.setVisibility(View.GONE);

        float density = getResources().getDisplayMetrics().density;
        // Raises the pin 12 dp above its resting offset, converted to pixels by screen density.
        // For example, at density 3.0 that is 36 px.
        clPinConfirmarEndereco.animate()
                .setDuration(DURACAO_ANIMACAO_PIN_MOVENDO)
                .translationY(alturaOriginalPin - (density * 12))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Clears the flag so the next gesture can lift the pin again.
                        isAnimandoPinPartida = false;
                    }
                });
    }

    private final Runnable exibirLabelEmbarqueRunnable = new Runnable() {
        @Override
        public void run() {
            // Exibir a label com o endereço de partida
            txtLocalPartida.setVisibility(View.VISIBLE);
            // Starts the label at zero scale so it pops in over 65 ms instead of appearing at full
            // size.
            txtLocalPartida.setScaleX(0);
            txtLocalPartida.setScaleY(0);
            txtLocalPartida.animate()
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(DURACAO_ANIMACAO_LOCAL_DE_PARTIDA_MS)
                    .start();
        }
    };

    private void atualizarMapaConfirmarPartida() {
        // The confirm step shows only the draggable pin, so route markers and route lines are
        // taken off the map.
        enderecoViewManager.limpar();

        // polylineList may be null or empty when no route has been drawn.
        if (!Util.ehVazio(polylineList)) {
            for (Polyline polylineRota : polylineList) {
                polylineRota.remove();
            }
        }
    }

}
