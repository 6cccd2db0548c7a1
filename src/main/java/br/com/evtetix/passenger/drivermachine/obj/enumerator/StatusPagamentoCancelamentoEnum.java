/*
 * Gives the three cancellation payment states their one-letter codes, which getData returns for
 * comparison.
 */
package br.com.evtetix.passenger.drivermachine.obj.enumerator;

public enum StatusPagamentoCancelamentoEnum {
    AGUARDANDO_PAGAMENTO("A"),
    FINALIZADO("F"),
    DESCARTADO("D");

    private String statusCancelamento;

    StatusPagamentoCancelamentoEnum(String value) {
        this.statusCancelamento = value;
    }

    public String getData() {
        return statusCancelamento;
    }
}
