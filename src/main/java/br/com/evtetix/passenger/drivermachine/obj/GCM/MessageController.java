package br.com.evtetix.passenger.drivermachine.obj.GCM;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import br.com.evtetix.passenger.drivermachine.obj.enumerator.AppTypeEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

/**
 * Liga o polling da corrida (SolicitacaoPollingService) às telas: guarda as telas registradas
 * (IMessageReceiver/IChatReceiver), liga e desliga o serviço, e repassa cada resposta às telas
 * depois de gravar a corrida atualizada em SolicitacaoSetupObj; repassa também o push de
 * mensagem nova (FcmMessagingService).
 */
public class MessageController {

    /** Extra booleano: ao abrir a tela principal, atualizar os dados do cliente. */
    public static final String CHAMAR_LOGIN = "CHAMAR_LOGIN";

    private static MessageController instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IMessageReceiver> receivers = new CopyOnWriteArrayList<>();

    private boolean pollingAtivo = false;
    private SolicitacaoPollingService pollingService;

    private final ServiceConnection conexaoPolling = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof SolicitacaoPollingService.SolicitacaoPollingBinder)) {
                return;
            }
            pollingService = ((SolicitacaoPollingService.SolicitacaoPollingBinder) binder).getService();
            if (pollingAtivo) {
                pollingService.startService(AppTypeEnum.APP_PASSAGEIRO);
            } else {
                pollingService.stopService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            pollingService = null;
        }
    };

    private MessageController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MessageController getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MessageController(context);
        }
        return instance;
    }

    public void addClientReceiver(IMessageReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void removeClientReceiver(IMessageReceiver receiver) {
        receivers.remove(receiver);
    }

    /** Liga o polling do status da corrida (serviço em primeiro plano com a notificação). */
    public void startDetalhePolling(Context ctx) {
        if (pollingAtivo) {
            return;
        }
        pollingAtivo = true;
        Intent intent = new Intent(context, SolicitacaoPollingService.class);
        try {
            ContextCompat.startForegroundService(context, intent);
            context.bindService(intent, conexaoPolling, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            pollingAtivo = false;
            CrashUtil.logException(e);
        }
    }

    /** Desliga o polling e tira a notificação. */
    public void stopDetalhePolling(Context ctx) {
        if (!pollingAtivo) {
            return;
        }
        pollingAtivo = false;
        if (pollingService != null) {
            pollingService.stopService();
            pollingService = null;
        }
        try {
            context.unbindService(conexaoPolling);
        } catch (RuntimeException e) {
            CrashUtil.logException(e);
        }
        context.stopService(new Intent(context, SolicitacaoPollingService.class));
    }

    /**
     * Resposta do polling (pode chegar fora da thread principal, nula ou com erro). Uma resposta
     * da corrida guardada atualiza SolicitacaoSetupObj (e a notificação quando a mensagem ao cliente muda);
     * depois as telas registradas a recebem na thread principal.
     */
    public void notificationFromPollingArrived(final Serializable obj) {
        if (obj instanceof DetalhesCorridaClienteObj) {
            DetalhesCorridaClienteObj detalhes = (DetalhesCorridaClienteObj) obj;
            if (detalhes.isSuccess() && detalhes.getResponse() != null && detalhes.getResponse().getId() != null) {
                SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(context);
                if (detalhes.getResponse().getId().equals(solObj.getSolicitacaoID())) {
                    String mensagemAnterior = mensagem(solObj);
                    solObj.updateFromDetalhesCorrida(context, detalhes);
                    String mensagemNova = mensagem(solObj);
                    SolicitacaoPollingService servico = pollingService;
                    if (servico != null && mensagemNova != null && !mensagemNova.equals(mensagemAnterior)) {
                        servico.updateNotification(mensagemNova, true, false);
                    }
                }
            }
        }

        entregar(obj);
    }

    /** Entrega obj às telas registradas, na thread principal. */
    private void entregar(final Serializable obj) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IMessageReceiver receiver : receivers) {
                    receiver.notificationCallback(obj);
                }
            }
        });
    }

    /**
     * Push de mensagem nova do chat: as telas registradas o recebem na thread principal. Devolve
     * true quando alguma delas o aceitou.
     */
    public boolean notificationFromPushArrived(final PushPayloadObj payload) {
        FutureTask<Boolean> entrega = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean aceito = false;
                for (IMessageReceiver receiver : receivers) {
                    aceito |= receiver.notificationCallback(payload);
                }
                return aceito;
            }
        });
        if (Looper.myLooper() == Looper.getMainLooper()) {
            entrega.run();
        } else {
            handler.post(entrega);
        }
        try {
            return entrega.get();
        } catch (Exception e) {
            CrashUtil.logException(e);
            return false;
        }
    }

    /** A mensagem da corrida ao cliente (muda com o status e, no mesmo status, com a chegada do motorista). */
    private static String mensagem(SolicitacaoSetupObj solObj) {
        if (solObj.getSolicitacao() == null || solObj.getSolicitacao().getStatusSolicitacao() == null) {
            return null;
        }
        return solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
    }

    /** Volta à tela principal (já aberta), que se recontextualiza com a corrida atual. */
    public void bringMainPassageiroActivityToFront() {
        Intent intent = new Intent(context, MainPassageiroActivity.class);
        intent.putExtra(Intent.EXTRA_INTENT, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
