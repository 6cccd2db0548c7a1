package br.com.evtetix.passenger.drivermachine.passageiro;
import android.graphics.Point;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.EstimativaCategoriaAdapter;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.Util;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the estimate for each vehicle category in a bottom sheet over the map. Selecting a
 * category stores it in novaSetupObj and changes the confirm button text.
 */
public class EstimativasCategoriasActivity extends MapControllerActivity {
    private ConstraintLayout clBottomSheetHeader;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * A value of -1 means the header has not been measured yet. While it is negative,
     * configurarBottomSheetHeight does nothing.
     */
    private int bottomSheetHeaderHeight = -1;
    private ArrayList<EstimativaCategoriaAdapter.EstimativaCategoriaView> categoriasViewList;
    private EstimativasCategoriasObj ultimaEstimativaAceita;
    private FormaPagamentoSetupObj pagSetupObj;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private Date dataHoraAgendamento;
    private ClienteSetupObj cliSetupObj;
    /**
     * This is true only while the surge strip is actually shown. The pending-value label
     * alternates with the strip only in that case.
     */
    private boolean dinamicaAtiva = false;
    private boolean selecionarDescontoAutomaticamente;
    private TextView txtDinamicaAtiva;
    private TextView txtValorPendente;
    private Float valorPendente;
    private Runnable valorPendenteRunnable;
    private ConstraintLayout clPontoConfirmacao;
    private CategoriaObj[] categorias;
    private Integer categoriaId;
    private String siglaMoeda;
    private Button btnConfirmar;
    private EstimativaCategoriaAdapter estimativaCategoriaAdapter;
    private RecyclerView recyclerCategorias;
    private View viewBottomSheetHandler;
    private ConstraintLayout clSemDestino;
    private FragmentContainerView containerDesconto;
    private ConfirmarPartidaFragment confirmarPartidaFragment;
    private DescontoFragment descontoFragment;
    private boolean agendamentoAberto = false;
    private boolean travarInteracoes = false;

