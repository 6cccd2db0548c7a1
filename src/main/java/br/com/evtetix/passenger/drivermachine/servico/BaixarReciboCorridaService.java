/*
 * Builds the receipt address for one ride and hands it to the system DownloadManager, which then
 * fetches the PDF itself instead of going through CoreCommJ. setSolicitacaoId has to be called
 * before enviar. getFileName reads the same id, so the download title and the saved file name
 * always name that ride. enviar keeps the queued id, which the caller reads back through
 * getDownloadId.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

/**
 * Downloads the PDF receipt of a ride (GET solicitacao/recibo?solicitacao_id=…) with the system
 * DownloadManager into the app's external Downloads folder. The caller watches
 * ACTION_DOWNLOAD_COMPLETE for getDownloadId().
 */
public class BaixarReciboCorridaService {
    private final static String URL = "solicitacao/recibo";
    private final static String SOLICITACAO_ID = "solicitacao_id";

    private final Context ctx;
    private final DownloadManager downloadManager;
    private String solicitacaoId;
    /**
     * -1 means nothing was queued. enviar replaces it with the DownloadManager id on success and
     * resets it to -1 only when an exception is caught, so an early false return keeps the
     * previous id.
     */
    private long downloadId = -1;

    public BaixarReciboCorridaService(Context ctx) {
        this.ctx = ctx;
        // getSystemService may return null here, which is why enviar checks downloadManager before
        // using it.
        this.downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void setSolicitacaoId(String solicitacaoId) {
        this.solicitacaoId = solicitacaoId;
    }

    /**
     * Starts the download; false when it could not start (offline, no ride id, no DownloadManager).
     */
    public boolean enviar() {
        if (downloadManager == null || Util.ehVazio(solicitacaoId) || !ManagerUtil.isDeviceOnline(ctx)) {
            return false;
        }
        try {
            // appendQueryParameter encodes the id, so an id containing spaces or symbols still
            // arrives as a single query value.
            Uri uri = Uri.parse(Util.getURL(ctx) + URL).buildUpon()
                    .appendQueryParameter(SOLICITACAO_ID, solicitacaoId).build();
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // DownloadManager makes its own HTTP request, so the stored session token has to be
            // added here as a header by hand.
            request.addRequestHeader(CoreCommJ.SESSION_TOKEN_HEADER, ClienteSetupObj.carregar(ctx).getSessionToken());
            request.setMimeType("application/pdf");
            request.setTitle(getFileName());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Both title and file name come from the current id. For example, solicitacaoId "42"
            // gives recibo_42.pdf, saved under Downloads in the app's external files directory.
            request.setDestinationInExternalFilesDir(ctx, Environment.DIRECTORY_DOWNLOADS, getFileName());
            downloadId = downloadManager.enqueue(request);
            return true;
        } catch (Exception e) {
            // Any exception while building or enqueuing the request is logged, and the id is reset
            // so getDownloadId reports no download.
            CrashUtil.logException(e);
            downloadId = -1;
            return false;
        }
    }

    /**
     * Id of the last download started; -1 when none.
     */
    public long getDownloadId() {
        return downloadId;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public String getFileName() {
        return "recibo_" + solicitacaoId + ".pdf";
    }
}
