package br.com.evtetix.passenger.drivermachine.passageiro;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentContainerView;

import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ResgatarCupomObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class EstimativasCategoriasActivity extends MapControllerActivity {

    private ConfirmarPartidaFragment confirmarPartidaFragment;
    private CategoriaObj[] categorias;

    private BitmapDrawableCache drawableCache;

    private ClienteSetupObj cliSetupObj;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;

    private boolean selecionarDescontoAutomaticamente;

    private FragmentContainerView containerConfirmarPartida;
    private View viewOpcionaisBorder;
    private ConstraintLayout clOpcionaisHeader;
    private TextView txtQtdOpcionais, txtQtdOpcionaisInferior;
    private TextView txtOpcionais;
    private ImageView imgMetodoPagamento;
    private TextView txtValorSaldo;
    private Button btnConfirmar;

    private double ultimaLatParadas[] = new double[0],
            ultimaLngParadas[] = new double[0];
    private double ultimaLatPartida, ultimaLngPartida;
    private boolean precisaReestimar;
    private String ultimoCodCupom;
    private boolean ultimoComRetorno;

    //Dialogs
    private ConfirmarNovoValorDialog confirmarNovoValorDialog;
    private AdicionarPontoReferenciaDialog adicionarPontoReferenciaDialog;
    private BottomSheetDialog dialogAdicionarFoto;

    private boolean agendamentoAberto = false;
    private boolean permitirReestimativaOpcionalComRetorno = false;
    private boolean atualizouPartida = false;

    private ActivityResultLauncher<Intent> fotoPassageiroResultLauncher;

    private TextView txtNomeMetodoPagamento;

    private void exibirAvisoAdicionarFoto() {
        // Prevents stacking a second sheet while one is already showing.
        if (dialogAdicionarFoto == null || !dialogAdicionarFoto.isShowing()) {
            // Persists the request and payment choices before another activity is launched.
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
     * With enviarService false no estimate request is ever sent; only the local category view is
     * refreshed.
     */
    private void atualizarView(boolean enviarService) {
        int qtdOpcionais = 0;

        if (!Util.ehVazio(novaSetupObj.getObservacao())) {
            qtdOpcionais++;
        }

        // Each active filter counts once, and a non-empty observation adds one more.
        if (filtrosSetupObj.getFiltrosAtivos().size() > 0) {
            for (Boolean filtroAtivo : filtrosSetupObj.getFiltrosAtivos().values()) {
                if (filtroAtivo) qtdOpcionais++;
            }
        }

        // Falls back to the client default, which may itself be null.
        if (pagSetupObj.getTipoPagamento() == null) {
            pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
        }

        boolean atualizarCategorias = false;

        // Only a new, manually applied coupon code marks the categories for re-estimation.
        // Automatic coupons never do, so they cannot cause a request loop.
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
        // Toggling the return-trip filter re-estimates only when this is enabled; otherwise the
        // last value is left untouched.
        if (permitirReestimativaOpcionalComRetorno) {
            boolean comRetorno = isComRetornoHabilitado();
            if (ultimoComRetorno != comRetorno) {
                ultimoComRetorno = comRetorno;
                atualizarCategorias = true;
                comRetornoModificado = true;
            }
        }

        configurarConfirmacaoEndereco(!isFragmentosEscondidos());

        if (qtdOpcionais > 0) {
            txtQtdOpcionais.setVisibility(View.VISIBLE);
            txtQtdOpcionaisInferior.setVisibility(View.VISIBLE);
            String qtdOpcionaisStr = String.format("%d", qtdOpcionais);
            txtQtdOpcionais.setText(qtdOpcionaisStr);
            txtQtdOpcionaisInferior.setText(qtdOpcionaisStr);
            int corTema = StyleUtil.getThemeColorPrimary(this);
            txtOpcionais.setTextColor(corTema);
            // Keeps the theme's RGB and forces alpha to 0x28 (40 of 255, about 16%), so the header
            // gets a faint tint of the primary colour, e.g. 0xFF1E88E5 becomes 0x281E88E5.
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

            // A payment type that is no longer offered to the client is replaced, either from the
            // offered list or with the client default.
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
            // For in-app card payment, the chosen card is kept only if its last digits match a
            // saved card that is not pending. Otherwise the first non-pending card is taken. With
            // no usable card, the payment type switches away from the card.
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
                    nomePagamento = String.format("%s ···· %s", pagSetupObj.getCartao().getOperadora(), pagSetupObj.getCartao().getUltimos_digitos());
                    urlImgPag = pagSetupObj.getCartao().getUrlIcone();
                } else {
                    // When the default is itself the card type, the first non-card type in the
                    // list is used instead, so the fallback is not the card again.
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

            // A missing balance is treated as 0, which hides the balance row.
            float saldo = cliSetupObj.getSaldoCreditos() != null ? cliSetupObj.getSaldoCreditos() : 0;

            boolean fezPagamentoComCredito = false;

            // Credit payment needs loaded categories, a wallet enabled for the client, a positive
            // balance and a payment type that accepts credits.
            if (!Util.ehVazio(categorias) && cliSetupObj.isPermitirCarteiraCreditos() && saldo > 0f && pagSetupObj.getTipoPagamento().isPermitirPagamentoCreditos()) {
                //Só permite pagamento com saldo se o confirmar partida não estiver visível
                if (confirmarPartidaFragment == null || !confirmarPartidaFragment.isVisible()) {
                    if (pagSetupObj.isSaldoCreditosHabilitado()) {
                        nomePagamento = TipoPagamentoObj.formatarPagamentoComSaldo(this, nomePagamento);
                        fezPagamentoComCredito = true;
                    }
                    configurarSaldoDisponivel(true);
                    // Shows two decimals, e.g. a balance of 12.5 becomes " <sigla> 12.50". The
                    // default locale may use a comma as the separator.
                    txtValorSaldo.setText(String.format(" %s %.2f", cliSetupObj.getSiglaMoeda(), saldo));
                } else {
                    configurarSaldoDisponivel(false);
                }
            } else {
                configurarSaldoDisponivel(false);
            }

            txtNomeMetodoPagamento.setText(nomePagamento);

            // Label priority: "advance" while a discount is still to be chosen, then the category
            // name, then the generic confirm.
            if (!selecionarDescontoAutomaticamente && pagSetupObj.getTipoPagamento().hasDesconto()) {
                btnConfirmar.setText(R.string.mainbuttonAvancar);
            } else if (novaSetupObj.getCategoriaObj() != null && !Util.ehVazio(novaSetupObj.getCategoriaObj().getNome())) {
                btnConfirmar.setText(getString(R.string.confirmarCategoria, novaSetupObj.getCategoriaObj().getNome()));
            } else {
                btnConfirmar.setText(R.string.confirmar);
            }

            //Pagamento usando carteira de saldo
            if (fezPagamentoComCredito) {
                imgMetodoPagamento.setVisibility(View.VISIBLE);
                imgMetodoPagamento.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_carteira));
            } else if (!Util.ehVazio(urlImgPag)) {
                // The cache key is the MD5 of the icon URL. A failed load hides the icon and
                // evicts that key, so it is not reused.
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
            pagSetupObj.salvar(this);
        } else {
            // Reached when neither the selection nor the client default gives a type, so the
            // payment UI is left as it was.
            CrashUtil.log("Método de pagamento nulo");
        }

        // Reloads the request from storage, so the checks below see the persisted state and not
        // in-memory edits.
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);


        atualizarEnderecoOrigem();

        if (!agendamentoAberto && isFragmentosEscondidos()) {
            atualizarMapa();
        }

        if (novaSetupObj.getEnderecoOrigem() == null || novaSetupObj.getEnderecoOrigem().getLatLng() == null) {
            CrashUtil.logException(new Exception("Endereco de partida nulo"));
            // Without an origin nothing can be estimated, so the rest of the update is skipped.
            return;
        }

        // Any change to the origin or to the number of stops snapshots the new addresses and
        // forces a re-estimate. Because the fields start at 0 and empty arrays, the first pass
        // normally triggers it.
        if (ultimaLatPartida != novaSetupObj.getEnderecoOrigem().getLat() || ultimaLngPartida != novaSetupObj.getEnderecoOrigem().getLng() || ultimaLatParadas.length != novaSetupObj.getListaParadas().size()) {
            atualizarUltimosEnderecos();
            atualizarCategorias = true;
        } else {
            for (int i = 0; i < novaSetupObj.getListaParadas().size(); i++) {
                EnderecoObj eItem = novaSetupObj.getListaParadas().get(i);
                // A stop without coordinates counts as changed only if its stored coordinates were
                // non-zero, so 0 doubles as "no coordinate" in the last-known arrays.
                if ((eItem.getLatLng() == null && (ultimaLatParadas[i] != 0 || ultimaLngParadas[i] != 0)) || (eItem.getLat() != null && ultimaLatParadas[i] != eItem.getLat()) || (eItem.getLng() != null && ultimaLngParadas[i] != eItem.getLng())) {
                    atualizarUltimosEnderecos();
                    atualizarCategorias = true;
                    break;
                }
            }
        }

        // A request is sent only when something relevant changed, sending is allowed and the
        // origin was not just updated. If an overlay is open, the estimate is postponed by setting
        // precisaReestimar. In every other case the categories are only refreshed from what is
        // already loaded.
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
     * Each check treats a null fragment or dialog as hidden, so all overlays must be closed for
     * this to be true.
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
        return confirmarPartidaFragment == null || (containerConfirmarPartida.getVisibility() != View.VISIBLE || !confirmarPartidaFragment.isVisible());
    }

    /**
     * Returns the value stored under "com_retorno", or false when there are no filters or that key
     * is absent.
     */
    private boolean isComRetornoHabilitado() {
        if (!Util.ehVazio(filtrosSetupObj.getFiltrosAtivos())) {
            for (String kItem : filtrosSetupObj.getFiltrosAtivos().keySet()) {
                if ("com_retorno".equals(kItem)) {
                    return filtrosSetupObj.getValue(kItem);
                }
            }
        }
        return false;
    }
}
