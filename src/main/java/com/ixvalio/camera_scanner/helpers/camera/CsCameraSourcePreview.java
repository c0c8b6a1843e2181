/*
 * Shows a camera preview in a child SurfaceView and starts a CameraSource once two flags both
 * hold: a start is pending and the surface exists. startCameraIfReady is called both from the
 * surface callback and from every layout pass, so whichever of the two comes last does the start.
 * Starting opens the camera under the source's lock, binds the preview, launches frame processing,
 * sizes and clears the overlay, and then notifies the host. Layout scales every child to cover the
 * view without changing its aspect ratio, centred, with the overflow cropped. Start failures are
 * logged and passed to the host's event sink.
 */
package com.ixvalio.camera_scanner.helpers.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

import camera.CameraSource;
import controller.CameraController;
import controller.CameraHost;
import event.CameraEventSink;

/**
 * ViewGroup that shows the preview of a {@link CameraSource} in a SurfaceView.
 */
public class CsCameraSourcePreview extends ViewGroup {
    private static final String TAG = "ANCameraSourcePreview";

    public Context context;

    public CameraSource cameraSource;

    public SurfaceView surfaceView;
    /**
     * The start runs only while this is true; it is cleared by the constructor and again after a
     * successful start.
     */
    public boolean startPending;
    /**
     * Follows the surface's life through SurfaceCallback, so the camera is never bound to a
     * surface that does not exist.
     */
    public boolean surfaceReady;

    public CsGraphicOverlay graphicOverlay;

    public boolean cameraStarted;
    /**
     * Host whose event sink receives onError and onPreviewStarted, and whose camera source is used
     * to mute the shutter.
     */
    public CameraHost cameraEventSink;

