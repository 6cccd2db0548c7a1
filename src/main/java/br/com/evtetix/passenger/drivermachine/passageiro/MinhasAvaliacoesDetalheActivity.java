/*
 * Shows the details of one past ride and its driver. The data is fetched from a server using the
 * solicitation id from the serializable extra that launched the screen. onCreate reads that extra,
 * loads the stored setup objects and calls inicializarView, which wires the views and starts
 * buscarDadosTaxista. Its callback stores the response in detalheTaxista and calls preencherTela,
 * which fills the texts, ratings, checkbox, map and photo. The map arrives asynchronously through
 * setUpMapIfNeeded, so markers are drawn by whichever of the map callback or preencherTela runs
 * second. onPause sends the rating and the favorite/blocked relationship through gravarMarcacao
 * once a flag such as the checkbox-tap one is set.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.TipoRelacionamentoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.AvaliarTaxistaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ListaAvaliacoesObj;
import br.com.evtetix.passenger.drivermachine.obj.json.MarcarTaxistaObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.AvaliacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.servico.AvaliarTaxistaService;
import br.com.evtetix.passenger.drivermachine.servico.DetalhesTaxistaService;
import br.com.evtetix.passenger.drivermachine.servico.MarcarTaxistaService;
import br.com.evtetix.passenger.drivermachine.servico.TratarEnderecoService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;
import br.com.calnovan.CustomMapFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;

/**
 * Subclasses can change the header, the id source, how the extra is read and whether the map or
 * the call button is shown, through the protected hooks mostrarHeader, getSolicitacaoId,
 * setExternalData and isMeusTaxistas.
 */
public class MinhasAvaliacoesDetalheActivity extends BaseFragmentActivity{
    private FcmConfigObj configObj;
    private ClienteSetupObj clienteObj;
    private AvaliacaoSetupObj avaliacaoObj;
    /**
     * Created in onCreate and used to move service callbacks and button actions onto the thread
     * that created the activity, and to schedule the map zoom retries.
     */
    private Handler handler;
    private DetalhesTaxistaService detalheTaxistaService;
    private AvaliarTaxistaService avalService;
    private MarcarTaxistaService marcarTaxistaService;
    private TratarEnderecoService  tratarEnderecoService;
    protected CustomMapFragment mapViewFragment;
    protected TextView txtLabelSaida, txtTelefone,txtPercorrido, txtBandeira;
    protected TextView txtTempo, txtNome, txtMensagem, txtNotaSobre, txtCheckAval;
    protected TextView txtLabelNota, txtLabelMensagem, txtSaida, txtChegada;
    protected TextView  txtNotaMotorista, txtNumOs, labelCodAutoricacao, txtCodAutorizacao;
    protected ImageView imgFoto, imgCheckbox;
    protected Button  btnChamar, btnConversa;
    private LinearLayout layCounteudoMensagem;
    private View divider;
    /**
     * Server response for this ride, null until buscarDadosTaxista succeeds; onPause and the
     * button handlers check it before use.
     */
    private DetalhesTaxistaObj.DetalhesTaxistaJson detalheTaxista;
    /**
     * Set by a tap on the checkbox and cleared by gravarMarcacao, so each change is sent once per
     * pause.
     */
    private boolean marcacaoMudou = false;
    /**
     * Filled with the five heart views in preencherMinhaAvaliacao; index i is full when i is below
     * the ride's rating.
     */
    private ImageView imgAvalCoracao[] = new ImageView[5];
    /**
     * Checked together with marcacaoMudou in onPause and reset in gravarMarcacao.
     */
    private boolean gravarAvaliacao = false;

