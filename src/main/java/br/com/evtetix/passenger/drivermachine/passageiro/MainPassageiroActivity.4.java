package br.com.evtetix.passenger.drivermachine.passageiro;

import android.text.TextUtils;
import android.view.View;
import androidx.appcompat.widget.AppCompatTextView;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

public class MainPassageiroActivity extends MapControllerActivity
    implements IMessageReceiver, IChatReceiver {

    private View viewDetail;
    private View layAtualizando;
    private AppCompatTextView txtAtualizando;

    private SolicitacaoSetupObj solObj;


    /*
     * Shows or hides the given view. When the view is already visible, the
     * detail view is hidden while the request awaits acceptance and has a
     * client message, and shown otherwise.
     */
    private void setVisible(boolean visible, View v) {
        getResources().getInteger(android.R.integer.config_shortAnimTime);
        // solObj, its request and status are read on every call, even when hiding, so none may be
        // null.
        String obs = solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
        SolicitarTaxiObj.StatusSolicitacaoObj statusSolicitacao = solObj.getSolicitacao().getStatusSolicitacao();


        if (visible) {
            if (txtAtualizando != null && txtAtualizando.equals(v)){
                // This uses the height txtAtualizando has before it is made visible.
                updateMapPadding(txtAtualizando.getHeight());
            }
            // A hidden view is only revealed here. The detail view changes only when this is
            // called again while v is already visible.
            if (v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
            }
            else {
                // The detail view is hidden only when all three hold: a non-empty client message,
                // a non-empty status, and awaiting acceptance. If any one fails, it is shown.
                if (!TextUtils.isEmpty(obs)
                        &&
                        !Util.ehVazio(statusSolicitacao.getStatus()) && StatusSolicitacaoEnum.isAguardandoAceite(solObj)
                ) {
                    viewDetail.setVisibility(View.GONE);
                } else {
                    viewDetail.setVisibility(View.VISIBLE);
                    layAtualizando.getVisibility();
                }
            }

        } else {
            v.setVisibility(View.GONE);
        }
    }



}
