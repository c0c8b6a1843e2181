/*
 * Serves two different calls, chosen by the constructor. Mode 0 fetches one store's details with
 * GET; mode 1 POSTs to the loyalty guest path with a Cookie header. session holds the Store in
 * mode 0 and the cookie string in mode 1, and each method casts it according to mode. In mode 0
 * parseResponse builds the Store with its floors, and in mode 1 it returns the Customer from
 * "cliente". checkHttpError adds its own handling only in mode 1, for statuses 208 and 400.
 */
package api.request;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import model.Customer;
import model.Floor;
import model.Store;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StoreRequest extends ApiRequest
{
    /**
     * Only 0 or 1, fixed at construction; getMethod and getPath treat any value other than 0 as
     * mode 1.
     */
    public final int mode; 
    /**
     * Typed Object because its type depends on mode; a Store in mode 1 or a String in mode 0 would
     * cause ClassCastException.
     */
    public Object session;
    
    public StoreRequest( ConnectionListener listener, Store store, String region )
    {
        super( listener, region );

        mode = 0;
        this.session = store;
    }
    
    public StoreRequest( ConnectionListener listener, String authorization )
    {
        // Unlike mode 0, no region is passed to the parent.
        super( listener );

        mode = 1;
        this.session = authorization;
    }
    
    @Override
    public final String getMethod()
    {
        String method = "";
        
        switch( mode )
        {
            case 0:
                method = "GET";
                break;
                
            default:
                method = "POST";
                break;
        }
        
        return method;
    }
    
    @Override
    public final String getPath()
    {
        String path = "";
        
        switch( mode )
        {
            case 0:
                // A Store whose id is 12 gives "/lojas/12.json".
                path = "/lojas/" + ((Store) session).id + ".json";
                break;
                
            default:
                path = "/fidelidade/convidado.json";
                break;
        }
        
        return path;
    }

    @Override
    public final HttpEntity getBody()
    {
        // Neither mode sends a body, not even the mode 1 POST.
        return null;
    }
    
    @Override
    public final Object parseResponse( String response )
    { 
        Object objeto = null;
        
        try
        {
            switch (mode)
            {
                case 0:
                    JSONObject lojaJson = new JSONObject(response).getJSONObject("loja");
                    Store loja = new Store( lojaJson );
                    ArrayList<Floor> pisos = new ArrayList<Floor>();
                    
                    boolean hasLocation = false;
                    
                    JSONArray pisosJson = lojaJson.getJSONArray( "pisos" );
                    
                    for( int i = 0; i < pisosJson.length(); i++ )
                    {
                        JSONObject pisoSingleJson = pisosJson.getJSONObject( i );
                        JSONObject pisoJson = pisoSingleJson.getJSONObject( "piso" );
                        
                        pisos.add( new Floor( pisoJson ) );
                        
                        // Only the first floor that has geolocation or a URL sets the location
                        // fields; later floors are only added to the list.
                        if( hasLocation == false )
                        {
                            // Latitude and longitude are each copied only when present, and
                            // floorId comes only from a floor that has geolocation.
                            if( pisoJson.isNull( "geolocalizacao" ) == false )
                            {
                                JSONObject geolocalizacao = pisoJson.getJSONObject( "geolocalizacao" );
                                
                                if( geolocalizacao.isNull( "latitude" ) == false )
                                    loja.latitude = (float) geolocalizacao.getDouble( "latitude" );
        
                                if( geolocalizacao.isNull( "longitude" ) == false )
                                    loja.longitude = (float) geolocalizacao.getDouble( "longitude" );
                                
                                loja.floorId = pisoJson.getInt( "id" );
    
                                hasLocation = true;
                            }
    
                            if( pisoJson.isNull( "url" ) == false )
                            {
                                loja.floorUrl = pisoJson.getString( "url" );
                                hasLocation = true;
                            }
                        }
                    }
        
                    
                    loja.floors = pisos;
                    
                    objeto = loja;
                    break;
                    
                case 1:                
                    // A missing or null "cliente" gives code -1001 with an empty message.
                    if( new JSONObject(response).isNull("cliente") == true )
                        throw new ErroConexaoException( -1001, "" );
                    
                    JSONObject clienteJson = new JSONObject(response).getJSONObject("cliente");
                    Customer cliente = new Customer( clienteJson );
                    
                    objeto = cliente;
                    break;
            }
        }
        catch( Throwable t )
        {
            throw sneakyThrow( t );
        }
        
        return objeto;
    }

    @Override
    public final void checkHttpError( int statusCode, String statusMessage )
    {        
        try
        {
            switch (mode)
            {
                case 1:
                    // A 208 status is handled as a regular response
                    if( statusCode == 208 )
                        parseResponse( statusMessage );
                    else
                    {
                        // If it's a Bad Request (400), show the error messages
                        if (statusCode == 400)
                        {
                            // We build the error text here
                            String errorMessage = "";
                            
                            // For each error, append it to the message
                            try
                            {
                                // A 400 body that is not valid JSON is caught here, so a 400
                                // always ends in the -400 exception, possibly with an empty
                                // message.
                                JSONObject json = new JSONObject( statusMessage );
                                if( json.isNull( "errors" ) == false ) {
                                    JSONArray errors = json.getJSONArray( "errors" );
                                    for( int i = 0; i < errors.length(); i++ )
                                    {
                                        // True for every error after the first, so errors are
                                        // separated by newlines, and ["a","b"] gives "a\nb".
                                        if( errorMessage.equalsIgnoreCase( "" ) == false )
                                            errorMessage += "\n";
                                        errorMessage += errors.getString( i );
                                    }
                                }   
                            } catch( JSONException e ) {
                                e.printStackTrace();
                            }
                            
                            throw new ErroConexaoException( -400, errorMessage );
                        }
        
                        // Reached only for statuses other than 208 and 400.
                        super.checkHttpError( statusCode, statusMessage );
                    }
                    
                    break;
                    
                default:
                    super.checkHttpError( statusCode, statusMessage );
            }
        }
        catch( Throwable t )
        {
            throw sneakyThrow( t );
        }
    }
    
    @Override
    public final Map getHeaders()
    {
        // Mode 1 adds the session string as a Cookie header to the parent's map; mode 0 returns
        // that map without changes.
        Map<String,String> map = super.getHeaders();
        
        switch( mode )
        {
            case 1:                
                map.put( "Cookie", (String) session );
                break;
        }
        
        return map;
    }

    // Rethrows any exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T
    {
        throw (T) t;
    }
}
