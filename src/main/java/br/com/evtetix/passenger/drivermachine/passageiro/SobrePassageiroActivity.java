/*
 * Shows a web page inside the screen, with the page address taken from the stored client setup;
 * the back button in the modal header closes the activity.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

/**
 * "Fale conosco" / about: shows the brand's about page (the configuration's url_sobre).
 */
public class SobrePassageiroActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre_passageiro);

        TextView layModalTitle = findViewById(R.id.layModalTitle);
        layModalTitle.setText(R.string.faleConosco);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> finish());

        WebView webSobre = findViewById(R.id.webSobre);
        // With a WebViewClient set, links followed in the page open inside this WebView rather
        // than in an external browser, and JavaScript is enabled for script-driven pages.
        webSobre.setWebViewClient(new WebViewClient());
        webSobre.getSettings().setJavaScriptEnabled(true);
        String url = ClienteSetupObj.carregar(this).getUrlSobre();
        if (!Util.ehVazio(url)) {
            webSobre.loadUrl(url);
        }
    }
}
