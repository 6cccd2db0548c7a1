/*
 * Defines one-letter trip record codes and derives which code the driver records next from the
 * record stored in a SolicitacaoSetupObj.
 */
package br.com.evtetix.passenger.drivermachine.obj.enumerator;

import br.com.evtetix.passenger.drivermachine.obj.json.RegistroCorridaObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

public enum RegistroCorridaEnum {
    CHEGADA_AO_LOCAL("C"),
    TAXI_MARCA_PASSAGEIRO_ENTROU("E"),
    SAIDA_PASSAGEIRO("S"),
    ARREDORES_DO_LOCAL("A");

    private String registro;

    RegistroCorridaEnum(String value) {
        this.registro = value;
    }

    public String getData() {
        return registro;
    }

    /**
     * Steps through C, then E, then S: a missing record, or one Util.ehVazio calls empty, gives C;
     * C gives E; E gives S. Any other stored value, including S and A, falls through to null, so
     * callers must handle that result.
     */
    public static String getProximoRegistroTaxista(SolicitacaoSetupObj solicitacaoSetupObj){
        RegistroCorridaObj registroCorridaObj = solicitacaoSetupObj.getRegistroCorrida();
        if (registroCorridaObj == null || Util.ehVazio(registroCorridaObj.getRegistro())){
            return CHEGADA_AO_LOCAL.getData();

        } else {
            if (CHEGADA_AO_LOCAL.getData().equals(registroCorridaObj.getRegistro())){
                return TAXI_MARCA_PASSAGEIRO_ENTROU.getData();

            } else if (TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(registroCorridaObj.getRegistro())){
                return SAIDA_PASSAGEIRO.getData();

            }
        }

        return null;
    }
}
