/*
 * Immutable key that pairs a lifecycle owner with a camera id, so the two can be looked up
 * together. The constructor rejects null for either part, which lets equals, hashCode and toString
 * use both fields without null checks. Equality compares through the Key getters, so an instance
 * can equal any other Key holding equal values.
 */
package androidx.camera.lifecycle;

import androidx.camera.core.internal.CameraUseCaseAdapter;
import androidx.lifecycle.LifecycleOwner;

public final class a_2 extends LifecycleCameraRepository.Key {

    public final LifecycleOwner lifecycleOwner;

    public final CameraUseCaseAdapter.CameraId cameraId;

    public a_2(LifecycleOwner lifecycleOwner, CameraUseCaseAdapter.CameraId cameraId){
        if (lifecycleOwner == null) {
            throw new NullPointerException("Null lifecycleOwner");
        }
        this.lifecycleOwner = lifecycleOwner;
        if (cameraId == null) {
            throw new NullPointerException("Null cameraId");
        }
        this.cameraId = cameraId;
    }

    @Override
    public final CameraUseCaseAdapter.CameraId getCameraId(){
        return cameraId;
    }

    @Override
    public final LifecycleOwner getLifecycleOwner(){
        return lifecycleOwner;
    }

    @Override
    public final boolean equals(Object o){
        boolean z = true;
        if (o == this) {
            return true;
        }
        if (o instanceof LifecycleCameraRepository.Key) {
            LifecycleCameraRepository.Key other = (LifecycleCameraRepository.Key) o;
            // Equal only when both the owner and the camera id match; z stays true, so a match on
            // both returns true and any mismatch returns false.
            return !lifecycleOwner.equals(other.getLifecycleOwner()) || !cameraId.equals(other.getCameraId()) ? false : z;
        }
        return false;
    }

    @Override
    public final int hashCode(){
        // Mixes both hashes by XOR and multiplication by 1000003 in int arithmetic that wraps on
        // overflow, so keys equal under equals hash the same.
        return (lifecycleOwner.hashCode() ^ 1000003) * 1000003 ^ cameraId.hashCode();
    }

    @Override
    public final String toString(){
        return "Key{" +
                "lifecycleOwner=" +
                lifecycleOwner +
                ", cameraId=" +
                cameraId +
                "}";
    }
}
