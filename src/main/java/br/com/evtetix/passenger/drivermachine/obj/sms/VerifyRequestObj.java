/*
 * Holds a request to check an SMS validation code in serializable form: the phone number,
 * bandeira, app id and the code entered. Set it up either with the four-argument constructor or
 * with setters after the no-argument constructor. Nothing is checked here, so getters return
 * exactly what was stored, or null.
 */
package br.com.evtetix.passenger.drivermachine.obj.sms;

import java.io.Serializable;

public class VerifyRequestObj implements Serializable {
    private static final long serialVersionUID = -5359336707216513654L;
    /** @serial */
    private String phoneNumber;

    /** @serial */
    private String bandeira;

    /** @serial */
    private String appId;

    /** @serial */
    private String validationCode;

    public VerifyRequestObj() {
    }

    /**
     * Argument order is phoneNumber, bandeira, appId, validationCode, which places bandeira before
     * appId, the reverse of SendRequestObj's constructor, so positional calls must not be copied
     * between the two.
     */
    public VerifyRequestObj(String phoneNumber, String bandeira, String appId, String validationCode) {
        this.phoneNumber = phoneNumber;
        this.bandeira = bandeira;
        this.appId = appId;
        this.validationCode = validationCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBandeira() {
        return bandeira;
    }

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getValidationCode() {
        return validationCode;
    }

    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }

}
