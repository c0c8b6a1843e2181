/*
 * Holds one zoom reading as four floats fixed at construction and gives it value semantics.
 * Equality accepts any ZoomState and compares all four getters bit for bit. The hash mixes the
 * same four fields in the same order, so equal states hash alike.
 */
package camera.core;

import androidx.camera.core.ZoomState;

public final class ImmutableZoomState implements ZoomState {
    public final float zoomRatio;
    public final float maxZoomRatio;
    public final float minZoomRatio;
    public final float linearZoom;

    /**
     * Parameter order is ratio, max, min, linear. Max comes before min, so swapping them at a call
     * site still compiles.
     */
    public ImmutableZoomState(float zoomRatio, float maxZoomRatio, float minZoomRatio, float linearZoom) {
        this.zoomRatio = zoomRatio;
        this.maxZoomRatio = maxZoomRatio;
        this.minZoomRatio = minZoomRatio;
        this.linearZoom = linearZoom;
    }

    @Override
    public final float getLinearZoom() {
        return this.linearZoom;
    }

    @Override
    public final float getMaxZoomRatio() {
        return this.maxZoomRatio;
    }

    @Override
    public final float getMinZoomRatio() {
        return this.minZoomRatio;
    }

    @Override
    public final float getZoomRatio() {
        return this.zoomRatio;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof ZoomState)) {
            return false;
        }
        ZoomState zoomState = (ZoomState)object;
        // floatToIntBits compares exact bit patterns: NaN equals NaN, but 0.0f (bits 0x00000000)
        // and -0.0f (bits 0x80000000) are unequal, unlike with the == operator.
        if (Float.floatToIntBits(this.zoomRatio) != Float.floatToIntBits(zoomState.getZoomRatio())) return false;
        if (Float.floatToIntBits(this.maxZoomRatio) != Float.floatToIntBits(zoomState.getMaxZoomRatio())) return false;
        if (Float.floatToIntBits(this.minZoomRatio) != Float.floatToIntBits(zoomState.getMinZoomRatio())) return false;
        if (Float.floatToIntBits(this.linearZoom) != Float.floatToIntBits(zoomState.getLinearZoom())) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Each step XORs in one field's bits and multiplies by 1000003, and int overflow wraps as
        // Java int arithmetic does.
        return (((Float.floatToIntBits(this.zoomRatio) ^ 0xF4243) * 1000003 ^ Float.floatToIntBits(this.maxZoomRatio)) * 1000003 ^ Float.floatToIntBits(this.minZoomRatio)) * 1000003 ^ Float.floatToIntBits(this.linearZoom);
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("ImmutableZoomState{zoomRatio=");
        stringBuilder.append(this.zoomRatio);
        stringBuilder.append(", maxZoomRatio=");
        stringBuilder.append(this.maxZoomRatio);
        stringBuilder.append(", minZoomRatio=");
        stringBuilder.append(this.minZoomRatio);
        stringBuilder.append(", linearZoom=");
        stringBuilder.append(this.linearZoom);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
