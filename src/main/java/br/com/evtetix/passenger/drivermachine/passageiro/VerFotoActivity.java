/*
 * Shows one image full-screen with fade transitions and closes when the back button is pressed.
 * Glide fetches the image from the URL string passed in the launching intent. The load uses a
 * custom target, so the drawable is set on the view by hand. When the load is cleared, the view
 * falls back to a default user drawable.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class VerFotoActivity extends BaseFragmentActivity {


    /**
     * Extra key under which callers pass the image URL as a String, read here with getStringExtra.
     */
    public static final String INTENT_URL_IMAGEM = "intent_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_fade_in,R.anim.anim_fade_out);
        setContentView(R.layout.ver_foto);

        final ImageView imgFoto = ((ImageView) findViewById(R.id.imgFoto));
        ImageButton btnVoltar = ((ImageButton) findViewById(R.id.btnVoltar));

        Glide.with(this)
                .asDrawable()
                .load(getIntent().getStringExtra(INTENT_URL_IMAGEM))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        imgFoto.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Glide calls this when it clears the request, tied to this activity's
                        // lifecycle. The view then stops holding the released drawable and shows
                        // the default icon instead.
                        imgFoto.setImageDrawable(ContextCompat.getDrawable(VerFotoActivity.this,R.drawable.ic_user_novo));
                    }
                });

        btnVoltar.setOnClickListener(view -> {
            overridePendingTransition(R.anim.anim_fade_in,R.anim.anim_fade_out);
            finish();
        });

    }
}
