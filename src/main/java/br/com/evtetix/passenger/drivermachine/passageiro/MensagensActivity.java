/*
 * Runs the driver chat for one ride. onCreate resolves the ride and client ids. onResume registers
 * with MessageController and then either loads the conversation or fetches newer messages; onPause
 * unregisters. Once carregarConversa sets conversaId, atualizarMensagens asks for messages after
 * the newest sq, carregarAnteriores for those before the oldest, and enviarMensagem posts text.
 * Every reply passes through adicionarMensagens, which drops sq duplicates into the list the
 * adapter reads, and atualizarView derives the input state and empty text from conversaId, the
 * flags and that list.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.GCM.GCMConstants;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.MessageController;
import br.com.evtetix.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.TipoMensagemEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.ConversaSolicitacaoObj;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ListaAnterioresObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ListaMensagensObj;
import br.com.evtetix.passenger.drivermachine.obj.json.MensagemJson;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.servico.mensageria.ConversaSolicitacaoService;
import br.com.evtetix.passenger.drivermachine.servico.mensageria.EnviaMensagemService;
import br.com.evtetix.passenger.drivermachine.servico.mensageria.ListaAnterioresService;
import br.com.evtetix.passenger.drivermachine.servico.mensageria.ListaMensagensService;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Chat of a ride with its driver. The ride is the one named by the extra EXTRA_SOLICITACAO_ID, or
 * else the current ride (SolicitacaoSetupObj). The conversation comes from ConversaSolicitacaoService;
 * newer messages from ListaMensagensService when a push or a poll says there are unread ones;
 * earlier ones from ListaAnterioresService; EnviaMensagemService sends one.
 */
public class MensagensActivity extends BaseFragmentActivity implements IChatReceiver {

    /** String extra: text put in the message box when the screen opens. */
    public static final String INTENT_MSG_AUTOMATICA = "INTENT_MSG_AUTOMATICA";
    /** String extra: id of the ride whose conversation is shown (MinhasAvaliacoesDetalheActivity). */
    public static final String EXTRA_SOLICITACAO_ID = "br.com.evtetix.passenger.drivermachine";
    /** Messages per page of the conversation and of listaAnteriores: a shorter page has nothing older. */
    private static final int MENSAGENS_POR_PAGINA = 20;

    private TextView txtConversaTaxista;
    private TextView txtSemMensagens;
    private Button btnMensagensAnteriores;
    private EditText edtMensagem;
    private Button btnEnviarMensagem;
    private RecyclerView listMensagens;

    /** Newest first (MensagemJson's natural order); the list is laid out reversed. */
    private final List<MensagemJson> mensagens = new ArrayList<>();
    /**
     * sq values already in mensagens. A failed add to this set marks a duplicate, so a message
     * that arrives from two replies is shown once.
     */
    private final Set<String> sequenciais = new HashSet<>();
    private MensagensAdapter adapter;

