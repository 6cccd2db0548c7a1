/*
 * Enumerates the main button's states with the numbers 1 to 11 and maps each to the string
 * resource id of its label.
 */
package br.com.evtetix.passenger.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.util.Util;

public enum StatusMainButtonEnum {

    CHAMAR(1),
    CANCELAR(2),
    CONCLUIR(3),
    ENTRAR(4),
    INFO(5),
    MAPA(6),
    CONFIRMAR(7),
    CORRIDA(8),
    AVALIAR(9),
    AVANCAR(10),
    CALCULAR(11);

    private int status;

    StatusMainButtonEnum(int status) {
        this.status = status;
    }

    /**
     * Returns an R.string id for the caller to resolve, not the text itself; context matters only
     * for ENTRAR, whose label depends on Util checks.
     */
    public int getText(Context context) {

        switch (status) {
            case 1:
                return R.string.mainbuttonChamar;

            case 2:
                return R.string.mainbuttonCancelar;

            case 3:
                return R.string.mainbuttonConcluir;

            case 4:
                // The checks run in order, so isMotoTaxi wins over isTaxiExecutivo when both are
                // true; if neither is true, the plain label is used.
                if (Util.isMotoTaxi(context)){
                    return R.string.mainbuttonEntrarMoto;

                } else if (Util.isTaxiExecutivo(context)){
                    return R.string.mainbuttonEntrarCarro;

                } else {
                    return R.string.mainbuttonEntrar;
                }

            case 5:
                return R.string.mainbuttonInfo;

            case 6:
                return R.string.mainbuttonMapa;

            case 7:
                return R.string.mainbuttonConfirmar;

            case 8:
                return R.string.mainbuttonCorrida;
            case 9:
                return R.string.mainbuttonAvaliar;

            case 10:
                return R.string.mainbuttonAvancar;

            case 11:
                return R.string.mainbuttonCalcular;
        }

        // Every constant carries a value from 1 to 11 and each value has a case, so 0 comes back
        // only for a value no constant holds.
        return 0;
    }


}
