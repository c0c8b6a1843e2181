/*
 * Hosts a single coupon screen. It reads the issued coupon and a redeem flag from the launching
 * intent, passes both to a CupomFragment through its arguments, and then answers that fragment's
 * callbacks. Parking requests go to the shared PaymentStrategy. Back and up navigation report
 * result code 2 to the caller for integrated coupons, in the cases handled below. The copy,
 * parking and navigation handlers all dereference cupomEmitido, so the intent is expected to carry
 * it.
 */
package br.com.ralratro.mobitsplaza;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.coupon.PaymentStrategy;

import app.login.BaseActivity;

import model.IssuedCoupon;

import analytics.AnalyticsTracker;

public class CupomActivity extends BaseActivity implements CupomFragment.CupomListener {

    /**
     * Shared instance taken in onCreate; onParkingRequested, onBackPressed and onActivityResult
     * all consult it.
     */
    public PaymentStrategy paymentStrategy;
    /**
     * Key for the redeem flag, used both to read the intent and to fill the fragment bundle;
     * CupomFragment reads the same literal.
     */
    private static final String CUPOM_RESTAGE = "paraRestage";
    public IssuedCoupon cupomEmitido;
    public boolean paraRestage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.cupom );
        this.paymentStrategy = PaymentStrategy.getInstance( this );
        Intent i = getIntent();

        if (i != null) {
            cupomEmitido = i.getParcelableExtra( "cupomEmitido" );
            paraRestage = i.getBooleanExtra( CUPOM_RESTAGE, false );
        }

        AnalyticsTracker.trackScreen( this, getString( R.string.ga_cupom_emitido ) );

        // The fragment class comes through the app router instead of being constructed here; its
        // arguments repeat the intent extras under the same keys, which CupomFragment.onCreate
        // reads back.
        CupomFragment cupomFragment = (CupomFragment) RalratroPlazaApplication.router.resolve( CupomFragment.class );
        Bundle bundle = new Bundle();
        bundle.putParcelable( "cupomEmitido", cupomEmitido );
        bundle.putBoolean( CUPOM_RESTAGE, paraRestage );
        cupomFragment.setArguments( bundle );
        // On recreation the fragment manager restores the earlier fragment itself, so adding again
        // would stack a second copy; the newly resolved instance then goes unused.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add( R.id.meus_cupons_detalhes_frag, cupomFragment ).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Click handler taking the tapped View; copies the coupon code to the clipboard as plain text
     * and logs a copiar_item event with the truncated category and code.
     */
    public void copiarCodigo(View v) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService( Context.CLIPBOARD_SERVICE );
        ClipData clipData = ClipData.newPlainText( "simple text", cupomEmitido.code );
        clipboardManager.setPrimaryClip( clipData );
        // From API 33 the system shows its own copy confirmation, so the toast appears only on API
        // 32 and below to avoid a double notice.
        if (Build.VERSION.SDK_INT <= 32) {
            Toast.makeText( this, R.string.aviso_codigo_copiado, Toast.LENGTH_SHORT ).show();
        }

        Bundle bundleCodigoCopiado = new Bundle();
        bundleCodigoCopiado.putString( "categoria", truncateText( getString( R.string.ga_cupom ) ) );
        bundleCodigoCopiado.putString( "item", truncateText( cupomEmitido.code ) );
        analytics.logEvent( "copiar_item", bundleCodigoCopiado );
    }

    @Override
    public void onParkingRequested() {
        // Only a framework payment can activate the coupon; any other strategy gets a
        // non-cancelable error dialog whose OK button just closes it.
        if (paymentStrategy.isFrameworkPayment()) {
            paymentStrategy.executeWithCoupon( this, cupomEmitido );
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setTitle( R.string.erro )
                    .setMessage( R.string.erro_ativar_cupom )
                    .setPositiveButton( android.R.string.ok, null )
                    .setCancelable( false )
                    .show();
        }
    }

    @Override
    public void openMeusCupons() {
        // CLEAR_TOP with SINGLE_TOP drops activities above an existing list screen and reuses it,
        // so the coupon extra reaches that instance; finish then removes this screen.
        Intent j = new Intent( getApplicationContext(), RalratroPlazaApplication.router.resolve( ListarMeusCuponsActivity.class ).getClass() );
        j.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        j.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
        j.putExtra( "cupom", cupomEmitido );
        startActivity( j );
        finish();
    }

    @Override
    public void onBackPressed() {
        // Result code 2 tells the caller a payment is still pending; it is set only for coupons
        // with an integration type, before the default back handling finishes the activity.
        if (cupomEmitido.coupon.integrationType != null && paymentStrategy.hasPendingPayment()){
            super.setResult( 2 );
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An integrated coupon opened from the list screen returns to it with result 2, without
        // checking for a pending payment. A coupon without an integration type reopens the list
        // the same way openMeusCupons does. An integrated coupon reached from anywhere else falls
        // through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            if (getCallingActivity() != null &&
                    getCallingActivity().getClassName().equals( ListarMeusCuponsActivity.class.getName() ) &&
                    cupomEmitido.coupon.integrationType != null) {

                super.setResult( 2 );
                finish();
                return true;

            } else if (cupomEmitido.coupon.integrationType == null) {
                Intent intent = new Intent( getApplicationContext(), RalratroPlazaApplication.router.resolve( ListarMeusCuponsActivity.class ).getClass() );
                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                intent.putExtra( "cupom", cupomEmitido );
                startActivity( intent );
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onFragmentDestroyed() {

    }

    @Override
    public void onReturnFromBackground() {

    }

    @Override
    public void onFragmentStarted() {
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {

        // Both request codes lead to the same outcome: if a payment is still pending when the
        // launched screen returns, this activity closes with result 2 as well.
        if (requestCode == 2000 && paymentStrategy.hasPendingPayment()) {
            setResult( 2 );
            finish();
        }

        if (requestCode == 2 && paymentStrategy.hasPendingPayment()) {
            setResult( 2 );
            finish();
        }
        super.onActivityResult( requestCode, resultCode, data );
    }
}
