/*
 * Full-screen review prompt built on ReviewModalFullScreenActivity. It sets the title and three
 * button labels. Each button finishes through voltar(intent, true), with IN_APP_ACAO_CLICADA set
 * to AVALIAR, PERGUNTAR_DEPOIS or NAO_OBRIGADO. Back instead returns PRESSIONOU_VOLTAR_IN_APP set
 * to true, through voltar(intent, false). The activity also adds its own centre content and sizes
 * the icon to the space that is left.
 */
package br.com.evtetix.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.servico.RegistrarAcaoAppReviewService;

public class InAppReviewModalActivity extends ReviewModalFullScreenActivity {

    public static String IN_APP_ACAO_CLICADA = "IN_APP_ACAO_CLICADA";

    public static String PRESSIONOU_VOLTAR_IN_APP = "PRESSIONOU_VOLTAR_IN_APP";

    private TextView txtInAppModalConvite, txtInAppModalDescricao;
    private ImageView imgInAppReviewIcon;

    /**
     * In dp: the space kept free beside the two texts when the icon is sized.
     */
    private static final int OFFSET_CONTEUDO_CENTRAL = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inicializarView();
    }

    //region :: ------- Controle de Views -------

    private void inicializarView() {

        /*Define titulo*/
        super.setModalTitulo(getResources().getString(R.string.avaliacao));

        /*Definir título de cada botão*/
        super.setBotaoColoridoTitulo(getResources().getString(R.string.quero_ajudar));
        super.setBotaoTransparenteTitulo(getResources().getString(R.string.pergunte_depois));
        super.setBotaoAcaoSublinhadoTitulo(getResources().getString(R.string.nao_obrigado));

        /*Implementa ação de cada botão*/
        super.setBotaosAcoes(new ReviewModalFullScreenAcoes() {
            @Override
            public void pressionouBotaoAcaoColorido() {

                Intent i = new Intent();
                i.putExtra(IN_APP_ACAO_CLICADA, RegistrarAcaoAppReviewService.ACOES.AVALIAR);

                voltar(i, true);
            }

            @Override
            public void pressionouBotaoAcaoTransparente() {

                Intent i = new Intent();
                i.putExtra(IN_APP_ACAO_CLICADA, RegistrarAcaoAppReviewService.ACOES.PERGUNTAR_DEPOIS);

                voltar(i, true);
            }

            @Override
            public void pressionouBotaoAcaoSublinhado() {

                Intent i = new Intent();
                i.putExtra(IN_APP_ACAO_CLICADA, RegistrarAcaoAppReviewService.ACOES.NAO_OBRIGADO);

                voltar(i, true);

            }
        });

        // Carregando conteudo central
        LinearLayout layInAppModalCenteredContent = (LinearLayout) View.inflate(this, R.layout.content_center_in_app_review_modal, null);
        super.layReviewModalMiddleContent.addView(layInAppModalCenteredContent);

        // Looked up after addView, so these ids resolve inside the inflated content.
        imgInAppReviewIcon = findViewById(R.id.imgInAppReviewIcon);
        txtInAppModalConvite = findViewById(R.id.txtInAppModalConvite);
        txtInAppModalDescricao = findViewById(R.id.txtInAppModalDescricao);

        // Ajustando tamanho da imagem. Serve para não ficar maior que a tela ou menor que precisa.
        super.layReviewModalMiddleContent.post(new Runnable() {
            @Override
            public void run() {

                // Runs after layout, when heights are measured. Example at density 2: a 1000 px
                // container with texts of 80 px and 120 px gives 500 - 40 - 60 - 60 = 340 dp,
                // which is set as 680 px.
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                float overridedHeightDp = (layReviewModalMiddleContent.getHeight() / displayMetrics.density) - (txtInAppModalConvite.getHeight() / displayMetrics.density) - (txtInAppModalDescricao.getHeight() / displayMetrics.density) - OFFSET_CONTEUDO_CENTRAL;

                ViewGroup.LayoutParams params = imgInAppReviewIcon.getLayoutParams();
                params.height = (int) (overridedHeightDp * displayMetrics.density);
                imgInAppReviewIcon.setLayoutParams(params);
                // Made visible only after its height has been set here.
                imgInAppReviewIcon.setVisibility(View.VISIBLE);
            }
        });

    }

    //endregion


    //region :: Controle de voltar / Finish

    @Override
    void voltar() {

        // Back ends with a different extra from the buttons and passes false instead of true.
        Intent i = new Intent();
        i.putExtra(PRESSIONOU_VOLTAR_IN_APP, true);
        this.voltar(i, false);

    }


    //endregion

}
