/*
 * Builds the passenger settings menu from the stored client setup, shows or hides each row by that
 * setup's flags, and opens a different screen for each row tapped. inicializarView loads the
 * setup, fills the name, rating and version texts, and attaches the click listeners. The profile
 * photo is filled from a local drawable cache keyed by the MD5 of its URL, or loaded with Glide on
 * a miss, and refreshed when the photo screen returns RESULT_OK. In a trial environment a color
 * picker saves an app color and restarts this screen. The header back button and the hardware back
 * key both return to the main passenger screen.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.evtetix.passenger.drivermachine.ExtratoCreditosActivity;
import br.com.evtetix.passenger.drivermachine.FooterControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.evtetix.passenger.drivermachine.util.CheckApp;
import br.com.evtetix.passenger.drivermachine.util.EnvironmentUtil;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.imageview.ShapeableImageView;

import petrov.kristiyan.colorpicker.ColorPicker;

 /**
  * Settings screen for the passenger; most state lives in views found in inicializarView and in
  * cliObj, so methods that touch views must run after it.
  */
 public class ConfiguracaoActivity extends FooterControllerActivity {

    private Button btnBackHeader;
    private View layMeusCartoes;
    private View layHistorico;
    private View laySobre;
    private View layAjuda;
    private View layConversas;
    private View laySair;
    private View layConta;
    private View layFavorito;
    private View layConfAgendamento;
    private ShapeableImageView imgFotoPassageiro;
    private RelativeLayout layEditarPerfil;
    /**
     * Client setup read from storage; it is reloaded in inicializarView, again before the
     * permission checks there, and after a successful photo edit.
     */
    private ClienteSetupObj cliObj;
    /**
     * Assigned only when the trial color row is shown, so it stays null outside a trial
     * environment.
     */
    private TextView txtCorEscolhida;
    private View layMudarCorApp;
    private View layNotaPassageiro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.configuracao);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the app as running between resume and pause; onPause clears the same flag, so the
        // two calls must stay paired.
        CheckApp.setRunning(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        CheckApp.setRunning(false);
    }

     @Override
     protected void doMainButtonPressed() {
         Intent i = new Intent(this, MainPassageiroActivity.class);
         i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(i);
     }

     /**
      * Pressing the settings button while on this screen starts no navigation.
      */
     protected void doConfigPressed() {
         // do nothing
     }

    @Override
    public void inicializarView() {
        super.inicializarView();

        // Every visibility decision below reads from this object, so it has to be loaded before
        // them.
        this.cliObj = ClienteSetupObj.carregar(this);

        TextView txtVersao = findViewById(R.id.txtVersao);
        txtVersao.setText(EnvironmentUtil.getAppVersionFormated(this));

        TextView txtLabelMeusTaxistas = findViewById(R.id.txtLabelMeusTaxistas);
        TextView txtNomePassageiro = findViewById(R.id.txtNomePassageiro);
        TextView txtNotaPassageiro = findViewById(R.id.txtNotaPassageiro);

        Typeface typefaceMedium = Util.getCustomFontMedium(this);

        txtLabelMeusTaxistas.setTypeface(typefaceMedium);

        // When neither the moto nor the executive mode applies, the label keeps the text set in
        // the layout.
        if (Util.isMotoTaxi(this))
            txtLabelMeusTaxistas.setText(R.string.moto_meusTaxistas);
        else if (Util.isTaxiExecutivo(this))
            txtLabelMeusTaxistas.setText(R.string.carro_meusTaxistas);

        btnBackHeader = findViewById(R.id.btnBackHeader);
        btnBackHeader.setVisibility(View.VISIBLE);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        layAjuda = findViewById(R.id.layAjuda);
        laySobre = findViewById(R.id.layConfSobre);

        // Allowing lost-object reports swaps the "about" row for the help row; otherwise the about
        // row and its divider depend on whether an about URL exists.
        if (cliObj.isPermitirInformarObjetoPerdido()) {
            laySobre.setVisibility(View.GONE);
            layAjuda.setVisibility(View.VISIBLE);
            layAjuda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConfiguracaoActivity.this, AjudaActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                }
            });
        } else {
            layAjuda.setVisibility(View.GONE);
            // Boolean.TRUE.equals counts only a true result as empty, so any other result leaves
            // the row visible.
            laySobre.setVisibility(Boolean.TRUE.equals(Util.ehVazio(this.cliObj.getUrlSobre())) ? View.GONE : View.VISIBLE);
            // divider_six is also hidden further down when taxi selection is not allowed; that
            // later call runs after this one and wins, so an about URL cannot keep it visible in
            // that case.
            findViewById(R.id.divider_six).setVisibility(Boolean.TRUE.equals(Util.ehVazio(this.cliObj.getUrlSobre())) ? View.GONE : View.VISIBLE);

            laySobre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConfiguracaoActivity.this, SobrePassageiroActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                }
            });
        }

        layMeusCartoes = findViewById(R.id.layMeusCartoes);
        layMeusCartoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfiguracaoActivity.this, MeusCartoesActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        layConversas = findViewById(R.id.layConversas);
        layConversas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfiguracaoActivity.this, MensagensActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        laySair = findViewById(R.id.layConfSair);
        laySair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation sheet: the "sair" button runs logout(), while the cancel button is
                // given no action and only closes the sheet.
                ModalBottomSheet.show(ConfiguracaoActivity.this,
                        getString(R.string.confirmarSairConta),
                        null,
                        0,
                        0,
                        getString(R.string.sair),
                        () -> logout(),
                        getString(R.string.cancelar),
                        null);
            }
        });

        layConta = findViewById(R.id.layConfConta);
        layConta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfiguracaoActivity.this, MeusDadosActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        layNotaPassageiro = findViewById(R.id.layNotaPassageiro);

        txtNomePassageiro.setText(cliObj.getNome());

        // The rating row is hidden when the average rating is empty; otherwise the stored text is
        // shown as is.
        if (Util.ehVazio(cliObj.getAvaliacaoMedia())) {
            layNotaPassageiro.setVisibility(View.GONE);
        } else {
            layNotaPassageiro.setVisibility(View.VISIBLE);
            txtNotaPassageiro.setText(cliObj.getAvaliacaoMedia());
        }

        imgFotoPassageiro = findViewById(R.id.imgFotoPassageiro);
        layEditarPerfil = findViewById(R.id.layEditarPerfil);

        // Opens the photo screen through the result launcher so the result can trigger a refresh;
        // the current URL is passed only when a photo exists, so a first upload gets no URL extra.
        imgFotoPassageiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfiguracaoActivity.this, AdicionarFotoPassageiroActivity.class);
                intent.putExtra(AdicionarFotoPassageiroActivity.FLUXO_LOGADO, true);
                intent.putExtra(AdicionarFotoPassageiroActivity.EXIBIR_ERRO_TELA, true);

                if (cliObj.possuiFotoPassageiro())
                    intent.putExtra(AdicionarFotoPassageiroActivity.EXTRA_URL_FOTO, cliObj.getUrlFotoPassageiro());

                adicionarFotoResultLauncher.launch(intent);
            }
        });

        // Needs imgFotoPassageiro and layEditarPerfil assigned just above; calling it earlier
        // would dereference null fields.
        preencherCampoFotoPassageiro();

        layMudarCorApp = findViewById(R.id.layMudarCorApp);
        layMudarCorApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exibirColorPicker();
            }
        });

        // The color row appears only when the configured URL is a trial environment; the
        // chosen-color label shows the name of the currently stored color.
        if (EnvironmentUtil.isTrial(Util.getURL(this))) {
            layMudarCorApp.setVisibility(View.VISIBLE);
            TextView txtCorApp = findViewById(R.id.txtCorApp);
            txtCorEscolhida = findViewById(R.id.txtCorEscolhida);
            txtCorEscolhida.setText(cliObj.getNomeCorApp(this, cliObj.getCorApp()));
        } else {
            layMudarCorApp.setVisibility(View.GONE);
        }

        layHistorico = findViewById(R.id.layConfHist);
        layHistorico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfiguracaoActivity.this, MinhasCorridasActivity.class);
                intent.putExtra(Intent.EXTRA_INTENT, "");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        layFavorito = findViewById(R.id.layConfFavoritos);
        layFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfiguracaoActivity.this, MeusTaxistasFavoritosActivity.class);
                intent.putExtra(Intent.EXTRA_INTENT, "");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
             }
        });

        layConfAgendamento = findViewById(R.id.layConfAgendamento);
        layConfAgendamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfiguracaoActivity.this, ListaCorridasAgendadasActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        // Cards row and its divider are hidden only when both tests fail: in-app card is not
        // allowed, and the CARTAO_APP payment type is missing or not of that type. For example,
        // allowed false and a null lookup hides the row, while allowed true shows it whatever the
        // lookup returns.
        if (!cliObj.isPermitirCartaoApp() &&
                (cliObj.getTipoPagamento(TipoPagamentoEnum.CARTAO_APP.getData()) == null || !cliObj.getTipoPagamento(TipoPagamentoEnum.CARTAO_APP.getData()).isTipo(TipoPagamentoEnum.CARTAO_APP.getData()))) {
            setVisibility(false, layMeusCartoes, findViewById(R.id.divider_one));
        }

        // The setup is loaded again, so the scheduling, favorites and wallet checks below read
        // this fresh copy rather than the earlier one.
        cliObj = ClienteSetupObj.carregar(this);
        if (!cliObj.isPermitidoAgendarCorrida()) {
            // Scheduled rides row and its divider disappear when scheduling rides is not
            // permitted.
            setVisibility(false, layConfAgendamento, findViewById(R.id.divider_five));
        }

        if (!cliObj.getPermiteSelecaoTaxista()) {
            setVisibility(false, layFavorito, findViewById(R.id.divider_six));
        }

        RelativeLayout layCarteiraCreditos = findViewById(R.id.layCarteiraCreditos);
        // The wallet listener is attached only in the permitted branch; in the hidden branch the
        // row has no click action.
        if (cliObj.isPermitirCarteiraCreditos()) {
            setVisibility(true, layCarteiraCreditos, findViewById(R.id.divider_nine));

            layCarteiraCreditos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConfiguracaoActivity.this, ExtratoCreditosActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                }
            });
        } else {
            setVisibility(false, layCarteiraCreditos, findViewById(R.id.divider_nine));
        }

        TextView txtMeusCartoes = findViewById(R.id.txtMeusCartoes);
        TextView txtMeusDados = findViewById(R.id.txtMeusDados);
        TextView txtHistorico = findViewById(R.id.txtHistorico);
        TextView txtMensagens = findViewById(R.id.txtMensagens);
        TextView txtCorridasAgendadas = findViewById(R.id.txtCorridasAgendadas);
        TextView txtFaleConosco = findViewById(R.id.txtFaleConosco);
        TextView txtAjuda = findViewById(R.id.txtAjuda);
        TextView txtSair = findViewById(R.id.txtSair);
        TextView txtCarteira = findViewById(R.id.txtCarteira);

        // Same medium font for every menu label, obtained once above and reused.
        txtMeusCartoes.setTypeface(typefaceMedium);
        txtMeusDados.setTypeface(typefaceMedium);
        txtHistorico.setTypeface(typefaceMedium);
        txtMensagens.setTypeface(typefaceMedium);
        txtCorridasAgendadas.setTypeface(typefaceMedium);
        txtFaleConosco.setTypeface(typefaceMedium);
        txtAjuda.setTypeface(typefaceMedium);
        txtSair.setTypeface(typefaceMedium);
        txtCarteira.setTypeface(typefaceMedium);
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * the Activity Result API requires. On RESULT_OK the setup is reloaded from storage to pick up
     * the new photo URL and the photo view is refilled; any other result leaves the screen as it
     * was.
     */
    private final ActivityResultLauncher<Intent> adicionarFotoResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    cliObj = ClienteSetupObj.carregar(ConfiguracaoActivity.this);
                    preencherCampoFotoPassageiro();
                }
            }
    );

    /**
     * Shows or hides the photo and edit-profile views by the setup flag. With a photo, the MD5 of
     * its URL is the cache key: a cache hit sets the drawable at once, a miss loads the URL with
     * Glide and stores the result under the same key, so the next call for an unchanged URL skips
     * the network. Without a photo the default user icon is shown.
     */
    private void preencherCampoFotoPassageiro() {

        if(cliObj.isExibirFotoCliente()) {
            imgFotoPassageiro.setVisibility(View.VISIBLE);
            layEditarPerfil.setVisibility(View.VISIBLE);
            if (cliObj.possuiFotoPassageiro()) {
                final String md5FotoUrl = Util.md5(cliObj.getUrlFotoPassageiro());
                BitmapDrawable bitmapDrawable = BitmapDrawableCache.getInstance(ConfiguracaoActivity.this).getDrawable(md5FotoUrl);

                if (bitmapDrawable != null) {
                    imgFotoPassageiro.setImageDrawable(bitmapDrawable);
                } else {
                    Glide.with(ConfiguracaoActivity.this)
                            .asDrawable()
                            .load(cliObj.getUrlFotoPassageiro())
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                                    imgFotoPassageiro.setImageDrawable(resource);
                                    // The image is stored under the key computed before the load
                                    // started, so a later call finds it as long as the URL has not
                                    // changed.
                                    BitmapDrawableCache.getInstance(ConfiguracaoActivity.this).salvarDrawable(md5FotoUrl, (BitmapDrawable) resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                    // When Glide clears the target the view falls back to the
                                    // default icon instead of keeping a recycled drawable.
                                    imgFotoPassageiro.setImageResource(R.drawable.ic_user_novo);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    // A failed load shows the default icon, and nothing is written
                                    // to the cache, so the next visit tries the network again.
                                    imgFotoPassageiro.setImageResource(R.drawable.ic_user_novo);
                                }
                            });
                }
            } else {
                imgFotoPassageiro.setImageResource(R.drawable.ic_user_novo);
            }
        } else {
            imgFotoPassageiro.setVisibility(View.GONE);
            layEditarPerfil.setVisibility(View.GONE);
        }
    }

    private void exibirColorPicker() {
        // Offers a fixed palette of theme primary colors; the listener's position is the index
        // into the order passed to setColors.
        ColorPicker cp = new ColorPicker(this);
        cp.setRoundColorButton(true);
        cp.setColors(getResources().getColor(R.color.piscina_theme_color_primary),
                getResources().getColor(R.color.acqua_theme_color_primary),
                getResources().getColor(R.color.cobalto_theme_color_primary),
                getResources().getColor(R.color.ardosia_theme_color_primary),
                getResources().getColor(R.color.petroleo_theme_color_primary),
                getResources().getColor(R.color.azul_theme_color_primary),
                getResources().getColor(R.color.executivo_theme_color_primary),
                getResources().getColor(R.color.turquesa_theme_color_primary),
                getResources().getColor(R.color.esmeralda_theme_color_primary),
                getResources().getColor(R.color.lima_theme_color_primary),
                getResources().getColor(R.color.natureza_theme_color_primary),
                getResources().getColor(R.color.verde_theme_color_primary),
                getResources().getColor(R.color.amazonia_theme_color_primary),
                getResources().getColor(R.color.nobre_theme_color_primary),
                getResources().getColor(R.color.amarelo_theme_color_primary),
                getResources().getColor(R.color.caramelo_theme_color_primary),
                getResources().getColor(R.color.ouro_theme_color_primary),
                getResources().getColor(R.color.laranja_theme_color_primary),
                getResources().getColor(R.color.lirio_theme_color_primary),
                getResources().getColor(R.color.outono_theme_color_primary),
                getResources().getColor(R.color.coral_theme_color_primary),
                getResources().getColor(R.color.salmao_theme_color_primary),
                getResources().getColor(R.color.rosa_theme_color_primary),
                getResources().getColor(R.color.lilas_theme_color_primary),
                getResources().getColor(R.color.violeta_theme_color_primary),
                getResources().getColor(R.color.roxo_theme_color_primary),
                getResources().getColor(R.color.magenta_theme_color_primary),
                getResources().getColor(R.color.amaranto_theme_color_primary),
                getResources().getColor(R.color.carmesim_theme_color_primary),
                getResources().getColor(R.color.escarlate_theme_color_primary),
                getResources().getColor(R.color.vermelho_theme_color_primary),
                getResources().getColor(R.color.carmim_theme_color_primary),
                getResources().getColor(R.color.grena_theme_color_primary),
                getResources().getColor(R.color.chumbo_theme_color_primary),
                getResources().getColor(R.color.grafite_theme_color_primary),
                getResources().getColor(R.color.preto_theme_color_primary));

        cp.setTitle("Escolha a cor desejada");
        cp.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
            @Override
            public void onChooseColor(int position, int value) {
                // A negative position means no color was picked, so nothing is saved and the
                // screen stays as it is.
                if (position < 0)
                    return;

                ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(ConfiguracaoActivity.this);
                // toHexString of an opaque ARGB value yields eight hex digits, and the first two
                // (alpha) are dropped; for example 0xFF1E88E5 gives "ff1e88e5" and is then stored
                // as "1e88e5". A value with a smaller alpha produces fewer digits and is stored
                // unchanged.
                String cor = Integer.toHexString(value);
                if (cor.length() == 8)
                    cor = cor.substring(2, 8);
                clienteSetupObj.setCorAppEscolhida(ConfiguracaoActivity.this, cor);
                // Finishing and restarting with the same intent rebuilds the screen after the
                // color is saved; the zero transitions make the restart look instant.
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
            }

            @Override
            public void onCancel() {
            }
        });
        cp.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key is tracked and consumed; repeats from holding
        // the key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Navigation happens on release only when the press was tracked by onKeyDown and not
        // canceled, so a canceled press does nothing; super still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
                && !event.isCanceled()) {
            back();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shared by the header back button and the back key. CLEAR_TOP brings an existing main screen
     * forward and removes the activities above it, this one included; this method never calls
     * finish itself.
     */
    private void back() {
        Intent i = new Intent(this, MainPassageiroActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
    }

    /**
     * Applies one visibility to every view passed: true gives VISIBLE, false gives GONE so the
     * hidden rows take no space. An empty argument list changes nothing.
     */
    private void setVisibility(boolean exibir, View... views) {
        for (View view : views) {
            view.setVisibility(exibir ? View.VISIBLE : View.GONE);
        }
    }

}
