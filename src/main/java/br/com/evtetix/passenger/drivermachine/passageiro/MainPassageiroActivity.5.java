package br.com.evtetix.passenger.drivermachine.passageiro;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.MapWrapperLayout;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

    private MapWrapperLayout mapWrapperLayout;
    private RelativeLayout layLocationContent, layCancelamentoButton, layGps, layAcoes, layEscolherDestino, layDetalhesButton, layDadosMotorista,
            laySugestaoPrimaria, laySugestaoSecundaria;
    private AppCompatTextView txtTitle, txtSnippet;
    private View viewDetail, viewSugestaoSeparator, mLayConteudoVeiculo, layAtualizando;
    private AppCompatTextView txtBoasVindas, txtCancelamentoButton, txtCondutorLabel, txtCondutorNome, txtVeiculoModelo, txtPlaca, txtAtualizando,
            txtSugestaoPrimariaEndereco, txtSugestaoPrimariaComplemento, txtSugestaoSecundariaEndereco, txtSugestaoSecundariaComplemento;
    private ImageButton imgCancelarSolicitacao;
    private ImageView imgSugestaoPrimaria, imgSugestaoSecundaria;

    private RotaManager rotaManager;
    private EnderecoObj objEnderecoOrigem;
    private BottomSheetBehavior behaviorAcoes, behaviorAguardandoAceite;

    /**
     * ultimoEstadoMinimizado records the last settled state, and bottomSheetDeslizando is true
     * only while the sheet is moving.
     */
    private boolean bottomSheetDeslizando, ultimoEstadoMinimizado = false;
    private boolean localRequisitado = true;
    /**
     * Starting at 0 lets the first GPS tap always pass the 2-second check.
     */
    private long lastRelocationCall = 0L;
    /**
     * ultimaAlturaMinimizada starts at 0, so the first nonzero measured height is always applied.
     */
    private int ultimaAlturaMinimizada, alturaAtualMinimizada;

    private FcmConfigObj configObj;
    private ClienteSetupObj clienteObj;
    private SolicitacaoSetupObj solObj;

    private View layPopup;
    private TextView layPopupTitle;
    private FrameLayout layPopupContent;
    private ImageView layPopupCloseButton;
    private TextView txtSemInternet;
    private PagamentoPixFragment pagamentoPixFragment;

    private ConstraintLayout clBottomSheetAguardandoAceite;
    private ConstraintLayout clBottomSheetAcoes;
    private ConstraintLayout clTelaEscura;
    private ConstraintLayout clAlertaAtualizacaoCadastro;
    private ConstraintLayout clAnuncio;
    private ConstraintLayout clTabBar;
    private ConstraintLayout clPromocoes;
    private ImageView imgAlertConfirmar;
    private ImageView imgAnuncio;
    private ProgressBar customProgressBar;
    private TextView txtAlertTitle;
    private CoordinatorLayout coordAguardandoAceite;
    private CoordinatorLayout coordAcoes;
    private FrameLayout containerMapa;
    private RelativeLayout layRoot;
    private BitmapDrawableCache drawableCache;

    @Override
    protected void inicializarView() {
        // Parent initialization runs before any lookup here. locRet, handler,
        // firstRefreshLocationDone and mFirebaseAnalytics used below belong to
        // MapControllerActivity.
        super.inicializarView();

        // These are loaded before the listeners below, which read clienteObj and solObj when
        // clicked.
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
        // Theme tinting of the progress drawable is applied only up to API 21. Any failure leaves
        // the default drawable.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            try {
                customProgressBar.setIndeterminateDrawable(StyleUtil.getThemeColoredDrawable(this, R.drawable.custom_progress_bar));
            } catch (Throwable e) {
            }
        }
        txtAtualizando.setTypeface(Util.getCustomFontNextCondensedHeavy(this));
        // Initial state: the loading overlay is hidden, the address panel is hidden and the GPS
        // button is visible.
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
                    // The timestamp is stored only after the check passes, so dropped taps do not
                    // extend the 2-second window.
                    lastRelocationCall = System.currentTimeMillis();

                    // In dynamic search mode, awaiting-acceptance and pending requests return
                    // here, before localRequisitado is set and before the GPS data is reset.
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
                    locRet.resetGPSData();

                    // se nao tiver solicitacao ativa, mostrar localizando e atualizar as acoes
                    if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(v.getContext())) {
                        mostrarLocalizando(true);
                        updateActions();
                    } else {
                        // With an active request the locating overlay and actions are left alone,
                        // and only the first-refresh flag is cleared.
                        firstRefreshLocationDone = false;
                    }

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
                alturaAtualMinimizada = getBottomSheetAcoesMinimizadaHeight();

                // se realmente ocorrer a medicao do layout da acao e a altura for diferente do ultimo caso
                if (layAcoes.getHeight() > 0 && alturaAtualMinimizada != ultimaAlturaMinimizada) {
                    behaviorAcoes.setPeekHeight(alturaAtualMinimizada);

                    // se a bottomsheet estiver expandida, usamos a altura maxima da tela, se forerecolhida, usamos a altura atual dela
                    boolean estadoAtualExpandido = BottomSheetBehavior.STATE_EXPANDED == behaviorAcoes.getState();
                    // Expanded uses the full sheet height. Collapsed uses the minimized height
                    // plus the tab bar, for example 180 + 56 = 236 px of map padding.
                    updateMapPadding(estadoAtualExpandido ? getBottomSheetHeight() : alturaAtualMinimizada + clTabBar.getHeight());
                    // This is updated only after the padding is applied, so a later pass with the
                    // same height is skipped.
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
                // Pending items block destination search, suggestions and marketplace alike.
                if(existemPendencias()){
                    return;
                }

                // apagar o objeto de instancia destino
                EnderecoObj.getInstanceDestino().apagar();
                // The same action is passed as a lambda and also run directly when the call
                // returns true.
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

                // A null or foreign tag fails instanceof, so such a click does nothing.
                if (!(view.getTag() instanceof ClienteHistoricoObj.HistoricoEndereco)) {
                    return;
                }

                ClienteHistoricoObj.HistoricoEndereco selectedEndereco = (ClienteHistoricoObj.HistoricoEndereco) view.getTag();
                // This is a fresh object, not the shared destination instance. It is final so the
                // lambda below can capture it.
                final EnderecoObj obj = new EnderecoObj();
                obj.copyDataFrom(MainPassageiroActivity.this, selectedEndereco);
                obj.setTipoEnderecoDestino();

                // The event carries the suggestion tag, with a value of 0.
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
                // An empty ad URL makes the tap do nothing.
                if (!Util.ehVazio(clienteObj.getUrlAnuncio())) {
                    Uri uri = Uri.parse(clienteObj.getUrlAnuncio());
                    // The scheme is matched by string prefix. Mail and dial intents close this
                    // activity after launching.
                    if (uri.toString().startsWith("mailto:")) {
                        startActivity(new Intent(Intent.ACTION_SENDTO, uri));
                        finish();
                    } else if (uri.toString().startsWith("tel:")) {
                        startActivity(new Intent(Intent.ACTION_DIAL, uri));
                        finish();
                    } else if(uri.toString().startsWith("whatsapp://")) {
                        // A missing WhatsApp handler shows a toast and keeps this activity open.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e){
                            Toast.makeText(MainPassageiroActivity.this, "Whatsapp não encontrado", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any other URL opens in a Custom Tab, and launch failures are ignored.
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
                // When collapsed, the GPS button is shown again because the sheet no longer covers
                // it.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    updateMapPadding(getBottomSheetAcoesMinimizadaHeight() + clTabBar.getHeight());
                    ultimoEstadoMinimizado = true;
                    bottomSheetDeslizando = false;
                    // The 200 ms delay shows the GPS button after the sheet settles rather than
                    // during the motion.
                    handler.postDelayed(() -> {
                        // mostrar o apenas o botao de locallizacao, se o botao de locallizacao for mostrar dentro da regiao do mapa
                        layGps.setVisibility(View.VISIBLE);
                    }, 200);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // When expanded, the padding uses the whole sheet, and the GPS button stays
                    // hidden unless it fits above the sheet.
                    updateMapPadding(getBottomSheetHeight());
                    ultimoEstadoMinimizado = false;
                    bottomSheetDeslizando = false;

                    // se o gps entrar na area da bottomsheet, entao nao mostrar o botao de locallizacao
                    int alturaBottomSheet = getAlturaLayGps() + clBottomSheetAcoes.getHeight();
                    // The GPS button reappears only if the visible map area exceeds the GPS row
                    // plus the sheet by more than 20dp. For example, 900 - (120 + 700) = 80 px,
                    // which shows the button when 20dp is under 80 px.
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
                bottomSheetDeslizando = true;

                // esconder o biuto de localizacao se comecar a deslizar sobre ele
                if (ultimoEstadoMinimizado) {
                    layGps.setVisibility(View.GONE);
                }
            }
        });


        // evitar informacoes divergentes
        if (!Util.ehVazio(solObj.getSolicitacaoID())) {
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
                    // This is reached only from the cancel-request button.
                    pagamentoPixFragment.setStatus(2);
                }
            }
        });

        drawableCache = BitmapDrawableCache.getInstance(this);
    }

}
