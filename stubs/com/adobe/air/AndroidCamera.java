// Stand-in for the app runtime's camera bridge (the runtime is the host program and is not part of this project).
// AndroidCameraAccess is what the runtime calls; the nativeOn... callbacks are where the runtime would take
// the camera's reports, so here each one writes a log line under the tag "AndroidCamera".
package com.adobe.air;

import android.util.Log;

public class AndroidCamera
{
    private static final String LOG_TAG = "AndroidCamera";

    public interface AndroidCameraAccess
    {
        boolean open(int cameraPosition);
        int[] getSupportedFps();
        int getCameraPosition();
        int[] getSupportedFormats();
        int[] getSupportedVideoSizes();
        int getCaptureWidth();
        int getCaptureHeight();
        int getCaptureFormat();
        boolean setContinuousFocusMode();
        boolean autoFocus();
        boolean startCapture(int captureWidth, int captureHeight, int fps, int format);
        void stopCapture();
        void close();
        void registerCallbacks(boolean shouldRegister);
    }

    public static void nativeOnCanOpenCamera(long clientId)
    {
        Log.i(LOG_TAG, "nativeOnCanOpenCamera client=" + clientId);
    }

    public static void nativeOnShouldCloseCamera(long clientId)
    {
        Log.i(LOG_TAG, "nativeOnShouldCloseCamera client=" + clientId);
    }

    public static void nativeOnFrameCaptured(long clientId, byte[] frame)
    {
        Log.i(LOG_TAG, "nativeOnFrameCaptured client=" + clientId + " bytes=" + frame.length);
    }
}
