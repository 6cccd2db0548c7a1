package br.com.evtetix.passenger.drivermachine.passageiro;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AlertDialog;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.FotoClienteBufferObj;
import br.com.evtetix.passenger.drivermachine.servico.CancelarCorridaPassageiroService;
import br.com.evtetix.passenger.drivermachine.servico.MotivoCancelamentoClienteService;
import br.com.evtetix.passenger.drivermachine.servico.RegistrarEventoCorridaPassageiroService;
import br.com.evtetix.passenger.drivermachine.util.CheckApp;
import br.com.evtetix.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import br.com.calnovan.mapa.MapWrapperLayout;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.ArrayList;
import java.util.HashMap;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

	private boolean isPaused = false;

	private boolean deveContextualizar = false;

	private boolean localRequisitado = true;

	// Solicitacao
	private SolicitacaoSetupObj solObj;
	
	// Cliente
	private ClienteSetupObj clienteObj;
	private boolean isMotoTaxi = false;
	private boolean isTaxiExec = false;

	// Enderecos
	private EnderecoViewManager enderecoViewManager;
	private EnderecoObj objEnderecoOrigem;
	
	private GPSDataObj gpsUsuario;
	private boolean gpsDigitadoUsuario;
	private ArrayList<Integer> todosIds;
	private HashMap<Integer, MarkerOptions> todosTaxistasMarkerOptions;
	private HashMap<Integer, Marker> todosTaxistasMarker;
	private Marker taxiConfirmadoMarker;
	private HashMap<Integer, Marker> aguardandoAceiteMarkers;
	private HashMap<Integer, Marker> despachandoMarkers;
	private HashMap<Integer, MarkerOptions> despachandoMarkersOptions;

	// Visualizacao / movimentacao de mapa
	private boolean criandoActivity = true;
	private MapWrapperLayout mapWrapperLayout;
	private Runnable recalcularRotaRunnable;
	private RotaManager rotaManager;
	private boolean jaAnimouPendente = false;
	private boolean isAnimandoAceite = false;

	private StatusSolicitacaoEnum currentStatus;
	private RegistroCorridaEnum registroEnum = null;
	private boolean primeiraVezEmAndamento = true;

	private BottomSheetDialog dialogFoto;
	private SelecaoGeneroBottomSheet dialogGenero;
	private AlertDialog dialogCreditoAdicionado;
	private AlertDialog dialogCupomPrimeiraSolicitacao;

	private boolean exibindoAguardandoAceite = false;

	// Servico de solicitacoes
	private CancelarCorridaPassageiroService cancelarService;
	private MotivoCancelamentoClienteService motivoCancelamentoService;

	// Servico de registro de eventos de corria
	private RegistrarEventoCorridaPassageiroService registrarEvento;

	private RelativeLayout layLocationContent, layGps;
	private View viewDetail;

	public void carregarChamarTaxiActivity(EnderecoObj obj) {
		NovaSolicitacaoSetupObj solObj = NovaSolicitacaoSetupObj.carregar(this);
		// The request is cleared first so it holds only the chosen stop.
		solObj.limpar(this);
		solObj.addParada(obj);
		solObj.setEnderecoOrigem(this.objEnderecoOrigem.clone());
		solObj.salvar(this);

		Intent intent;
		// The estimates screen needs a valid origin; otherwise address selection opens.
		if (clienteObj.getUsarTelaEstimativasCategorias() && !Util.invalidPosition(solObj.getEnderecoOrigem())) {
			intent = new Intent(this, EstimativasCategoriasActivity.class);
		} else {
			intent = new Intent(this, SelecaoEnderecosActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
	}

	public void carregarBuscarEnderecoActivity(EnderecoObj obj) {
		NovaSolicitacaoSetupObj solObj = NovaSolicitacaoSetupObj.carregar(this);
		solObj.limpar(this);

		// A typed location becomes the origin of the new request instead of the device position.
		if (gpsDigitadoUsuario) {
			EnderecoObj novoEnderecoOrigem = new EnderecoObj();
			novoEnderecoOrigem.setLat(gpsUsuario.getLatitude());
			novoEnderecoOrigem.setLng(gpsUsuario.getLongitude());
			novoEnderecoOrigem.setTipoEnderecoOrigem();

			solObj.setEnderecoOrigem(novoEnderecoOrigem);
			solObj.salvar(this);
		}

		Intent intent;
		if (this.clienteObj.getUsarTelaEstimativasCategorias() && this.clienteObj.isUsarReskinSelecaoEnderecos()) {
			// Nova - com o reskin de endereços
			intent = new Intent(this, SelecaoEnderecosActivity.class);
			// Each target screen reads a different extra name for the same origin flag.
			intent.putExtra("EXTRA_ESCOLHER_ENDERECO_ATUAL", obj.isEnderecoOrigem());
		} else {
			intent = new Intent(this, BuscarEnderecoActivity.class);
			intent.putExtra("EXTRA_FROM_MAIN_ACTIVITY", obj.isEnderecoOrigem());
			intent.putExtra("EXTRA_ENDERECO_PARADA_INTERNAL_ID", obj.getInternal_id());
		}
		startActivity(intent);
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Quando esse extra for passado, tratar como se a activity estivesse sendo criada.
		if (getIntent().getBooleanExtra(Intent.EXTRA_INTENT, false)) {
			criandoActivity = true;
		}

		// Reset on every start, so a typed location applies only while the intent carries it.
		this.gpsDigitadoUsuario = false;

		if (getIntent().hasExtra("EXTRA_GPS_USUARIO")) {
			// A typed location replaces the requested one; an invalid position leaves the previous
			// origin untouched.
			this.localRequisitado = false;
			this.gpsDigitadoUsuario = true;

			EnderecoObj obj;
			// API 33 and above use the typed lookup; older versions use the untyped one.
			if (Build.VERSION.SDK_INT >= 33) {
				obj = (EnderecoObj) getIntent().getSerializableExtra("EXTRA_GPS_USUARIO", EnderecoObj.class);
			} else {
				obj = (EnderecoObj) getIntent().getSerializableExtra("EXTRA_GPS_USUARIO");
			}

			if (!Util.invalidPosition(obj)) {
				this.objEnderecoOrigem = obj;

				this.gpsUsuario = new GPSDataObj();
				this.gpsUsuario.setLatitude(this.objEnderecoOrigem.getLat());
				this.gpsUsuario.setLongitude(this.objEnderecoOrigem.getLng());
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		this.isPaused = true;

		// Progress indicators of running services are hidden so none stays on screen after
		// pausing.
		if (this.cancelarService != null)
			this.cancelarService.hideProgress();

		if (this.motivoCancelamentoService != null)
			this.motivoCancelamentoService.hideProgress();

		if (this.registrarEvento != null)
			this.registrarEvento.hideProgress();

		// A pending location-unavailable alert must not fire while paused.
		handler.removeCallbacks(this.alertaLocalizacaoNaoDisponivel);

		if (this.mc != null) {
			this.mc.removeClientReceiver(this);
			// Detail polling stops on pause only when there is no status or the request is
			// inactive; an active request keeps polling.
			if (this.solObj.getSolicitacao().getStatusSolicitacao() == null || Util.ehVazio(this.solObj.getSolicitacao().getStatusSolicitacao().getStatus()) || StatusSolicitacaoEnum.isInativa(this)) {
				this.mc.stopDetalhePolling(this);
			}
		}
	}

	@Override
	public void onResume() {
		CheckApp.setRunning(true);

		updateActions();

		limparMapa(true, null);

		if (clienteObj.isDinamizarBuscaPorMotoristas()) {
			// Dynamic search animations are replayed only when returning from a pause, not on the
			// first resume.
			if (this.isPaused) {
				if (StatusSolicitacaoEnum.isAguardandoAceite(this)) {
					dinamizarTaxistasAguardandoAceite();
				} else if (StatusSolicitacaoEnum.isDistribuindo(this)) {
					dinamizarSolicitacaoDespachando();
				} else if (StatusSolicitacaoEnum.isSolicitacaoPendente(this)) {
					this.jaAnimouPendente = true;
					dinamizarEnderecosETaxistasProximos();
				}
			}
		}

		this.isPaused = false;

		// Marker collections are created once and kept across resumes.
		if (this.todosIds == null) {
			this.todosIds = new ArrayList<>();
		}

		if (this.todosTaxistasMarkerOptions == null) {
			this.todosTaxistasMarkerOptions = new HashMap<>();
		}

		if (this.todosTaxistasMarker == null) {
			this.todosTaxistasMarker = new HashMap<>();
		}

		if (this.aguardandoAceiteMarkers == null) {
			this.aguardandoAceiteMarkers = new HashMap<>();
		}

		if (this.despachandoMarkers == null) {
			this.despachandoMarkers = new HashMap<>();
		}

		if (this.despachandoMarkersOptions == null) {
			this.despachandoMarkersOptions = new HashMap<>();
		}

		// The route is recalculated only with a ready map, when shown for the accepted status, and
		// only while accepted or waiting.
		if (hasGoogleMapController()
				&& this.solObj.isExibirRotaStatusAceita()
				&& this.solObj.podeDesenharRota()
				&& (StatusSolicitacaoEnum.isAceito(this) || StatusSolicitacaoEnum.isEmEspera(this))) {

			recalcularRotaRunnable.run();
		}

		this.isMotoTaxi = Util.isMotoTaxi(this);
		this.isTaxiExec = Util.isTaxiExecutivo(this);

		atualizarNovaMensagemAlert();

		if (StatusSolicitacaoEnum.isSolicitacaoAceita(this)) {
			// Animate the confirmed-taxi marker only when the new position is under 200 m from
			// where the marker already is; a farther jump, or no marker yet, is placed without
			// animation.
			boolean animar = 	this.taxiConfirmadoMarker != null && 
								!Util.invalidPosition(this.solObj.getLatLngTaxi()) && 
								Util.calcularDistanciaMetrosByLongLat(this.taxiConfirmadoMarker.getPosition(), this.solObj.getLatLngTaxi()) < 200;

			if (animar) {
				desenharMarcadoresTaxiConfirmado(this.solObj.getLatLngTaxi(), true, "solObj");
			} else {
				desenharMarcadoresTaxiConfirmado(this.solObj.getLatLngTaxi(), false, "solObj");
			}

			desenharMarcadoresEnderecos();
		}

		// Outside the active status range, client photos and the location detail view are reset.
		if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
			// resetar fotos so se nao estiver nesse intervalo de status
			FotoClienteBufferObj.getInstance().apagar();
			this.currentStatus = null;

			this.registroEnum = null;
			viewDetail.setBackgroundResource(R.drawable.background_location_detail);
			layLocationContent.setTag(null);
			layLocationContent.setClickable(true);
		} else {
			// Inside the range, the in-progress first-time flag is reset and unrelated modals are
			// closed.
			this.primeiraVezEmAndamento = true; // reseta se estiver dentro do intervalo
			esconderModaisSolicitacaoAtiva();
		}

		// Client messages in all three languages are cleared so a finished or cancelled request
		// does not show them again.
		if (StatusSolicitacaoEnum.isCancelado(this.solObj) || StatusSolicitacaoEnum.isFinalizado(this.solObj)) {
			this.solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente(null);
			this.solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_es(null);
			this.solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_en(null);
		}

		// Chamar o servico de taxistas proximos no onResume quando estiver "distribuindo solicitacao".
		inicializarServicoTaxistasCategoriaProximos();
		// Nearby drivers are fetched on resume only while the request is being dispatched.
		if (StatusSolicitacaoEnum.isSolicitacaoDespachando(this)) {
			chamarServicoTaxistasCategoriaProximos();
		}

		if (StatusSolicitacaoEnum.isDistribuindo(this) && this.exibindoAguardandoAceite) {
			if (this.layGps != null) {
				this.layGps.setVisibility(View.GONE);
			}
		}

		super.onResume();

		// With no client id, registration opens and this activity is not registered as a message
		// receiver.
		if (Util.ehVazio(this.clienteObj.getClienteID())) {
			Intent i = new Intent(this, CadastroActivity.class);
			i.putExtra(Intent.EXTRA_INTENT, "#");
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
		} else {
			// Registrar esta Activity para receber as mensagens
			this.mc.addClientReceiver(this);

			boolean possuiSolicitacao = true;
			if (this.solObj.getSolicitacao() == null || this.solObj.getSolicitacao().getStatusSolicitacao() == null || Util.ehVazio(this.solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
				possuiSolicitacao = false;
			}

			// A request already exists and the activity is not new, so the map is refreshed
			// immediately.
			boolean deveAtualizarMapa = !criandoActivity && possuiSolicitacao;

			if (deveAtualizarMapa) {
				contextualizarAmbiente(true);
			} else {
				// With no request to restore, or while the activity is being created, the initial
				// context runs after a delay: 1300 ms on creation, 400 ms otherwise.
				handler.postDelayed(this::contextualizacaoInicial, criandoActivity ? 1300 : 400);
			}
		}

		// Set by onMapReady when the map became ready while paused; the context deferred there is
		// applied here.
		if (this.deveContextualizar) {
			contextualizarAmbiente(criandoActivity);
		}
	}

	/**
	 * Dialogs that do not apply during an active request are closed; with no active request
	 * nothing is touched.
	 */
	private void esconderModaisSolicitacaoAtiva() {
		if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
			return;
		}

		if (this.dialogGenero != null && this.dialogGenero.isVisible()) {
			this.dialogGenero.dismiss();
		}

		if (this.dialogFoto != null && this.dialogFoto.isShowing()) {
			this.dialogFoto.dismiss();
		}

		if (this.dialogCreditoAdicionado != null && this.dialogCreditoAdicionado.isShowing()) {
			this.dialogCreditoAdicionado.dismiss();
		}

		if (this.dialogCupomPrimeiraSolicitacao != null && this.dialogCupomPrimeiraSolicitacao.isShowing()) {
			this.dialogCupomPrimeiraSolicitacao.dismiss();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		super.onMapReady(googleMap);
		Util.log("MapControllerActivity - onMapReady()");

		// Info-window offset of 10 dp, converted to pixels.
		this.mapWrapperLayout.init(getGoogleMapController(), MapWrapperLayout.getPixelsFromDp(this, 10.0f));
		this.enderecoViewManager = new EnderecoViewManager(this, (ViewGroup) findViewById(R.id.clMap), getGoogleMapController());

		// Marker positions get a final pass (true) when the camera stops or is cancelled and a
		// lighter pass (false) while it moves.
		getGoogleMapController().setOnCameraMoveCanceledListener(() -> {
			enderecoViewManager.reposicionarMarcadores(true);
		});

		getGoogleMapController().setOnCameraIdleListener(() -> {
			configurarAncorasMarcadores();
			enderecoViewManager.reposicionarMarcadores(true);
		});

		getGoogleMapController().setOnCameraMoveListener(() -> {
			enderecoViewManager.reposicionarMarcadores(false);
		});

		// A map ready while paused is not contextualized now; the flag defers it to onResume.
		if (isPaused) {
			this.deveContextualizar = true;
		} else {
			this.deveContextualizar = false;
			contextualizarAmbiente(this.criandoActivity);
		}
	}

	@Override
	public void setupDefaultCamera(boolean animate) {
		// Override somente nos casos onde uma solicitacao ativa eh definida, caso
		// contrario eh chamado o default.
		if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
			CameraUpdate cameraUpdate = null;

			// In progress, the view spans the taxi position and the first valid active stop, or
			// the desired address when there are no active stops.
			if (StatusSolicitacaoEnum.isEmAndamento(this)) {
				LatLng latLngDestino = null;
				LatLng latLngOrigem = new LatLng(this.solObj.getLat_taxi(), this.solObj.getLng_taxi());

				// When active stops exist but none has a valid position, the destination stays
				// null and the desired address is not used as a fallback.
				if (this.solObj.possuiParadaAtiva()) {
					// Cliente tem parada ativa: usar a primeira com posicao valida
					for (SolicitacaoParadaObj parada : this.solObj.getSolicitacaoParadasAtivas()) {
						LatLng latLngParada = new LatLng(parada.getLat_parada(), parada.getLng_parada());
						if (!Util.invalidPosition(latLngParada)) {
							latLngDestino = latLngParada;
							break;
						}
					}
				} else if (this.solObj.getEndereco_desejado() != null && !Util.invalidPosition(this.solObj.getEndereco_desejado().getLatLng())) {
					latLngDestino = this.solObj.getEndereco_desejado().getLatLng();
				}

				// Fitting origin and destination is skipped while the activity is being created;
				// the camera then centers on the taxi at the default zoom.
				if (latLngDestino != null && criandoActivity == false) {
					LatLngBounds.Builder builder = new LatLngBounds.Builder();

					builder.include(latLngOrigem);
					// Including the route polyline keeps the whole drawn path inside the bounds.
					if (this.rotaManager.possuiRota()) {
						this.rotaManager.setupPolylineBounds(builder, latLngDestino);
					}
					builder.include(latLngDestino);

					LatLngBounds bounds = builder.build();

					DisplayMetrics displayMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

					// Padding is 45 dp in pixels, e.g. density 2.0 gives 90 px around the bounds.
					cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, (int) (45 * displayMetrics.density));
				} else {
					cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLngOrigem).zoom(DEFAULT_INITIAL_ZOOM).bearing(0).tilt(0).build());
					getGoogleMapController().animateCamera(cameraUpdate);
				}
			} else if (!(StatusSolicitacaoEnum.isAceito(this.solObj) || StatusSolicitacaoEnum.isEmEspera(this.solObj)) || criandoActivity) {
				if (this.solObj.getEndereco() != null && !Util.invalidPosition(this.solObj.getEndereco().getLat(), this.solObj.getEndereco().getLng())
						&& (!this.clienteObj.isDinamizarBuscaPorMotoristas() && !StatusSolicitacaoEnum.isSolicitacaoDespachando(this) || animate)) {
					cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(this.solObj.getEndereco().getLat(), this.solObj.getEndereco().getLng())).zoom(DEFAULT_INITIAL_ZOOM).bearing(0).tilt(0).build());
				}
			} else {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();

				LatLng centroLatLngParada = new LatLng(this.solObj.getLat_taxi(), this.solObj.getLng_taxi());
				LatLng latLngEndereco = new LatLng(this.solObj.getEndereco().getLat(), this.solObj.getEndereco().getLng());

				builder.include(latLngEndereco);
				builder.include(centroLatLngParada);

				// While waiting, the driver's destination is also fitted when valid.
				if (StatusSolicitacaoEnum.isEmEspera(this) && !Util.invalidPosition(this.solObj.getLatLngDestinoTaxi())) {
					builder.include(this.solObj.getLatLngDestinoTaxi());
				}

				if (this.rotaManager.possuiRota()) {
					this.rotaManager.setupPolylineBounds(builder);
				}

				LatLngBounds bounds = builder.build();

				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

				cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, (int) (45 * displayMetrics.density));

				// If the pickup address and the taxi are both already on screen, the change is
				// small, so the camera is animated instead of jumped.
				Projection p = getGoogleMapController().getProjection();
				if (p.getVisibleRegion().latLngBounds.contains(latLngEndereco) && p.getVisibleRegion().latLngBounds.contains(centroLatLngParada)) {
					animate = true;
				}
			}

			if (cameraUpdate != null) {
				if (animate) {
					getGoogleMapController().animateCamera(cameraUpdate);
				} else {
					getGoogleMapController().moveCamera(cameraUpdate);
				}
			} else if (!this.clienteObj.isDinamizarBuscaPorMotoristas() && !this.isAnimandoAceite) {
				super.setupDefaultCamera(animate);
			}
		} else {
			if (!this.clienteObj.isDinamizarBuscaPorMotoristas() && !this.isAnimandoAceite) {
				super.setupDefaultCamera(animate);
			}
		}
	}
}
