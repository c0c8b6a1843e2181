package camera.core;

import android.hardware.camera2.CaptureResult;

import app.bridge.Camera2Result;

import image.ImageInfo;

import impl.CameraResultWrapper;

import impl.TagBundle;

/**
 * The wrapper passed in must be a Camera2Result, or every getter except getRotationDegrees throws
 * ClassCastException.
 */
public final class CaptureResultInfo implements ImageInfo {
    public final CameraResultWrapper result;

    public CaptureResultInfo(CameraResultWrapper cameraResultWrapper) {
        this.result = cameraResultWrapper;
    }

    @Override
    public final TagBundle getResult() {
        return ((Camera2Result)this.result).tagBundle;
    }

    @Override
    public final long getTimestamp() {
        Long timestamp = ((Camera2Result)this.result).captureResult.get(CaptureResult.SENSOR_TIMESTAMP);
        if (timestamp != null) {
            return timestamp;
        }
        // -1 marks a result that carries no sensor timestamp.
        return -1L;
    }

    @Override
    public final int getRotationDegrees() {
        // Rotation is always reported as 0.
        return 0;
    }
}
