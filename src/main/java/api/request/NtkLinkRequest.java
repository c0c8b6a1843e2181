/*
 * Links an account by POSTing the "ntk_json" string with a token, and returns the Customer from
 * the reply's "cliente" object, throwing code -1001 when that object is missing or null.
 * checkHttpError maps 401 to -401 and 409 to -409 with the server's errors joined by newlines.
 * Every other status, 400 included, goes to the parent. Results are never cached.
 */
package api.request;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import model.Customer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class NtkLinkRequest extends ApiRequest
{
    public String ntkJson;
    public String token;

    public NtkLinkRequest( ConnectionListener listener, String region )
    {
        super( listener, region );
    }

    @Override
    public final String getMethod()
    {
        return "POST";
    }

    @Override
    public final String getPath()
    {
        return "/conta/ntk.json";
    }

    @Override
    public final HttpEntity getBody()
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add( new BasicNameValuePair( "ntk_json", ntkJson ) );
        params.add( new BasicNameValuePair( "token", token ) );
        
        UrlEncodedFormEntity body = null;
        
        try
        {
            body = new UrlEncodedFormEntity( params, "UTF-8" );
        }
        catch( UnsupportedEncodingException e )
        {
            // On an encoding failure the stack trace is printed and a null body is returned.
            e.printStackTrace();
        }
        
        return body;
    }

    @Override
    public final Object parseResponse( String response )
    {
        try
        {
            // isNull is true both when the key is missing and when it is JSON null, so both cases
            // throw -1001.
            if( new JSONObject(response).isNull("cliente") == true )
                throw new ErroConexaoException( -1001 );

            JSONObject clienteJson = new JSONObject(response).getJSONObject("cliente");
            Customer cliente = new Customer( clienteJson );
            
            return cliente;
        }
        catch( Throwable t )
        {
            throw sneakyThrow( t );
        }
    }

    @Override
    public final void checkHttpError( int statusCode, String statusMessage )
    {
        try
        {
            if( statusCode == 401 )
            {        
                throw new ErroConexaoException( -401 );
            } else if( statusCode == 409 )
            {        
                JSONObject json = new JSONObject( statusMessage );
                // A 409 body without an "errors" array throws JSONException, which is passed up in
                // place of the -409 exception.
                JSONArray errorsJson = json.getJSONArray( "errors" );
                String mensagem = "";
    
                for( int i = 0; i < errorsJson.length(); i++ )
                {
                    // Puts a newline only between items, so ["a","b"] yields "a\nb".
                    if( i != 0 )
                        mensagem += "\n";
                    
                    mensagem += errorsJson.get( i ).toString();
                }
    
                throw new ErroConexaoException( -409, mensagem );
            } else
                super.checkHttpError( statusCode, statusMessage );
        }
        catch( Throwable t )
        {
            throw sneakyThrow( t );
        }
    }
    
    @Override
    public final boolean isCacheable()
    {
        return false;
    }

    // Rethrows any exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T
    {
        throw (T) t;
    }
}
