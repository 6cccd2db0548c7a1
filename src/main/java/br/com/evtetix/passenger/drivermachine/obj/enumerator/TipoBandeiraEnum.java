/*
 * Maps the three TipoBandeiraEnum constants to one-letter codes, which getData returns.
 */
package br.com.evtetix.passenger.drivermachine.obj.enumerator;

public enum TipoBandeiraEnum {
    MOTOTAXI("M"),
    TAXI("T"),
    EXECUTIVO("E");

    private String tipoBandeira;

    TipoBandeiraEnum(String value) {
        this.tipoBandeira = value;
    }

    public String getData() {
        return tipoBandeira;
    }
}
