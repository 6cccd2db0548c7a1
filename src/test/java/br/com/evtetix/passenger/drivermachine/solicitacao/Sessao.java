package br.com.evtetix.passenger.drivermachine.solicitacao;

import android.content.Context;



import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;

/** Test setup of this area: a ride being composed. */
final class Sessao {
    private Sessao() {}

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
