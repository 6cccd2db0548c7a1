/*
 * Runs the account-deletion confirmation screen. It binds a DeletarContaViewModel to the layout,
 * registers itself as that view model's success callback and sets up the shared header. When the
 * view model reports a successful deletion request, it opens DeletarContaRespostaActivity and
 * finishes itself, so this screen leaves the back stack.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.databinding.ActivityDeletarContaBinding;

public class DeletarContaActivity extends BaseFragmentActivity implements DeletarContaViewModel.OnSuccessCallback{

    private ActivityDeletarContaBinding mBinding;
    private DeletarContaViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_deletar_conta );
        // The provider is scoped to this activity, so the view model survives configuration
        // changes; the setOnSuccessCallback call below runs on every onCreate and points the
        // callback at the current activity instance.
        mViewModel = new ViewModelProvider(this).get(DeletarContaViewModel.class);
        mBinding.setViewmodel(mViewModel);
        // Without a lifecycle owner the binding would not observe the view model's LiveData, such
        // as aceite.
        mBinding.setLifecycleOwner(this);

        mViewModel.setOnSuccessCallback(this);

        TextView txtHeader = findViewById( R.id.txtHeader );
        txtHeader.setText( R.string.deletar_conta );

        Button btnBackHeader = findViewById( R.id.btnBackHeader );
        btnBackHeader.setVisibility( View.VISIBLE );
        btnBackHeader.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                }
        );
    }

    @Override
    public void onSuccess() {
        Intent i = new Intent(this, DeletarContaRespostaActivity.class );
        // CLEAR_TOP removes any activities above an existing response screen in the task, and
        // finish() then drops this screen.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
