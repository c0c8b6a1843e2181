package customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The custom tabs callback a client hands to the service; its Stub is the local binder that
 * CustomTabsServiceApi writes into each transaction.
 */
public interface CustomTabsCallbackApi extends IInterface
{
	abstract class Stub extends Binder implements CustomTabsCallbackApi
	{
		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
