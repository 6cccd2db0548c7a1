/*
 * Downloads an SVG from the URL in the first params object on a background thread and parses it.
 * Back on the UI thread, it optionally resizes and recolors the SVG. It then renders the SVG into
 * a PictureDrawable and sets that on the target ImageView. On any failure the ImageView is left
 * unchanged.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.tasks.DownloadImageTask;

import android.content.Context;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;

import java.net.URL;

public class DownloadSVGImageTask extends AsyncTask<DownloadSVGImageTaskParams, Void, SVG> {
    ImageView bmImage;
    Context ctx;
    DownloadSVGImageTaskParams[] params;

    public DownloadSVGImageTask(Context ctx, ImageView bmImage) {
        this.ctx = ctx;
        this.bmImage = bmImage;
    }

    protected SVG doInBackground(DownloadSVGImageTaskParams... params) {
        // The params are kept in a field because onPostExecute needs the size and color, and it
        // receives only the SVG.
        this.params = params;
        String urldisplay = params[0].url;
        SVG svg = null;
        try {
            URL url = new URL(urldisplay);
            svg = SVG.getFromInputStream(url.openStream());
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return svg;
    }

    protected void onPostExecute(SVG result) {
        if (result != null) {
            // Both dimensions must be set to override the SVG's own size; if only one is set, the
            // document size is kept.
            if (params[0].width != null && params[0].height != null) {
                result.setDocumentWidth(params[0].width);
                result.setDocumentHeight(params[0].height);
            }
            RenderOptions renderOptions = RenderOptions.create();
            if (params[0].color != null) {
                // Masking with 0xFFFFFF drops the alpha byte, so the ARGB value 0xFF336699 becomes
                // the CSS fill #336699.
                renderOptions = renderOptions.css(String.format("svg { fill: #%06X; }", 0xFFFFFF & params[0].color));
            }
            Picture picture = result.renderToPicture((int) result.getDocumentWidth(), (int) result.getDocumentHeight(), renderOptions);
            PictureDrawable pictureDrawable = new PictureDrawable(picture);
            bmImage.setImageDrawable(pictureDrawable);
        }
    }
}
