/*
 * Lazily creates and hands out two separate shared EnderecoObj instances, one through
 * getInstanceSaida and one through getInstanceDestino. The private constructor stops other code
 * from making more. Each has setNovo(false) applied once at creation, so the same object and its
 * later changes are returned on every call.
 */
package br.com.evtetix.passenger.drivermachine.obj.telas;

public class CalcEnderecoObj extends EnderecoObj {
    // Singleton
    private static CalcEnderecoObj instanceSaida;
    private static CalcEnderecoObj instanceDestino;

    private CalcEnderecoObj() {
    }

    public static CalcEnderecoObj getInstanceSaida() {
        if (instanceSaida == null) {
            instanceSaida = new CalcEnderecoObj();
            instanceSaida.setNovo(false);
        }
        return instanceSaida;
    }

    public static CalcEnderecoObj getInstanceDestino() {
        if (instanceDestino == null) {
            instanceDestino = new CalcEnderecoObj();
            instanceDestino.setNovo(false);
        }
        return instanceDestino;
    }

    private static final long serialVersionUID = -548565624872759807L;

}
