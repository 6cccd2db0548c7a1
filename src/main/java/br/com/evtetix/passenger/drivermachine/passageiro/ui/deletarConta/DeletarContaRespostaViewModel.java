/*
 * Supplies the response screen with the customer email, read from the stored client setup when the
 * view model is constructed. It also forwards the acknowledgement click to whichever activity
 * registered as callback.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;

public class DeletarContaRespostaViewModel extends AndroidViewModel {

    public interface OnClickCallback {
        void onClick();
    }

    private final MutableLiveData<String> _email = new MutableLiveData<>();
    public LiveData<String> email = _email;

    private OnClickCallback onClickCallback;

    public DeletarContaRespostaViewModel(Application application) {
        super(application);
        // The email is read once here, so later changes to the stored setup do not reach the
        // screen.
        _email.setValue( ClienteSetupObj.carregar( application ).getEmail() );
    }

    public void onClickEntendi() {
        // A click before any callback is registered is ignored.
        if ( onClickCallback != null ) {
            onClickCallback.onClick();
        }
    }

    public void setOnSuccessCallback( DeletarContaRespostaViewModel.OnClickCallback onClickCallback ){
        this.onClickCallback = onClickCallback;
    }

}