    /**
     * Rebuilds the category list from categorias. A null or empty array leaves the sheet and the
     * selection unchanged.
     */
    private void atualizarCategorias() {
        if (!Util.ehVazio(categorias)) {
            // Se o total de categorias não passar de três, não deixar o pedaço arrastável
            final int totalCategorias = categorias.length;
            // Up to three categories fit in the collapsed sheet, so dragging is disabled and the
            // handle is hidden.
            if (totalCategorias <= 3) {
                bottomSheetBehavior.setDraggable(false);
                viewBottomSheetHandler.setVisibility(View.INVISIBLE);
            } else {
                configurarBottomSheetHeader(false);
                // Dragging is enabled only when the sheet is already collapsed. Otherwise the
                // sheet is first asked to collapse.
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

            // A category is set before the loop so that a selection always exists. The adapter
            // built at the end reads its id.
            if (novaSetupObj.getCategoriaObj() == null)
                configurarCategoria(categorias[0]);

            // Analisar as categorias retornadas pela estimativa
            int categoriaSelecionada = -1;
            for (int i = 0; i < totalCategorias; i++) {
                // Categories are matched by id text. If several categories share an id, the last
                // one wins.
                if (novaSetupObj.getCategoriaObj() != null &&
                    categorias[i].getId().equals(novaSetupObj.getCategoriaObj().getId())) {
                    // Se esta é a última selecionada, usá-la
                    configurarCategoria(categorias[i]);
                    categoriaSelecionada = i;
                }

                // Verificar se o tipo de pagamento selecionado permite cashback
                boolean cashbackAutorizado = false;
                // The cashback check does not depend on i, so every category gets the same result.
                // A payment type allows cashback only if the last accepted estimate lists it with
                // cashback permitted.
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

                // This local id shadows the Integer field of the same name. The click handler
                // compares field.toString() with it, so the field 12 matches "12" but not "012".
                String categoriaId = categorias[i].getId();

                // Criar mais um item na lista de categorias disponíveis
                estimativaCategoriaViewArray[i] = new EstimativaCategoriaAdapter.EstimativaCategoriaView(
                            categorias[i],
                            tipoPagamento,
                            v -> {
                                    // Taps are ignored while interactions are locked or while the
                                    // sheet is still animating.
                                    if (travarInteracoes || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING)
                                        return;

                                    // Posted so the collapse runs after the click has been
                                    // handled.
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
                                    // The tapped item is found by id, not by adapter position. The
                                    // list shown may have been reordered, with an item moved to
                                    // the front.
                                    for (int indice = 0; indice < totalCategorias; indice++)
                                        if (categoriaId.equals(categorias[indice].getId())) {
                                            itemDesejado = indice;
                                            break;
                                        }

                                    // Tapping the category that is already selected opens its
                                    // details. Tapping any other category selects it.
                                    if (itemDesejado >= 0 &&
                                                EstimativasCategoriasActivity.this.categoriaId != null &&
                                                EstimativasCategoriasActivity.this.categoriaId.toString().equals(categoriaId)) {
                                        ModalBottomSheet.showDetalhesCategoria(
                                                EstimativasCategoriasActivity.this, categorias[itemDesejado]);
                                    } else {
                                        // An id that is not found is logged, and the first
                                        // category is used instead.
                                        if (itemDesejado < 0) {
                                            CrashUtil.logException(new Exception("Id da categoria selecionada na lista n\u00e3o foi encontrado."));
                                            itemDesejado = 0;
                                        }

                                        // Colocar o item desejado na primeira posição
                                        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                                            // Converter em lista, pois não é possível
                                            // mexer no tamanho de um vetor
                                            categoriasViewList = new ArrayList(Arrays.asList(estimativaCategoriaViewArray));
                                            // The first three rows are visible in the peek, so
                                            // only a later item is moved. For example, index 4
                                            // turns rows [0,1,2,3,4] into [4,0,1,2,3].
                                            if (itemDesejado >= 3)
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

            // No category matched the previous selection, so the first one is selected.
            if (categoriaSelecionada < 0) {
                // Nenhuma categoria selecionada: seleciona a primeira da lista
                configurarCategoria(categorias[0]);
                categoriaSelecionada = 0;
            }

            // Converter em lista e trazer a categoria selecionada para a primeira posição,
            // caso ela esteja fora das três primeiras
            categoriasViewList = new ArrayList(Arrays.asList(estimativaCategoriaViewArray));

            // This applies the same rule as the tap handler: a selection at index 3 or later is
            // moved to the top so it is visible in the collapsed sheet.
            if (categoriaSelecionada >= 3)
                categoriasViewList.add(0, categoriasViewList.remove(categoriaSelecionada));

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
     * Reverse-geocodes the map point under clPontoConfirmacao and passes the address to the pickup
     * confirmation fragment. Nothing happens while the discount fragment is shown.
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
        // This is the view's top-left corner in screen pixels, and it is the point converted to a
        // map coordinate.
        int x = viewCoordinates[0];
        int y = viewCoordinates[1];

        //noinspection ConstantConditions
        LatLng centroMapa = getGoogleMapController().getProjection()
                .fromScreenLocation(new Point(x, y));

        // The projected coordinates are kept so the callback can restore them on the geocoded
        // address.
        objEnderecoEscolhido.setLat(centroMapa.latitude);
        objEnderecoEscolhido.setLng(centroMapa.longitude);
        // Geocoding errors are swallowed, so the fragment is not updated and its confirm button is
        // not re-enabled.
        try {
            locRet.getEndereco(EstimativasCategoriasActivity.this,
                                    objEnderecoEscolhido.getLat(),
                                    objEnderecoEscolhido.getLng(),
                                    cliSetupObj.getUsar_geocode_nativo_gps(),
                                    1,
                            new ICallbackAddress() {
                                // A result is applied only while the confirmation fragment is
                                // visible; otherwise it is discarded. The address gets the
                                // projected lat/lng rather than the geocoder's. A null or empty
                                // address updates the view with null. The confirm button is
                                // re-enabled in both cases.
                                @Override
                                public void callback(EnderecoObj enderecoObj) {
                                    //noinspection ConstantConditions
                                    if (confirmarPartidaFragment != null &&
                                            confirmarPartidaFragment.isVisible()) {
                                        if (enderecoObj != null && !Util.ehVazio(enderecoObj.getEndereco())) {
                                            // Seleciona o endereço escolhido
                                            enderecoObj.setLat(objEnderecoEscolhido.getLat());
                                            enderecoObj.setLng(objEnderecoEscolhido.getLng());
                                            confirmarPartidaFragment.atualizarView(enderecoObj);
                                        } else {
                                            confirmarPartidaFragment.atualizarView(null, true);
                                        }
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
        // The runnable is created once and reused, so removeCallbacks can cancel a pending toggle.
        if (valorPendenteRunnable == null)
            valorPendenteRunnable = new Runnable() {
                @Override
                public void run() {
                    // A null or zero value hides the label and ends the toggle loop, because it is
                    // not reposted.
                    if (valorPendente == null || valorPendente == 0) {
                        //noinspection ConstantConditions
                        txtValorPendente.setVisibility(View.GONE);
                        return;
                    }
                    if (dinamicaAtiva) {
                        // Para evitar sobreposição com a faixa da dinâmica ativa,
                        // a altura acompanha a dessa faixa e as duas se alternam
                        //noinspection ConstantConditions
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
                        // The label takes the strip's height and flips visibility every 2000 ms,
                        // so the two alternate in the same space.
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
                        handler.postDelayed(valorPendenteRunnable, 2000);
                    } else {
                        //noinspection ConstantConditions
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
                        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                        txtValorPendente.setLayoutParams(layoutParams);

                        txtValorPendente.setVisibility(View.VISIBLE);
                    }
                }
            };

        // The label is hidden, and any pending toggle is cancelled, in these cases: display is not
        // requested, there is no positive value, scheduling is open, or other fragments are
        // showing.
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

        if (dinamicaAtiva) {
            // Com a dinâmica ativa, o valor pendente se alterna com a faixa da dinâmica
            txtValorPendente.setVisibility(View.GONE);

            // This check prevents scheduling the toggle twice. A second copy would flip the label
            // twice per period.
            if (!handler.hasCallbacks(valorPendenteRunnable))
                handler.postDelayed(valorPendenteRunnable, 2000);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txtValorPendente.getLayoutParams();
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            txtValorPendente.setLayoutParams(layoutParams);

            txtValorPendente.setVisibility(View.VISIBLE);

            // Atualizar os paddings do mapa
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshMapPaddings();
                }
            });
        }

        ajustarPosicaoBotoesMapa();
    }

    /**
     * Método que configura uma Categoria que venha a ser recuperada/selecionada pelo usuário.
     *
     * @param categoriaObj Esta variável representa o objeto <code>CategoriaObj</code> contendo os atributos da
     *                     categoria de veículo selecionada.
     */
    private synchronized void configurarCategoria(CategoriaObj categoriaObj) {
        // A null category is logged and ignored, and the previous selection is kept.
        if (categoriaObj == null) {
            CrashUtil.logException(new Exception("Tentativa de selecionar uma categoria nula"));
            return;
        }

        // This must run before configurarViewDinamicaAtiva, which reads the category from
        // novaSetupObj.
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
        // The strip may be shown only for a category whose area has surge pricing, with scheduling
        // closed and no other fragments showing.
        boolean mostrarDinamica = exibir && novaSetupObj.getCategoriaObj() != null
                && novaSetupObj.getCategoriaObj().isDinamicaAreaAtiva()
                && !agendamentoAberto && isFragmentosEscondidos();

        boolean exibirFaixa = false;
        if (mostrarDinamica) {
            // For a scheduled trip, the "price may vary by time" message takes precedence over the
            // surge message.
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
                // A translation of 0 means the strip has not been placed yet. It starts one strip
                // height lower, behind the sheet edge, so it slides up. For example, a peek of 300
                // and a height of 40 start it at -260 and animate it to -300.
                if (txtDinamicaAtiva.getTranslationY() == 0)
                    txtDinamicaAtiva.setTranslationY(bottomSheetBehavior.getPeekHeight() * -1
                            + txtDinamicaAtiva.getHeight());
            }
        }
        // mostrarDinamica can be true while no text is shown, so dinamicaAtiva follows only
        // exibirFaixa.
        dinamicaAtiva = exibirFaixa;

        // Deslizar a faixa para cima do bottom sheet ou para trás dele
        txtDinamicaAtiva.animate()
                .translationY(mostrarDinamica ? bottomSheetBehavior.getPeekHeight() * -1
                        : bottomSheetBehavior.getPeekHeight() * -1 + txtDinamicaAtiva.getHeight());
        // Posted so the camera and map paddings use the layout after the strip has moved.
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
        // The header has not been measured yet.
        if (bottomSheetHeaderHeight < 0) return;

        // The header is re-measured only while the sheet is collapsed; otherwise the last
        // collapsed value is reused.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            // Se estiver recolhido, atualiza a altura do cabeçalho
            bottomSheetHeaderHeight = clBottomSheetHeader.getHeight();
        }
        //noinspection ConstantConditions
        final int fValor = bottomSheetHeaderHeight + mudancaAltura;
        // The strip and the pending-value label are positioned from the peek height, so they are
        // refreshed after the peek height changes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bottomSheetBehavior.setPeekHeight(fValor, true);
                configurarViewDinamicaAtiva(true);
                configurarViewValorPendente(true);
            }
        });

        // The "no destination" notice is shown unless the destination has coordinates.
        if (novaSetupObj.getEnderecoDestino() != null && novaSetupObj.getEnderecoDestino().getLatLng() != null) {
            //noinspection ConstantConditions
            clSemDestino.setVisibility(View.GONE);
        } else {
            //noinspection ConstantConditions
            clSemDestino.setVisibility(View.VISIBLE);
        }

        ajustarPosicaoBotoesMapa();
    }
}
