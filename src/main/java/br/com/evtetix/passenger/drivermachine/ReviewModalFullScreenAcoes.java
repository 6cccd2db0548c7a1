package br.com.evtetix.passenger.drivermachine;

/**
 * Ações dos três botões do modal de tela cheia (ReviewModalFullScreenActivity).
 */
public interface ReviewModalFullScreenAcoes {
    void pressionouBotaoAcaoColorido();

    void pressionouBotaoAcaoTransparente();

    void pressionouBotaoAcaoSublinhado();
}