    private String solicitacaoId;
    private String clienteId;
    private String conversaId;
    /**
     * These flags take enviar's return value, so each is true only while its request is in flight;
     * each callback clears its own flag. The flags stop a second request of the same kind while
     * one is pending.
     */
    private boolean carregandoConversa;
    private boolean atualizando;
    private boolean enviando;
    /** Unread count of the ride at the last poll seen; a higher count fetches the new messages. */
    private int naoLidasVistas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensagens);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.conversas);
        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        txtConversaTaxista = findViewById(R.id.txtConversaTaxista);
        txtSemMensagens = findViewById(R.id.txtSemMensagens);
        btnMensagensAnteriores = findViewById(R.id.btnMensagensAnteriores);
        edtMensagem = findViewById(R.id.edtMensagem);
        btnEnviarMensagem = findViewById(R.id.btnEnviarMensagem);
        listMensagens = findViewById(R.id.listMensagens);

        adapter = new MensagensAdapter();
        // reverseLayout draws position 0, the newest message, at the bottom, so scrolling to 0
        // shows the latest.
        listMensagens.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, true));
        listMensagens.setAdapter(adapter);

        String msgAutomatica = getIntent().getStringExtra(INTENT_MSG_AUTOMATICA);
        if (msgAutomatica != null) {
            edtMensagem.setText(msgAutomatica);
            // The cursor goes to the end of the prefilled text.
            edtMensagem.setSelection(msgAutomatica.length());
        }

        btnEnviarMensagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarMensagem();
            }
        });
        btnMensagensAnteriores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carregarAnteriores();
            }
        });

        clienteId = ClienteSetupObj.carregar(this).getClienteID();
        solicitacaoId = getIntent().getStringExtra(EXTRA_SOLICITACAO_ID);
        if (Util.ehVazio(solicitacaoId)) {
            // With no ride extra, the stored current ride is used; if that is empty too,
            // carregarConversa never sends.
            solicitacaoId = SolicitacaoSetupObj.carregar(this).getSolicitacaoID();
        }
        // First state: there is no conversation and nothing is loading yet, so input is disabled
        // until onResume's load begins.
        atualizarView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the screen is resumed. Messages that arrived
        // during a pause are picked up by the fetch below.
        MessageController.getInstance(this).addClientReceiver(this);
        if (conversaId == null) {
            carregarConversa();
        } else {
            // This resume fetch shows progress and errors; push-driven fetches pass false.
            atualizarMensagens(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageController.getInstance(this).removeClientReceiver(this);
    }

    /**
     * A new-message push (for a finished ride, only of this screen's ride), or a poll of the ride
     * that reports unread messages, fetches the newer messages.
     */
    @Override
    public boolean notificationCallback(Object object) {
        boolean novaMensagem = false;
        if (object instanceof PushPayloadObj) {
            PushPayloadObj push = (PushPayloadObj) object;
            // && binds tighter than ||, so any push accepted by isMensagemNova counts. A
            // finished-ride push counts only when its ride id equals this screen's ride.
            novaMensagem = GCMConstants.isMensagemNova(push)
                    || GCMConstants.PUSH_TYPE_MENSAGEM_NOVA_SOLICITACAO_FINALIZADA.equals(push.getPushType()) && push.getSolicitacaoId() != null && push.getSolicitacaoId().equals(solicitacaoId);
        } else if (object instanceof DetalhesCorridaClienteObj) {
            // Example: seen 0, then a poll reads 2, so the messages are fetched and seen becomes
            // 2; the next poll at 2 fetches nothing. After marcarLidas stores 0, a poll resets
            // seen to 0, so a later 1 fetches again.
            int naoLidas = SolicitacaoSetupObj.carregar(this).getNaoLidas();
            novaMensagem = naoLidas > naoLidasVistas;
            naoLidasVistas = naoLidas;
        }
        if (!novaMensagem) {
            return false;
        }
        // The fetch is posted to the UI thread because it touches views and the shared flags.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (conversaId == null) {
                    carregarConversa();
                } else {
                    atualizarMensagens(false);
                }
            }
        });
        // True only when a fetch or load was scheduled.
        return true;
    }

    private void carregarConversa() {
        // Without a ride id there is nothing to ask for; the flag prevents a second load while one
        // is pending.
        if (Util.ehVazio(solicitacaoId) || carregandoConversa) {
            return;
        }
        ConversaSolicitacaoObj obj = new ConversaSolicitacaoObj();
        obj.setSolicitacao_id(solicitacaoId);
        obj.setCliente_id(clienteId);
        ConversaSolicitacaoService service = new ConversaSolicitacaoService(this, new ICallback() {
            @Override
            public void callback(String erro, Serializable resposta) {
                // Cleared first, so the atualizarView calls below see the load as finished. On
                // failure conversaId stays null, and the next resume or push tries again.
                carregandoConversa = false;
                if (erro != null || !(resposta instanceof ConversaSolicitacaoObj)) {
                    atualizarView();
                    return;
                }
                ConversaSolicitacaoObj.ConversaJson conversa = ((ConversaSolicitacaoObj) resposta).getResponse();
                if (conversa == null) {
                    atualizarView();
                    return;
                }
                conversaId = conversa.getConversa_id();
                if (conversa.getTaxista() != null && !Util.ehVazio(conversa.getTaxista().getNome())) {
                    txtConversaTaxista.setText(getString(R.string.chat_com_motorista, conversa.getTaxista().getNome()));
                    txtConversaTaxista.setVisibility(View.VISIBLE);
                }
                adicionarMensagens(conversa.getMensagens());
                // A page holds at most MENSAGENS_POR_PAGINA messages. Example: 7 messages hide the
                // button because nothing is older, while 20 show it.
                btnMensagensAnteriores.setVisibility(mensagens.size() < MENSAGENS_POR_PAGINA ? View.GONE : View.VISIBLE);
                marcarLidas();
            }
        });
        // If the request was not sent, the flag stays false and atualizarView shows the
        // no-conversation text at once.
        carregandoConversa = service.enviar(obj);
        atualizarView();
    }

    /** Fetches the messages after the newest one shown. */
    private void atualizarMensagens(boolean showProgress) {
        if (conversaId == null || atualizando) {
            return;
        }
        ListaMensagensObj obj = new ListaMensagensObj();
        obj.setCliente_id(clienteId);
        obj.setConversa_id(conversaId);
        // Index 0 is the newest message, because the list is sorted newest first; the value is
        // null while nothing is shown.
        obj.setUltima(mensagens.isEmpty() ? null : mensagens.get(0).sq);
        ListaMensagensService service = new ListaMensagensService(this, new ICallback() {
            @Override
            public void callback(String erro, Serializable resposta) {
                atualizando = false;
                if (erro == null && resposta instanceof ListaMensagensObj) {
                    adicionarMensagens(((ListaMensagensObj) resposta).getResponse());
                    marcarLidas();
                }
            }
        });
        service.setShowProgress(showProgress);
        // Errors are shown only together with progress, so background refreshes stay silent.
        service.setShowError(showProgress);
        atualizando = service.enviar(obj);
    }

    private void carregarAnteriores() {
        if (conversaId == null || mensagens.isEmpty()) {
            return;
        }
        ListaAnterioresObj obj = new ListaAnterioresObj();
        obj.setCliente_id(clienteId);
        obj.setConversa_id(conversaId);
        // The last element is the oldest, so its sq marks where the earlier page must end.
        obj.setPrimeira(mensagens.get(mensagens.size() - 1).sq);
        new ListaAnterioresService(this, new ICallback() {
            @Override
            public void callback(String erro, Serializable resposta) {
                if (erro != null || !(resposta instanceof ListaAnterioresObj)) {
                    return;
                }
                MensagemJson[] anteriores = ((ListaAnterioresObj) resposta).getResponse();
                // A short or empty page means the start of the conversation was reached. There is
                // no in-flight guard here; adicionarMensagens drops the duplicates that
                // overlapping replies would bring.
                if (anteriores == null || anteriores.length < MENSAGENS_POR_PAGINA) {
                    btnMensagensAnteriores.setVisibility(View.GONE);
                }
                adicionarMensagens(anteriores);
            }
        }).enviar(obj);
    }

    private void enviarMensagem() {
        final String texto = edtMensagem.getText().toString().trim();
        // Trimmed, so text made only of whitespace is not sent; nothing is sent before a
        // conversation exists either.
        if (texto.isEmpty() || conversaId == null || enviando) {
            return;
        }
        ListaMensagensObj obj = new ListaMensagensObj();
        obj.setCliente_id(clienteId);
        obj.setConversa_id(conversaId);
        obj.setTexto(texto);
        // The button stays disabled while the send is in flight and is enabled again in the
        // callback.
        enviando = new EnviaMensagemService(this, new ICallback() {
            @Override
            public void callback(String erro, Serializable resposta) {
                enviando = false;
                btnEnviarMensagem.setEnabled(true);
                if (erro != null || !(resposta instanceof ListaMensagensObj)) {
                    return;
                }
                // The box is cleared only on success, so after a failure the text is still there
                // to send again.
                edtMensagem.setText("");
                adicionarMensagens(((ListaMensagensObj) resposta).getResponse());
            }
        }).enviar(obj);
        btnEnviarMensagem.setEnabled(!enviando);
    }

    /** Adds the messages not shown yet, keeps the list newest first and scrolls to the newest. */
    private void adicionarMensagens(MensagemJson[] novas) {
        if (novas != null) {
            for (MensagemJson m : novas) {
                // Null entries and messages without sq are skipped, because sq is the duplicate
                // key.
                if (m != null && m.sq != null && sequenciais.add(m.sq)) {
                    mensagens.add(m);
                }
            }
            // Sorts by MensagemJson's natural order, which puts the newest first as the list
            // requires.
            Collections.sort(mensagens);
            adapter.notifyDataSetChanged();
            if (!mensagens.isEmpty()) {
                listMensagens.scrollToPosition(0);
            }
        }
        // Runs on null input too, so the empty-state text stays in sync.
        atualizarView();
    }

    /** The server marks the fetched messages as read; the current ride's count follows. */
    private void marcarLidas() {
        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);
        // Only when this screen's ride is the stored current ride, and only if its count is above
        // zero, is it reset and saved. A past ride opened by extra leaves the stored count alone.
        if (solicitacaoId != null && solicitacaoId.equals(solObj.getSolicitacaoID()) && solObj.getNaoLidas() > 0) {
            solObj.setNaoLidas(0);
            solObj.salvar(this);
        }
    }

    private void atualizarView() {
        boolean temConversa = conversaId != null;
        edtMensagem.setEnabled(temConversa);
        btnEnviarMensagem.setEnabled(temConversa && !enviando);
        // The first case shows the no-conversation text; a conversation with no messages shows the
        // no-messages text; any other state, including the first load, hides the text.
        if (!temConversa && !carregandoConversa) {
            txtSemMensagens.setText(R.string.chat_sem_conversa);
            txtSemMensagens.setVisibility(View.VISIBLE);
        } else if (temConversa && mensagens.isEmpty()) {
            txtSemMensagens.setText(R.string.chat_sem_mensagens);
            txtSemMensagens.setVisibility(View.VISIBLE);
        } else {
            txtSemMensagens.setVisibility(View.GONE);
        }
    }

    private class MensagensAdapter extends RecyclerView.Adapter<MensagemViewHolder> {

        @Override
        public MensagemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mensagem_row, parent, false);
            return new MensagemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MensagemViewHolder holder, int position) {
            MensagemJson m = mensagens.get(position);
            String autor;
            // The user's own messages read "you", sit at the end and use a light blue bubble.
            // Others show the author name, if any, followed by the label for tu, at the start on
            // grey.
            if (m.eu) {
                autor = getString(R.string.chat_voce);
            } else {
                // With an empty au only the type label remains; trim removes a trailing space when
                // the label is empty.
                autor = (Util.ehVazio(m.au) ? "" : m.au + " ") + TipoMensagemEnum.getStringFromID(m.tu);
            }
            holder.txtAutor.setText(autor.trim());
            holder.txtTexto.setText(m.tx);
            holder.txtData.setText(m.getDataStr());
            holder.layRow.setGravity(m.eu ? Gravity.END : Gravity.START);
            // Opaque ARGB colors.
            holder.layBalao.setBackgroundColor(m.eu ? 0xFFDCF1FF : 0xFFEEEEEE);
        }

        @Override
        public int getItemCount() {
            return mensagens.size();
        }
    }

    private static class MensagemViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout layRow;
        final LinearLayout layBalao;
        final TextView txtAutor;
        final TextView txtTexto;
        final TextView txtData;

        MensagemViewHolder(View itemView) {
            super(itemView);
            layRow = itemView.findViewById(R.id.layMensagemRow);
            layBalao = itemView.findViewById(R.id.layBalaoMensagem);
            txtAutor = itemView.findViewById(R.id.txtAutorMensagem);
            txtTexto = itemView.findViewById(R.id.txtTextoMensagem);
            txtData = itemView.findViewById(R.id.txtDataMensagem);
        }
    }
}
