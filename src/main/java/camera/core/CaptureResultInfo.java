/*
 * Exposes a CameraX capture result through the ImageInfo interface. It casts the stored wrapper to
 * its Camera2 form and reads the tag bundle, sensor timestamp and EXIF data from it, while
 * rotation is a constant.
 */
package camera.core;

import android.hardware.camera2.CaptureResult;

import androidx.camera.camera2.internal.Camera2CameraCaptureResult;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.impl.CameraCaptureResult;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

/**
 * The wrapper passed in must be a Camera2CameraCaptureResult, or every getter except getRotationDegrees throws
 * ClassCastException.
 */
public final class CaptureResultInfo implements ImageInfo {
    public final CameraCaptureResult result;

    public CaptureResultInfo(CameraCaptureResult cameraResultWrapper) {
        this.result = cameraResultWrapper;
    }

    @Override
    public final TagBundle getTagBundle() {
        return ((Camera2CameraCaptureResult)this.result).getTagBundle();
    }

    @Override
    public final long getTimestamp() {
        // The result returns null when no sensor timestamp was reported, and -1 then marks the
        // time as unknown.
        Long timestamp = ((Camera2CameraCaptureResult)this.result).getCaptureResult().get(CaptureResult.SENSOR_TIMESTAMP);
        if (timestamp != null) {
            return timestamp;
        }
        return -1L;
    }

    @Override
    public final int getRotationDegrees() {
        // Zero regardless of the capture metadata.
        return 0;
    }

    @Override
    public final void populateExifData(ExifData.Builder exifBuilder) {
        ((Camera2CameraCaptureResult)this.result).populateExifData(exifBuilder);
    }
}
