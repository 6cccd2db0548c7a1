package br.com.evtetix.passenger.drivermachine.passageiro;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.LogDesenhoMarcadorService;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.EnderecoUtil;
import br.com.evtetix.passenger.drivermachine.util.LogCorrida;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import java.util.HashMap;

/**
 * Passenger's map: draws the pickup, destination and driver markers, and
 * animates the camera through the ride-request states.
 */
public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {
	
	private boolean criandoActivity = true;
	private SolicitacaoSetupObj solObj;
	private ClienteSetupObj clienteObj;
	private StatusSolicitacaoEnum currentStatus;
	private Marker enderecoMarker, destinoPassageiroMarker, destinoTaxiMarker, taxiConfirmadoMarker;
	private MarkerOptions enderecoMarkerOption, destinoPassageiroMarkerOption, destinoTaxiMarkerOption;
	private int qtdTaxisChamados;
	private RelativeLayout layGps;
	//0 -> ainda não exibiu o endereço de partida
	//1 -> endereço de partida exibido
	//2 -> partida e destino exibidos com a solicitação pendente
	//3 -> partida e destino exibidos nos demais status
	private int statusAnimacaoDinamizar = 0;
	private boolean jaAnimouAceite = false ;
	private boolean jaAnimouPendente = false ;
	private boolean isAnimandoAceite = false;
	private HashMap<Integer, Marker> aguardandoAceiteMarkers;
	private LatLng latLngMotoristaMaisProximo;
	private boolean precisaDinamizarTaxistas ;
	private RotaManager rotaManager;
	private RegistroCorridaEnum registroEnum = null;
	private boolean primeiraVezEmAndamento = true;
	
	protected void tratarNotificacao(final DetalhesCorridaClienteObj.DetalhesCorridaJson obj) {
		if(obj == null) return;
		
		// Only arrival at the pickup and passenger boarding are recognised. Anything else leaves
		// this null.
		registroEnum = null;
		if(obj.getRegistroCorrida()!=null && obj.getRegistroCorrida().getRegistro()!=null){
			if(RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(obj.getRegistroCorrida().getRegistro()) ){
				registroEnum = RegistroCorridaEnum.CHEGADA_AO_LOCAL;
			} else if(RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(obj.getRegistroCorrida().getRegistro())){
				registroEnum = RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU;
			}
		}
		
		// Notificação de outra solicitação ou sem status: volta ao contexto inicial
		if (!obj.getId().equals(solObj.getSolicitacaoID()) || obj.getStatusSolicitacao() == null || Util.ehVazio(obj.getStatusSolicitacao().getStatus())) {
			// Posted to the handler so the map reset runs outside the notification call.
			handler.post(new Runnable() {
				@Override
				public void run() {
					contextualizacaoInicial();
				}
			});
		} else {
			if(!Util.ehVazio(obj.getStatusSolicitacao().getStatus())){
				StatusSolicitacaoEnum novoStatus = StatusSolicitacaoEnum.getEnumData(obj.getStatusSolicitacao().getStatus());
				
				// Clears the drawn route only when one exists and the status has really changed. A
				// move from EM_ESPERA back to ACEITO keeps the route on screen.
				if((rotaManager.possuiRota() || rotaManager.possuiLinha()) && 
						currentStatus != novoStatus && 
						(novoStatus != StatusSolicitacaoEnum.ACEITO || currentStatus != StatusSolicitacaoEnum.EM_ESPERA)){
					rotaManager.removerPolyline(getGoogleMapController(), false);
				}
				
				currentStatus = novoStatus;
			} else {
				currentStatus = null;
			}

			limparMapa(false, new Runnable() {
				
				@Override
				public void run() {
					// The status was already stored above. Without a map only the drawing is
					// skipped, and it is logged.
					if(!hasGoogleMapController()){
						if(StatusSolicitacaoEnum.isSolicitacaoAceita(MainPassageiroActivity.this)){
							LogCorrida.getInstance().registrarMensagem(MainPassageiroActivity.this, "Deixando de atualizar a posição porque o mapa não está carregado ainda");
						}
						LogDesenhoMarcadorService.log(MainPassageiroActivity.this, obj, "sem mapa");
						return;
					}
					
					// Acceptance resets the animation state, so a later dispatch replays the intro
					// from stage 0.
					if(StatusSolicitacaoEnum.ACEITO==currentStatus){
						jaAnimouAceite=false;
						jaAnimouPendente=false;
						statusAnimacaoDinamizar=0;
						taxiAcaminho(obj);
						primeiraVezEmAndamento=true;
					} else if(StatusSolicitacaoEnum.EM_ESPERA==currentStatus){
						taxiAcaminho(obj);
						mostrarEnderecoFinalizandoCorrida(obj);
						primeiraVezEmAndamento=true;
					} else if(StatusSolicitacaoEnum.EM_ANDAMENTO==currentStatus){
						corridaEmAndamento(obj);
					} else if(StatusSolicitacaoEnum.AGUARDANDO_ACEITE==currentStatus){
						mostrarTaxistasChamados(obj);
						
						// The first notification plays the intro animation. Later ones only
						// reframe the called drivers.
						if(clienteObj.isDinamizarBuscaPorMotoristas()){
							if(!jaAnimouAceite && !isAnimandoAceite){
								dinamizarSolicitacaoDespachando();
							} else {
								dinamizarTaxistasAguardandoAceite();
							}
						}
						
						primeiraVezEmAndamento=true;
					} else if(StatusSolicitacaoEnum.DISTRIBUINDO==currentStatus || StatusSolicitacaoEnum.PENDENTE==currentStatus){
						mostrarEnderecoPartida();
						exibirTaxistasProximosCategoria();
						
						if(clienteObj.isDinamizarBuscaPorMotoristas()){
							if(!jaAnimouAceite && !isAnimandoAceite && 
									StatusSolicitacaoEnum.DISTRIBUINDO==currentStatus){
								dinamizarSolicitacaoDespachando();
							} else if(!jaAnimouPendente && StatusSolicitacaoEnum.PENDENTE==currentStatus){
								jaAnimouPendente=true;
								dinamizarEnderecosETaxistasProximos();
							} 
						}
					} else {
						jaAnimouAceite=false;
						jaAnimouPendente=false;
						statusAnimacaoDinamizar=0;
						if(taxiConfirmadoMarker!=null){
							taxiConfirmadoMarker.hideInfoWindow();
						}
						
						qtdTaxisChamados = 0;
						primeiraVezEmAndamento=true;
					}
					
					contextualizarAmbiente();
				}
			});
		}
	}

	private void mostrarEnderecoFinalizandoCorrida(DetalhesCorridaClienteObj.DetalhesCorridaJson obj){
		// Coordinates are missing, so the existing destination marker stays where it was.
		destinoTaxiMarkerOption=null;
		
		Double latDestinoTaxi = obj.getLat_destino_taxi();
		Double lngDestinoTaxi = obj.getLng_destino_taxi();
		
		if(latDestinoTaxi == null || lngDestinoTaxi == null){
			return;
		}
		
		// GPSDataObj takes longitude first, then latitude.
		GPSDataObj gpsData = new GPSDataObj(lngDestinoTaxi.doubleValue(), latDestinoTaxi.doubleValue());

		if(destinoTaxiMarker!=null){
			destinoTaxiMarker.setPosition(gpsData.getLatLng());

		} else {
			try {
				// If the bitmap or marker cannot be made, the error is logged and no marker is
				// added.
				BitmapDrawable bpd = (BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_quadrado_colorido);
				Bitmap bitmap = bpd.getBitmap();
				destinoTaxiMarkerOption = new MarkerOptions().position(gpsData.getLatLng()).anchor(0.5f,  0.5f).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
				destinoTaxiMarker = getGoogleMapController().addMarker(destinoTaxiMarkerOption);
			} catch (Throwable e) {
				CrashUtil.logException(e);
				return;
			}

		}
	}
	
	private void mostrarTaxistasChamados(DetalhesCorridaClienteObj.DetalhesCorridaJson obj){
		// Old dispatch and waiting markers are removed before redrawing, and the nearest driver is
		// recomputed from scratch.
		removerTaxistasDespachando();
		
		if(obj.getEventoSolicitacaos() != null && obj.getEventoSolicitacaos().length != 0){
			DetalhesCorridaClienteObj.EventoSolicitacao eventoSolicitacao = obj.getEventoSolicitacaos()[0];
			
			// One slot per called driver plus a last slot for the pickup address. If the pickup
			// has no latitude, that slot repeats the last driver, so the framing always gets at
			// least two points when any driver exists.
			LatLng[] dadosEnquadramentoTaxis = new LatLng[eventoSolicitacao.getTaxistaEventoSolicitacaos().length+1];
			
			GoogleMap googleMap = getGoogleMapController();
			GPSDataObj gpsData;
			int i=0;
			int x=0;
			removerTaxistasAguardandoAceite();
			latLngMotoristaMaisProximo=null;
			
			try {
				// Nearest driver is measured in metres along the sphere to the pickup point. On a
				// tie the first driver in the list wins.
				double menorDistancia = Double.POSITIVE_INFINITY; 
				for(DetalhesCorridaClienteObj.EventoSolicitacao.TaxistaEventoSolicitacao ts : eventoSolicitacao.getTaxistaEventoSolicitacaos()){
					gpsData = new GPSDataObj(ts.getLng().doubleValue(), ts.getLat().doubleValue());
					double distancia = SphericalUtil.computeDistanceBetween(gpsData.getLatLng(), new LatLng(obj.getLat_partida(), obj.getLng_partida()));
					if(distancia<menorDistancia){
						latLngMotoristaMaisProximo = gpsData.getLatLng();
						menorDistancia=distancia;
					}
					// The anchor sits near the icon's bottom edge, slightly lower for the
					// reskinned driver icons.
					Marker marker = googleMap.addMarker(new MarkerOptions().position(gpsData.getLatLng()).
							anchor(0.5f, clienteObj.isUsarReskinIconesCondutor() ? 0.95f : 0.90f).
							icon(Util.getBitmapDescriptorCondutor(this, false)));
					
					//adiciona em um hashmap tratamento especial
					aguardandoAceiteMarkers.put(Integer.valueOf(x), marker);
					dadosEnquadramentoTaxis[i] = new LatLng(ts.getLat(), ts.getLng());
					i++;
					x++;
				}
			} catch (Throwable e) {
				CrashUtil.logException(e);
				return;
			}
			
			enderecoMarkerOption = null;
			if(solObj.getEndereco().getLat()!=null){
				gpsData = new GPSDataObj(solObj.getEndereco().getLng().doubleValue(), solObj.getEndereco().getLat().doubleValue());
				mostrarEnderecoPartida();
				dadosEnquadramentoTaxis[i] = gpsData.getLatLng();
			} else if(i>0) {
				//garantir que ao menos dois endereços será repassado
				dadosEnquadramentoTaxis[i] = dadosEnquadramentoTaxis[i-1];
			}

			// Reframes only when the number of called drivers changes, so repeated notifications
			// with the same count leave the camera alone.
			if(qtdTaxisChamados != eventoSolicitacao.getTaxistaEventoSolicitacaos().length){
				qtdTaxisChamados = eventoSolicitacao.getTaxistaEventoSolicitacaos().length;
				
				//NÂO chama o zoom span quando dinamiza
				if(!clienteObj.isDinamizarBuscaPorMotoristas()){
					zoomSpan(0, dadosEnquadramentoTaxis);
				}
			}
		}
	}
	
	
	//Faz a dinamização dos taxistas aguardando aceite
	//dinamiza a partir do endereço de partida e taxistas
	private void dinamizarTaxistasAguardandoAceite(){
		// While the intro animation runs, framing is deferred and precisaDinamizarTaxistas records
		// that it is still owed.
		if(aguardandoAceiteMarkers.size() > 0 && !isAnimandoAceite){
			precisaDinamizarTaxistas=false;
			
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			if(enderecoMarker!=null && enderecoMarker.getPosition()!=null){
				builder.include(enderecoMarker.getPosition());
			}

			// The 96dp padding is converted to pixels, which newLatLngBounds expects.
			int padding = (int) getResources().getDimension(R.dimen.dimen_96dp);
			// Reads keys 0 to size-1, which matches the map because mostrarTaxistasChamados
			// inserts with x counting up from 0.
			for(int i=0; i < aguardandoAceiteMarkers.size();i++){
				if(aguardandoAceiteMarkers.get(i)!=null && aguardandoAceiteMarkers.get(i).getPosition()!=null){
					builder.include(aguardandoAceiteMarkers.get(i).getPosition());
				}
			}
			
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
			getGoogleMapController().animateCamera(cu, 3000, null);
		} else {
			precisaDinamizarTaxistas = true;
		}

	}

	private void mostrarEnderecoPartida(){
		enderecoMarkerOption=null;
		if(solObj.getEndereco().getLat() != null){
			float y;
			BitmapDescriptor markerIcon;
			
			// An active request uses the pickup pin, anchored near its tip (0.85). Otherwise the
			// user pin is centred (0.5).
			if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
				BitmapDrawable bpd = (BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_partida);
				markerIcon = BitmapDescriptorFactory.fromBitmap(bpd.getBitmap());
				y=0.85f;
			} else {
				markerIcon = ManagerUtil.getUserPinMarkerIcon(this);
				y=0.5f;
			}
			
			GPSDataObj gpsData = new GPSDataObj(solObj.getEndereco().getLng().doubleValue(), solObj.getEndereco().getLat().doubleValue());
			// An existing marker is moved and restyled instead of being added again.
			if(enderecoMarker!=null){
				enderecoMarker.setPosition(gpsData.getLatLng());
				enderecoMarker.setIcon(markerIcon);
		    	enderecoMarker.setAnchor(0.5f, y);
			} else {
				try {
					enderecoMarkerOption = new MarkerOptions().position(gpsData.getLatLng()).anchor(0.5f,  y).icon(markerIcon);
					enderecoMarker = getGoogleMapController().addMarker(enderecoMarkerOption);
				} catch (Throwable e) {
					CrashUtil.logException(e);
				}
			}
		}
	}
	
	private void mostrarEnderecoDestino(){
		if(getGoogleMapController()!=null && solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().getLatLng()!=null){
			
			LatLng latLng = new LatLng(solObj.getEndereco_desejado().getLat(), solObj.getEndereco_desejado().getLng());
			
			if(destinoPassageiroMarker!=null){
				destinoPassageiroMarker.setPosition(latLng);
			} else {
				BitmapDrawable bpd = (BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_destino);
				Bitmap bitmap = bpd.getBitmap();
				destinoPassageiroMarkerOption = new MarkerOptions().position(latLng).anchor(0.5f,  0.88f).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
				destinoPassageiroMarker = getGoogleMapController().addMarker(destinoPassageiroMarkerOption);
			}
		}
	}

	private void dinamizarSolicitacaoDespachando(){
		// No camera work while the activity is still being created or the map is missing.
		if(getGoogleMapController() == null || criandoActivity){
			return;
		}
		// Gestures and the GPS button are hidden only while distributing. Every finish and cancel
		// path shows them again.
		if(StatusSolicitacaoEnum.isDistribuindo(this)){
			super.disabledGesture();
			layGps.setVisibility(View.GONE);
		}
		
		isAnimandoAceite=true;
		mostrarEnderecoDestino();
		// statusAnimacaoDinamizar drives the sequence. At 0 it animates to the pickup. At 1 (with
		// a destination) or 3 it frames addresses and nearby drivers. Otherwise, while awaiting
		// acceptance, it frames the called drivers. With no pickup marker at stage 0 nothing
		// animates, so the busy flag is cleared again.
		if(statusAnimacaoDinamizar==0){
			if(enderecoMarker!=null){
				dinamizarEnderecoPartida();
			} else {
				isAnimandoAceite=false;
			}
		} else if(statusAnimacaoDinamizar==1 && !EnderecoUtil.ehVazio(solObj.getEndereco_desejado()) ||
				statusAnimacaoDinamizar==3){
			dinamizarEnderecosETaxistasProximos();
		} else if(StatusSolicitacaoEnum.isAguardandoAceite(this)){
			dinamizarTaxistasAguardandoAceite();
		}
	}
	
	private void dinamizarEnderecoPartida(){
		// North-up view at street zoom 17, animated over 3 s.
		final CameraPosition cameraPosition = new CameraPosition.Builder().target(enderecoMarker.getPosition()).zoom(17.0f)
				.bearing(0).tilt(0).build();
		getGoogleMapController().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, new GoogleMap.CancelableCallback() {
			
			@Override
			public void onFinish() {
				// Pickup shown. With no destination the intro ends here, and the camera moves on
				// to drivers or nearby drivers according to the current status.
				statusAnimacaoDinamizar=1;
				if(solObj.getEndereco_desejado()!=null && solObj.getEndereco_desejado().getLatLng() != null){
					dinamizarEnderecoDestino();
				} else {
					jaAnimouAceite=true;
					isAnimandoAceite=false;
					
					MainPassageiroActivity.super.enabledGesture();
					layGps.setVisibility(View.VISIBLE);
					
					if(StatusSolicitacaoEnum.isAguardandoAceite(MainPassageiroActivity.this)){
						dinamizarTaxistasAguardandoAceite();
					} else if(StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)){
						dinamizarEnderecosETaxistasProximos();
					} 
				}

			}
			
			@Override
			public void onCancel() {
				// A cancelled animation restores gestures and the GPS button but leaves
				// jaAnimouAceite false and the stage unchanged, so the next notification retries
				// from the same stage.
				MainPassageiroActivity.super.enabledGesture();
				layGps.setVisibility(View.VISIBLE);
				isAnimandoAceite=false;
			}
		});
	}
	
	private void dinamizarEnderecoDestino(){
		LatLng latLng = new LatLng(solObj.getEndereco_desejado().getLat(), solObj.getEndereco_desejado().getLng());
		if(destinoPassageiroMarker!=null){
			destinoPassageiroMarker.setPosition(latLng);
			
		} else {
			mostrarEnderecoDestino();
		}
		
		dinamizarExibicaoPartidaDestino();
	}
	
		
	private void dinamizarExibicaoPartidaDestino(){
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// Both markers exist here: the caller checked the pickup marker, and the destination was
		// just placed.
		builder.include(enderecoMarker.getPosition());
		
		final int padding = (int) getResources().getDimension(R.dimen.dimen_96dp); 
		builder.include(destinoPassageiroMarker.getPosition());

		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
		getGoogleMapController().animateCamera(cu, 3000, new GoogleMap.CancelableCallback() {
			
			@Override
			public void onFinish() {
				// Stage 2 marks a pending request and 3 any other status. Stage 2 matches neither
				// address branch in dinamizarSolicitacaoDespachando.
				if(StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)){
					statusAnimacaoDinamizar=2;
				} else {
					statusAnimacaoDinamizar=3;
				}
				
				// Waits 500 ms after the pickup–destination framing before giving control back and
				// moving on to the drivers.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						MainPassageiroActivity.super.enabledGesture();
						layGps.setVisibility(View.VISIBLE);
						
						if(StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)){
							jaAnimouPendente=true;
						} else {
							jaAnimouAceite=true;
						}
						isAnimandoAceite=false;
						dinamizarTaxistasAguardandoAceite();
					}
				}, 500);
			}
			
			@Override
			public void onCancel() {
				// Same as the pickup cancel: only the busy flag is cleared, so the sequence can
				// resume later.
				MainPassageiroActivity.super.enabledGesture();
				layGps.setVisibility(View.VISIBLE);
				isAnimandoAceite=false;
			}
		});
	}

}
