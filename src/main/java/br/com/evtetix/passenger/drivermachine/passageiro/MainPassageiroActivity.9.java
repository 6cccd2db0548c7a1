package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.CancelamentoAdapter;
import br.com.evtetix.passenger.drivermachine.servico.AtualizarDadosPessoaisService;
import br.com.evtetix.passenger.drivermachine.servico.CancelarCorridaPassageiroService;
import br.com.evtetix.passenger.drivermachine.servico.LogDesenhoMarcadorService;
import br.com.evtetix.passenger.drivermachine.servico.MotivoCancelamentoClienteService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.LogCorrida;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

    private ClienteSetupObj clienteObj;
    private SolicitacaoSetupObj solObj;
    private FcmConfigObj configObj;
    private MotivoCancelamentoObj.MotivoCancelamentoJson motivosCancelamento;
    private CancelarCorridaPassageiroService cancelarService;
    private MotivoCancelamentoClienteService motivoCancelamentoService;

    private MotivoCancelamentoObj.MotivoCancelamento motivoEscolhido;

    private AlertDialog dialogCpf;
    private AlertDialog dialogCancelamento;
    private AlertDialog dialogNovaMensagem;

    private boolean inserirCpfDepois = false;

    private AppCompatTextView txtAtualizando;
    private DadosCorridaBottomSheetFragment dadosCorridaFragment;

    private int statusAnimacaoDinamizar = 0;

    private boolean jaAnimouAceite = false;
    private boolean jaAnimouPendente = false;

    /**
     * Starts the passenger's cancellation flow: resets the accept/pending animation flags, creates
     * each service only once so later calls reuse the same callback, then shows the reason dialog,
     * fetching the reasons first if needed.
     */
    private void iniciarCancelamento(){
        jaAnimouAceite = false;
        statusAnimacaoDinamizar = 0;
        jaAnimouPendente = false;

        if(cancelarService == null)
            cancelarService = new CancelarCorridaPassageiroService(MainPassageiroActivity.this, new ICallback() {
                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    // Service results are re-posted through handler before they touch dialogs,
                    // solObj or the map.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(msgErro != null)
                                Util.showMessageAviso(MainPassageiroActivity.this, msgErro);
                            else if(resposta != null && ((DefaultObj)resposta).isSuccess()){
                                // The request is marked CANCELADO and its three client messages
                                // are cleared locally, then saved, before contextualizarAmbiente()
                                // runs.
                                solObj.getSolicitacao().getStatusSolicitacao().setStatus(StatusSolicitacaoEnum.CANCELADO.getData());
                                solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente(null);
                                solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_es(null);
                                solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_en(null);
                                solObj.salvar(MainPassageiroActivity.this);

                                // The log entry reads "vazio" when no reason was kept.
                                String s = "vazio";

                                if(motivoEscolhido != null)
                                    s = motivoEscolhido.getMotivo();

                                LogCorrida.getInstance().registrarMensagem(MainPassageiroActivity.this, "Solicitação cancelada pelo passageiro - " + s);
                                contextualizarAmbiente();
                                // Pending ratings are requested 1 * 1000 = 1000 ms after the
                                // screen is recontextualized.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        obterAvaliacoesPendentes();
                                    }
                                }, 1 * 1000);
                            }
                        }
                    });
                }
            });

        if(motivoCancelamentoService == null)
            motivoCancelamentoService = new MotivoCancelamentoClienteService(MainPassageiroActivity.this, new ICallback() {
                @Override
                public void callback(final String msgErro, final Serializable resposta) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(msgErro != null)
                                Util.showMessageAviso(MainPassageiroActivity.this, msgErro);
                            else if(resposta != null){

                                MotivoCancelamentoObj motivoObj = (MotivoCancelamentoObj)resposta;

                                // Reasons are cached and the dialog opened only on success. A
                                // failed response with no msgErro shows nothing to the user.
                                if(motivoObj.isSuccess()){

                                    motivosCancelamento = motivoObj.getResponse();

                                    mostrarDialogoCancelamento();
                                }
                            }
                        }
                    });
                }
            });

        // Reasons are fetched on the first cancellation only and then reused. A failed fetch
        // leaves motivosCancelamento null, so the next attempt fetches again.
        if(motivosCancelamento == null){
            MotivoCancelamentoObj obj = new MotivoCancelamentoObj();

            obj.setCliente_id(clienteObj.getClienteID());
            obj.setSolicitacao_id(solObj.getSolicitacaoID());

            motivoCancelamentoService.enviar(obj);
        }else
            mostrarDialogoCancelamento();
    }

    /**
     * Builds the reason dialog. It can be reached from an asynchronous callback, hence the
     * lifecycle check.
     */
    private void mostrarDialogoCancelamento(){

        if(isDestroyed())
            return;

        // Never stacks a second cancellation dialog over one already open.
        if(dialogCancelamento != null && dialogCancelamento.isShowing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_CustomDialogTxm);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cancelamento_dialog, null);

        TextView txtTitulo = (TextView) view.findViewById(R.id.title);
        txtTitulo.setTypeface(Util.getCustomFontNextHeavy(this));

        TextView txtSubTitulo = (TextView) view.findViewById(R.id.subtitle);
        txtSubTitulo.setTypeface(Util.getCustomFontMedium(this));

        if(StatusSolicitacaoEnum.isAguardandoPagamento(this)){

            txtSubTitulo.setVisibility(View.GONE);
        }

        final Button btnConfirmarCancelamento = (Button) view.findViewById(R.id.btnOK);
        btnConfirmarCancelamento.setTypeface(Util.getCustomFontBold(this));

        StyleUtil.drawThemeColoredButton(this, btnConfirmarCancelamento);

        // Confirm stays disabled until a reason is tapped.
        btnConfirmarCancelamento.setEnabled(false);

        builder.setView(view);

        dialogCancelamento = builder.create();

        final CancelamentoAdapter listAdapter = new CancelamentoAdapter(this, motivosCancelamento.getMotivos());

        ListView listView = (ListView) view.findViewById(R.id.list);

        listView.setAdapter(listAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Clears any reason picked in an earlier dialog, so confirming always uses the current
        // selection.
        motivoEscolhido = null;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                btnConfirmarCancelamento.setEnabled(true);

                // The row id is used as the index into getMotivos(), so the adapter's ids must
                // match array positions.
                motivoEscolhido = motivosCancelamento.getMotivos()[(int)id];

                listAdapter.setSelectedItemPosition(position);
                listAdapter.notifyDataSetChanged();
            }
        });

        final Button btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
        btnCancelar.setTypeface(Util.getCustomFontBold(this));

        // Both buttons act after config_shortAnimTime milliseconds, not at the moment of the
        // click.
        final int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        btnConfirmarCancelamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Checked again inside the delayed runnable. Without a chosen reason
                        // nothing is sent and the dialog stays open.
                        if(motivoEscolhido != null){
                            CancelarCorridaPassageiroObj obj = new CancelarCorridaPassageiroObj();

                            obj.setId(solObj.getSolicitacaoID());
                            obj.setUser_id(configObj.getToken());
                            obj.setCliente_id(clienteObj.getClienteID());
                            obj.setMotivo_cancelamento_id(motivoEscolhido.getId());

                            // The request is sent before the dialog is dismissed. The dismissal
                            // itself is guarded because the activity may be destroyed during the
                            // delay.
                            cancelarService.enviar(obj);

                            if(!isDestroyed() && dialogCancelamento.isShowing())
                                dialogCancelamento.dismiss();
                        }
                    }
                }, duration);
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isDestroyed() && dialogCancelamento.isShowing())
                            dialogCancelamento.dismiss();
                    }
                }, duration);
            }
        });

        dialogCancelamento.show();
    }

    /**
     * Asks for the CPF, pre-filled with valor. An invalid CPF or a server error with a message
     * reopens the dialog with the typed value. onFinish runs only after the server accepts the
     * update and the CPF is saved locally.
     */
    public void mostrarDialogoCpf(String valor, final Runnable onFinish){

        // A dialog already showing is left as is, and the new valor is ignored.
        if(dialogCpf != null && dialogCpf.isShowing())
            return;

        dialogCpf = Util.showEditTextDialog(this, R.string.exigir_cpf_passageiro_title, R.string.exigir_cpf_passageiro_message, valor, R.string.salvar, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {

                // A null response ends the flow without reopening the dialog.
                if(resposta == null)
                    return;

                final String cpf = (String) resposta;

                if(Util.validarCpf(MainPassageiroActivity.this, cpf)){

                    Util.hideKeyboard(txtAtualizando);

                    AtualizarDadosPessoaisService service = new AtualizarDadosPessoaisService(MainPassageiroActivity.this, new ICallback() {
                        @Override
                        public void callback(String msgErroAtualizacao, Serializable respostaAtualizacao) {

                            if(respostaAtualizacao != null && ((TratarPassageiroObj)respostaAtualizacao).isSuccess()){

                                clienteObj.setCpf(cpf);
                                clienteObj.salvar(MainPassageiroActivity.this);

                                if(onFinish != null)
                                    handler.post(onFinish);
                            }else if(!Util.ehVazio(msgErroAtualizacao)){

                                Util.showMessageAviso(MainPassageiroActivity.this, msgErroAtualizacao, new ICallback() {
                                    @Override
                                    public void callback(String msgErroAviso, Serializable respostaAviso) {
                                        mostrarDialogoCpf(cpf, onFinish);
                                    }
                                });
                            }
                        }
                    });

                    TratarPassageiroObj obj = new TratarPassageiroObj();

                    obj.setUser_id(configObj.getToken());
                    obj.setLogin(clienteObj.getEmail());
                    obj.setCpf(cpf);
                    obj.setOp("update");

                    service.enviar(obj);
                }else{

                    Util.showMessageAviso(MainPassageiroActivity.this, R.string.cpfinvalido, new ICallback() {
                        @Override
                        public void callback(String msgErroCpf, Serializable respostaCpf) {
                            mostrarDialogoCpf(cpf, onFinish);
                        }
                    });
                }
            }
        }, R.string.depois, new ICallback() {
            @Override
            public void callback(String msgErroDepois, Serializable respostaDepois) {
                inserirCpfDepois = true;
            }
        });

        final EditText input = (EditText)dialogCpf.findViewById(R.id.editText);

        // Numeric keyboard only. The mask is applied by formatarEditTextCpf on every change.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Util.formatarEditTextCpf(s, start, before, count, input, MainPassageiroActivity.this);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void doConfigPressed() {

        // Settings cannot be opened while pending items exist.
        if(existemPendencias())
            return;

        ocultarAlertaCadastroAtualizado();

        startActivity(new Intent(this, ConfiguracaoActivity.class));
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }

    @Override
    protected void doHistoricoPressed() {
        startActivity(new Intent(this, MinhasCorridasActivity.class));
        overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
    }

    @Override
    protected void doFavoritosPressed() {
        startActivity(new Intent(this, MeusTaxistasFavoritosActivity.class));
        overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
    }

    @Override
    protected void doConversasPressed() {
        Intent it = new Intent(this, MensagensActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MensagensActivity in the task instead of
        // stacking another.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }

    /**
     * Returns true for the two handled payload types as soon as their work is posted, so the
     * result reflects the type, not the outcome. Any other payload calls contextualizacaoInicial()
     * directly on the calling thread and returns false.
     */
    @Override
    public boolean notificationCallback(final Object payload) {

        if(payload instanceof DetalhesCorridaClienteObj){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DetalhesCorridaClienteObj obj = (DetalhesCorridaClienteObj)payload;

                    if(obj.isSuccess())
                        tratarNotificacao(obj.getResponse());
                    else {
                        // An unsuccessful ride-details payload is logged and the screen restarts
                        // from the initial context.
                        LogDesenhoMarcadorService.log(MainPassageiroActivity.this, obj.getResponse(), "success false");
                        contextualizacaoInicial();
                    }
                }
            });

            return true;
        }else if(payload instanceof PushPayloadObj){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The new-message prompt appears only while the request is accepted, and never
                    // over one already showing. The unread alert below is refreshed in every case.
                    if(StatusSolicitacaoEnum.isSolicitacaoAceita(MainPassageiroActivity.this)){
                        if(dialogNovaMensagem == null || !dialogNovaMensagem.isShowing()){
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainPassageiroActivity.this, R.style.CustomDialog);
                            builder.setIcon(R.drawable.ic_launcher);
                            builder.setTitle(R.string.app_name);
                            builder.setMessage(R.string.conversaNovaMensagem);
                            builder.setPositiveButton(R.string.ver_agora, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    MainPassageiroActivity.this.doConversasPressed();
                                }
                            });
                            builder.setNegativeButton(R.string.depois, null);

                            dialogNovaMensagem = builder.create();
                            dialogNovaMensagem.show();
                        }
                    }

                    atualizarNovaMensagemAlert();

                    // The ride sheet's message list is refreshed only when the fragment exists and
                    // is visible.
                    if(dadosCorridaFragment != null){
                        if(dadosCorridaFragment.isVisible()){
                            dadosCorridaFragment.atualizarMensagens();
                        }
                    }
                }
            });

            return true;
        }

        contextualizacaoInicial();

        return false;
    }
}
