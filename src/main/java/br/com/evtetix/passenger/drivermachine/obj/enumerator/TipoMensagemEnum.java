/*
 * Numbers the message sender kinds 1 to 6 and turns an id given as text into a short bracketed
 * tag.
 */
package br.com.evtetix.passenger.drivermachine.obj.enumerator;

import br.com.evtetix.passenger.drivermachine.util.Util;

public enum TipoMensagemEnum {
    GESTOR_GERAL(1),
    CLIENTE(2),
    TAXISTA(3),
    GESTOR_REVENDA(4),
    GESTOR_BANDEIRA(5),
    GESTOR_EMPRESA(6);

    private int tipo;

    TipoMensagemEnum(int tipo) {
        this.tipo = tipo;
    }

    public int getID() { return tipo; }

    public static String getStringFromID(String stringID){
        String ret = "";

        // Text that Util.ehNumeroValido rejects returns the empty string before any parsing.
        if (!Util.ehNumeroValido(stringID)){
            return ret;
        }

        int payloadID = Integer.valueOf(stringID);

        if (payloadID == GESTOR_GERAL.getID()){
            ret =  "(GG)";

        } else if (payloadID == CLIENTE.getID()){
            ret =  "(C)";

        } else if (payloadID == TAXISTA.getID()){
            ret =  "(T)";

        } else if (payloadID == GESTOR_REVENDA.getID()){
            ret = "(GR)";

        } else if (payloadID == GESTOR_BANDEIRA.getID()){
            ret = "(GB)";

        } else {
            ret = "(GE)";
        }

        return ret;
    }
}
