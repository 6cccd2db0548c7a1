/*
 * Maps the two app kinds to one-letter codes, which getData returns.
 */
package br.com.evtetix.passenger.drivermachine.obj.enumerator;

public enum AppTypeEnum {
    APP_TAXISTA("T"),
    APP_PASSAGEIRO("P");

    private String appType;

    AppTypeEnum(String appType) {
        this.appType = appType;
    }

    public String getData() {
        return appType;
    }
}
