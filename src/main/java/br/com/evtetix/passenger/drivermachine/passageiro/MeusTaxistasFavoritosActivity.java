/*
 * Lists the client's favorite drivers in two sections, free and busy. On the first resume
 * buscarTaxistas sends the client id and FCM token to ListarTaxistasFavoritosService. The callback
 * is reposted through a Handler, sorts the drivers by status into two lists, and calls
 * preencherTela, which inflates one row per driver and draws its rating as five hearts. Each row's
 * tag holds its position in its list, and the section's click listener uses it to open the details
 * screen with that entry. A tracked back-key release opens ConfiguracaoActivity.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.FooterControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.ListaTaxistasFavoritosObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.servico.ListarTaxistasFavoritosService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.CheckApp;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class MeusTaxistasFavoritosActivity extends FooterControllerActivity {
	
	private ListarTaxistasFavoritosService service;
	
	/**
	 * Both lists stay null until the first search, and onResume uses that to decide whether to
	 * fetch. buscarTaxistas replaces them with empty lists before sending, so a later resume, even
	 * after a failed request, does not fetch again.
	 */
	private ArrayList<ListaTaxistasFavoritosObj.TaxistaFavoritoJson> listaDisponiveis;
	private ArrayList<ListaTaxistasFavoritosObj.TaxistaFavoritoJson> listaOcupados;
    private LayoutInflater mInflater;
    /**
     * Created in setContentView on the thread that runs it, so posted callbacks touch the views on
     * that thread.
     */
    private Handler handler;
    private TextView txtHeader;
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }
    
    @Override
	protected void doMainButtonPressed() {
		Intent intent = new Intent(this, MainPassageiroActivity.class);
		
    	intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
    	startActivity(intent);
	}
    
    protected void doFavoritosPressed() {
    	
    }

    @Override
    public void setContentView() {
    	// The handler and inflater are created before the layout is set, so both exist when the
    	// request callback and preencherTela need them.
    	handler = new Handler();
    	mInflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    	setContentView( R.layout.meus_taxistas );
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	CheckApp.setRunning( false );
    	// service is null until the first search. When it exists, its progress indicator is hidden
    	// when the screen pauses.
    	if ( this.service != null ) {
    		this.service.hideProgress();
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	CheckApp.setRunning( true );
    	
    	if ( listaDisponiveis == null && listaOcupados == null ) {
    		buscarTaxistas();
    	}
    }
    
    @Override
    public void inicializarView() {
    	super.inicializarView();
    	
    	txtHeader = (TextView)findViewById( R.id.txtHeader );
    	txtHeader.setText( Util.isMotoTaxi( this ) ? R.string.moto_meusTaxistas
    					 : Util.isTaxiExecutivo( this ) ? R.string.carro_meusTaxistas
    					 : R.string.meusTaxistas );
    	
    	Button botao = (Button)findViewById( R.id.btnBackHeader );
    	botao.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				MeusTaxistasFavoritosActivity.this.finish();
				MeusTaxistasFavoritosActivity.this.overridePendingTransition( R.anim.anim_fade_in, R.anim.anim_fade_out );
			}
		} );
    }
    
    private void buscarTaxistas() {
    	// The lists are reset before the request, so the click listeners always find a non-null
    	// list.
    	this.listaDisponiveis = new ArrayList<>();
    	this.listaOcupados = new ArrayList<>();
    	
    	this.service = new ListarTaxistasFavoritosService( this, new ICallback() {
			@Override
			public void callback(final String msgErro, final Serializable resposta ) {
				handler.post( new Runnable() {
					@Override
					public void run() {
						ListaTaxistasFavoritosObj listaTaxistasResposta = null;
						boolean ok = false;
						
						if ( resposta != null ) {
							listaTaxistasResposta = (ListaTaxistasFavoritosObj)resposta;
							// The lists are cleared only when a response object arrived. A null
							// response leaves them as they were and shows the error text if there
							// is one.
							listaDisponiveis.clear();
							listaOcupados.clear();
							ok = listaTaxistasResposta.isSuccess();
						}
						
						if ( ok ) {
							for ( ListaTaxistasFavoritosObj.TaxistaFavoritoJson taxista : listaTaxistasResposta.getResponse() ) {
								// Only the LIVRE status counts as free. Every other status value
								// goes to the busy list.
								if ( taxista.getTaxista().getStatus_taxi().equals( StatusTaxiEnum.LIVRE.getData() ) ) {
									listaDisponiveis.add( taxista );
								} else {
									listaOcupados.add( taxista );
								}
							}
							
							preencherTela();
							
						} else if ( !Util.ehVazio( msgErro ) ) {
							Util.showMessageAviso( MeusTaxistasFavoritosActivity.this, msgErro );
						}
					}
				} );
			}
		} );

    	// The request pairs the stored client id with the FCM token as user_id.
    	FcmConfigObj configuracaoObj = FcmConfigObj.carregar( this );
    	
        ClienteSetupObj clienteObj = ClienteSetupObj.carregar( this );
        
        ListaTaxistasFavoritosObj obj = new ListaTaxistasFavoritosObj();
        obj.setCliente_id( clienteObj.getClienteID() );
        obj.setUser_id( configuracaoObj.getToken() );
        
        service.enviar( obj );
    }
    
    private void preencherTela() {
    	// Both containers are emptied first, so calling this again replaces the rows instead of
    	// adding duplicates.
    	TextView txtMensagem = (TextView)findViewById( R.id.txtMensagem ); txtMensagem.setTypeface( Util.getCustomFontNextHeavy( this ) );
    	
    	ViewGroup disponiveis 	= (ViewGroup)findViewById( R.id.layTaxistasDisponiveis );
    	ViewGroup ocupados		= (ViewGroup)findViewById( R.id.layTaxistasOcupados );
    	
    	TextView txtLabelTaxistasDisponiveis = (TextView)findViewById( R.id.txtLabelTaxistasDisponiveis );
    	TextView txtLabelTaxistasOcupados 	 = (TextView)findViewById( R.id.txtLabelTaxistasOcupados );
    	
    	disponiveis.removeAllViews();
    	ocupados.removeAllViews();
    	
    	//Sem taxistas encontrados
    	if ( ( this.listaDisponiveis == null || this.listaDisponiveis.size() < 1 ) 
    	  && ( this.listaOcupados == null || this.listaOcupados.size() < 1 ) ) {
    		// Both lists are empty, so only the message is shown and both sections and their
    		// labels are hidden.
    		txtMensagem.setVisibility( View.VISIBLE );
    		disponiveis.setVisibility( View.GONE );
    		ocupados.setVisibility( View.GONE );
    		txtLabelTaxistasDisponiveis.setVisibility( View.GONE );
        	txtLabelTaxistasOcupados.setVisibility( View.GONE );
        	return;
    	}
    	
    	txtMensagem.setVisibility( View.GONE );
    	
    	//Disponiveis
    	if ( this.listaDisponiveis.size() < 1 ) {
    		// Only the free section is hidden. The busy section below is still drawn
    		// independently.
    		disponiveis.setVisibility( View.GONE );
    		txtLabelTaxistasDisponiveis.setVisibility( View.GONE );
    		
    	} else {
    		txtLabelTaxistasDisponiveis.setTypeface( Util.getCustomFontNextHeavy( this ) );
    		txtLabelTaxistasDisponiveis.setText( StatusTaxiEnum.getText( StatusTaxiEnum.LIVRE.getData(), this ) );
    		
    		//Preenche a lista
    		int i=0;
    		for ( ListaTaxistasFavoritosObj.TaxistaFavoritoJson taxista : this.listaDisponiveis ) {
        		// Inflating against the container with attachToRoot false gives the row that
        		// container's layout params. The row is attached later by addView.
        		View view = mInflater.inflate( R.layout.meus_taxistas_row, disponiveis, false );
    			
    			// The tag is the row's position in listaDisponiveis (the third row gets 2), and
    			// the shared listener reads it back to pick the entry.
    			final int index = i++;
    			view.setTag( index );
    			view.setOnClickListener( clickListenerAvaliacaoDisponivel );
    			
    			view = alimentarView( taxista, view );
    			
    			View divider = view.findViewById( R.id.divider );
        		// The last row's divider is hidden. With 3 drivers, the row where indexOf gives 2
        		// (size - 1) has no divider.
        		if ( this.listaDisponiveis.indexOf( taxista ) == this.listaDisponiveis.size() - 1 ) {
        			divider.setVisibility( View.GONE );
        			
        		} else {
        			divider.setVisibility( View.VISIBLE );
        		}

    			disponiveis.addView( view );
    		}
    	}
    	
    	//Ocupados
    	if ( this.listaOcupados.size() < 1 ) {
    		ocupados.setVisibility( View.GONE );
    		txtLabelTaxistasOcupados.setVisibility( View.GONE );
    		
    	} else {
    		txtLabelTaxistasOcupados.setTypeface( Util.getCustomFontNextHeavy( this ) );
    		txtLabelTaxistasOcupados.setTypeface( Util.getCustomFontNextHeavy( this ) );
    		txtLabelTaxistasOcupados.setText( StatusTaxiEnum.getText( StatusTaxiEnum.OCUPADO.getData(), this ) );
    		
    		//Preenche a lista
    		int i=0;
    		for ( ListaTaxistasFavoritosObj.TaxistaFavoritoJson taxista : this.listaOcupados ) {
        		// Same construction as the free section, but the tags index listaOcupados and the
        		// click goes to the busy listener.
        		View view = mInflater.inflate( R.layout.meus_taxistas_row, ocupados, false );

        		final int index = i++;
        		view.setTag( index );
        		view.setOnClickListener( clickListenerAvaliacaoOcupado );
        		
        		view = alimentarView( taxista, view );
        		
        		View divider = view.findViewById( R.id.divider );
        		if ( this.listaOcupados.indexOf( taxista ) == this.listaOcupados.size() - 1 ) {
        			divider.setVisibility( View.GONE );
        			
        		} else {
        			divider.setVisibility( View.VISIBLE );
        		}
        		
        		ocupados.addView( view );
    		}
    	}
    }
    
    private View alimentarView( ListaTaxistasFavoritosObj.TaxistaFavoritoJson taxista, View view ) {
    	//Nome
		TextView txtNome = (TextView)view.findViewById( R.id.txtNomeTaxista );
		txtNome.setTypeface( Util.getCustomFontMedium( this ) );
		txtNome.setText( taxista.getTaxista().getNome() );
		
		ImageView imgCoracao1 = (ImageView)view.findViewById( R.id.imgCoracao1 );
		ImageView imgCoracao2 = (ImageView)view.findViewById( R.id.imgCoracao2 );
		ImageView imgCoracao3 = (ImageView)view.findViewById( R.id.imgCoracao3 );
		ImageView imgCoracao4 = (ImageView)view.findViewById( R.id.imgCoracao4 );
		ImageView imgCoracao5 = (ImageView)view.findViewById( R.id.imgCoracao5 );
		ImageView[] coracoes = { imgCoracao1, imgCoracao2, imgCoracao3, imgCoracao4, imgCoracao5 };
		
		// -1 stays when parsing fails for any reason, and in that case all five hearts are hidden.
		double media = -1;
		try {
			media = Double.parseDouble( taxista.getTaxista().getAvaliacao_media() );
		} catch ( Exception e ) {}
		
		if ( media == -1 ) {
			for ( int i = 0 ; i < 5 ; i++ ) {
				coracoes[i].setVisibility( View.GONE );
			}
		} else {
			// Worked example: an average of 3.5 gives inteiro 3, so hearts 0-2 are full, heart 3
			// is half (3 - 3.5 < 0) and heart 4 is empty (4 - 3.5 = 0.5). An average of 4.0 gives
			// four full hearts and an empty fifth.
			int inteiro = (int)Math.floor( media );
			for ( int i = 0 ; i < 5 ; i++ ) {
				if ( i < inteiro ) {
					coracoes[i].setImageResource( R.drawable.ic_favorite_full );
					
				} else if ( i - media < 0 ){
					coracoes[i].setImageResource( R.drawable.ic_favorite_half );
					
				} else {
					coracoes[i].setImageResource( R.drawable.ic_favorite );
				}
			}
		}
		
		return view;
    }
    
    /**
     * One listener instance serves every row of a section, and the row's tag tells which entry was
     * clicked.
     */
    private View.OnClickListener clickListenerAvaliacaoDisponivel = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			showDetalhesActivity( v, listaDisponiveis );
		}
	};
	
	private View.OnClickListener clickListenerAvaliacaoOcupado = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			showDetalhesActivity( v, listaOcupados );
		}
	};
	
	/**
	 * The tag is checked against the list size before use. An out-of-range index or a null list
	 * shows an unexpected-error message instead of opening details. The chosen entry travels as
	 * the EXTRA_INTENT extra.
	 */
	private void showDetalhesActivity( View v, ArrayList<ListaTaxistasFavoritosObj.TaxistaFavoritoJson> lista ) {
		if ( lista != null && lista.size() > (Integer)v.getTag() ) {
			Intent intent = new Intent( this, MeusTaxistasFavoritosDetalhesActivity.class );
			intent.putExtra( Intent.EXTRA_INTENT, lista.get( (Integer)v.getTag() ) );
			this.startActivity( intent );
			
		} else {
			Util.showMessageAviso( this, R.string.erroinesperado );
		}
	}

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // The first back-key press starts tracking and is consumed. Repeats fall through to the
        // default handling.
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
            event.startTracking();
            return true;
        }
        
        return super.onKeyDown( keyCode, event );
    }
    
    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) {
        // Only a tracked back press that was not cancelled triggers back(). super.onKeyUp still
        // runs afterwards.
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() ) {
        	back();
        }
        
        return super.onKeyUp( keyCode, event );
    }
    
    private void back() {
    	// The hardware back key goes to ConfiguracaoActivity with CLEAR_TOP, while the header back
    	// button simply finishes this screen.
    	final Intent intent = new Intent( this, ConfiguracaoActivity.class );
    	intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
    	
		this.startActivity( intent );
    }
}
