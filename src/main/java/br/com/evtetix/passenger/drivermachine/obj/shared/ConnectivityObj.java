package br.com.evtetix.passenger.drivermachine.obj.shared;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;

/**
 * Estado da conexão do aparelho (uma instância para o app).
 */
public class ConnectivityObj {

    private static ConnectivityObj instance;

    private boolean conectado;

    private ConnectivityObj() {
    }

    public boolean isConectado() {
        return conectado;
    }

    /** A instância do app; com atualizar, relê o estado da conexão. */
    public static synchronized ConnectivityObj getInstance(Context ctx, boolean atualizar) {
        if (instance == null) {
            instance = new ConnectivityObj();
            atualizar = true;
        }
        if (atualizar) {
            instance.conectado = ManagerUtil.isDeviceOnline(ctx);
        }
        return instance;
    }
}
