/*
 * Builds a GET request for a store list filtered by a food flag and an area, and turns the JSON
 * array reply into a list of Store objects with their floors. getPath appends the query from
 * getQuery, whose area value is URL-encoded by encode, and the request sends no body.
 * parseResponse reads each entry's "loja" object, turns its "pisos" into Floor objects, and copies
 * location data from the first floor that has geolocation or a URL. Any parsing failure is
 * rethrown unchanged through sneakyThrow.
 */
package api.request;

import model.Floor;
import model.Store;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class BaseApiRequest extends ApiRequest
{
    /**
     * Sent in the query as 1 or 0, so a true flag becomes "alimentacao=1".
     */
    public int    food;
    public String area;
    
    public BaseApiRequest( ConnectionListener listener, boolean food, String area, String region )
    {
        super( listener, region );
        
        this.food = food == true ? 1 : 0;
        this.area = area;
    }
    
    @Override
    public final Object parseResponse( String response )
    {
        ArrayList<Store> storeList = new ArrayList<Store>();
        
        try
        {
            JSONArray stores = new JSONArray( response );
    
            for( int i = 0; i < stores.length(); i++ )
            {                
                JSONObject storeSingleJson = stores.getJSONObject( i );
                JSONObject storeJson = storeSingleJson.getJSONObject( "loja" );
                Store loja = new Store( storeJson );
                ArrayList<Floor> pisos = new ArrayList<Floor>();
                
                // Once this is set, later floors are still added to the list but no longer
                // overwrite the store's coordinates, floorId or floorUrl.
                boolean hasLocation = false;
                
                JSONArray pisosJson = storeJson.getJSONArray( "pisos" );
                
                for( int j = 0; j < pisosJson.length(); j++ )
                {
                    JSONObject pisoSingleJson = pisosJson.getJSONObject( j );
                    JSONObject pisoJson = pisoSingleJson.getJSONObject( "piso" );
                    
                    pisos.add( new Floor( pisoJson ) );
                    
                    if( hasLocation == false )
                    {
                        // Latitude and longitude are each copied only when present, so a missing
                        // one keeps whatever the Store constructor gave it; floorId comes only
                        // from a floor that has geolocation.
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
    
                        // Checked in the same pass, so a floor with geolocation can also supply
                        // floorUrl, and a floor with only a URL sets floorUrl without floorId.
                        if( pisoJson.isNull( "url" ) == false )
                        {
                            loja.floorUrl = pisoJson.getString( "url" );
                            hasLocation = true;
                        }
                    }
                }
                loja.floors = pisos;
                
                storeList.add( loja );
            }
        }
        catch( Throwable t )
        {
            throw sneakyThrow( t );
        }
        
        return storeList;
    }
    
    public String getQuery()
    {
        // Example: food 1 and area "Piso 1" give "?alimentacao=1&area=Piso+1"; a null area makes
        // encode return null, and the StringBuffer appends the text "null".
        return new StringBuffer()
            .append( "?alimentacao=" ).append(this.food)
            .append( "&area=" ).append(encode(this.area))
            .toString();
    }

    @Override
    public final String getMethod()
    {
        return "GET";
    }

    @Override
    public final String getPath()
    {
        return "/lojas.json" + this.getQuery();
    }

    @Override
    public final HttpEntity getBody()
    {
        return null;
    }

    // Encodes a value for use in the query string
    private static String encode( String value )
    {
        if( value == null )
            return null;
        
        try
        {
            return URLEncoder.encode( value, "UTF-8" );
        }
        catch( UnsupportedEncodingException e )
        {
            throw sneakyThrow( e );
        }
    }

    // Rethrows any exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T
    {
        // The unchecked cast lets a checked Throwable leave a method that declares no throws
        // clause; the RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) t;
    }
}
