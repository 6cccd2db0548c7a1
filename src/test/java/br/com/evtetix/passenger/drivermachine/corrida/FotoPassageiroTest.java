/*
 * Tests of AdicionarFotoPassageiroActivity, with the TestBackend rule for the upload and a
 * TemporaryFolder for generated pictures. Pictures are drawn with java.awt and returned through a
 * faked gallery result. escolherDaGaleria opens the picker sheet, clicks the option whose text
 * matches a string resource (found by comTexto's tree search), and answers the picker's request
 * with a file URI. The upload test checks the button state and the error layout, then the
 * backend's recorded call and the stored URL. The camera test grants the permission through the
 * shadow and replays onRequestPermissionsResult by hand.
 */
package br.com.evtetix.passenger.drivermachine.corrida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Graphics2D;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.AdicionarFotoPassageiroActivity;

@RunWith(RobolectricTestRunner.class)
public class FotoPassageiroTest {
    @Rule
    public TestBackend backend = new TestBackend();
    /**
     * Files created in this folder are removed after each test.
     */
    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    /** Logged flow: a blank picture is refused (no face); a picture with a face is uploaded to the stand-in and its URL kept. */
    @Test
    public void recusaFotoEmBrancoEEnviaFotoComRosto() throws Exception {
        // The value returned by logar is passed to carregar, giving the stored client record whose
        // photo URL is compared at the end.
        ClienteSetupObj cli = ClienteSetupObj.carregar(TestBackend.logar());
        // Both flags are set to true, so the assertions below cover only the logged flow that
        // shows errors on the screen.
        Intent it = new Intent().putExtra(AdicionarFotoPassageiroActivity.FLUXO_LOGADO, true)
                .putExtra(AdicionarFotoPassageiroActivity.EXIBIR_ERRO_TELA, true);
        // visible() attaches the window, so clicks and the dialog's decor view behave as they do
        // on screen.
        AdicionarFotoPassageiroActivity tela = Robolectric.buildActivity(AdicionarFotoPassageiroActivity.class, it).setup().visible().get();
        View salvar = tela.findViewById(R.id.btnContinuar);

        // An all-white picture must leave Continuar disabled and show the rostoNaoIdentificado
        // error in the error layout.
        escolherDaGaleria(tela, imagem("branca.png", false));
        assertFalse(salvar.isEnabled());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.layErroImagem).getVisibility());
        assertEquals(tela.getString(R.string.rostoNaoIdentificado), ((TextView) tela.findViewById(R.id.txtErroImagem)).getText().toString());

        // The picture with the dark oval must be accepted and enable Continuar.
        escolherDaGaleria(tela, imagem("rosto.png", true));
        assertTrue(salvar.isEnabled());
        salvar.performClick();
        // The test waits for the screen to finish before it checks the backend.
        TestBackend.waitFor(tela::isFinishing);

        // The backend must have received an enviarFoto call, and the URL it stored for client 501
        // must equal the one in the local client record.
        assertNotNull(backend.server.state().ultimo("api/passageiro/enviarFoto"));
        String url = backend.server.state().cliente("501").get("url_foto").getAsString();
        assertEquals(url, cli.getUrlFotoPassageiro());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
    }

    /** "Tirar foto" without the camera permission asks for it; once the user grants it, the camera opens. */
    @Test
    public void abreCameraDepoisDaPermissao() {
        // Marks a camera as present on the shadow package manager before the screen is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        AdicionarFotoPassageiroActivity tela = Robolectric.buildActivity(AdicionarFotoPassageiroActivity.class).setup().visible().get();
        tela.findViewById(R.id.layAdicionarFoto).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        comTexto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tela.getString(R.string.tirarFoto)).performClick();
        TestBackend.waitFor(() -> true);
        // The last permission request holds the request code and permissions that are replayed
        // below.
        ShadowActivity.PermissionsRequest pedido = shadowOf(tela).getLastRequestedPermission();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The shadow does not call back by itself, so the grant result is delivered directly;
        // after it, the next started intent must be an image capture.
        tela.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(tela).getNextStartedActivityForResult().intent.getAction());
    }

    /** "Selecionar da galeria" in the sheet, then the picker's answer. */
    private static void escolherDaGaleria(AdicionarFotoPassageiroActivity tela, File foto) {
        tela.findViewById(R.id.layAdicionarFoto).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        comTexto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tela.getString(R.string.selecionarDaGaleria)).performClick();
        TestBackend.waitFor(() -> true);
        // The intent the gallery option started is consumed and answered with RESULT_OK and the
        // picture's file URI as its data.
        Intent pedido = shadowOf(tela).getNextStartedActivityForResult().intent;
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        TestBackend.waitFor(() -> true);
    }

    /**
     * Depth-first search from v for the first TextView whose text equals texto. It returns null
     * when nothing matches, and the caller's performClick then throws.
     */
    private static View comTexto(View v, String texto) {
        if (v instanceof TextView && texto.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View achado = comTexto(((ViewGroup) v).getChildAt(i), texto);
                if (achado != null) return achado;
            }
        }
        return null;
    }

    /** A white 480x480 picture, with a dark oval filling the middle when comRosto. */
    private File imagem(String nome, boolean comRosto) throws Exception {
        // A 480x480 RGB picture, white everywhere. When comRosto is set, a 240x320 oval at
        // (120,80) spans x 120 to 360 and y 80 to 400, centred horizontally.
        BufferedImage img = new BufferedImage(480, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 480, 480);
        if (comRosto) {
            g.setColor(new Color(120, 80, 60));
            g.fillOval(120, 80, 240, 320);
        }
        g.dispose();
        // newFile fails if the name already exists in this test's folder, so each call needs a
        // distinct name.
        File f = pasta.newFile(nome);
        ImageIO.write(img, "png", f);
        return f;
    }
}
