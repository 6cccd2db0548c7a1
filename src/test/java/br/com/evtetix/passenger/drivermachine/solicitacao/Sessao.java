package br.com.evtetix.passenger.drivermachine.solicitacao;

import android.content.Context;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.obj.json.LoginObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.servico.LoginPassageiroService;
import br.com.evtetix.passenger.drivermachine.util.RefreshDataUtil;

/** Test setup of this area: the seeded client logged in (as the login screen stores it) and a ride being composed. */
final class Sessao {
    private Sessao() {}

    static Context logar() {
        Context ctx = RuntimeEnvironment.getApplication();
        AtomicReference<Serializable> resposta = new AtomicReference<>();
        LoginPassageiroService s = new LoginPassageiroService(ctx, (br.com.evtetix.passenger.drivermachine.servico.core.ICallback) (erro, r) -> resposta.set(r == null ? "" : r));
        s.setShowProgress(false);
        LoginObj login = new LoginObj();
        login.setLogin("maria@exemplo.com.br");
        login.setSenha("segredo123");
        login.setTipoLogin(LoginObj.TIPO_LOGIN_EMAIL);
        s.enviar(login);
        TestBackend.waitFor(() -> resposta.get() != null);
        ClienteSetupObj.carregar(ctx).carregarFromLoginObj(ctx, (LoginObj) resposta.get(), "maria@exemplo.com.br", "segredo123", null, null);
        AtomicReference<Boolean> ok = new AtomicReference<>();
        RefreshDataUtil.refreshConfigData(ctx, false, (erro, sucesso) -> ok.set(sucesso));
        TestBackend.waitFor(() -> ok.get() != null);
        return ctx;
    }

    /** Origin at the bus station, destination at the cathedral (seed places), as the address screens fill them. */
    static NovaSolicitacaoSetupObj rota(Context ctx) {
        NovaSolicitacaoSetupObj nova = NovaSolicitacaoSetupObj.carregar(ctx);
        nova.setEnderecoOrigem(endereco("Rua Dr. Pereira Lima, 85", "Vila Industrial", -22.9107, -47.0733));
        EnderecoObj destino = endereco("Praça José Bonifácio", "Centro", -22.9033, -47.0597);
        destino.setTipoEnderecoDestino();
        nova.addParada(destino);
        nova.salvar(ctx);
        return nova;
    }

    static EnderecoObj endereco(String rua, String bairro, double lat, double lng) {
        EnderecoObj e = new EnderecoObj();
        e.setLogradouro(rua);
        e.setEndereco(rua);
        e.setBairro(bairro);
        e.setCidade("Campinas");
        e.setUf("SP");
        e.setLat(lat);
        e.setLng(lng);
        return e;
    }
}
