/*
 * Sends and checks SMS verification codes for one phone number. The constructor stores the number,
 * loads the bandeira from saved client setup, takes the first app signature as app ID, and creates
 * a CoreCommRest with a 30-second timeout. requestVerification and verify each serialize a request
 * object with Gson and post it to the SMS base URL plus their own path. Results come back through
 * the ICallback3 held by the CoreCommRest, which getCallback3 and setCallback3 expose.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.sms.SendRequestObj;
import br.com.evtetix.passenger.drivermachine.obj.sms.VerifyRequestObj;
import br.com.evtetix.passenger.drivermachine.servico.core.AppSigHelper;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommRest;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback3;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Envia e valida o código de verificação por SMS, usando o CoreCommRest.
 */
public class SolicitacaoValidacaoTelefoneService {

    public static final int DEFAULT_TIMEOUT_IN_SECONDS = 30;

    public static final String URL_SEND_REQUEST = "sms/verification/send";
    public static final String URL_VERIFY_REQUEST = "sms/verification/verify";

    private final Context ctx;
    private String phoneNumber;
    private String bandeira;
    private String appId;

    CoreCommRest smsService;
    AppSigHelper appSigHelper;

    public SolicitacaoValidacaoTelefoneService(Context ctx, String phoneNumber) {
        this.ctx = ctx;
        this.phoneNumber = phoneNumber;
        // bandeira and appId are read once here, so later setup changes are not seen by this
        // instance.
        this.bandeira = getBandeira();
        this.appId = getAppId();
        this.appSigHelper = new AppSigHelper(ctx);
        this.smsService = new CoreCommRest(ctx, null, null, DEFAULT_TIMEOUT_IN_SECONDS);
    }

    public ICallback3 getCallback3() {
        return smsService.getCallback3();
    }

    public void setCallback3(ICallback3 callback3) {
        this.smsService.setCallback3(callback3);
    }

    private String getBandeira() {
        return ClienteSetupObj.carregar(ctx).getBandeiraConfiguracaoId();
    }

    private String getAppId() {
        // A local helper is created because this runs from the constructor before the appSigHelper
        // field is assigned.
        final AppSigHelper appSigHelper = new AppSigHelper(ctx);
        final ArrayList<String> signatures = appSigHelper.getAppSignatures();
        // Only the first signature is used, and a null or empty list gives "" as app ID.
        return (signatures != null && signatures.size() > 0) ? signatures.get(0) : "";
    }

    public String getJsonString(Object object) {
        return new Gson().toJson(object);
    }

    public void requestVerification(int timeoutInSeconds) {
        // The arguments are ordered phone, appId, bandeira, then an empty fourth value.
        // VerifyRequestObj below takes bandeira before appId.
        SendRequestObj sendRequestObj = new SendRequestObj(phoneNumber, appId, bandeira, "");
        String sendRequestJson = getJsonString(sendRequestObj);
        // The timeout comes from each call. DEFAULT_TIMEOUT_IN_SECONDS is given only to the
        // CoreCommRest constructor.
        smsService.doPost(Util.getURLSMS(ctx) + URL_SEND_REQUEST, sendRequestJson, null, timeoutInSeconds);
    }

    public void verify(String code, int timeoutInSeconds) {
        // The same phone number, bandeira and app ID as the send request are used, together with
        // the code the user entered.
        VerifyRequestObj verifyRequestObj = new VerifyRequestObj(phoneNumber, bandeira, appId, code);
        String verifyRequestJson = getJsonString(verifyRequestObj);
        smsService.doPost(Util.getURLSMS(ctx) + URL_VERIFY_REQUEST, verifyRequestJson, null, timeoutInSeconds);
    }
}
