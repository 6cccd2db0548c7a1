/*
 * Base full-screen modal whose title, three button labels and button actions are filled in by
 * subclasses through the setters, after onCreate has bound the views. The close button and Back
 * both go to voltar(), which subclasses override to choose the result. Every exit sets RESULT_OK
 * and finishes, fading out when a button action caused it and sliding down otherwise.
 */
package br.com.evtetix.passenger.drivermachine;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Modal de tela cheia: título, conteúdo central (layReviewModalMiddleContent, preenchido pela
 * subclasse) e três botões (colorido, transparente, sublinhado). Fechar ou voltar chama voltar();
 * o resultado volta em RESULT_OK.
 */
public class ReviewModalFullScreenActivity extends BaseFragmentActivity {

    /**
     * Empty container that subclasses fill with their own content.
     */
    protected ViewGroup layReviewModalMiddleContent;

    private TextView txtReviewModalTitulo;
    private Button btnReviewModalColorido;
    private Button btnReviewModalTransparente;
    private TextView txtReviewModalSublinhado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_modal_full_screen);

        txtReviewModalTitulo = findViewById(R.id.txtReviewModalTitulo);
        layReviewModalMiddleContent = findViewById(R.id.layReviewModalMiddleContent);
        btnReviewModalColorido = findViewById(R.id.btnReviewModalColorido);
        btnReviewModalTransparente = findViewById(R.id.btnReviewModalTransparente);
        txtReviewModalSublinhado = findViewById(R.id.txtReviewModalSublinhado);
        // The underline is added in code through the paint flags, keeping any flags already set.
        txtReviewModalSublinhado.setPaintFlags(txtReviewModalSublinhado.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        findViewById(R.id.btnReviewModalFechar).setOnClickListener(v -> voltar());
    }

    public void setModalTitulo(String titulo) {
        txtReviewModalTitulo.setText(titulo);
    }

    public void setBotaoColoridoTitulo(String titulo) {
        btnReviewModalColorido.setText(titulo);
    }

    public void setBotaoTransparenteTitulo(String titulo) {
        btnReviewModalTransparente.setText(titulo);
    }

    public void setBotaoAcaoSublinhadoTitulo(String titulo) {
        txtReviewModalSublinhado.setText(titulo);
        // A null or empty title hides the underlined action, so screens without a third action can
        // pass an empty title.
        txtReviewModalSublinhado.setVisibility(titulo == null || titulo.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Must be called after onCreate, since the views are bound there; each click goes to the
     * matching method of acoes.
     */
    public void setBotaosAcoes(final ReviewModalFullScreenAcoes acoes) {
        btnReviewModalColorido.setOnClickListener(v -> acoes.pressionouBotaoAcaoColorido());
        btnReviewModalTransparente.setOnClickListener(v -> acoes.pressionouBotaoAcaoTransparente());
        txtReviewModalSublinhado.setOnClickListener(v -> acoes.pressionouBotaoAcaoSublinhado());
    }

    /** Voltar/fechar sem ação: a subclasse diz o que devolver. */
    void voltar() {
        voltar(new Intent(), false);
    }

    /** Fecha o modal devolvendo resultado (acaoClicada: veio de um dos botões). */
    void voltar(Intent resultado, boolean acaoClicada) {
        // The result is set before finish so the caller receives it; overridePendingTransition
        // after finish picks the exit animation.
        setResult(RESULT_OK, resultado);
        finish();
        overridePendingTransition(R.anim.anim_no_slide, acaoClicada ? R.anim.anim_fade_out : R.anim.anim_slide_down);
    }

    @Override
    public void onBackPressed() {
        voltar();
    }
}
