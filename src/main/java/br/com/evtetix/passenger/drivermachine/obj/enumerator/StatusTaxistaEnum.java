/*
 * Lists the driver account statuses with one-letter codes and converts a code back to its
 * constant.
 */
package br.com.evtetix.passenger.drivermachine.obj.enumerator;

public enum StatusTaxistaEnum {

    ATIVO("A"),
    REJEITADO("R"),
    INATIVO("I"),
    SUSPENSO("S"),
    AGUARDANDO_ATIVACAO("G");

    private String status;

    StatusTaxistaEnum(String status) {
        this.status = status;
    }

    public String getData() {
        return status;
    }

    /**
     * Compares exactly and case-sensitively with each code in declaration order; null or an
     * unlisted code such as lowercase "a" returns null.
     */
    public static StatusTaxistaEnum getEnumData(String text) {
        if (ATIVO.getData().equals(text)) {
            return ATIVO;
        }
        if (REJEITADO.getData().equals(text)) {
            return REJEITADO;
        }
        if (INATIVO.getData().equals(text)) {
            return INATIVO;
        }
        if (SUSPENSO.getData().equals(text)) {
            return SUSPENSO;
        }
        if (AGUARDANDO_ATIVACAO.getData().equals(text)) {
            return AGUARDANDO_ATIVACAO;
        }

        return null;
    }
}
