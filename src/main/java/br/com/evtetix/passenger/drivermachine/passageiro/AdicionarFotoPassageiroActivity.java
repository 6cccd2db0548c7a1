/*
 * Obtains a profile photo from the camera or the photo picker, checks it for a face with ML Kit,
 * and then either uploads it or passes it on through a shared drawable cache. onCreate reads the
 * intent flags and may preload an earlier photo, either from the cache or from a URL. The
 * add-photo area opens a bottom sheet that leads to abrirCamera or abrirGaleria. Their result
 * launchers feed adicionarFotoFromUri, which decodes, resizes and shows the bitmap and then starts
 * face detection. Every step ends in configurarStatusTela, which syncs the icon, label and buttons
 * with two flags: whether a photo exists and whether it passed. bmFotoPassageiro is the shared
 * state that Continue reads, either to upload it in the logged-in flow or to store it under
 * DRAWABLE_FOTO_ESCOLHIDA.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.EnviarFotoPassageiroObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.servico.EnviarFotoPassageiroService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.IBasicCallback;
import br.com.evtetix.passenger.drivermachine.util.ImageUtil;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdicionarFotoPassageiroActivity extends BaseFragmentActivity {

	private static final int TAM_MAX_CARD_DP = 200;

    /**
     * Size limit passed to ImageUtil.redimensionarImagemEComprimir for every camera or gallery
     * image before face detection runs on the result.
     */
    private static final int TAM_MAX_MENOR_LADO = 1080;

    /**
     * Read only when FLUXO_LOGADO is true and FOTO_JA_INFORMADA_CADASTRO is false; a null value
     * leaves the screen in its empty state.
     */
    public static final String EXTRA_URL_FOTO = "EXTRA_URL_FOTO";
    /**
     * When true, a failed upload shows a bottom sheet and keeps the screen open; when false, a
     * failed upload still finishes with RESULT_OK.
     */
    public static final String EXIBIR_ERRO_TELA = "EXIBIR_ERRO_TELA";
    public static final String FLUXO_LOGADO = "FLUXO_LOGADO";
    /**
     * When true, the photo is restored from the cache key DRAWABLE_FOTO_ESCOLHIDA instead of from
     * a URL.
     */
    public static final String FOTO_JA_INFORMADA_CADASTRO = "FOTO_JA_INFORMADA_CADASTRO";

	/**
	 * Cache key for a chosen but not yet uploaded photo: written by Continue outside the logged-in
	 * flow, read on start, and deleted after any upload attempt.
	 */
	public static final String DRAWABLE_FOTO_ESCOLHIDA = "DRAWABLE_FOTO_ESCOLHIDA";

	private LinearLayout layAdicionarFoto;
	private Button btnContinuar;
	private Button btnContinuarSemFoto;
	private ClienteSetupObj cliObj;
	/**
	 * Reset to false whenever a new camera or gallery image arrives and set by the face detection
	 * callbacks; the Continue button's enabled state comes from the argument passed to
	 * configurarStatusTela, not from this field.
	 */
	private boolean fotoValidada;
	private boolean fluxoSolicitacao;
	private EnviarFotoPassageiroService enviarFotoService;
	private BitmapDrawableCache drawableCache;
	private TextView txtTitulo;
	private ImageView imgFotoPassageiro;
	private Bitmap bmFotoPassageiro;
	private LinearLayout layErroImagem;
	private TextView txtErroImagem;
	private TextView txtAdicionarFoto;
	private ImageView imgAdicionarFoto;
	/**
	 * Records which action asked for permission, so that onRequestPermissionsResult retries the
	 * camera or the gallery accordingly.
	 */
	private boolean solicitouAcessoCamera;
	private CardView cardFotoPerfil;
	private boolean fluxoLogado;
	private boolean exibirErroTela;
	private FaceDetector faceDetector;
	/**
	 * Temp file the camera app writes into; set in abrirCamera and read back in
	 * cameraActivityResultLauncher, because the capture result carries no image data.
	 */
	private File photoFile;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adicionar_foto_perfil);
        
        ManagerUtil.setStatusBarTransparente(this, false);

        layAdicionarFoto = findViewById(R.id.layAdicionarFoto);
        btnContinuar = findViewById(R.id.btnContinuar);
        btnContinuarSemFoto = findViewById(R.id.btnContinuarSemFoto);
        txtTitulo = findViewById(R.id.layModalTitle);
        imgFotoPassageiro = findViewById(R.id.imgFotoPassageiro);
        layErroImagem = findViewById(R.id.layErroImagem);
        txtErroImagem = findViewById(R.id.txtErroImagem);
        txtAdicionarFoto = findViewById(R.id.txtAdicionarFoto);
        imgAdicionarFoto = findViewById(R.id.imgAdicionarFoto);
        cardFotoPerfil = findViewById(R.id.cardFotoPerfil);

        // Widths are zero until the first layout pass, so the sizing waits for it; removing the
        // listener first makes it run only once.
        cardFotoPerfil.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cardFotoPerfil.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                corrigirTamanhoLayoutImagem(cardFotoPerfil, imgFotoPassageiro);
            }
        });
        
        cliObj = ClienteSetupObj.carregar(this);

        drawableCache = BitmapDrawableCache.getInstance(this);
        
		StyleUtil.corrigirContrasteTextoButton(this, btnContinuar);

        // In the logged-in flow, Continue uploads the current bitmap and the activity finishes
        // from the upload callback; otherwise the bitmap is handed on through the cache and the
        // activity finishes at once.
        btnContinuar.setOnClickListener(v -> {
            if(fluxoLogado) {
                chamarServicoFoto(this.bmFotoPassageiro);
                return;
            }

            BitmapDrawable drawableFotoEscolhida = new BitmapDrawable(getResources(), bmFotoPassageiro);
            drawableCache.salvarDrawable(DRAWABLE_FOTO_ESCOLHIDA, drawableFotoEscolhida);

            setResult(RESULT_OK, new Intent());
            this.finish();
        });

        // Both buttons return RESULT_OK with an empty intent; only Continue writes the
        // DRAWABLE_FOTO_ESCOLHIDA entry, so that entry is what separates the two outcomes.
        btnContinuarSemFoto.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent());
            this.finish();
        });

        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        txtTitulo.setText(R.string.fotoDePerfil);

        layAdicionarFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three options: camera, gallery, and cancel; cancel has a null callback and only
                // dismisses the sheet.
                ModalBottomSheet.show(AdicionarFotoPassageiroActivity.this, null, null, null, 0, 0, 0, getString(R.string.tirarFoto), new IBasicCallback() {
                    @Override
                    public void callback() {
                        abrirCamera();
                    }
                }, getString(R.string.selecionarDaGaleria), new IBasicCallback() {
                    @Override
                    public void callback() {
                        abrirGaleria();
                    }
                }, getString(R.string.cancelar), null, true, null);
            }
        });

        // Accurate mode with no classification; in ML Kit the minimum face size is a fraction of
        // the image width, so a face must span about 30% of it to be detected. The detector is
        // closed in onDestroy.
        faceDetector = FaceDetection.getClient(new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .setMinFaceSize(0.3f)
                .build());

        fluxoLogado = getIntent().getBooleanExtra(FLUXO_LOGADO, false);
        exibirErroTela = getIntent().getBooleanExtra(EXIBIR_ERRO_TELA, false);

        // Three start states: a cached photo from an earlier step is shown as already validated,
        // so Continue is enabled; a cache miss gives the empty state; otherwise a logged-in flow
        // may load the photo from a URL.
        if(getIntent().getBooleanExtra(FOTO_JA_INFORMADA_CADASTRO, false)) {
            BitmapDrawable drawableCadastrado = drawableCache.getDrawable(DRAWABLE_FOTO_ESCOLHIDA);

            if(drawableCadastrado != null) {
                adicionarFotoFromDrawable(drawableCadastrado, false);
                configurarStatusTela(true, true);
            } else {
                configurarStatusTela(false, false);
            }

        } else {
            boolean temFoto = false;

            if(fluxoLogado) {
                String fotoUrl = getIntent().getStringExtra(EXTRA_URL_FOTO);

                if(fotoUrl != null) {
                    temFoto = true;
                    // The URL path leaves fotoValidada false, so Continue stays disabled until the
                    // user picks a new photo that passes face detection.
                    adicionarFotoFromUrl(fotoUrl);
                }
            }

            configurarStatusTela(temFoto, false);
        }
    }

    /**
     * The parameter shadows the field, so the callback saves the bitmap as it was when Continue
     * was pressed. The request sends the FCM token as the user id and the bitmap as JPEG bytes.
     */
    private void chamarServicoFoto(final Bitmap bmFotoPassageiro) {
        enviarFotoService = new EnviarFotoPassageiroService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                // The service callback is posted to handler before it touches views or finishes
                // the activity.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(resposta != null) {
                            EnviarFotoPassageiroObj respEnvioFoto = (EnviarFotoPassageiroObj) resposta;

                            if(respEnvioFoto.isSuccess()) {
                                // On success, the returned URL and the fotoRemovida flag are saved
                                // in ClienteSetupObj before the cache is moved to the new key.
                                cliObj.setUrlFotoPassageiro(respEnvioFoto.getResponse().getFotoPassageiroUrl());
                                cliObj.setFotoRemovida(false);
                                cliObj.salvar(AdicionarFotoPassageiroActivity.this);

                                drawableCache.apagarDrawable(DRAWABLE_FOTO_ESCOLHIDA);
                                // This md5 key is the one adicionarFotoFromUrl computes, so a
                                // later visit shows this bitmap from the cache without downloading
                                // it again.
                                String keyCache = Util.md5(cliObj.getUrlFotoPassageiro());
                                drawableCache.salvarDrawable(keyCache, new BitmapDrawable(AdicionarFotoPassageiroActivity.this.getResources(), bmFotoPassageiro));

                                setResult(RESULT_OK);
                                AdicionarFotoPassageiroActivity.this.finish();
                                return;
                            }
                        }

                        // Reached on a null response or when isSuccess is false; either way the
                        // temporary cache entry is dropped.
                        drawableCache.apagarDrawable(DRAWABLE_FOTO_ESCOLHIDA);

                        if(exibirErroTela) {
                            // An empty or null error message falls back to the internetNOK string.
                            String textoErro = Util.ehVazio(msgErro) ? getString(R.string.internetNOK) : msgErro;
                            ModalBottomSheet.show(AdicionarFotoPassageiroActivity.this, getString(R.string.suaFotoNaoFoiSalva), textoErro, true, null);
                        } else {
                            setResult(RESULT_OK);
                            AdicionarFotoPassageiroActivity.this.finish();
                        }
                    }
                });
            }
        });

        EnviarFotoPassageiroObj req = new EnviarFotoPassageiroObj();
        req.setUserId(FcmConfigObj.carregar(this).getToken());
        req.setFotoPassageiro(ImageUtil.getJpegBytes(bmFotoPassageiro));
        enviarFotoService.enviar(req);
    }

    /**
     * maxSize comes from getDimension and is in pixels. Examples with maxSize 500: an image of
     * 600x400 gives a card of 500 and radius 250; 300x200 gives 300 and radius 150; 300x300 leaves
     * the layout unchanged with radius 150. A radius of half the side makes the square card a
     * circle.
     */
    private void corrigirTamanhoLayoutImagem(CardView cardFoto, ImageView imgFoto) {
        int w = imgFoto.getWidth();
        int h = imgFoto.getHeight();

        final float maxSize = getResources().getDimension(R.dimen.tam_max_card_foto);
        int newLayoutSize = 0;
        int radius = w/2;

        if((w > maxSize) || (h > maxSize)) {
            newLayoutSize = Math.round(maxSize);
            radius = (int) (newLayoutSize/2.0);
        } else if(w != h) {
            newLayoutSize = Math.max(w, h);
            radius = (int) (newLayoutSize/2.0);
        }

        // Zero means the image already fits and is square, so the current layout params are kept
        // and only the radius is set.
        if(newLayoutSize != 0) {
            ViewGroup.LayoutParams params = cardFoto.getLayoutParams();
            params.width = newLayoutSize;
            params.height = newLayoutSize;

            cardFoto.setLayoutParams(params);
        }

        cardFoto.setRadius(radius);
    }

    /**
     * temFoto picks the add or swap icon and label, and fotoValidada alone enables Continue. In
     * the logged-in flow, Continue is shown with the save label. When a photo is required outside
     * that flow, visibility is not changed here. Otherwise temFoto switches between Continue and
     * continue-without-photo.
     */
    private void configurarStatusTela(boolean temFoto, boolean fotoValidada) {
        if(temFoto) {
            imgAdicionarFoto.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_trocar_chumbo));
            txtAdicionarFoto.setText(R.string.trocarFoto);
        } else {
            imgAdicionarFoto.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_adicionar_chumbo));
            txtAdicionarFoto.setText(R.string.adicionarFoto);
        }

        btnContinuar.setEnabled(fotoValidada);

        if(cliObj.isExigirFotoCliente() || fluxoLogado) {
            if(fluxoLogado) {
                btnContinuar.setVisibility(View.VISIBLE);
                btnContinuar.setText(R.string.salvar);
            }
        } else {
            if(temFoto) {
                btnContinuar.setVisibility(View.VISIBLE);
                btnContinuarSemFoto.setVisibility(View.GONE);
            } else {
                btnContinuar.setVisibility(View.GONE);
                btnContinuarSemFoto.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A cache hit fills the view and bitmap synchronously and leaves the status update to the
     * caller. A miss loads asynchronously through Glide, whose callbacks update the status
     * themselves.
     */
    private void adicionarFotoFromUrl(String fotoUrl) {
        String md5 = Util.md5(fotoUrl);
        BitmapDrawable drawableEmCache = this.drawableCache.getDrawable(md5);

        if(drawableEmCache != null) {
            imgFotoPassageiro.setImageDrawable(drawableEmCache);
            bmFotoPassageiro = ImageUtil.getBitmapFromDrawable(drawableEmCache);

        } else {
            Glide.with(this)
                    .asDrawable()
                    .load(fotoUrl)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            imgFotoPassageiro.setImageDrawable(resource);
                            bmFotoPassageiro = ImageUtil.getBitmapFromDrawable(resource);

                            configurarStatusTela(true, false);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            configurarStatusTela(false, false);
                        }
                    });
        }
    }

    /**
     * When redimensionarEValidar is false the drawable is shown as is and counted as validated.
     * When true it is resized and must pass face detection before Continue is enabled.
     */
    private void adicionarFotoFromDrawable(Drawable drawable, boolean redimensionarEValidar) {
        // The bitmap is taken first, so the no-validation path still has a bitmap for Continue to
        // upload or cache.
        bmFotoPassageiro = ImageUtil.getBitmapFromDrawable(drawable);

        if(redimensionarEValidar) {
            try {
                bmFotoPassageiro = ImageUtil.redimensionarImagemEComprimir(bmFotoPassageiro, TAM_MAX_MENOR_LADO);

                if(bmFotoPassageiro == null) {
                    CrashUtil.logException(new Exception("Erro ao redimensionar imagem - bitmap nulo (from drawable)"));
                    txtErroImagem.setText(R.string.erroAoCarregarImagem);
                    layErroImagem.setVisibility(View.VISIBLE);
                    // bmFotoPassageiro was just found null, so this shows the empty state.
                    configurarStatusTela(this.bmFotoPassageiro != null, false);
                    return;
                }

                imgFotoPassageiro.setImageBitmap(bmFotoPassageiro);
                chamarReconhecimentoFacial(bmFotoPassageiro);

            } catch (Exception e) {
                CrashUtil.log("Erro ao redimensionar imagem e setar na ImageView");
                CrashUtil.logException(e);
                txtErroImagem.setText(R.string.erroAoCarregarImagem);
                layErroImagem.setVisibility(View.VISIBLE);
                // If the resize threw, the field still holds the unresized bitmap, so the screen
                // may show a photo in error.
                configurarStatusTela(this.bmFotoPassageiro != null, false);
            }

        } else {
            imgFotoPassageiro.setImageDrawable(drawable);
        }

        imgAdicionarFoto.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_trocar_chumbo));
        // With validation on, Continue is disabled here; face detection reports asynchronously and
        // re-enables it only if it finds a face.
        configurarStatusTela(true, !redimensionarEValidar);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ML Kit detector created in onCreate.
        faceDetector.close();
    }

    private void adicionarFotoFromUri(Uri uri, boolean redimensionarEValidar) {
        // The image is first decoded at roughly the card's size to limit memory, then resized to
        // TAM_MAX_MENOR_LADO; the card has its real size only after the first layout pass.
        bmFotoPassageiro = ImageUtil.decodeSampledBitmapFromResourceMemOpt(this, uri, cardFotoPerfil.getWidth(), cardFotoPerfil.getHeight());

        if(bmFotoPassageiro == null) {
            txtErroImagem.setText(R.string.erroAoCarregarImagem);
            layErroImagem.setVisibility(View.VISIBLE);
            // The decode returned null, so this always shows the empty state.
            configurarStatusTela(this.bmFotoPassageiro != null, false);
            return;
        }

        // Every caller in this class passes true, so images from the camera and gallery always go
        // through resizing and face detection.
        if(redimensionarEValidar) {
            try {
                bmFotoPassageiro = ImageUtil.redimensionarImagemEComprimir(bmFotoPassageiro, TAM_MAX_MENOR_LADO);

                if(bmFotoPassageiro == null) {
                    CrashUtil.log("Uri: " + uri.toString());
                    CrashUtil.logException(new Exception("Erro ao redimensionar imagem - bitmap nulo"));
                    txtErroImagem.setText(R.string.erroAoCarregarImagem);
                    layErroImagem.setVisibility(View.VISIBLE);
                    configurarStatusTela(this.bmFotoPassageiro != null, false);
                    return;
                }

                imgFotoPassageiro.setImageBitmap(bmFotoPassageiro);
                chamarReconhecimentoFacial(bmFotoPassageiro);

            } catch (Exception e) {
                CrashUtil.log("Erro ao redimensionar imagem e setar na ImageView");
                CrashUtil.log("Uri: " + uri.toString());
                CrashUtil.logException(e);
                txtErroImagem.setText(R.string.erroAoCarregarImagem);
                layErroImagem.setVisibility(View.VISIBLE);
                configurarStatusTela(this.bmFotoPassageiro != null, false);
                return;
            }

        } else {
            imgFotoPassageiro.setImageURI(uri);
        }

        // Hides any error from an earlier attempt; Continue stays disabled until detection
        // finishes.
        layErroImagem.setVisibility(View.GONE);
        configurarStatusTela(true, !redimensionarEValidar);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == 15) {
            boolean permitido = true;

            // An empty grantResults skips the loop and leaves permitido true, so the pending
            // action is retried.
            if(grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permitido = false;
                        break;
                    }
                }
            }

            if(permitido) {
                if(solicitouAcessoCamera) {
                    abrirCamera();
                } else {
                    abrirGaleria();
                }

                return;
            }

            // Only a camera denial explains itself, with a shortcut to the app's settings; a
            // gallery denial does nothing.
            if(solicitouAcessoCamera) {
                ModalBottomSheet.show(AdicionarFotoPassageiroActivity.this, getString(R.string.permitirAcessoACamera),
                        getString(R.string.necessarioPermitirAcessoCamera), 0,0, getString(R.string.abrirPermissoes),
                        () -> ManagerUtil.abrirDetalhesApp(AdicionarFotoPassageiroActivity.this),
                        getString(R.string.cancelar), null);
            }
        }
    }

    private final ActivityResultLauncher<Intent> cameraActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (ActivityResult result) -> {
                // Any return from the camera clears validation; a result other than RESULT_OK,
                // such as a cancel, leaves the previous photo shown.
                fotoValidada = false;

                if (result.getResultCode() == RESULT_OK) {
                    if (photoFile != null && photoFile.exists()) {
                        adicionarFotoFromUri(Uri.fromFile(photoFile), true);
                        // Passes false because the face detection started in adicionarFotoFromUri
                        // reports later and decides whether Continue is enabled.
                        configurarStatusTela(true, false);
                    } else {
                        String uri = photoFile != null ? Uri.fromFile(photoFile).toString() : null;
                        CrashUtil.log("Uri: " + uri);
                        CrashUtil.logException(new Exception("Erro ao tirar foto - arquivo nulo ou inexistente"));
                        txtErroImagem.setText(R.string.erroAoCarregarImagem);
                        layErroImagem.setVisibility(View.VISIBLE);
                        configurarStatusTela(this.bmFotoPassageiro != null, false);
                    }
                }
            }
    );

    /**
     * Rotation 0 is passed because the bitmap is used as decoded. One or more faces counts as a
     * pass; zero faces shows rostoNaoIdentificado and keeps Continue disabled.
     */
    private void chamarReconhecimentoFacial(Bitmap bmFotoPassageiro) {
        faceDetector
            .process(bmFotoPassageiro, 0)
            .addOnSuccessListener(faces -> {
                fotoValidada = faces.size() > 0;

                if (!fotoValidada) {
                    txtErroImagem.setText(R.string.rostoNaoIdentificado);
                }

                layErroImagem.setVisibility(fotoValidada ? View.GONE : View.VISIBLE);
                configurarStatusTela(true, fotoValidada);
            })
            .addOnFailureListener(e -> {
                CrashUtil.logException(new Exception("Erro ao chamar reconhecimento facial"));
                fotoValidada = true;
                configurarStatusTela(true, true);
            });
    }

    private void abrirGaleria() {
        // Clears the camera flag so that a later permission result reopens the gallery, not the
        // camera.
        solicitouAcessoCamera = false;
        Intent pickPhoto = new Intent(Intent.ACTION_PICK).setType("image/*");

        try {
            // Uses the system photo picker with images only; a launch failure is caught and shown
            // as a toast.
            PickVisualMediaRequest request =
                    new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build();

            galleryActivityResultLauncher.launch(request);

        } catch (Exception e) {
            CrashUtil.log("Usuário não possui app de galeria");
            CrashUtil.logException(e);
            Toast.makeText(this, getString(R.string.naoPossuiGaleria), Toast.LENGTH_SHORT).show();
        }
    }

    private final ActivityResultLauncher<PickVisualMediaRequest> galleryActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(),
            (Uri uri) -> {
                // A null Uri means the picker was dismissed, and nothing changes.
                if (uri != null) {
                    fotoValidada = false;
                    adicionarFotoFromUri(uri, true);
                    configurarStatusTela(true, false);
                }
            }
    );

    private void abrirCamera() {
        // Without permission, the request is made and the method returns;
        // onRequestPermissionsResult calls abrirCamera again if it is granted.
        if (!ManagerUtil.hasCameraPermissions(AdicionarFotoPassageiroActivity.this)) {
            solicitouAcessoCamera = true;
            ManagerUtil.requestCameraPermission(AdicionarFotoPassageiroActivity.this);
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // Cleared first, so a failure in createImageFile leaves null, which the log line and
            // the result callback treat as no file.
            photoFile = null;

            try {
                photoFile = createImageFile();
                // The FileProvider authority must match the provider declared in the manifest, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this, "br.com.evtetix.passenger.drivermachine.provider", photoFile);
                // With EXTRA_OUTPUT set, the camera app writes the full image to photoFile.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                cameraActivityResultLauncher.launch(takePictureIntent);

            } catch (IOException e) {
                CrashUtil.log("Erro ao criar arquivo de imagem e abrir câmera");
                CrashUtil.log("PhotoFile: " + photoFile);
                CrashUtil.logException(e);
                txtErroImagem.setText(R.string.erroAoCarregarImagem);
                layErroImagem.setVisibility(View.VISIBLE);
                configurarStatusTela(this.bmFotoPassageiro != null, false);
            }

        } else {
            Toast.makeText(this, getString(R.string.naoPossuiCamera), Toast.LENGTH_SHORT).show();
            CrashUtil.logException(new Exception("Não foi possível abrir a câmera"));
        }
    }

    /**
     * The file is named "JPEG_" plus a timestamp plus "_", then random characters added by
     * createTempFile, then ".jpg". It goes in the app-specific external Pictures directory, or in
     * the system temp directory if getExternalFilesDir returns null.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }
}
