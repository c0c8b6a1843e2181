/*
 * Wraps an InputConnection so that content committed by an input method is first offered as a
 * receive payload to a linked view. The router passed in is kept as the host, and commitContent
 * reads the router's target as that view. If the view accepts the payload, the call ends there. If
 * it doesn't, or if the permission request fails, the call is passed unchanged to the wrapped
 * connection.
 */
package app.ixvenix;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import content.ContentInfoBuilder;
import content.LinkcListener;

import app.bridge.EventCallbackRouter;

public final class InputContentConnection extends InputConnectionWrapper
{
    /**
     * Holds the router given to the constructor. commitContent casts it back to
     * EventCallbackRouter to reach the target view.
     */
    public final ConnectionHost host;

    public InputContentConnection(InputConnection inputConnection, EventCallbackRouter eventCallbackRouter)
    {
        super(inputConnection, false);
        this.host = eventCallbackRouter;
    }

    @Override
    public final boolean commitContent(final InputContentInfo inputContentInfo, int flags, final Bundle bundle)
    {
        InputContentInfoCompat inputContentInfoCompat = inputContentInfo == null ? null
                : new InputContentInfoCompat(new InputContentInfoCompat.InfoImpl(inputContentInfo));

        final View linkedView = (View) ((EventCallbackRouter) this.host).target;
        boolean linkAccepted = false;

        receive:
        {
            Bundle linkExtras;
            // When the lowest flag bit is set, read permission on the content must be requested
            // before its URI is used. If the request fails, the view is skipped and the call falls
            // through to the wrapped connection.
            if ((flags & 1) != 0)
            {
                try
                {
                    ((InputContentInfoCompat.InfoImpl) inputContentInfoCompat.impl).requestPermission();
                }
                catch (Exception e)
                {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                    break receive;
                }

                InputContentInfo permittedInfo = (InputContentInfo) ((InputContentInfoCompat.InfoImpl) inputContentInfoCompat.impl).getInfo();
                // The caller's bundle is copied, or a new one is made when it is null, so adding
                // the content info leaves the passed-in bundle unchanged.
                linkExtras = bundle == null ? new Bundle() : new Bundle(bundle);
                linkExtras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", permittedInfo);
            }
            else
            {
                linkExtras = bundle;
            }

            final ClipData clipData = new ClipData(((InputContentInfoCompat.InfoImpl) inputContentInfoCompat.impl).info.getDescription(),
                    new ClipData.Item(((InputContentInfoCompat.InfoImpl) inputContentInfoCompat.impl).info.getContentUri()));

            final ContentInfoBuilder.BuilderImpl builder =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                            new ContentInfoBuilder.BuilderImpl31(clipData, 2) :
                            new ContentInfoBuilder.BuilderImplCompat(clipData, 2);

            builder.setLinkUri(((InputContentInfoCompat.InfoImpl) inputContentInfoCompat.impl).info.getLinkUri());
            builder.setExtras(linkExtras);

            // A null result from performReceive counts as acceptance. The method then returns true
            // without calling the wrapped connection.
            linkAccepted = LinkcListener.performReceive(linkedView, builder.build()) == null;
        }

        if (linkAccepted)
        {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, bundle);
    }
}
