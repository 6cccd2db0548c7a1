package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.ScrollTravavelLayoutManager;
import br.com.evtetix.passenger.drivermachine.servico.EstimativasCategoriasService;
import br.com.evtetix.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.Date;
import java.util.LinkedList;

public class EstimativasCategoriasActivity extends MapControllerActivity {

    private NovaSolicitacaoSetupObj novaSetupObj;
    private ClienteSetupObj cliSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;

    private EstimativasCategoriasService service;

    private Float valorPendente;
    private Integer estimativaId;
    private Date dataHoraAgendamento;
    private LatLng posicaoOriginal;
    private EnderecoObj partidaOriginalObj;
    private CategoriaObj[] categorias;

    private BottomSheetBehavior bottomSheetBehavior;
    private CoordinatorLayout coordBottomSheet;
    private ConstraintLayout clBottomSheet, clBottomSheetHeader, clOpcionaisHeader, clAgendamento, clAgoraAgendar, clAlertaPilula,
            clSaldoDisponivel, clOpcionais, clHeader, clRoot, clGps, clPinConfirmarEndereco, clPontoConfirmacao, clEnderecoViews;
    private ConstraintLayout clSemDestino;
    private Button btnConfirmar;
    private ImageButton btnVoltar, bsBtnVoltar;
    private SingleDateAndTimePicker pickerAgendamento;
    private TextView txtAgora, txtAgendar, txtTitleBottomSheet, txtValoresSujeitosAlteracao, txtAgendamento, txtOpcionais, txtNomeMetodoPagamento,
            txtValorSaldo, txtAlertTitle, txtDinamicaAtiva, txtQtdOpcionais, txtQtdOpcionaisInferior, txtValorPendente,
            txtDataHoraAgendamento, txtDataHoraPicker, txtLocalPartida;
    private ImageView imgMetodoPagamento, imgAlertConfirmar, imgPinConfirmarEndereco;
    private ImageView imgGps, imgPositionGps;
    private ImageView imgSeletorAgendamento;
    private RecyclerView recyclerCategorias;
    private View viewSpacingOpcionais;
    private View viewOpcionaisBorder;
    private View viewBottomSheetHandler;


    private LinkedList<EnderecoObj> paradasAntigasObj;
    private EnderecoObj destinoAntigoObj, partidaAntigaObj;
    private FragmentContainerView containerDesconto;
    private FragmentContainerView containerMapa, containerConfirmarPartida;
    private BottomSheetDialog dialogAdicionarFoto;

    private ScrollTravavelLayoutManager scrollTravavelLayoutManager;

    private BitmapDrawableCache drawableCache;

    private ActivityResultLauncher<Intent> editarPartidaResultLauncher, fotoPassageiroResultLauncher;

    private boolean travarInteracoes = false,
            atualizouPartida = false,
            exibindoAlertaFoto,
            voltouSelecaoEndereco,
            primeiraVezCarregandoEndereco,
            permitirAgendamento;

    private long lastRelocationCall;

    private ConfirmarPartidaFragment confirmarPartidaFragment;

    private int bottomSheetHeaderHeight = -1;
    private int insetStatusBar = 0;

