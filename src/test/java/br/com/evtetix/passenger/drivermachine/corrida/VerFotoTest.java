/*
 * Checks the path from the ride details to the full-size driver photo. Clicking the driver image
 * on DetalhesCorridaActivity must start VerFotoActivity with INTENT_URL_IMAGEM equal to the stored
 * driver's photo URL. The same intent is then reused with that extra replaced by a local PNG's
 * file URI, so the viewer loads a real image. The test checks the size of the loaded drawable and
 * that the back button finishes the screen.
 */
package br.com.evtetix.passenger.drivermachine.corrida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.VerFotoActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;

@RunWith(RobolectricTestRunner.class)
public class VerFotoTest {
    @Rule
    public TestBackend backend = new TestBackend();
    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    /** The driver photo on the details opens VerFotoActivity with the photo URL, which shows the picture at that URL. */
    @Test
    public void abreFotoDoMotoristaPelaUrl() throws Exception {
        CorridaAtiva.preparar(backend.server, false);
        DetalhesCorridaActivity detalhes = Robolectric.buildActivity(DetalhesCorridaActivity.class).setup().get();
        detalhes.findViewById(R.id.imgFotoTaxista).performClick();
        // Consumes the intent that the photo click started.
        Intent aberta = shadowOf(detalhes).getNextStartedActivity();
        assertEquals(VerFotoActivity.class.getName(), aberta.getComponent().getClassName());
        assertTrue(aberta.hasExtra(VerFotoActivity.INTENT_URL_IMAGEM));
        assertEquals(SolicitacaoSetupObj.carregar(RuntimeEnvironment.getApplication()).getTaxista().getFoto_rosto_url(),
                aberta.getStringExtra(VerFotoActivity.INTENT_URL_IMAGEM));

        // Width and height differ, so a swapped or rescaled result would fail the size asserts
        // below.
        File foto = pasta.newFile("motorista.png");   // the stand-in gives its drivers no photo: a local one stands in
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", foto);
        // putExtra replaces only the URL extra on the captured intent; the other extras stay as
        // the details screen set them.
        aberta.putExtra(VerFotoActivity.INTENT_URL_IMAGEM, foto.toURI().toString());
        VerFotoActivity tela = Robolectric.buildActivity(VerFotoActivity.class, aberta).setup().get();
        ImageView img = tela.findViewById(R.id.imgFoto);
        // The image loads asynchronously, so the test waits until the ImageView holds a drawable.
        TestBackend.waitFor(() -> img.getDrawable() != null);
        Drawable d = img.getDrawable();
        // The intrinsic size must match the file's pixels, 64 by 48.
        assertEquals(64, d.getIntrinsicWidth());
        assertEquals(48, d.getIntrinsicHeight());
        tela.findViewById(R.id.btnVoltar).performClick();
        assertTrue(tela.isFinishing());
    }
}
