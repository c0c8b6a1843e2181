/*
 * Submits a credit-card payment for a parking card number as a GET request that carries every
 * value in the URL path. The constructor reads the parking API key and the garage key from app
 * resources and picks the device's local IPv4 address; the caller sets the other payment fields.
 * start computes apiKey from all those fields before the parent sends the request, so each field
 * must be set before start. parseResponse returns a ParkingCardInfo when the "consulta" object
 * reports pagamentoAceito, and throws ErroConexaoException with code -422 otherwise.
 */
package api.request;

import android.net.Uri;
import android.util.Log;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import model.ParkingCardInfo;

import util.CardNumberHelper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public final class CreditCardPaymentRequest extends AppConfig
{
    public String              cardNumber;
    public String              parkingApiKey;
    public String              garageKey;
    public String              apiKey;
    public String              ipAddress;
    public String              amount;
    public String              creditCard;
    public String              brand;
    public String              expiry;
    public String              cpfCnpj;
    public String              securityCode;
    public String              transactionId;
    public String              holder;
    public String              udid;

    public CreditCardPaymentRequest(ConnectionListener listener, String cardNumber)
    {
        super(listener);

        this.cardNumber = cardNumber;
        // parkingApiKey is used only to compute apiKey in start and never appears in the path
        // itself.
        this.parkingApiKey = RalratroPlazaApplication.context.getResources().getString( R.string.estacionamento_api_key );
        this.garageKey = RalratroPlazaApplication.context.getResources().getString( R.string.chave_garagem );

        // Uses the first non-loopback IPv4 address, or 0.0.0.0 when none is found
        String localIp = "0.0.0.0";
        try
        {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // The labeled break leaves both loops at the first match, so the result depends on the
            // order in which the interfaces and addresses are enumerated.
            search:
            while( interfaces.hasMoreElements() )
            {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while( addresses.hasMoreElements() )
                {
                    InetAddress address = addresses.nextElement();
                    if( !address.isLoopbackAddress() && address instanceof Inet4Address )
                    {
                        localIp = address.getHostAddress();
                        break search;
                    }
                }
            }
        }
        catch( SocketException e )
        {
            Log.e( "getLocalIpAddress", e.toString() );
        }
        this.ipAddress = localIp;
    }
    
    // Each value is percent-encoded; the holder keeps the "+" its caller puts for spaces.
    @Override
    public final String getPath()
    {
        // Segments follow a fixed name/value order, and apiKey comes last because start derives it
        // from the other values.
        return new StringBuffer().append( "/creditarCartao/numeroCartao/" ).append( Uri.encode( cardNumber ) ).append( "/chaveGaragem/" ).append( Uri.encode( garageKey ) ).append( "/valor/" ).append( Uri.encode( amount ) ).append( "/cartaoDeCredito/" ).append( Uri.encode( creditCard ) ).append( "/validade/" ).append( Uri.encode( expiry ) ).append( "/bandeira/" ).append( Uri.encode( brand ) ).append( "/codigoDeSeguranca/" ).append( Uri.encode( securityCode ) ).append( "/enderecoIP/" ).append( Uri.encode( ipAddress ) ).append( "/cpfCnpj/" ).append( Uri.encode( cpfCnpj ) ).append( "/idTransacao/" ).append( Uri.encode( transactionId ) ).append( "/udid/" ).append( Uri.encode( udid ) ).append( "/portador/" ).append( Uri.encode( holder, "+" ) ).append( "/apiKey/" ).append( Uri.encode( apiKey ) ).toString();
    }
    
    @Override
    public final String getUrl()
    {
        // The base URL comes from a resource, not from a region, so the full URL is that resource
        // followed by the path.
        return RalratroPlazaApplication.context.getResources().getString( R.string.base_url_estacionamento ) + getPath();
    }
    
    @Override
    public final void start()
    {
        // Must run before super.start() because getPath reads apiKey; it is recomputed on every
        // start, so field changes made after construction are included.
        apiKey = CardNumberHelper.buildApiKey( cardNumber, garageKey, amount, creditCard, expiry, brand, securityCode, ipAddress, cpfCnpj, transactionId, udid, parkingApiKey );
        super.start();
    }

    @Override
    public final HttpEntity getBody()
    {
        return null;
    }

    @Override
    public final Object parseResponse( String response )
    {
        try
        {
            // A missing "consulta" object or "pagamentoAceito" key throws JSONException, which
            // sneakyThrow passes up unchanged.
            JSONObject json = new JSONObject(response).getJSONObject("consulta");
            if( json.getBoolean( "pagamentoAceito") == true )
            {
                ParkingCardInfo parkingCardInfo = new ParkingCardInfo();
            
                // Optional fields that are absent or null default to "" for strings and 0 for
                // errorCode, so callers never get null from this branch.
                if( json.isNull( "numeroCartao" ) == false )
                    parkingCardInfo.cardNumber = json.getString( "numeroCartao" );
                else
                	parkingCardInfo.cardNumber = "";
            
                if( json.isNull( "mensagem" ) == false )
                    parkingCardInfo.message = json.getString( "mensagem" );
                else
                	parkingCardInfo.message = "";
                
                // This branch is reached only when pagamentoAceito is true, so this always stores
                // true.
                if( json.isNull( "pagamentoAceito" ) == false )
                	parkingCardInfo.paymentAccepted = json.getBoolean( "pagamentoAceito" );
                else
                	parkingCardInfo.paymentAccepted = false;
                
                if( json.isNull( "comprovante" ) == false )
                	parkingCardInfo.receipt = json.getString( "comprovante" );
                else
                	parkingCardInfo.receipt = "";
                
                if( json.isNull( "rps" ) == false )
                	parkingCardInfo.rps = json.getString( "rps" );
                else
                	parkingCardInfo.rps = "";
    
                if( json.isNull( "serieRps" ) == false )
                	parkingCardInfo.rpsSeries = json.getString( "serieRps" );
                else
                	parkingCardInfo.rpsSeries = "";
                
                if( json.isNull( "errorCode" ) == false )
                	parkingCardInfo.errorCode = json.getInt( "errorCode" );
                else
                	parkingCardInfo.errorCode = 0;
                
                return parkingCardInfo;
            }
            else
            {
                // Rejected payments carry the server's "mensagem" when it is present; both cases
                // use code -422.
                if( json.isNull( "mensagem" ) == false ) {
                    throw new ErroConexaoException( -422, json.getString( "mensagem" ) );
                }
                else {
                    throw new ErroConexaoException( -422 );
                }
            }
        }
        catch( Throwable t )
        {
            throw sneakyThrow( t );
        }
    }
    
    @Override
    public final String getMethod(){
    	return "GET";
    }

    // Rethrows any exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T
    {
        throw (T) t;
    }
}