    private String taxistaEspecificado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place when the parent class's
        // onCreate runs.
        needGPS = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_estimativas_categorias);

        ManagerUtil.setStatusBarTransparente(this, true);

        cliSetupObj = ClienteSetupObj.carregar(this);
        pagSetupObj = FormaPagamentoSetupObj.carregar(this);
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);

        // Loaded first and then cleared from storage. The object held in memory is what this
        // screen keeps working with.
        novaSetupObj.apagar(this);

        // The filter setup is built from the client's request filters, emptied and saved, so every
        // visit starts with no filter chosen.
        filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, cliSetupObj.getFiltros_solicitacao());
        filtrosSetupObj.limparFiltros();
        filtrosSetupObj.salvar(this);

        this.drawableCache = BitmapDrawableCache.getInstance(this);

        // Estimate data left on the categories from an earlier search is wiped, so old prices or
        // surge flags are not shown before the new estimate.
        if (!Util.ehVazio(cliSetupObj.getCategorias())) {
            for (CategoriaObj c : cliSetupObj.getCategorias()) {
                c.setEstimativaPagamentos(null);
                c.setDinamicaAreaAtiva(false);
                c.setEstimativaOriginal(null);
            }
        }

        // Pending value and estimate id stay null until a new estimate provides them.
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

        btnConfirmar.setEnabled(false);

        // Checks run in order: interaction lock, estimate still running, no category chosen,
        // required destination, the category's immediate/scheduled rules, and only then the pickup
        // confirmation.
        btnConfirmar.setOnClickListener(v -> {

            if (travarInteracoes)
                return;

            // While an estimate is running the prices are not final, so the button is turned off
            // and the click is dropped.
            if (service.isRunning()) {
                btnConfirmar.setEnabled(false);
                return;
            }

            if (novaSetupObj.getCategoriaObj() == null) {
                // Nenhuma categoria selecionada, emitindo aviso
                if (!service.isRunning())
                    exibirErroEstimativas(null, true, 0);

                return;
            }

            // The destination is required only when the client setup says so. A destination
            // without a LatLng counts as missing.
            if (cliSetupObj.getExigir_endereco_desejado() && (
                    novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null)) {
                ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.campoObrigatorio,
                        getString(R.string.enderecoChegada)));
                return;
            }

            // A category that only allows scheduled rides, with no date chosen, opens the
            // scheduling window instead of going on.
            if (!novaSetupObj.getCategoriaObj().isPermitirSolicitacaoImediata() && dataHoraAgendamento == null) {
                configurarJanelaAgendamento(true, false, true);
            } else if (!novaSetupObj.getCategoriaObj().isPermitirSolicitacaoProgramada() && dataHoraAgendamento != null) {
                // A date is set but the category cannot be scheduled: the user can drop the date
                // and re-estimate as an immediate ride.
                ModalBottomSheet.show(this, getString(R.string.categoria_indisponivel_agendamento), null, 0, 0,
                        getString(R.string.remover_agendamento), () -> {

                            removerAgendamento();
                    enviarService(false);
                }, getString(R.string.fechar), null);
            } else {
                // Snapshot of the pickup, taken just before the confirmation step where the pickup
                // may be moved.
                partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();
                posicaoOriginal = new LatLng(novaSetupObj.getEnderecoOrigem().getLat(),
                        novaSetupObj.getEnderecoOrigem().getLng());

                exibirConfirmarPartidaFragment(true, true);
            }
        });

        this.btnVoltar = findViewById(R.id.btnVoltar);
        this.btnVoltar.setOnClickListener(v -> onBackPressed());

        this.bsBtnVoltar = findViewById(R.id.btnColapsar);
        this.bsBtnVoltar.setOnClickListener(v -> {
            this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });

        btnCancelarAgendamento.setOnClickListener(v -> {
            // With no date saved yet, cancelling turns scheduling off. With a saved date, the
            // picker and its label go back to that date and scheduling stays on.
            if (dataHoraAgendamento == null) {
                removerAgendamento();
            } else {
                pickerAgendamento.setDefaultDate(dataHoraAgendamento);
                txtDataHoraPicker.setText(Util.getDataSemanaDiaMesHora(this, pickerAgendamento.getDate()));
                configurarJanelaAgendamento(false, true);
            }
        });

        btnConfirmarAgendamento.setOnClickListener(v -> {
            // The chosen time must be strictly later than now; a time equal to the current
            // millisecond is rejected.
            if (pickerAgendamento.getDate().getTime() <= System.currentTimeMillis()) {
                Util.showMessageAviso(this, R.string.dataAgendamentoInvalida);
            } else {
                // A new estimate is requested only for a first date or a different one. Confirming
                // the same date again does not call the service.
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

        clMetodoPagamento.setOnClickListener(v -> {
            if (travarInteracoes()) {
                startActivity(new Intent(this, PagamentosCategoriasActivity.class));
                overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
            }
        });

        clOpcionais.setOnClickListener(v -> abrirTelaOpcionais());
        clOpcionaisHeader.setOnClickListener(v -> abrirTelaOpcionais());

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
        // Runs once, after the first layout, because it removes itself before doing anything else.
        // The header height is only known then. The no-destination banner and GPS button are
        // lifted by that height so they sit above the sheet header: a 120 px header gives a
        // translationY of -120.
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

        if (novaSetupObj.getEnderecoDestino() != null &&
                novaSetupObj.getEnderecoDestino().getLatLng() != null) {

            clSemDestino.setVisibility(View.GONE);

        } else {
            clSemDestino.setVisibility(View.VISIBLE);

            clSemDestino.setOnClickListener(v -> abrirTelaEnderecos());
        }

        // The sheet can never be hidden and starts undraggable. Dragging is switched on only in
        // the collapsed state with more than 3 categories, and off again while settling or
        // expanded. The expanded sheet is closed through bsBtnVoltar instead.
        this.bottomSheetBehavior = BottomSheetBehavior.from(clBottomSheet);
        this.bottomSheetBehavior.setHideable(false);
        this.bottomSheetBehavior.setDraggable(false);
        this.bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {

                    case BottomSheetBehavior.STATE_COLLAPSED:

                        if (categorias.length > 3) {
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

                    // The camera update waits 2 seconds after the sheet settles half expanded.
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

        // The category list cannot scroll on either axis and does not pass scrolling to its
        // parent, so drags move the sheet and not the list.
        scrollTravavelLayoutManager = new ScrollTravavelLayoutManager(this);
        recyclerCategorias.setLayoutManager(scrollTravavelLayoutManager);

        scrollTravavelLayoutManager.setScrollAtivoY(false);
        scrollTravavelLayoutManager.setScrollAtivoX(false);

        recyclerCategorias.setNestedScrollingEnabled(false);

        StyleUtil.corrigirContrasteTextoButton(this, btnConfirmar);
        StyleUtil.corrigirContrasteTexto(this, txtAgora);
        StyleUtil.corrigirContrasteTextoButton(this, btnConfirmarAgendamento);

        // When repeating a request nobody accepted, the user is told why and the coupon is kept;
        // any other entry clears the coupon.
        if (getIntent().getBooleanExtra(ChamarTaxiActivity.EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, false)) {
            Util.showMessage(this, getString(R.string.solicitacao_nao_atendida), 0,
                    Util.getStringSubstituida(this, R.string.nenhum_motorista_aceitou));
        } else {
            pagSetupObj.setCupom(null);
        }

        atualizarUltimosEnderecos();

        enviarService(false);

        atualizarView();

        // Surge and pending-value views start hidden; the sheet callback shows them only in the
        // collapsed state.
        configurarViewDinamicaAtiva(false);
        configurarViewValorPendente(false);

        // The preset driver is read from the EXTRA_INITIAL_INTENTS extra as a String. Without that
        // extra it stays null.
        if (getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS) != null)
            this.taxistaEspecificado = getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS);
        else
            this.taxistaEspecificado = null;

        // The status bar is transparent, so its height is applied as the header's top margin.
        ViewCompat.setOnApplyWindowInsetsListener(clRoot, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());

                insetStatusBar = systemInsets.top;

                ConstraintLayout.LayoutParams layoutParamsHeader = (ConstraintLayout.LayoutParams) clHeader.getLayoutParams();
                layoutParamsHeader.topMargin = insetStatusBar;

                // The insets are consumed here, so views below clRoot do not apply them again.
                return WindowInsetsCompat.CONSUMED;
            }
        });

        BitmapDrawableCache.getInstance(this).limparArquivosAntigos();

        editarPartidaResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        // Results are ignored while the fragments are hidden or when the address
                        // screen did not return OK.
                        if (!isFragmentosEscondidos() && result.getResultCode() == RESULT_OK) {
                            voltouSelecaoEndereco = true;

                            // A missing destination snapshot, a changed destination or changed
                            // stops all count as a new route. The pickup confirmation is then
                            // dropped, the map is redrawn and the view is refreshed. A ride with
                            // no previous destination always takes this path.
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
                                // Only the pickup can differ here. It is compared by address text,
                                // not by coordinates. When the text changed, the new pickup
                                // becomes the reference and the camera recentres on the passenger;
                                // otherwise the old pickup is put back.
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

        // Add-photo flow. On OK the client is reloaded. If a photo now exists, the request and
        // payment setups are reloaded, the confirmation alert is shown at most once and the
        // add-photo dialog is closed. Without a photo, the other alert variant is shown.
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
                            // On cancel the request and payment setups are reloaded from storage
                            // and the add-photo notice is shown again.
                            novaSetupObj = NovaSolicitacaoSetupObj.carregar(EstimativasCategoriasActivity.this);
                            pagSetupObj = FormaPagamentoSetupObj.carregar(EstimativasCategoriasActivity.this);

                            exibirAvisoAdicionarFoto();
                        }
                    }
                }
        );
    }

}