    public final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public final void surfaceCreated(SurfaceHolder holder) {
            // The flag is set before the attempt so that startCameraIfReady can pass its gate.
            surfaceReady = true;
            try {
                startCameraIfReady();
            } catch (SecurityException e) {
                Log.e(TAG, "Do not have permission to start the camera", e);
                cameraEventSink.eventSink.onError("Do not have permission to start the camera", e);
            } catch (Exception e) {
                Log.e(TAG, "Could not start camera source.", e);
                cameraEventSink.eventSink.onError("Could not start camera source.", e);
            }
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder) {
            // Later layout passes will not start the camera; a camera already running is left as
            // it is.
            surfaceReady = false;
        }

        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    public CsCameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        startPending = false;
        surfaceReady = false;
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * Starts the camera source if a start is pending and the surface is available. Then, the graphic overlay is
     * initialized with the camera's size and cleared, and the host is notified.
     */
    public final void startCameraIfReady() throws IOException {
        if (startPending && surfaceReady) {
            // Start camera
            CameraSource source = cameraSource;
            SurfaceHolder holder = surfaceView.getHolder();
            synchronized (source.cameraLock) {
                // When a camera already exists, opening is skipped, but the overlay resize and the
                // host notification below still run.
                if (source.camera == null) {
                    // A non-positive requested size falls back to the surface's current frame
                    // size.
                    if (source.requestedPreviewWidth <= 0) {
                        source.requestedPreviewWidth = holder.getSurfaceFrame().width();
                    }
                    if (source.requestedPreviewHeight <= 0) {
                        source.requestedPreviewHeight = holder.getSurfaceFrame().height();
                    }
                    source.camera = source.createCamera();
                    try {
                        source.camera.setPreviewDisplay(holder);
                        source.camera.startPreview();
                    } catch (IOException | RuntimeException e) {
                        // On failure the camera is released and nulled, and the exception is
                        // rethrown. startPending stays true, so a later layout pass tries again.
                        source.camera.release();
                        source.camera = null;
                        throw e;
                    }
                    // Frame processing starts only when a processor is set. It is marked active
                    // and its waiters are notified under its lock before the thread starts.
                    if (source.frameProcessor != null) {
                        source.processingThread = new Thread(source.frameProcessor);
                        CameraSource.FrameProcessingRunnable processor = source.frameProcessor;
                        synchronized (processor.lock) {
                            processor.active = true;
                            processor.lock.notifyAll();
                        }
                        source.processingThread.start();
                    }
                }
            }

            // Resize overlay
            if (graphicOverlay != null) {
                Camera.Size size = cameraSource.previewSize;
                if (size != null) {
                    // For example, a 640x480 preview gives min 480 and max 640: the overlay
                    // becomes 480x640 in portrait and 640x480 otherwise.
                    int min = Math.min(size.width, size.height);
                    int max = Math.max(size.width, size.height);
                    int orientation = context.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Swap width and height sizes when in portrait
                        int facing = cameraSource.facing;
                        synchronized (graphicOverlay.lock) {
                            graphicOverlay.previewWidth = min;
                            graphicOverlay.previewHeight = max;
                            graphicOverlay.facing = facing;
                        }
                        graphicOverlay.postInvalidate();
                    } else {
                        int facing = cameraSource.facing;
                        synchronized (graphicOverlay.lock) {
                            graphicOverlay.previewWidth = max;
                            graphicOverlay.previewHeight = min;
                            graphicOverlay.facing = facing;
                        }
                        graphicOverlay.postInvalidate();
                    }
                }
                // Graphics are cleared on every start so that drawings from an earlier session do
                // not show over the new preview.
                synchronized (graphicOverlay.lock) {
                    graphicOverlay.graphics.clear();
                }
                graphicOverlay.postInvalidate();
            }

            // Asks for another layout so that onLayout can use the preview size now known.
            requestLayout();

            // Clearing the flag means later surface or layout callbacks do not start the camera
            // again.
            startPending = false;
            cameraStarted = true;
            CameraHost host = cameraEventSink;
            if (host != null) {
                CameraEventSink eventSink = host.eventSink;
                if (eventSink != null) {
                    ((CameraController) eventSink).onPreviewStarted();
                }
                // Mute the shutter sound where the device allows it
                if (host.eventSink != null && ((CameraController) host.eventSink).getConfig() != null) {
                    // Muting needs an open camera, and the CameraInfo for its cameraId must allow
                    // disabling the shutter sound.
                    CameraSource hostSource = host.cameraSource;
                    if (hostSource != null && hostSource.camera != null) {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(host.cameraSource.cameraId, info);
                        if (info.canDisableShutterSound) {
                            host.cameraSource.camera.enableShutterSound(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int previewWidth;
        int previewHeight;
        if (cameraSource != null) {
            Camera.Size size = cameraSource.previewSize;
            if (size != null) {
                previewWidth = size.width;
                previewHeight = size.height;
            } else {
                // 320x240 is the default aspect used until a source and its preview size exist.
                previewWidth = 320;
                previewHeight = 240;
            }
        } else {
            previewWidth = 320;
            previewHeight = 240;
        }

        int width;
        int height;

        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            // Swap width and height sizes when not in portrait
            int tmp_preview = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp_preview;
        }

        width = right - left;
        height = bottom - top;

        int newWidth = width;
        // The width is fitted first; if that leaves the height short, the height is fitted
        // instead. For example, a 1080x1920 portrait view with a 640x480 preview gives
        // 1080/480*640=1440 < 1920, so the size becomes 1440x1920 with x=-180: the surface
        // overflows and is cropped equally on both sides.
        int newHeight = (int) (width / (float)previewHeight * previewWidth);
        if (newHeight < height) {
            newHeight = height;
            newWidth = (int) (height / (float)previewWidth * previewHeight);
        }
        int x = (width - newWidth) / 2;
        int y = (height - newHeight) / 2;
        // Every child gets the same rectangle, so an overlay added as a child lines up with the
        // surface.
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(x, y, newWidth + x, newHeight + y);
        }

        try {
            // Each layout pass retries the start, so a start requested before the surface was laid
            // out happens here.
            startCameraIfReady();
        } catch (SecurityException e) {
            Log.e(TAG, "Do not have permission to start the camera", e);
            cameraEventSink.eventSink.onError("Do not have permission to start the camera", e);
        } catch (Exception e) {
            Log.e(TAG, "Could not start camera source.", e);
            cameraEventSink.eventSink.onError("Could not start camera source.", e);
        }
    }
}
