/*
 * Backs the deletion screen. aceite starts false and flips on each checkbox change, and
 * onClickDeletar sends a deletion request built from the stored client id and FCM token through
 * SolicitarDelecaoContaService. The clicked button stays disabled while the request runs and is
 * re-enabled on any failure. Only a DefaultObj reporting success calls the registered
 * OnSuccessCallback.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitarDelecaoContaObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.servico.SolicitarDelecaoContaService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class DeletarContaViewModel extends ViewModel {

    public interface OnSuccessCallback {
        void onSuccess();
    }

    private final MutableLiveData<Boolean> _aceite = new MutableLiveData<>();
    public LiveData<Boolean> aceite = _aceite;

    private OnSuccessCallback onSuccessCallback;
    private SolicitarDelecaoContaService solicitarDelecaoContaService;

    public DeletarContaViewModel() {
        super();
        // Setting false here guarantees the value is never null, which onCheckedChanged relies on
        // when it unboxes it.
        _aceite.setValue( false );
    }

    public void onCheckedChanged(){
        // This toggles rather than reading the checkbox, so it stays in step only if it is called
        // exactly once per change: false becomes true, then false again.
        _aceite.setValue( !( aceite.getValue() ) );
    }

    public void onClickDeletar( View view ) {
        // Disabling the clicked view keeps a second request from going out while one is pending.
        view.setEnabled( false );

        final Context ctx = view.getContext();

        final ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(ctx);
        final FcmConfigObj fcmConfigObj = FcmConfigObj.carregar( ctx );

        // A new service for each click, so its callback answers to this click's context and view.
        solicitarDelecaoContaService = new SolicitarDelecaoContaService(ctx, new ICallback() {
            @Override
            public void callback(String string, Serializable obj) {
                // An error string is shown and the button re-enabled. A result object is cast to
                // DefaultObj, and on success the callback fires while the button stays disabled
                // because the screen is about to be replaced. Any other outcome, including both
                // arguments null, re-enables the button.
                if ( string != null ) {
                    Util.showMessageAviso( ctx, string );
                    view.setEnabled( true );
                }
                else if ( obj != null ){
                    if ( ((DefaultObj)obj).isSuccess() ) {
                        if ( onSuccessCallback != null )
                            onSuccessCallback.onSuccess();

                    } else
                        view.setEnabled( true );
                } else
                    view.setEnabled(true);
            }
        });

        SolicitarDelecaoContaObj solicitarDelecaoContaObj = new SolicitarDelecaoContaObj();
        solicitarDelecaoContaObj.setCliente_id( clienteSetupObj.getClienteID() );
        // The user_id field is filled with the FCM token, not a user identifier.
        solicitarDelecaoContaObj.setUser_id( fcmConfigObj.getToken() );
        solicitarDelecaoContaService.enviar( solicitarDelecaoContaObj );
    }

    public void setOnSuccessCallback( OnSuccessCallback onSuccessCallback ) {
        this.onSuccessCallback = onSuccessCallback;
    }

}
