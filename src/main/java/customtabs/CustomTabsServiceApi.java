/*
 * Declares a Binder interface with three boolean calls, plus a client proxy that carries each call
 * to a remote IBinder. Each proxy method obtains a request and a reply Parcel, writes the
 * interface token and its arguments in a fixed order, and sends them with transact under its own
 * numeric code. It then reads back any exception the remote side reported, followed by an int that
 * becomes the boolean result. Both Parcels are recycled in a finally block on every path, and any
 * Throwable, checked or not, leaves the method unchanged through rethrow.
 */
package customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface CustomTabsServiceApi extends IInterface
{
	abstract class Stub extends Binder
		implements CustomTabsServiceApi
	{
		/**
		 * Passed as the transact flags and the writeToParcel flags; zero makes transact a blocking
		 * two-way call that waits for the reply.
		 */
		public static final int DEFAULT_FLAGS = 0;

		public static final class Proxy2 implements CustomTabsServiceApi
		{
			/**
			 * Binder of the remote service, set once by the constructor and handed back by
			 * asBinder.
			 */
			public IBinder remote;

			@Override
			public final boolean mayLaunchUrl(
					final CustomTabsCallbackApi callback,
					final Uri url,
					final Bundle extras)
			{
				try
				{
					boolean _success =  false;
					Parcel _data = Parcel.obtain();
					Parcel _reply = Parcel.obtain();
					try
					{
						_data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
						_data.writeStrongBinder(callback != null ? (CustomTabsCallbackApi.Stub) callback : null);
						// Each 1 marks a non-null Parcelable ahead of its body, so url and extras
						// must both be non-null when this is called.
						_data.writeInt(1);
						url.writeToParcel(_data, DEFAULT_FLAGS);
						_data.writeInt(1);
						extras.writeToParcel(_data, DEFAULT_FLAGS);
						_data.writeTypedList(null);
						boolean _result = remote.transact(4, _data, _reply, DEFAULT_FLAGS);
						if(! _result)
							_result = DEFAULT_FLAGS != 0;
						// readException rethrows an exception recorded by the remote side, and it
						// must come before the int is read, because that exception is written into
						// the reply ahead of the result.
						_reply.readException();
						_success = _reply.readInt() != 0;
						return _success;
					}
					finally
					{
						_reply.recycle();
						_data.recycle();
					}
				}
				catch (Throwable thrown)
				{
					throw rethrow(thrown);
				}
			}

			public Proxy2(IBinder remote)
			{
				this.remote = remote;
			}

			@Override
			public final boolean warmup()
			{
				try
				{
					boolean _success = false;
					Parcel _data = Parcel.obtain();
					Parcel _reply = Parcel.obtain();
					try
					{
						_data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
						_data.writeLong(0L);
						boolean _result = remote.transact(2, _data, _reply, DEFAULT_FLAGS);
						if(! _result)
							_result = DEFAULT_FLAGS != 0;
						_reply.readException();
						_success = _reply.readInt() != 0;
						return _success;
					}
					finally
					{
						_reply.recycle();
						_data.recycle();
					}
				}
				catch (Throwable thrown)
				{
					throw rethrow(thrown);
				}
			}

			@Override
			public final boolean newSession(CustomTabsCallbackApi.Stub callback)
			{
				try
				{
					boolean _success = false;
					Parcel _data = Parcel.obtain();
					Parcel _reply = Parcel.obtain();
					try
					{
						_data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
						_data.writeStrongBinder(callback);
						boolean _result = remote.transact(3, _data, _reply, DEFAULT_FLAGS);
						if(! _result)
							_result = DEFAULT_FLAGS != 0;
						_reply.readException();
						_success = _reply.readInt() != 0;
						return _success;
					}
					finally
					{
						_reply.recycle();
						_data.recycle();
					}
				}
				catch (Throwable thrown)
				{
					throw rethrow(thrown);
				}
			}

			@Override
			public final IBinder asBinder()
			{
				return remote;
			}

			// Rethrows checked exceptions (such as RemoteException) without declaring them
			@SuppressWarnings("unchecked")
			private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
			{
				// The unchecked cast to T lets a checked exception such as RemoteException pass as
				// if unchecked; the method never returns normally, and callers write throw
				// rethrow(...) only to satisfy flow analysis.
				throw (T) thrown;
			}
		}
	}

	boolean warmup();

	boolean mayLaunchUrl(
			CustomTabsCallbackApi param1CustomTabsCallback,
			Uri param1Uri,
			Bundle param1Bundle);

	boolean newSession(CustomTabsCallbackApi.Stub sessionCallback);
}
