/*
 * Sends a contact form as a URL-encoded POST and reports whether the server accepted it. getBody
 * always sends subject, message, name, email, phone and area code. When sendDeviceInfo is true, it
 * first fills in platform, app version, device model and system version and sends those as well.
 * checkHttpError turns a 400 reply into an ErroConexaoException that carries the server's error
 * list, and hands any other status to the parent. parseResponse treats an empty body as success,
 * and results are never cached.
 */
package api.request;

import android.content.pm.PackageManager;
import android.os.Build;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ContactRequest extends ApiRequest
{
    public String               name;
    public String               email;
    public String               message;
    public String               subject;
    public String               phone;
    public String               areaCode;
    public String               platform;
    public String               deviceModel;
    public String               systemVersion;
    public String               appVersion;

    /**
     * Must not be null, because getBody unboxes it in the comparison and a null value would throw
     * NullPointerException.
     */
    public Boolean sendDeviceInfo = false;

    public ContactRequest( ConnectionListener listener, String region )
    {
        super( listener, region );
        // Set once here, but sent only when sendDeviceInfo is true.
        platform = "Android";
    }

    @Override
    public final String getMethod()
    {
        return "POST";
    }

    @Override
    public final String getPath()
    {
        return "/api/v2/contato.json";
    }

    @Override
    public final HttpEntity getBody()
    {
        List<NameValuePair> params = new ArrayList<>();
        params.add( new BasicNameValuePair( "assunto", subject ) );
        params.add( new BasicNameValuePair( "mensagem", message ) );
        params.add( new BasicNameValuePair( "nome", name ) );
        params.add( new BasicNameValuePair( "email", email ) );
        params.add( new BasicNameValuePair( "celular", phone ) );
        params.add( new BasicNameValuePair( "ddd", areaCode ) );
        
        if( sendDeviceInfo == true )
        {
            params.add( new BasicNameValuePair( "plataforma", platform ) );

            try
            {
                // If the package is not found, the exception is ignored and appVersion keeps its
                // earlier value, which is null unless a caller set it.
                appVersion = RalratroPlazaApplication.getContext().getPackageManager().getPackageInfo( RalratroPlazaApplication.getContext().getPackageName(), 0 ).versionName;
            }
            catch( PackageManager.NameNotFoundException ex )
            {
            }

            // Recomputed on every getBody call, so any values a caller put in deviceModel or
            // systemVersion are overwritten when device info is sent.
            deviceModel = Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.MODEL;
            systemVersion = Build.VERSION.RELEASE;
            
            params.add( new BasicNameValuePair( "modelo", deviceModel ) );
            params.add( new BasicNameValuePair( "versao_sistema", systemVersion ) );
            params.add( new BasicNameValuePair( "versao_aplicativo", appVersion ) );
        }
        
        UrlEncodedFormEntity body = null;
        
        try
        {
            // If UTF-8 is reported as unsupported, the request is sent with a null body.
            body = new UrlEncodedFormEntity(params, "UTF-8");
        }
        catch( UnsupportedEncodingException e )
        {
            body = null;
        }
        
        return body;
    }

    @Override
    public final void checkHttpError( int statusCode, String statusMessage )
    {
        try
        {
            // If it's a Bad Request (400), show the error messages
            if (statusCode == 400)
            {
                // We build the error text here
                String errorMessage = "";
                
                // For each error, append it to the message
                JSONObject json = new JSONObject( statusMessage );
                // When "errors" is absent or null, the message stays empty and the -400 exception
                // is still thrown.
                if( json.isNull( "errors" ) == false ) {
                    JSONArray errors = json.getJSONArray( "errors" );
                    for( int i = 0; i < errors.length(); i++ )
                    {
                        // Puts a newline only between entries, so ["a","b"] gives "a\nb".
                        if( !errorMessage.isEmpty() )
                            errorMessage += "\n";
                        errorMessage += errors.getString( i );
                    }
                }   
                
                // Thrown inside the try, so the catch passes it through unchanged; a 400 body that
                // is not valid JSON throws JSONException instead.
                throw new ErroConexaoException( -400, errorMessage );
            }

            super.checkHttpError( statusCode, statusMessage );
        }
        catch( Throwable t )
        {
            throw sneakyThrow( t );
        }
    }
        

    @Override
    public final Object parseResponse( String response )
    { 
        Boolean status = false;
        
        // Only an exact empty string counts as success, so any other body, even whitespace,
        // returns false, and a null response throws NullPointerException.
        if( response.equals("") )
            status = true;
        
        return status;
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
