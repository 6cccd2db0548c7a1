package br.com.evtetix.passenger.drivermachine.mapa;

import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;

/**
 * Resultado de uma geocodificação reversa; endereco é null quando nada foi encontrado.
 */
public interface ICallbackAddress {
    void callback(EnderecoObj endereco);
}
