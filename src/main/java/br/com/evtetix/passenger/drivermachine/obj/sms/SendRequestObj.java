/*
 * Holds an SMS send request in serializable form: a phone number, an app id, a bandeira value and
 * the message content. Fill it either all at once through the four-argument constructor or field
 * by field through the setters after the no-argument constructor. Nothing is validated or
 * formatted, so each getter returns what was last stored, or null if nothing was.
 */
package br.com.evtetix.passenger.drivermachine.obj.sms;

import java.io.Serializable;

public class SendRequestObj implements Serializable {
    /**
     * Fixed so that serialized instances stay compatible with this class while its field layout is
     * unchanged; changing it breaks reading of older streams.
     */
    private static final long serialVersionUID = 5174920194133585780L;
    /** @serial */
    private String phoneNumber;

    /** @serial */
    private String appId;

    /** @serial */
    private String bandeira;

    /** @serial */
    private String content;

    public SendRequestObj() {
    }

    public SendRequestObj(String phoneNumber, String appId, String bandeira, String content) {
        this.phoneNumber = phoneNumber;
        this.appId = appId;
        this.bandeira = bandeira;
        this.content = content;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBandeira() {
        return bandeira;
    }

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
