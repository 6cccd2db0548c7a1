package br.com.evtetix.passenger.drivermachine.passageiro;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.fragment.app.FragmentContainerView;

import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.AgendarTaxiObj;
import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativaCorridaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitacaoBaseObj;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.servico.AgendarTaxiService;
import br.com.evtetix.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import java.util.Calendar;
import java.util.Date;

public class EstimativasCategoriasActivity extends MapControllerActivity {

    private SolicitarTaxiService solicitarService;
    private AgendarTaxiService agendamentoService;

    private ImageButton btnVoltar;
    private FragmentContainerView containerConfirmarPartida, containerDesconto;

    private Date dataHoraAgendamento;
    private int antecedenciaMinutos;
    private boolean permitirAgendamento;

    private SingleDateAndTimePicker pickerAgendamento;
    private TextView txtDataHoraPicker;

    private NovaSolicitacaoSetupObj novaSetupObj;
    private CategoriaObj[] categorias;
    private EstimativasCategoriasObj estimativaTemporaria, ultimaEstimativaAceita;

    private ConfirmarNovoValorDialog confirmarNovoValorDialog;
    private AdicionarPontoReferenciaDialog adicionarPontoReferenciaDialog;

    private EnderecoObj partidaOriginalObj;

    private double ultimaLatPartida, ultimaLngPartida;
    private double[] ultimaLatParadas = new double[] {}, ultimaLngParadas = new double[] {};
    
    private boolean primeiraVezCarregandoEndereco = false;

    private boolean travarInteracoes = false;

    private String taxistaEspecificado;

    private Integer categoriaId, estimativaId;

    private Float estimativaKm;
    private Integer estimativaMinutos;

    private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;

    private ClienteSetupObj cliSetupObj;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;

    private boolean selecionarDescontoAutomaticamente;

    private void exibirConfirmarNovoValorFragment(Float valorOriginal, CategoriaObj categoriaObj){

        containerConfirmarPartida.setVisibility(View.GONE);
        btnVoltar.setVisibility(View.GONE);

        // The null check keeps the dialog from being shown twice. The callback resets the field so
        // it can be shown again.
        if(confirmarNovoValorDialog == null) {

            CrashUtil.log("Exibindo fragmento de confirmação de novo valor");

            confirmarNovoValorDialog = ConfirmarNovoValorDialog.newInstance(valorOriginal);

            confirmarNovoValorDialog.setCallback(() -> { // OK

                // Accepting the new value promotes the temporary estimate to the accepted one. The
                // origin is then cloned and its coordinates recorded, so later address changes are
                // compared against what was accepted.
                ultimaEstimativaAceita = estimativaTemporaria;

                // Atualiza o cashback com o da estimativa aceita
                if(pagSetupObj.getTipoPagamento().isPermitirCashback()) {
                    novaSetupObj.setCashback(ultimaEstimativaAceita.getResponse().getCashback());
                }

                confirmarNovoValorDialog.dismiss();

                confirmarNovoValorDialog = null;
                btnVoltar.setVisibility(View.VISIBLE);

                partidaOriginalObj = novaSetupObj.getEnderecoOrigem().clone();

                atualizarUltimosEnderecos();

                // The accepted estimate's values must be in place before the request continues.
                atualizarValoresUltimaEstimativa(categoriaObj);
                continuarSolicitacao();
            });

            confirmarNovoValorDialog.show( getSupportFragmentManager(), "confirmarNovoValor" );
        }
    }

