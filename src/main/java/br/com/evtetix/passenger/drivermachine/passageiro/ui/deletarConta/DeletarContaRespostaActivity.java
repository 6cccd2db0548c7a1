/*
 * Shows the confirmation after a deletion request succeeds. It binds
 * DeletarContaRespostaViewModel, which exposes the stored email, and hides the header's back
 * button. That leaves the view model's acknowledgement action and the system Back key as the ways
 * out, and both end in onBackPressed.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.databinding.ActivityDeletarContaRespostaBinding;

public class DeletarContaRespostaActivity extends BaseFragmentActivity implements DeletarContaRespostaViewModel.OnClickCallback {

    private ActivityDeletarContaRespostaBinding mBinding;
    private DeletarContaRespostaViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_deletar_conta_resposta );
        mViewModel = new ViewModelProvider(this).get(DeletarContaRespostaViewModel.class);
        mBinding.setViewmodel(mViewModel);
        mBinding.setLifecycleOwner(this);

        // Despite the setter's name, this stores the OnClickCallback that onClickEntendi fires.
        mViewModel.setOnSuccessCallback(this);

        TextView txtHeader = findViewById( R.id.txtHeader );
        txtHeader.setText( R.string.deletar_conta );
        // Unlike the deletion screen, this header has no back button.
        findViewById( R.id.btnBackHeader ).setVisibility( View.GONE );
    }


    @Override
    public void onClick() {
        // The acknowledgement click behaves exactly like the Back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
