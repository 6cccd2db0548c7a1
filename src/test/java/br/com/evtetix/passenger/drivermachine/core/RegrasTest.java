/*
 * Checks three groups of core rules using Gson-built objects from JSON literals, with no server
 * involved. The first is how the shared setup objects persist the login session and the current
 * ride, read back through a context that simulates a restart, and how logout clears both. The
 * second is the Util formatters for money, distance, duration, phone numbers and dates. The third
 * is how DefaultObj builds its error message from errors or validation errors.
 */
package br.com.evtetix.passenger.drivermachine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.SpannableStringBuilder;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.evtetix.passenger.drivermachine.ChooseActivity;
import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.json.LoginObj;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

/** The rules of the core classes. */
@RunWith(RobolectricTestRunner.class)
public class RegrasTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    /** The same stored files, seen as after a restart of the process (the shared objects read them again). */
    private Context reiniciado() {
        // Returning this from getApplicationContext hands the setup objects a Context that is not
        // app, while the storage underneath stays app's; the tests use it to read back only what
        // was persisted.
        return new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
    }

    @Test
    public void sessaoECorridaGuardadasPeloLoginEApagadasPeloLogout() {
        // Robolectric gives each test a fresh application, so no login is stored at the start.
        assertFalse(ClienteSetupObj.carregar(app).isLogado());

        LoginObj resposta = gson.fromJson("{\"success\":true,\"response\":{\"id\":\"501\",\"nome\":\"Maria Oliveira\","
                + "\"temporary_access_token\":\"tok-1\"}}", LoginObj.class);
        // Only the id and the temporary token from the reply are asserted below; the two trailing
        // nulls are not examined.
        ClienteSetupObj.carregar(app).carregarFromLoginObj(app, resposta, "maria@exemplo.com.br", "segredo123", null, null);
        // The read goes through the restarted context, which shows the session was written to
        // storage and not only kept in the object.
        ClienteSetupObj lido = ClienteSetupObj.carregar(reiniciado());
        assertTrue(lido.isLogado());
        assertEquals("501", lido.getClienteID());
        assertEquals("tok-1", lido.getSessionToken());

        // a ride stored with status A (accepted) is active after a restart; L is not; F (from the details poll) ends it
        SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(app);
        sol.setSolicitacao(gson.fromJson("{\"id\":\"77\",\"status_solicitacao\":{\"status\":\"A\"}}", SolicitarTaxiObj.SolicitacaoJson.class));
        // This ride is saved explicitly before being read through a restarted context; the L
        // update that follows is never saved.
        sol.salvar(app);
        Context depois = reiniciado();
        assertTrue(StatusSolicitacaoEnum.isSolicitacaoAtiva(depois));
        assertEquals("77", SolicitacaoSetupObj.carregar(depois).getSolicitacaoID());
        // setSolicitacao is not followed by salvar, yet isSolicitacaoAtiva(app) already sees
        // status L, so the change is visible through app without persisting.
        SolicitacaoSetupObj.carregar(app).setSolicitacao(gson.fromJson("{\"id\":\"77\",\"status_solicitacao\":{\"status\":\"L\"}}", SolicitarTaxiObj.SolicitacaoJson.class));
        assertFalse(StatusSolicitacaoEnum.isSolicitacaoAtiva(app));
        // The F status is read back through a restarted context, so updateFromDetalhesCorrida
        // persists it without a separate salvar; the ride is then both not active and inactive.
        SolicitacaoSetupObj.carregar(app).updateFromDetalhesCorrida(app, gson.fromJson(
                "{\"success\":true,\"response\":{\"id\":\"77\",\"status_solicitacao\":{\"status\":\"F\"}}}", DetalhesCorridaClienteObj.class));
        assertFalse(StatusSolicitacaoEnum.isSolicitacaoAtiva(reiniciado()));
        assertTrue(StatusSolicitacaoEnum.isInativa(app));

        // Ride 78 with status E is saved first, so logout is shown to clear a ride that would
        // otherwise count as active.
        SolicitacaoSetupObj.carregar(app).setSolicitacao(gson.fromJson("{\"id\":\"78\",\"status_solicitacao\":{\"status\":\"E\"}}", SolicitarTaxiObj.SolicitacaoJson.class));
        SolicitacaoSetupObj.carregar(app).salvar(app);
        ClienteSetupObj.doLogout(app);
        assertFalse(ClienteSetupObj.carregar(app).isLogado());
        assertNull(ClienteSetupObj.carregar(reiniciado()).getClienteID());
        assertFalse(StatusSolicitacaoEnum.isSolicitacaoAtiva(reiniciado()));
        // Logout also starts ChooseActivity; Robolectric records the started intent instead of
        // launching it.
        Intent proxima = shadowOf(app).getNextStartedActivity();
        assertEquals(ChooseActivity.class.getName(), proxima.getComponent().getClassName());
    }

    @Test
    public void formatacaoDeValoresTelefonesEDatasDasTelas() {
        assertEquals("R$ 12,50", Util.formatarMoeda(12.5, "R$"));
        assertEquals("R$ 1.234,50", Util.getCurrencyValue("1234.5", "R$", false));
        // With these arguments a zero fraction is dropped entirely, so 4.0 becomes 4 with no
        // separator.
        assertEquals("4", Util.getNumberFormattedValue("4.0", 1, true));
        assertEquals("850 m", Util.getDistanciaFormatada(850));
        // Above a kilometre the value switches unit: 12340 m is 12.34 km, shown with one decimal
        // and a comma, giving 12,3.
        assertEquals("12,3 km", Util.getDistanciaFormatada(12340));
        assertEquals("5 min", Util.formataTempo(app, "300"));
        // 3900 s is 65 min, so it is shown as 1 h with the remaining 5 minutes padded to two
        // digits.
        assertEquals("1 h 05 min", Util.formataTempo(app, "3900"));

        SpannableStringBuilder tel = new SpannableStringBuilder("19988887777");
        // The mask is applied in place on the editable: 11 digits become a 2-digit area code and a
        // 5-4 number.
        Util.aplicarMascaraTelefone(tel);
        assertEquals("(19) 98888-7777", tel.toString());
        // Strips the mask back to digits and puts a 0 in front.
        assertEquals("019988887777", Util.obterTelefoneFormatadoComZero("(19) 98888-7777"));

        assertEquals("12/03/2024 14:30", Util.getDataFormatada("2024-03-12 14:30:00"));
        assertEquals("12/03/2024 - 14:30", Util.formataDiaMesAnoHoraMinuto("2024-03-12 14:30:00"));
        assertEquals("Março de 2024", Util.formataMesAno("2024-03"));
        // 14:30 to 14:55 on the same day is 25 minutes.
        assertEquals("25 min", Util.calcularTempoTotal(app, "2024-03-12 14:30:00", "2024-03-12 14:55:00"));
    }

    @Test
    public void mensagemDeErroJuntaErrosSenaoValidacoes() {
        // When errors is non-empty, its entries are joined with a newline and the validation
        // message is ignored.
        assertEquals("Falhou\nTente de novo", gson.fromJson("{\"success\":false,\"errors\":[\"Falhou\",\"Tente de novo\"],"
                + "\"validationErrors\":[{\"field\":\"senha\",\"message\":\"Senha curta\"}]}", DefaultObj.class).getErrorMessage());
        // With errors empty, each validation message is joined in array order, and the field names
        // are left out.
        assertEquals("Senha curta\nE-mail inválido", gson.fromJson("{\"success\":false,\"errors\":[],\"validationErrors\":["
                + "{\"field\":\"senha\",\"message\":\"Senha curta\"},{\"field\":\"email\",\"message\":\"E-mail inválido\"}]}", DefaultObj.class).getErrorMessage());
        // A reply with no error lists at all gives null rather than an empty string.
        assertNull(gson.fromJson("{\"success\":true}", DefaultObj.class).getErrorMessage());
    }
}