    private void exibirAdicionarPontoReferenciaFragment(){

        btnVoltar.setVisibility(View.GONE);

        containerConfirmarPartida.setVisibility(View.GONE);

        if(adicionarPontoReferenciaDialog == null) {

            adicionarPontoReferenciaDialog = AdicionarPontoReferenciaDialog.newInstance();

            // After a reference point is picked, the departure confirmation is shown again and the
            // back button is restored.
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
     * Records the current origin and stop coordinates. A null origin or LatLng keeps the previous
     * origin values. A null stop list keeps the previous arrays. A stop without LatLng is stored
     * as 0, 0, e.g. 3 stops with the second unset give lat {a, 0, c}.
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

    private void finalizarSolicitacao(){

        // Aborts when there is no category, or when estimates are shown, the destination is valid
        // and the category lacks either its payment estimates or its original value. With no valid
        // destination, a missing estimate does not block the request.
        if(novaSetupObj.getCategoriaObj() == null || (cliSetupObj.getExibir_estimativa_corrida() && (novaSetupObj.getCategoriaObj().getEstimativaPagamentos() == null || novaSetupObj.getCategoriaObj().getEstimativaOriginal() == null) && novaSetupObj.getEnderecoDestino() != null && novaSetupObj.getEnderecoDestino().isValid())){
            CrashUtil.logException(new Exception("Erro ao finalizar solicitação: categoria ou estimativa nula"));
            exibirErroEstimativas(null, true, 0);

            return;
        }

        // SolicitacaoObj is an inner class and needs an outer SolicitacaoBaseObj instance.
        SolicitacaoBaseObj.SolicitacaoObj solicitacaoObj = new SolicitacaoBaseObj().new SolicitacaoObj();

        boolean agendar;

        if (permitirAgendamento && dataHoraAgendamento != null) {

            agendar = true;
            solicitacaoObj.setData(Util.getSQLDate(dataHoraAgendamento));
            solicitacaoObj.setHora(Util.getStrTime(dataHoraAgendamento));

            // Checked after the date and time are written, so a time already in the past resets
            // the picker and stops here without sending anything.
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
        // An empty neighbourhood falls back to the city name.
        solicitacaoObj.setBairro_partida(Util.ehVazio(novaSetupObj.getEnderecoOrigem().getBairro()) ? novaSetupObj.getEnderecoOrigem().getCidade() : novaSetupObj.getEnderecoOrigem().getBairro());
        solicitacaoObj.setNome_cidade_partida(novaSetupObj.getEnderecoOrigem().getCidade());
        solicitacaoObj.setNome_uf_partida(novaSetupObj.getEnderecoOrigem().getUf());

        solicitacaoObj.setLat_partida(novaSetupObj.getEnderecoOrigem().getLat());
        solicitacaoObj.setLng_partida(novaSetupObj.getEnderecoOrigem().getLng());

        solicitacaoObj.setCep_partida(novaSetupObj.getEnderecoOrigem().getCep());
        solicitacaoObj.setEndereco_partida_provider(novaSetupObj.getEnderecoOrigem().getProvider());

        if(novaSetupObj.getEnderecoOrigem().isFromGPS()) {
            Util.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_solicitacao), getString(R.string.fa_n_alterou_endereco_origem), null, null);
        }

        // Destination fields are sent only when the destination has a street name; otherwise they
        // stay unset.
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

        if(!Util.ehVazio(novaSetupObj.getListaParadas())){
            // The last entry of the stop list is left out of what is sent as stops; a list with a
            // single entry sends an empty list.
            solicitacaoObj.setParadas(novaSetupObj.getListaParadas().subList(0, (novaSetupObj.getListaParadas().size() - 1)));
        }

        // region Propriedades de FormaPagamento

        solicitacaoObj.setTipo_pagamento(pagSetupObj.getTipoPagamento().getTipo());

        solicitacaoObj.setPedido_via_ticket(pagSetupObj.isETicket());
        solicitacaoObj.setPedido_via_voucher(pagSetupObj.isVoucher());

        solicitacaoObj.setBandeira_voucher_pedido_id(pagSetupObj.getBandeira_voucher_id());

        solicitacaoObj.setSerie_voucher_pedido(pagSetupObj.getSerie());
        solicitacaoObj.setNumero_voucher_pedido(pagSetupObj.getNumero());

        solicitacaoObj.setAceita_cartao_credito(pagSetupObj.isCredito());
        solicitacaoObj.setAceita_cartao_debito(pagSetupObj.isDebito());

        if(pagSetupObj.isCartaoApp()){
            ClienteCartoesObj.CartaoObj cartaoObj = pagSetupObj.getCartao();

            // A card-payment type requires a selected card; without one the request is not sent.
            if(cartaoObj == null) {
                Util.showMessageAviso(this, R.string.cartaoAppInvalido);
                return;
            }

            solicitacaoObj.setCc_id(cartaoObj.getId());
        }

        // A missing balance counts as 0, so wallet credits are used only with a positive balance
        // and when both the client and the payment type allow it.
        float saldoCreditos = cliSetupObj.getSaldoCreditos() != null ? cliSetupObj.getSaldoCreditos().floatValue() : 0f;

        solicitacaoObj.setUtilizarCarteiraCreditos(pagSetupObj.isSaldoCreditosHabilitado() && cliSetupObj.isPermitirCarteiraCreditos() && saldoCreditos > 0f && pagSetupObj.getTipoPagamento().isPermitirPagamentoCreditos());

        pagSetupObj.salvar(this);

        if(selecionarDescontoAutomaticamente && pagSetupObj.getTipoPagamento() != null) {
            // With automatic discount selection, the first estimate entry for the chosen payment
            // type becomes the discount. This assumes that array has at least one entry.
            pagSetupObj.setDesconto(
                novaSetupObj.getCategoriaObj().getEstimativaPagamentos(pagSetupObj.getTipoPagamento().getTipo())[0]
            );
        }

        Float valorOriginal = novaSetupObj.getCategoriaObj().getEstimativaOriginal();

        Float valorEstimativa = valorOriginal;

        // Verifica se os campos de forma de pagamento estão preenchidos, se sim modifica o valor original da estimativa pelo desconto correspondente
        if(pagSetupObj.getTipoPagamento() != null && pagSetupObj.getDesconto() != null) {
            // The discounted value replaces the one sent as estimativa_valor, while valorOriginal
            // is still sent as the full value.
            valorEstimativa = novaSetupObj.getCategoriaObj().getValorEstimativaPagamento(pagSetupObj.getTipoPagamento().getTipo(), pagSetupObj.getDesconto().getPercDesconto());
        }

        // SUBSTITUI O VALOR DA CORRIDA
        if(cliSetupObj.getExibir_estimativa_corrida() && (estimativaKm != null && estimativaMinutos != null && valorEstimativa != null && valorOriginal != null)){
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

        // Each pending value detail is sent by id, in the same order.
        if(!Util.ehVazio(solicitacaoValorDetalhes)) {
            String[] pendenciasIds = new String[solicitacaoValorDetalhes.length];

            for(int i = 0; i < solicitacaoValorDetalhes.length; i++) {
                pendenciasIds[i] = solicitacaoValorDetalhes[i].getId();
            }

            solicitacaoObj.setSolicitacao_pendencias_ids(pendenciasIds);
        }

        // A category id is only sent when the user had more than one category to choose from; with
        // a single category the field is null.
        if(categorias.length > 1 && novaSetupObj.getCategoriaObj() != null){
            solicitacaoObj.setCategoria_id(categoriaId);
        }
        else{
            solicitacaoObj.setCategoria_id(null);
        }

        if(estimativaId != null) {
            solicitacaoObj.setEstimativa_id(estimativaId);
        }

        // Without a discount the percentage is sent and stored as 0 rather than left unset.
        if(pagSetupObj.getDesconto() != null){
            solicitacaoObj.setPercDesconto(pagSetupObj.getDesconto().getPercDesconto());

            novaSetupObj.setPercDesconto(pagSetupObj.getDesconto().getPercDesconto());
        }
        else{
            solicitacaoObj.setPercDesconto(0f);

            novaSetupObj.setPercDesconto(0f);
        }

        // With no coupon the stored code is cleared; the request field is left unset.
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

        // Being allowed to schedule is stored on the client setup for later use.
        if(permitirAgendamento) {
            cliSetupObj.setPermitidoAgendarCorrida(true);

            cliSetupObj.salvar(this);
        }

        // Se for utilizar cashback (vindo da última estimativa), seta no objeto
        if(novaSetupObj.getCashback() != null && novaSetupObj.getCashback().getId() != null && pagSetupObj.getTipoPagamento().isPermitirCashback()){
            solicitacaoObj.setCashbackId(novaSetupObj.getCashback().getId());
        }

        // agendar is only true when scheduling is allowed and a date was picked, as decided above.
        if (agendar) {
            CrashUtil.log("Agendamento de corrida");

            // Agendar Taxi
            criarServicoAgendamentoTaxi();

            AgendarTaxiObj agendarTaxiObj = new AgendarTaxiObj();
            // The FCM token identifies the user for both scheduled and immediate requests.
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

    private void removerAgendamento(){

        dataHoraAgendamento = null;

        // The picker goes back to now plus the minimum lead time, e.g. 10:00 with
        // antecedenciaMinutos = 30 gives 10:30.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, antecedenciaMinutos);

        pickerAgendamento.setDefaultDate(cal.getTime());
        txtDataHoraPicker.setText( Util.getDataSemanaDiaMesHora(this, pickerAgendamento.getDate()) );

        // Scheduling is cleared before the window is reconfigured, so the next request is sent as
        // an immediate call.
        configurarJanelaAgendamento(false, false);
    }

    private void ocultarEtapaDesconto(){

        // Unlocks interactions and resets the first-load flag before the departure step is shown
        // again.
        travarInteracoes = false;
        containerDesconto.setVisibility(View.GONE);
        primeiraVezCarregandoEndereco = false;

        containerConfirmarPartida.setVisibility(View.VISIBLE);

        exibirConfirmarPartidaFragment(isConfirmarPartidaEscondido(), false);

        atualizarView();
    }
}