    /**
     * Assigned only in the getMapAsync callback, so it is null until the map is ready;
     * preencherMapa returns early while it is null.
     */
    protected GoogleMap mapController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.minhas_avaliacoes_detalhes);
        this.handler = new Handler();
        // Runs before the extra is checked, so the map fragment is looked up even when the
        // activity is about to finish.
        setUpMapIfNeeded();
        // Without the extra there is no solicitation id to query, so the screen closes before any
        // service is created.
        if(getIntent().getSerializableExtra(Intent.EXTRA_INTENT) == null) {
            finish();
            return;
        }
        setExternalData(getIntent().getSerializableExtra(Intent.EXTRA_INTENT));
        this.configObj = FcmConfigObj.carregar(this);
        this.clienteObj = ClienteSetupObj.carregar(this);
        this.avaliacaoObj = AvaliacaoSetupObj.carregar(this);
        // Must come after the setup objects are loaded, because it starts the detail request that
        // reads clienteObj and configObj.
        inicializarView();
    }

    private ListaAvaliacoesObj.AvaliacaoJson avaliacao;
    /**
     * The extra must be a ListaAvaliacoesObj.AvaliacaoJson; any other serializable type makes this
     * cast throw a ClassCastException.
     */
    protected void setExternalData(Serializable serializableExtra) {
        this.avaliacao = (ListaAvaliacoesObj.AvaliacaoJson) serializableExtra;
    }

    @Override
    public void onPause(){
        super.onPause();
        // The service exists only after inicializarView ran, so it is null when onCreate finished
        // early.
        if(this.detalheTaxistaService != null) {
            this.detalheTaxistaService.hideProgress();
        }
        // Sending needs the driver id from detalheTaxista, so nothing is sent if the details never
        // loaded.
        if(detalheTaxista != null && (marcacaoMudou || gravarAvaliacao)) gravarMarcacao();
    }

    /**
     * Sends two requests: the rating and note from the stored AvaliacaoSetupObj, then the
     * relationship chosen with the checkbox.
     */
    private void gravarMarcacao() {
        // The flags are cleared before sending, so a later pause sends again only after another
        // change.
        marcacaoMudou = false;
        gravarAvaliacao = false;
        if(avalService == null) {
            avalService = new AvaliarTaxistaService(this, null);
        }
        AvaliarTaxistaObj objAval = new AvaliarTaxistaObj();
        objAval.setUser_id(configObj.getToken());
        // This local holds the request payload and hides the field of the same name. The inner
        // class instance is created on a separate outer AvaliarTaxistaObj, not on objAval.
        AvaliarTaxistaObj.DadosAvaliacao avaliacao = new AvaliarTaxistaObj().new DadosAvaliacao();
        avaliacao.setAvaliacao(String.valueOf(avaliacaoObj.getNota()));
        avaliacao.setCliente_id(this.clienteObj.getClienteID());
        avaliacao.setId(getSolicitacaoId());
        avaliacao.setObservacao_avaliacao(Util.getSafeString(avaliacaoObj.getAnotacao()).trim());
        avaliacao.setTaxista_id(detalheTaxista.getTaxista().getId());
        objAval.setSolicitacao(avaliacao);
        avalService.enviar(objAval);


        if(marcarTaxistaService == null) {
            marcarTaxistaService = new MarcarTaxistaService(this, null);
        }
        MarcarTaxistaObj obj = new MarcarTaxistaObj();
        obj.setUser_id(this.configObj.getToken());
        obj.setTaxista_id(detalheTaxista.getTaxista().getId());
        obj.setCliente_id(clienteObj.getClienteID());
        // Defaults to removing the mark; the checkbox tag, set in preencherMinhaAvaliacao, decides
        // whether a mark is kept.
        String tipo = TipoRelacionamentoEnum.REMOVER_MARCACAO.getData();
        if((Boolean)imgCheckbox.getTag()){
            // The same below-2 threshold as mostrarCheckbox, so the saved type matches the label
            // the user saw. For example, a ride rating "1" saves BLOQUEADO, "4" saves FAVORITO,
            // and an empty rating counts as 0 and saves BLOQUEADO.
            if(nota(detalheTaxista.getAvaliacao()) < 2){
                tipo = TipoRelacionamentoEnum.BLOQUEADO.getData();
            }else{
                tipo = TipoRelacionamentoEnum.FAVORITO.getData();
            }
        }
        obj.setTipo_relacionamento(tipo);
        marcarTaxistaService.enviar(obj);
    }

    /**
     * Overridable hook for the header text; this version shows the ride history title.
     */
    protected void mostrarHeader(TextView txtHeader) {
        txtHeader.setText(R.string.historicoCorridas);
    }

    /**
     * Looks up and styles the views, wires the buttons and the checkbox, starts the detail request
     * and then sets fonts. The two action buttons stay hidden until preencherTela decides on them.
     */
    protected void inicializarView() {
        mostrarHeader((AppCompatTextView) findViewById(R.id.txtHeader));
        ((Button) findViewById(R.id.btnBackHeader))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        finish();
                        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                    }
                });

        this.btnChamar = (Button)findViewById(R.id.btnChamar);
        StyleUtil.drawThemeColoredButton(this, this.btnChamar);
        this.btnChamar.setTypeface(Util.getCustomFontBold(this));
        // Hidden here; preencherTela shows it only when isMeusTaxistas returns true.
        this.btnChamar.setVisibility(View.GONE);
        this.btnChamar.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View arg0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The returned instance is not used; only the call itself happens
                                // here.
                                EnderecoObj.getInstanceOrigem();
                                if(detalheTaxista == null){
                                    Util.showMessageAviso(MinhasAvaliacoesDetalheActivity.this,
                                            R.string.erroinesperado);
                                } else {
                                    NovaSolicitacaoSetupObj objSetup =
                                            NovaSolicitacaoSetupObj.carregar(MinhasAvaliacoesDetalheActivity.this);
                                    // The pending request setup is cleared so the new request
                                    // starts only from the driver id passed below.
                                    objSetup.limpar(MinhasAvaliacoesDetalheActivity.this);
                                    Intent inicializarActivity;
                                    // The client setting picks which request screen opens; both
                                    // receive the driver id under EXTRA_INITIAL_INTENTS.
                                    if(clienteObj.isUsarReskinSelecaoEnderecos()){
                                        inicializarActivity = new Intent(MinhasAvaliacoesDetalheActivity.this, SelecaoEnderecosActivity.class);
                                    }else{
                                        inicializarActivity = new Intent(MinhasAvaliacoesDetalheActivity.this, ChamarTaxiActivity.class);
                                    }
                                    inicializarActivity.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                            detalheTaxista.getTaxista().getId());
                                    startActivity(inicializarActivity);
                                }
                            }
                        });
                    }
                });
        this.btnConversa = (Button)findViewById(R.id.btnConversa);
        StyleUtil.drawThemeColoredButton(this, this.btnConversa);
        this.btnConversa.setTypeface(Util.getCustomFontBold(this));
        this.btnConversa.setVisibility(View.GONE);
        this.btnConversa.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View arg0) {
                        if(detalheTaxista == null){
                            //não faz nada se o detalhe for nulo
                        } else {
                            Intent inicializarActivity = new Intent(MinhasAvaliacoesDetalheActivity.this, MensagensActivity.class);
                            // The messages screen receives the solicitation id, not the
                            // conversation id, under this key.
                            inicializarActivity.putExtra("br.com.evtetix.passenger.drivermachine", getSolicitacaoId());
                            startActivity(inicializarActivity);
                        }
                    }
                });

        this.txtSaida = (TextView)findViewById(R.id.txtSaida);
        this.txtChegada = (TextView)findViewById(R.id.txtChegada);
        this.txtNome = (TextView)findViewById(R.id.txtNome);
        this.txtTelefone = (TextView)findViewById(R.id.txtTelefone);
        this.txtBandeira = (TextView)findViewById(R.id.txtBandeiraTaxista);
        this.txtPercorrido = (TextView)findViewById(R.id.txtPercorrido);
        this.txtTempo = (TextView)findViewById(R.id.txtTempo);
        this.txtMensagem = (TextView)findViewById(R.id.txtMensagem);
        this.txtNotaSobre = (TextView)findViewById(R.id.txtNotaSobre);
        this.txtCheckAval = (TextView)findViewById(R.id.txtCheckAval);
        this.txtLabelNota = (TextView)findViewById(R.id.txtLabelNota);
        this.txtLabelMensagem = (TextView)findViewById(R.id.txtLabelMensagem);
        txtNumOs = (TextView)findViewById(R.id.txtOS);
        txtCodAutorizacao = (TextView) findViewById(R.id.txtcodAutorizacao);
        labelCodAutoricacao = (TextView) findViewById(R.id.txtLabelCodAutorizacao);
        divider = findViewById(R.id.divider);
        this.txtLabelSaida = (TextView)findViewById(R.id.txtLabelSaida);
        this.layCounteudoMensagem = (LinearLayout)findViewById(R.id.conteudoMensagem);
        this.txtNotaMotorista = (TextView)findViewById(R.id.txtNotaMotorista);
        this.imgFoto = (ImageView)findViewById(R.id.imgFoto);
        this.imgCheckbox = (ImageView)findViewById(R.id.imgCheckAval);
        this.imgCheckbox.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the relationship for sending on pause; the toggle of the tag
                        // itself is done by Util.atualizarCheckbox.
                        marcacaoMudou = true;
                        Util.atualizarCheckbox(MinhasAvaliacoesDetalheActivity.this, imgCheckbox);

                    }
                }
        );

        // The request is sent before the fonts below are applied; its answer arrives later through
        // the handler, so the order does not affect the result.
        buscarDadosTaxista();

        // Only the style flag of the bold font is kept and applied to the medium font on value
        // fields, while the label fields get the medium font with its own style.
        int style = Util.getCustomFontBold(this).getStyle();
        TextView txtLabelOS = (TextView)findViewById(R.id.txtLabelOS);
        TextView txtLabelAvaliacao = (TextView)findViewById(R.id.txtLabelAvaliacao);
        TextView txtLabelPercorrido = (TextView)findViewById(R.id.txtLabelPercorrido);
        TextView txtLabelTempo = (TextView)findViewById(R.id.txtLabelTempo);
        TextView txtLabelAval = (TextView)findViewById(R.id.txtLabelAval);
        TextView txtLabelDataSaida = (TextView)findViewById(R.id.txtLabelDataSaida);
        TextView imgTipoEnderecoOrigem = (TextView) findViewById(R.id.imgTipoEnderecoOrigem);
        TextView imgTipoEndereco = (TextView) findViewById(R.id.imgTipoEndereco);

        Typeface font = Util.getCustomFontMedium(this);
        this.txtSaida.setTypeface(font, style);
        txtLabelOS.setTypeface(font);
        txtNumOs.setTypeface(font, style);
        labelCodAutoricacao.setTypeface(font);
        txtCodAutorizacao.setTypeface(font, style);
        this.txtLabelSaida.setTypeface(font);
        this.txtChegada.setTypeface(font);
        this.txtNome.setTypeface(font, style);
        this.txtTelefone.setTypeface(font, style);
        this.txtBandeira.setTypeface(font);
        txtLabelAvaliacao.setTypeface(font);
        txtLabelPercorrido.setTypeface(font);
        this.txtPercorrido.setTypeface(font, style);
        txtLabelTempo.setTypeface(font);
        this.txtTempo.setTypeface(font, style);
        txtLabelAval.setTypeface(font);
        this.txtCheckAval.setTypeface(font);
        this.txtLabelMensagem.setTypeface(font);
        this.txtMensagem.setTypeface(font);
        this.txtLabelNota.setTypeface(font);
        this.txtNotaSobre.setTypeface(font);
        txtLabelDataSaida.setTypeface(font);
        imgTipoEnderecoOrigem.setTypeface(Util.getCustomFontNextCondensedHeavy(this));
        imgTipoEndereco.setTypeface(Util.getCustomFontNextCondensedHeavy(this));


    }

    /**
     * Builds the service once and reuses it, then sends the client id, the solicitation id and the
     * token. The response is handled on the handler's thread.
     */
    private void buscarDadosTaxista(){

        if(this.detalheTaxistaService == null) {
            this.detalheTaxistaService = new DetalhesTaxistaService(this,
                    new ICallback() {
                        public void callback(String mensagem, Serializable resposta) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The answer can arrive after the user left, and touching
                                    // views or dialogs then would act on a closed activity.
                                    if(isFinishing() || isDestroyed()) return;

                                    DetalhesTaxistaObj detalhe = (resposta != null ? (DetalhesTaxistaObj)resposta : null);

                                    // Success needs all three: no error message, a response
                                    // object, and its success flag.
                                    if (Util.ehVazio(mensagem) && (detalhe != null) && detalhe.isSuccess()) {
                                        detalheTaxista = detalhe.getResponse();
                                        preencherTela();
                                    } else {
                                        // The first server validation message is preferred;
                                        // without one, the connection error text is shown. Either
                                        // way the screen closes when the dialog is dismissed.
                                        String msg = (detalhe != null && detalhe.getValidationErrors() != null && detalhe.getValidationErrors().length > 0) ?
                                                detalhe.getValidationErrors()[0].getMessage() :
                                                getResources().getString(R.string.internetNOK);
                                        Util.showMessageAviso(MinhasAvaliacoesDetalheActivity.this, msg, new ICallback() {
                                            @Override
                                            public void callback(String mensagem, Serializable resposta) {
                                                finish();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
            );
        }
        DetalhesTaxistaObj taxistaObj = new DetalhesTaxistaObj();
        taxistaObj.setCliente_id(this.clienteObj.getClienteID());
        taxistaObj.setId(getSolicitacaoId());
        taxistaObj.setUser_id(this.configObj.getToken());

        this.detalheTaxistaService.setShowError(false);
        this.detalheTaxistaService.enviar(taxistaObj);
    }

    /**
     * Comes from the intent extra stored by setExternalData; this screen has no id without it.
     */
    protected String getSolicitacaoId() {
        return this.avaliacao.getId();
    }

    /**
     * Fills every detail view from detalheTaxista and hides rows whose data is missing. It then
     * draws the ratings, checkbox, map and photo, so it must run only after detalheTaxista is set.
     */
    public void preencherTela(){
        // Uses the first word of the driver's name in the call button, e.g. "Ana Maria Souza"
        // gives "Ana".
        String txt = String.format(getResources().getString(R.string.chamar), this.detalheTaxista.getTaxista().getNome().split(" ")[0]);
        this.btnChamar.setText(txt);
        this.txtNumOs.setText(this.detalheTaxista.getId());
        // Joins the non-empty parts with ", " and skips empty ones, e.g. street "Rua A", no
        // complement and district "Centro" give "Rua A, Centro".
        String partida = (!Util.ehVazio(this.detalheTaxista.getEndereco_partida()) ? this.detalheTaxista.getEndereco_partida():"")+
                (!Util.ehVazio(this.detalheTaxista.getComplemento_partida()) ? ", "+this.detalheTaxista.getComplemento_partida():"") +
                (!Util.ehVazio(this.detalheTaxista.getBairro_partida()) ? ", "+this.detalheTaxista.getBairro_partida():"");
        // City and state are read through nested objects; if any of them is missing, the exception
        // leaves the street part as it is.
        try {
            partida += (!Util.ehVazio(this.detalheTaxista.getCidadePartida().getNome_cidade()) ? ", "+this.detalheTaxista.getCidadePartida().getNome_cidade():"")+
                    (!Util.ehVazio(this.detalheTaxista.getCidadePartida().getUf().getSigla()) ? ", "+this.detalheTaxista.getCidadePartida().getUf().getSigla():"");
        } catch (Exception e) {
            //cidade ou UF ausentes: mantém o endereço sem eles
        }
        if(!Util.ehVazio(this.detalheTaxista.getChegada_local_partida())){
            this.txtSaida.setText(Util.formataDiaMesAnoHoraMinuto(this.detalheTaxista.getChegada_local_partida()));
        }else{
            findViewById(R.id.layDataSaida).setVisibility(View.GONE);
            findViewById(R.id.divider_data_saida).setVisibility(View.GONE);
        }
        this.txtLabelSaida.setText(partida);
        String destino = (!Util.ehVazio(this.detalheTaxista.getEndereco_destino()) ? this.detalheTaxista.getEndereco_destino() : "")+
                (!Util.ehVazio(this.detalheTaxista.getComplemento_destino())?", "+this.detalheTaxista.getComplemento_destino():"")+
                (!Util.ehVazio(this.detalheTaxista.getBairro_destino())?", "+this.detalheTaxista.getBairro_destino():"");
        try {
            // Unlike the origin, a failure here empties the whole destination, which then hides
            // the destination row below.
            destino += (!Util.ehVazio(this.detalheTaxista.getCidadeDestino().getNome_cidade()) ? ", "+this.detalheTaxista.getCidadeDestino().getNome_cidade():"")+
                    (!Util.ehVazio(this.detalheTaxista.getCidadeDestino().getUf().getSigla()) ? ", "+this.detalheTaxista.getCidadeDestino().getUf().getSigla():"");
        } catch (Exception e) {
            destino = "";
        }

        findViewById(R.id.layOrigem).setVisibility(View.VISIBLE);
        if(!Util.ehVazio(destino)){
            this.txtChegada.setText(destino);

        } else{
            findViewById(R.id.layDestino).setVisibility(View.GONE);
            findViewById(R.id.divider_destino).setVisibility(View.GONE);
        }
        this.txtNome.setText(this.detalheTaxista.getTaxista().getNome());
        if(this.detalheTaxista.getTaxista().getTelefone() != null){
            this.txtTelefone.setText(this.detalheTaxista.getTaxista().getTelefone());
        }
        if(!Util.ehVazio(this.detalheTaxista.getNome_bandeira())){
            this.txtBandeira.setVisibility(View.VISIBLE);
            this.txtBandeira.setText(this.detalheTaxista.getNome_bandeira());
        }else{
            this.txtBandeira.setVisibility(View.GONE);
        }
        // The authorization code, its label and its divider are shown or hidden together.
        if(this.detalheTaxista.getNumero_autorizacao() == null){
            txtCodAutorizacao.setVisibility(View.GONE);
            labelCodAutoricacao.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }else{
            txtCodAutorizacao.setVisibility(View.VISIBLE);
            labelCodAutoricacao.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            txtCodAutorizacao.setText(this.detalheTaxista.getNumero_autorizacao().toString());
        }
        try {
            // A null distance throws when unboxed in the comparison below, and the catch leaves
            // the field empty. Below 1 km the meter unit text is appended instead, e.g. 0.4 uses
            // passageiro_m and 2.3 uses passageiro_km.
            Double km = this.detalheTaxista.getDistancia_percorrida_km();
            String dist = Util.formatarKilometragem(km);
            String str = "";
            if (km < 1) {

                str = dist + " "+getResources().getString(R.string.passageiro_m);
            } else {
                str = dist + " "+getResources().getString(R.string.passageiro_km);
            }
            this.txtPercorrido.setText(str);
        }catch (Exception e){
            this.txtPercorrido.setText("");
        }

        // An empty result hides the duration value together with its label and divider.
        String tempo = Util.calcularTempoTotal( this, this.detalheTaxista.getInicio_corrida(), this.detalheTaxista.getFinal_corrida());
        if(!Util.ehVazio(tempo)){
            this.txtTempo.setText(tempo);
        }else{
            setVisibility(false,
                    findViewById(R.id.divider_tempo),
                    findViewById(R.id.txtLabelTempo),
                    this.txtTempo);
        }
        // Both the driver message and the rating note share one container, so an empty value in
        // either check hides the whole block, including the other text.
        if(!Util.ehVazio(this.detalheTaxista.getTaxista().getMensagem())) {
            this.txtMensagem.setText(this.detalheTaxista.getTaxista().getMensagem());
        }else{
            this.layCounteudoMensagem.setVisibility(View.GONE);
        }
        if(!Util.ehVazio(this.detalheTaxista.getObservacao_avaliacao())) {
            this.txtNotaSobre.setText(this.detalheTaxista.getObservacao_avaliacao());
        }else{
            this.layCounteudoMensagem.setVisibility(View.GONE);
        }
        preencherAvaliacao(detalheTaxista.getTaxista().getAvaliacao_media());
        preencherMinhaAvaliacao(detalheTaxista);
        // Outside the my-drivers variant, the route is drawn and no call button appears; the
        // subclass variant shows the button and skips the map.
        if(!isMeusTaxistas()){
            preencherMapa(detalheTaxista);
            btnChamar.setVisibility(View.GONE);
        }else{
            btnChamar.setVisibility(View.VISIBLE);
        }
        // Chat is offered only when the ride has a conversation id.
        if(Util.ehVazio(detalheTaxista.getConversa_id())){
            btnConversa.setVisibility(View.GONE);
        }else{
            btnConversa.setVisibility(View.VISIBLE);
        }
        buscarFoto(detalheTaxista);
    }

    /**
     * Adds origin and destination markers, then frames both points, or centers on the only one
     * that is valid. Returns early until both the map and the details exist, because it is called
     * from both preencherTela and the map-ready callback.
     */
    private void preencherMapa(DetalhesTaxistaObj.DetalhesTaxistaJson detalheTaxista) {
        if(detalheTaxista == null || mapController == null) return;
        Bitmap markerOrigem = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_custom_marker_two)).getBitmap();
        Bitmap markerDestino = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_custom_marker)).getBitmap();

        BitmapDescriptor origem = BitmapDescriptorFactory.fromBitmap(markerOrigem);
        BitmapDescriptor destino = BitmapDescriptorFactory.fromBitmap(markerDestino);

        GPSDataObj gpsOrigem = null,gpsDestino = null;
        try{
            // GPSDataObj receives longitude first, then latitude. A failure building it leaves
            // that point null so the camera logic skips it; a failure adding the marker still
            // keeps the point.
            gpsOrigem = new GPSDataObj(detalheTaxista.getLng_partida(),detalheTaxista.getLat_partida());
            try {
                MarkerOptions options = new MarkerOptions()
                        .position(gpsOrigem.getLatLng())
                        .icon(origem);
                mapController.addMarker(options);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            gpsOrigem = null;
        }
        try{
            gpsDestino = new GPSDataObj(detalheTaxista.getLng_destino(),detalheTaxista.getLat_destino());
            try {
                MarkerOptions options = new MarkerOptions()
                        .position(gpsDestino.getLatLng())
                        .icon(destino);
                mapController.addMarker(options);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            gpsDestino = null;
        }
        if(gpsDestino != null && gpsOrigem != null) {
            aguardarMapa(gpsOrigem, gpsDestino, 0);
        } else {
            // With one valid point, the camera zooms to level 12 on it; with none, the camera is
            // left unchanged.
            LatLng out = null;
            if(gpsDestino == null && gpsOrigem != null) out = gpsOrigem.getLatLng();
            if(gpsOrigem == null && gpsDestino != null) out = gpsDestino.getLatLng();
            if(out != null) {
                mapController.animateCamera(CameraUpdateFactory.newLatLngZoom(out, 12f));
            }
        }
    }

    /**
     * Retries the two-point zoom until it stops throwing, which can happen when the map is not
     * ready. Each delay grows by 10% after an initial 300 ms: 0, 300, 330, 363, 399, then 438
     * exceeds 400 and stops, so there are at most five attempts.
     */
    private void aguardarMapa(final GPSDataObj gpsOrigem, final GPSDataObj gpsDestino, long delay) {
        if(delay > 400) return;
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    GPSDataObj.zoomSpan(new LatLng[]{gpsOrigem.getLatLng(), gpsDestino.getLatLng()},
                            mapController, 70, 200, true, false);
                } catch (Exception e) {
                    long proximoDelay = (delay == 0 ? 300 : (int)((double)delay * 1.1));
                    aguardarMapa(gpsOrigem, gpsDestino, proximoDelay);
                }
            }
        }, delay);
    }

    /**
     * Fills the five hearts from the ride rating and sets the checkbox state from the driver's
     * relationship with this client. It then chooses the checkbox text.
     */
    private void preencherMinhaAvaliacao(DetalhesTaxistaObj.DetalhesTaxistaJson taxista) {
        try{
            imgAvalCoracao[0] = (ImageView) findViewById(R.id.imgAvalCoracao1);
            imgAvalCoracao[1] = (ImageView) findViewById(R.id.imgAvalCoracao2);
            imgAvalCoracao[2] = (ImageView) findViewById(R.id.imgAvalCoracao3);
            imgAvalCoracao[3] = (ImageView) findViewById(R.id.imgAvalCoracao4);
            imgAvalCoracao[4] = (ImageView) findViewById(R.id.imgAvalCoracao5);
            // A rating that is not a number throws here, and the catch leaves the hearts at their
            // layout images. For example, "3" fills hearts 0 to 2 and empties 3 and 4.
            int x = Integer.parseInt(taxista.getAvaliacao());
            for(int i=0; i<5; i++) {
                if(i < x) {
                    imgAvalCoracao[i].setImageResource(R.drawable.ic_favorite_full);
                } else {
                    imgAvalCoracao[i].setImageResource(R.drawable.ic_favorite);
                }
            }
        } catch (Exception e) {
        }

        // Marked only when a relationship with an id exists and its type is BLOQUEADO or FAVORITO;
        // any other type or no relationship leaves it unmarked.
        Boolean marcado = false;
        if(taxista.getTaxista().getRelacionamentoCliente() != null &&
                !Util.ehVazio(taxista.getTaxista().getRelacionamentoCliente().getId())) {
            if(! TipoRelacionamentoEnum.BLOQUEADO.getData().equals(taxista.getTaxista().getRelacionamentoCliente().getTipo_relacionamento())
                    && ! TipoRelacionamentoEnum.FAVORITO.getData().equals(taxista.getTaxista().getRelacionamentoCliente().getTipo_relacionamento())) {
                marcado = false;
            } else {
                marcado = true;
            }
        }
        // The tag must be set before mostrarCheckbox, which reads and inverts it, and before
        // onPause casts it in gravarMarcacao.
        imgCheckbox.setTag(marcado);
        mostrarCheckbox(nota(taxista.getAvaliacao()));
    }

    /** The ride's rating as a number; an empty or non-numeric one counts as 0, not rated yet. */
    private static int nota(String avaliacao) {
        try {
            // A null rating also ends in the catch, since Integer.parseInt throws
            // NumberFormatException for null.
            return Integer.parseInt(avaliacao);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Below 2, the label offers blocking the driver, otherwise adding them to the user's drivers.
     * The moto and executive variants pick their own text, moto being checked first.
     */
    private void mostrarCheckbox(int avaliacao) {
        if(avaliacao < 2) {
            txtCheckAval.setText(Util.isMotoTaxi(this) ? R.string.moto_bloquearTaxista : Util.isTaxiExecutivo(this) ? R.string.carro_bloquearTaxista : R.string.bloquearTaxista);
        } else {
            txtCheckAval.setText(Util.isMotoTaxi(this) ? R.string.moto_adicionarMeusTaxista : Util.isTaxiExecutivo(this) ? R.string.carro_adicionarMeusTaxista : R.string.adicionarMeusTaxista);
        }
        // The tag is inverted before Util.atualizarCheckbox, the same helper the tap handler calls
        // on the tag as it stands.
        imgCheckbox.setTag(!((Boolean)imgCheckbox.getTag()));
        Util.atualizarCheckbox(this, imgCheckbox);
    }

    /**
     * Shows the driver's average rating re-formatted as a double, e.g. "5" shows "5.0". A null or
     * non-numeric value hides the whole rating section.
     */
    private void preencherAvaliacao(String avaliacao_media) {
        try {
            findViewById(R.id.layNotaMotorista).setVisibility(View.VISIBLE);
            txtNotaMotorista.setText(Double.toString(Double.parseDouble(avaliacao_media)));
        } catch (Exception e) {
            //nota ausente ou inválida: esconde a avaliação
            findViewById(R.id.conteudoAvaliacao).setVisibility(View.GONE);
        }
    }

    /**
     * Uses the face photo URL, or one built from the photo id when the URL is empty. No load is
     * started when both give nothing, so the layout's image stays.
     */
    private void buscarFoto(DetalhesTaxistaObj.DetalhesTaxistaJson detalheTaxista) {
        String fotoUrl = detalheTaxista.getTaxista().getFoto_rosto_url();
        if(Util.ehVazio(fotoUrl)) {
            fotoUrl = Util.getFotoUrlPeloId(this, detalheTaxista.getTaxista().getFoto_rosto_id());
        }
        if(!Util.ehVazio(fotoUrl)) {
            Glide.with(this)
                    .asDrawable()
                    .load(fotoUrl)
                    .into(new CustomTarget<Drawable>() {

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // The drawable is set whenever Glide delivers it; onLoadCleared does
                            // nothing, so the last image stays in the view.
                            imgFoto.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        }
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (this.mapController == null) {
            // The map sits inside a ScrollView; on touch, the scroller is told not to intercept,
            // so drags move the map instead of scrolling the page.
            final ScrollView scroller = (ScrollView)findViewById(R.id.scroll);
            mapViewFragment = ((CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            mapViewFragment.setOnTouchListener(new CustomMapFragment.OnTouchListener() {

                @Override
                public void onTouch() {
                    scroller.requestDisallowInterceptTouchEvent(true);
                }
            });

            mapViewFragment.getMapAsync(mapController -> {
                this.mapController = mapController;
                // Top padding is the navbar dimension plus 150 pixels, so markers and zoom bounds
                // avoid the area under the header.
                handler.post(() ->  this.mapController.setPadding(5, (int) (getResources().getDimension(R.dimen.navbar_size) + 150), 5, 0));
                // Draws the route here when the details arrived before the map; otherwise
                // preencherTela draws it.
                if(!isMeusTaxistas()){
                    preencherMapa(this.detalheTaxista);
                }
            });
        }
    }

    /**
     * Shows or hides every given view together; each view passed must be non-null.
     */
    private void setVisibility(boolean visibility, View ... views) {
        for(View view : views) {
            if(visibility) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Overridden to return true in the my-drivers variant, which switches preencherTela to show
     * the call button and skip the map.
     */
    protected boolean isMeusTaxistas() {
        return false;
    }
}
