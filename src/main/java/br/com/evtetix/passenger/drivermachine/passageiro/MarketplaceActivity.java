/*
 * Shows the marketplace page of the client's custom panel in an in-app WebView. The title comes
 * from the panel name when one is set. When the panel or its URL is missing, an empty-state text
 * is shown instead. Back walks the WebView history before it leaves the screen.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

/**
 * Aba "Promoções" da tela principal: abre a página do painel personalizado do cliente
 * (getPainelPersonalizado().getUrlMarketplace()) dentro do app.
 */
public class MarketplaceActivity extends BaseFragmentActivity {

    private WebView webMarketplace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketplace);

        TextView txtTitulo = findViewById(R.id.txtMarketplaceTitulo);
        TextView txtVazio = findViewById(R.id.txtMarketplaceVazio);
        webMarketplace = findViewById(R.id.webMarketplace);
        findViewById(R.id.btnMarketplaceVoltar).setOnClickListener(v -> onBackPressed());

        ClienteSetupObj clienteObj = ClienteSetupObj.carregar(this);
        ClienteSetupObj.PainelPersonalizado painel = clienteObj.getPainelPersonalizado();
        // Without a panel name the layout's own title stays.
        if (painel != null && !Util.ehVazio(painel.getNomePainel())) {
            txtTitulo.setText(painel.getNomePainel());
        }

        // A missing panel is handled the same way as an empty URL.
        String url = painel != null ? painel.getUrlMarketplace() : null;
        if (Util.ehVazio(url)) {
            webMarketplace.setVisibility(View.GONE);
            txtVazio.setVisibility(View.VISIBLE);
        } else {
            // JavaScript and DOM storage are enabled for the page. Setting a plain WebViewClient
            // keeps link navigation inside this WebView instead of opening another app.
            webMarketplace.getSettings().setJavaScriptEnabled(true);
            webMarketplace.getSettings().setDomStorageEnabled(true);
            webMarketplace.setWebViewClient(new WebViewClient());
            webMarketplace.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // When the URL was empty, the hidden WebView has no history, so back leaves at once.
        if (webMarketplace != null && webMarketplace.canGoBack()) {
            webMarketplace.goBack();
            return;
        }
        super.onBackPressed();
        // The screen closes with a fade.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }
}
