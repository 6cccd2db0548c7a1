/*
 * Shows a rating screen for one finished ride and sends the passenger's verdict on the driver.
 * onCreate reads the ride and driver ids and loads the stored setup objects. onResume fills the
 * screen with the driver's details, either from a cached response or from DetalhesTaxistaService.
 * Checkbox clicks in onClick keep a score and a "mark driver" flag in AvaliacaoSetupObj. The send
 * button then chains three steps in order: AvaliarTaxistaService sends the score,
 * MarcarTaxistaService sends the favourite or block relation when the flag is set, and voltar
 * closes the screen.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.TipoRelacionamentoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.AvaliarTaxistaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.MarcarTaxistaObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.AvaliacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.AvaliarTaxistaService;
import br.com.evtetix.passenger.drivermachine.servico.DetalhesTaxistaService;
import br.com.evtetix.passenger.drivermachine.servico.MarcarTaxistaService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.Serializable;

/**
 * Each checkbox ImageView keeps its checked state as a Boolean tag, and every click on an image or
 * its label ends up in onClick.
 */
public class AvaliarTaxistaActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Both services are created on first use and reused on later sends, so their callbacks are
     * registered only once.
     */
    private AvaliarTaxistaService avalService;
    private MarcarTaxistaService marcarService;

    /**
     * Holds the chosen score, where -1 means no choice and 1, 3 or 5 come from the three rating
     * boxes, plus the flag that asks for a favourite or block relation. onClick saves it after
     * each change.
     */
    private AvaliacaoSetupObj avaliacaoObj;
    private FormaPagamentoSetupObj formaPagObj;
    private ClienteSetupObj clienteObj;
    private FcmConfigObj configObj;
    /**
     * Created in onCreate on the main thread, so Runnables posted from service callbacks run on
     * the UI thread.
     */
    private Handler handler;

    private Button btnEnviar;
    private DetalhesTaxistaService detalheService;
    /**
     * Filled from the intent extras and sent with every request; onCreate closes the screen if
     * either is empty.
     */
    private String solicitacaoID;
    private String taxistaID;
    /**
     * Set by prepararPreenchimento and read by preencherCampos and preencherFoto, so it must be
     * set before either of them runs.
     */
    private DetalhesTaxistaObj.DetalhesTaxistaJson detalhes;

    private ImageView imgFoto;
    private ImageView imgCheckAdicionarLista;
    private ImageView imgCheckBloquearTaxista;
    private ImageView imgCheckMuitoBom;
    private ImageView imgCheckRegular;
    private ImageView imgCheckRuim;
    private ImageView imgCheckNaoDesejoAvaliar;

    private TextView txtAdicionarLista;
    private TextView txtBloquearTaxista;
    private TextView txtCheckMuitoBom;
    private TextView txtCheckRegular;
    private TextView txtCheckRuim;
    private TextView txtNaoDesejoAvaliar;
    private TextView txtDistancia;
    private TextView txtTempo;
    private TextView txtData;
    private TextView txtNome;
    private RelativeLayout layFavoritarTaxista;
    /**
     * Lets the authorization screen open only on the first resume; see onResume.
     */
    private Boolean firstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.avaliacao);

        Intent intent = getIntent();
        solicitacaoID = intent.getStringExtra(Intent.EXTRA_INITIAL_INTENTS);
        taxistaID = intent.getStringExtra(Intent.EXTRA_INTENT);

        if (Util.ehVazio(solicitacaoID) || Util.ehVazio(taxistaID)) {
            // voltar calls finish inside onCreate, so the setup objects are never loaded and
            // inicializarView never runs.
            voltar();
        } else {
            handler = new Handler();
            configObj = FcmConfigObj.carregar(this);
            clienteObj = ClienteSetupObj.carregar(this);
            avaliacaoObj = AvaliacaoSetupObj.carregar(this);
            formaPagObj = FormaPagamentoSetupObj.carregar(this);

            inicializarView();
        }
    }

    public void onResume() {
        super.onResume();

        // For e-ticket payment the first resume opens AutorizacaoActivity and skips loading
        // details. firstTime is then false, so the resume that follows on return takes the else
        // branch and calls carregarDetalhes.
        if (formaPagObj.isETicket() && firstTime) {
            Intent intent = new Intent(this, AutorizacaoActivity.class);
            startActivity(intent);
        } else {
            carregarDetalhes();
        }

        this.firstTime = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sends the score for this ride. The callback ignores msgErro and the response, so
     * marcarTaxista runs whether the send succeeded or failed.
     */
    private void gravarAvaliacao() {

        if (avalService == null) {
            avalService = new AvaliarTaxistaService(this, new ICallback() {
                @Override
                public void callback(String msgErro, Serializable resposta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            marcarTaxista();
                        }
                    });
                }
            });
        }


        AvaliarTaxistaObj passObj = new AvaliarTaxistaObj();
        passObj.setUser_id(configObj.getToken());

        AvaliarTaxistaObj.DadosAvaliacao dadosAvaliacao = new AvaliarTaxistaObj().new DadosAvaliacao();
        // The score goes out as text. For example, choosing "muito bom" sends "5", and the notes
        // field is always sent empty.
        dadosAvaliacao.setAvaliacao(String.valueOf(avaliacaoObj.getNota()));
        dadosAvaliacao.setCliente_id(clienteObj.getClienteID());
        dadosAvaliacao.setId(solicitacaoID);
        dadosAvaliacao.setObservacao_avaliacao("");
        dadosAvaliacao.setTaxista_id(taxistaID);
        passObj.setSolicitacao(dadosAvaliacao);

        avalService.setShowProgress(true);
        avalService.enviar(passObj);
    }

    /**
     * Runs only after the rating request returns. When the flag is unset it closes at once;
     * otherwise it sends the relation and closes in the callback, whatever the result.
     */
    private void marcarTaxista() {
        if (!avaliacaoObj.getChecked()) {
            voltar();
        } else {

            if (marcarService == null) {
                marcarService = new MarcarTaxistaService(AvaliarTaxistaActivity.this, new ICallback() {
                    @Override
                    public void callback(String msgErro, final Serializable resposta) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                voltar();
                            }
                        });
                    }
                });
            }

            MarcarTaxistaObj passObj = new MarcarTaxistaObj();
            passObj.setUser_id(configObj.getToken());
            passObj.setTaxista_id(taxistaID);
            passObj.setCliente_id(clienteObj.getClienteID());

            // Low ratings block the driver, higher ones mark as favourite
            String tipo = (avaliacaoObj.getNota() < 2 ? TipoRelacionamentoEnum.BLOQUEADO.getData() : TipoRelacionamentoEnum.FAVORITO.getData());
            passObj.setTipo_relacionamento(tipo);

            marcarService.setShowProgress(true);
            marcarService.enviar(passObj);
        }
    }

    /**
     * Finds the views, applies fonts and wires the listeners. It also resets the stored score and
     * flag, so a choice saved from an earlier ride does not carry over.
     */
    private void inicializarView() {


        Typeface font = Util.getCustomFontMedium(this);

        this.txtAdicionarLista = (TextView) findViewById(R.id.txtAdicionarLista);
        this.txtBloquearTaxista = (TextView) findViewById(R.id.txtBloquearTaxista);

        this.txtAdicionarLista.setTypeface(font);
        this.txtBloquearTaxista.setTypeface(font);



        // Only the style constant of the bold font is used; each view gets the medium typeface
        // with this style applied.
        int boldStyle = Util.getCustomFontBold(this).getStyle();

        if (Util.isMotoTaxi(this)) {
            this.txtBloquearTaxista.setText(R.string.moto_bloquearTaxista);
        } else if (Util.isTaxiExecutivo(this)) {
            this.txtBloquearTaxista.setText(R.string.carro_bloquearTaxista);
        }

        txtDistancia = (TextView) findViewById(R.id.txtDistancia);
        txtTempo = (TextView) findViewById(R.id.txtTempo);
        txtData = (TextView) findViewById(R.id.txtData);
        txtNome = (TextView) findViewById(R.id.txtNome);
        txtDistancia.setTypeface(font, boldStyle);
        txtTempo.setTypeface(font, boldStyle);
        txtData.setTypeface(font, boldStyle);
        txtNome.setTypeface(font, boldStyle);

        layFavoritarTaxista = (RelativeLayout) findViewById(R.id.layFavoritarTaxista);
        imgCheckAdicionarLista = (ImageView) findViewById(R.id.imgCheckAdicionarLista);
        imgCheckAdicionarLista.setOnClickListener(this);
        // Every checkbox starts with the tag false. onClick and the send button compare these tags
        // to Boolean.TRUE or Boolean.FALSE, so they must stay Boolean objects.
        imgCheckAdicionarLista.setTag(Boolean.valueOf(false));

        txtAdicionarLista = (TextView) findViewById(R.id.txtAdicionarLista);
        txtAdicionarLista.setTypeface(font);


        txtAdicionarLista.setOnClickListener(labelClick);


        imgCheckBloquearTaxista = (ImageView) findViewById(R.id.imgCheckBloquearTaxista);
        imgCheckBloquearTaxista.setOnClickListener(this);
        imgCheckBloquearTaxista.setTag(Boolean.valueOf(false));

        txtBloquearTaxista.setOnClickListener(labelClick);

        imgCheckNaoDesejoAvaliar = (ImageView) findViewById(R.id.imgCheckNaoDesejoAvaliar);
        imgCheckNaoDesejoAvaliar.setOnClickListener(this);
        imgCheckNaoDesejoAvaliar.setTag(Boolean.valueOf(false));

        imgCheckRuim = (ImageView) findViewById(R.id.imgCheckRuim);
        imgCheckRuim.setOnClickListener(this);
        imgCheckRuim.setTag(Boolean.valueOf(false));

        imgCheckRegular = (ImageView) findViewById(R.id.imgCheckRegular);
        imgCheckRegular.setOnClickListener(this);
        imgCheckRegular.setTag(Boolean.valueOf(false));

        imgCheckMuitoBom = (ImageView) findViewById(R.id.imgCheckMuitoBom);
        imgCheckMuitoBom.setOnClickListener(this);
        imgCheckMuitoBom.setTag(Boolean.valueOf(false));



        // -1 is the "nothing chosen" value that the send button rejects with a warning.
        avaliacaoObj.setNota(-1);
        avaliacaoObj.setChecked(false);

        txtCheckMuitoBom = (TextView) findViewById(R.id.txtCheckMuitoBom);
        txtCheckMuitoBom.setOnClickListener(labelClick);

        txtCheckRegular = (TextView) findViewById(R.id.txtCheckRegular);
        txtCheckRegular.setOnClickListener(labelClick);

        txtCheckRuim = (TextView) findViewById(R.id.txtCheckRuim);
        txtCheckRuim.setOnClickListener(labelClick);

        txtNaoDesejoAvaliar = (TextView) findViewById(R.id.txtNaoDesejoAvaliar);
        txtNaoDesejoAvaliar.setOnClickListener(labelClick);


        txtCheckMuitoBom.setTypeface(font);
        txtCheckRegular.setTypeface(font);
        txtCheckMuitoBom.setTypeface(font);
        txtCheckRuim.setTypeface(font);
        txtNaoDesejoAvaliar.setTypeface(font);

        Button btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setVisibility(View.GONE);

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.avaliacao);

        btnEnviar = (Button) findViewById(R.id.btnEnviar);
        btnEnviar.setTypeface(Util.getCustomFontBold(this));

        StyleUtil.drawThemeColoredButton(this, btnEnviar);

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When "don't want to rate" is checked, the screen closes without sending
                // anything. Otherwise a score must be chosen first: with score -1 the user sees a
                // warning and stays on the screen.
                if (Boolean.FALSE.equals(imgCheckNaoDesejoAvaliar.getTag())) {
                    if (avaliacaoObj.getNota() < 0) {
                        Util.showMessageAviso(AvaliarTaxistaActivity.this, R.string.escolhaumaopcao);
                    } else {
                        gravarAvaliacao();
                    }
                } else {
                    voltar();
                }
            }
        });

        imgFoto = (ImageView) findViewById(R.id.imgFoto);
    }

    /**
     * Sends a tap on a label to its checkbox image through performClick, so labels and images
     * share the same state logic in onClick. Taps on the add-to-list and block labels are ignored
     * while their images are disabled.
     */
    private View.OnClickListener labelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txtCheckMuitoBom)
                imgCheckMuitoBom.performClick();

            if (v.getId() == R.id.txtCheckRegular)
                imgCheckRegular.performClick();

            if (v.getId() == R.id.txtCheckRuim)
                imgCheckRuim.performClick();

            if (v.getId() == R.id.txtNaoDesejoAvaliar)
                imgCheckNaoDesejoAvaliar.performClick();

            if (v.getId() == R.id.txtAdicionarLista) {
                if (imgCheckAdicionarLista.isEnabled())
                    imgCheckAdicionarLista.performClick();
            }

            if (v.getId() == R.id.txtBloquearTaxista) {
                if (imgCheckBloquearTaxista.isEnabled())
                    imgCheckBloquearTaxista.performClick();
            }
        }
    };

    /**
     * The callback posts to the handler and, on success, posts once more before it fills the
     * screen. On any error it shows msgErro and closes the screen when the message is dismissed.
     */
    private void carregarDetalhes() {

        if (detalheService == null) {
            detalheService = new DetalhesTaxistaService(AvaliarTaxistaActivity.this, new ICallback() {
                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A success needs an empty error message, a non-null response and
                            // isSuccess; any other case takes the error path.
                            if (Util.ehVazio(msgErro) && resposta != null && ((DetalhesTaxistaObj) resposta).isSuccess()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DetalhesTaxistaObj obj = (DetalhesTaxistaObj) resposta;
                                        prepararPreenchimento(obj.getResponse());
                                    }
                                });
                            } else {
                                Util.showMessageAviso(AvaliarTaxistaActivity.this, msgErro, new ICallback() {
                                    @Override
                                    public void callback(String msgErro, Serializable resposta) {
                                        voltar();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

        // A cached static response skips the request and fills the screen at once.
        if (DetalhesTaxistaObj.getStaticResponse() == null) {
            DetalhesTaxistaObj passObj = new DetalhesTaxistaObj();
            passObj.setCliente_id(clienteObj.getClienteID());
            passObj.setId(solicitacaoID);
            passObj.setUser_id(configObj.getToken());

            detalheService.enviar(passObj);
        } else {
            this.prepararPreenchimento(DetalhesTaxistaObj.getStaticResponse());
        }

    }

    private void prepararPreenchimento(DetalhesTaxistaObj.DetalhesTaxistaJson response) {
        detalhes = response;
        preencherCampos();
        preencherFoto();
    }

    private void preencherCampos() {

        this.txtNome.setText(detalhes.getTaxista().getNome());

        // The favourite row is hidden when the driver already has a favourite relation with this
        // client or when the client may not choose drivers. Otherwise it keeps its layout
        // visibility.
        boolean favorito = detalhes.getTaxista().getRelacionamentoCliente() != null && TipoRelacionamentoEnum.isFavorito(detalhes.getTaxista().getRelacionamentoCliente().getTipo_relacionamento());

        if (favorito) {
            this.layFavoritarTaxista.setVisibility(View.GONE);
        }
        if (!clienteObj.getPermiteSelecaoTaxista()) {
            this.layFavoritarTaxista.setVisibility(View.GONE);
        }

        String dataInicioCorrida = Util.getDataFormatada(detalhes.getInicio_corrida());
        // Only the first ten characters of the formatted start date are shown; an empty result
        // shows " - ".
        if (!Util.ehVazio(dataInicioCorrida))
            this.txtData.setText(dataInicioCorrida.substring(0, 10));
        else
            this.txtData.setText(" - ");

        String duracao = getString(R.string.tempo_total_de) + " " + Util.calcularTempoTotal(this, detalhes.getInicio_corrida(), detalhes.getFinal_corrida());

        txtTempo.setText(duracao);

        // A null distance fails when it is unboxed for the comparison below. That failure, or any
        // other thrown here, leaves the distance text empty.
        try {
            Double distancia = detalhes.getDistancia_percorrida_km();

            String distanciaPercorrida = Util.formatarKilometragem(distancia);

            // The unit suffix depends on the raw km value. For example, 0.5 gets the metre label
            // and 1.0 or more gets the km label.
            if (distancia < 1) {
                distanciaPercorrida += (" " + getResources().getString(R.string.passageiro_m));
            } else {
                distanciaPercorrida += (" " + getResources().getString(R.string.passageiro_km));
            }

            distanciaPercorrida += (" " + getString(R.string.percorridos));

            txtDistancia.setText(distanciaPercorrida);
        } catch (Exception e) {
            txtDistancia.setText("");
        }


    }

    private void preencherFoto() {

        // Without a face photo id nothing is loaded, even if a URL is present. With an id but no
        // URL, the URL is built from the id.
        if (Util.ehVazio(detalhes.getTaxista().getFoto_rosto_id()))
            return;

        String fotoUrl = detalhes.getTaxista().getFoto_rosto_url();

        if (Util.ehVazio(fotoUrl)) {
            fotoUrl = Util.getFotoUrlPeloId(this, detalhes.getTaxista().getFoto_rosto_id());
        }

        // Glide refuses to start a load for a destroyed activity, so the check keeps a late
        // response from crashing here.
        if (!Util.ehVazio(fotoUrl) && !isDestroyed()) {

            Glide.with(this)
                    .asDrawable()
                    .load(fotoUrl)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            imgFoto.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {

        // The rest of this method reads v.getTag() as the state after this update.
        Util.atualizarCheckbox(this, (ImageView) v);

        switch (v.getId()) {

            // "Muito bom" pairs with add-to-list, so add-to-list is not cleared here and its tag
            // becomes the flag. Unchecking this box also unchecks add-to-list, because
            // performClick runs this method again for that image.
            case R.id.imgCheckMuitoBom:
                updateTextStyle(txtCheckMuitoBom, (boolean) v.getTag());

                clearCheckedViews(imgCheckRegular, imgCheckRuim, imgCheckBloquearTaxista, imgCheckNaoDesejoAvaliar);
                avaliacaoObj.setChecked(imgCheckAdicionarLista.getTag() == Boolean.TRUE);
                avaliacaoObj.setNota(v.getTag() == Boolean.TRUE ? 5 : -1);

                if (v.getTag() == Boolean.FALSE) {
                    if (imgCheckAdicionarLista.getTag() == Boolean.TRUE)
                        imgCheckAdicionarLista.performClick();
                }

                setNormalTextStyle(txtCheckRegular,      txtCheckRuim,      txtBloquearTaxista,      txtNaoDesejoAvaliar);

                break;
            case R.id.imgCheckRegular:
                updateTextStyle(txtCheckRegular, (boolean) v.getTag());
                // "Regular" fits neither relation, so it clears every other box, including both
                // relation boxes, and drops the flag.
                clearCheckedViews(imgCheckMuitoBom, imgCheckAdicionarLista, imgCheckRuim, imgCheckBloquearTaxista, imgCheckNaoDesejoAvaliar);
                avaliacaoObj.setChecked(false);
                avaliacaoObj.setNota(v.getTag() == Boolean.TRUE ? 3 : -1);

                setNormalTextStyle(txtCheckMuitoBom,     txtAdicionarLista,     txtCheckRuim,      txtBloquearTaxista,      txtNaoDesejoAvaliar);
                break;
            // "Ruim" pairs with block, so block is kept and its tag becomes the flag. Unchecking
            // "ruim" also unchecks block.
            case R.id.imgCheckRuim:
                updateTextStyle(txtCheckRuim, (boolean) v.getTag());
                clearCheckedViews(imgCheckMuitoBom, imgCheckAdicionarLista, imgCheckRegular, imgCheckNaoDesejoAvaliar);
                avaliacaoObj.setChecked(imgCheckBloquearTaxista.getTag() == Boolean.TRUE);

                avaliacaoObj.setNota(v.getTag() == Boolean.TRUE ? 1 : -1);

                if (v.getTag() == Boolean.FALSE) {
                    if (imgCheckBloquearTaxista.getTag() == Boolean.TRUE)
                        imgCheckBloquearTaxista.performClick();
                }

                setNormalTextStyle(txtCheckMuitoBom,     txtAdicionarLista,     txtCheckRegular,      txtNaoDesejoAvaliar);
                break;
            // Checking block with "ruim" unchecked clicks "ruim" as well. For example, from an
            // empty screen a tap on block gives score 1 and flag true, so sending blocks the
            // driver. The nested click saves once, and the outer click saves again. Unchecking
            // block leaves the score as it is.
            case R.id.imgCheckBloquearTaxista:
                avaliacaoObj.setChecked((Boolean) v.getTag());
                updateTextStyle(txtBloquearTaxista, (boolean) v.getTag());

                if (v.getTag() == Boolean.TRUE) {
                    if (imgCheckRuim.getTag() == Boolean.FALSE)
                        imgCheckRuim.performClick();
                }

                break;
            // Mirrors the block case: checking add-to-list also checks "muito bom", which gives
            // score 5 and flag true.
            case R.id.imgCheckAdicionarLista:
                avaliacaoObj.setChecked((Boolean) v.getTag());

                updateTextStyle(txtAdicionarLista, (boolean) v.getTag());

                if (v.getTag() == Boolean.TRUE) {
                    if (imgCheckMuitoBom.getTag() == Boolean.FALSE)
                        imgCheckMuitoBom.performClick();
                }

                break;
            // Only the "don't want to rate" image reaches here. Whether it is checked or
            // unchecked, it clears all other boxes and resets the score to -1.
            default:

                updateTextStyle(txtNaoDesejoAvaliar, (boolean) v.getTag());

                clearCheckedViews(imgCheckMuitoBom, imgCheckAdicionarLista, imgCheckRegular, imgCheckRuim, imgCheckBloquearTaxista);
                avaliacaoObj.setChecked(false);
                avaliacaoObj.setNota(-1);

                setNormalTextStyle(txtCheckMuitoBom,     txtAdicionarLista,     txtCheckRegular,      txtCheckRuim,      txtBloquearTaxista);

                break;
        }

        // Saves after every click, including each nested performClick, so the stored choice always
        // matches the boxes.
        avaliacaoObj.salvar(this);
    }

    /**
     * Passes false to Util.definirCheckbox for each image. This unchecks boxes without going
     * through onClick, so no further linked clicks follow.
     */
    private void clearCheckedViews(ImageView... allImages) {
        for (ImageView image : allImages) {
            Util.definirCheckbox(this, image, false);
        }
    }

    /**
     * Uses the same colour and font as the unchecked branch of updateTextStyle.
     */
    private void setNormalTextStyle(TextView... allTexts) {
        for (TextView text : allTexts) {
            text.setTextColor(getResources().getColor(R.color.font_color_three));
            text.setTypeface(Util.getCustomFontMedium(this));
        }
    }

    /**
     * A checked label gets the theme's primary colour and the bold style of the medium font; an
     * unchecked label goes back to the plain colour and font.
     */
    private void updateTextStyle(TextView textView, boolean checked) {
        if (checked) {
            textView.setTextColor(StyleUtil.getThemeColorPrimary(this));
            textView.setTypeface(Util.getCustomFontMedium(this), Util.getCustomFontBold(this).getStyle());
        } else {
            textView.setTextColor(getResources().getColor(R.color.font_color_three));
            textView.setTypeface(Util.getCustomFontMedium(this));
        }
    }

    /**
     * Returns RESULT_OK on every exit: after sending, after skipping and after a load error. The
     * caller cannot tell these apart by the result code.
     */
    private void voltar() {
        setResult(RESULT_OK);
        finish();
    }
}
