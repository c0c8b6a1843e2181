/*
 * Stand-in for a camera capture session handle (CameraX camera2), released through
 * CameraSessionHost.
 */
package app.bridge;

public class SessionToken {
}
