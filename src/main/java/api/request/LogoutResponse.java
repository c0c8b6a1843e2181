/*
 * Signs out by POSTing the session token as a URL-encoded form to the sign-out path. The reply
 * body is ignored: parseResponse always returns null, and results are never cached. The
 * constructor accepts only a MinhaContaActivity as its listener.
 */
package api.request;

import br.com.ralratro.mobitsplaza.MinhaContaActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public final class LogoutResponse extends ApiRequest
{
    public String token;
    
    public LogoutResponse(MinhaContaActivity listener, String region, String token)
    {
        super( listener, region );
        this.token = token;
    }
    
    @Override
    public final String getPath()
    {
        return "/conta/sign_out.json";
    }

    @Override
    public final HttpEntity getBody()
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add( new BasicNameValuePair( "token", this.token ) );
        
        UrlEncodedFormEntity body = null;
        
        try
        {
            body = new UrlEncodedFormEntity( params, "UTF-8" );
        }
        catch( UnsupportedEncodingException e )
        {
            // The stack trace is printed and the request goes out with a null body.
            e.printStackTrace();
        }
        
        return body;
    }

    @Override
    public final Object parseResponse( String response )
    {
        return null;
    }

    @Override
    public final String getMethod()
    {
        return "POST";
    }
    
    @Override
    public final boolean isCacheable()
    {
        return false;
    }

}
