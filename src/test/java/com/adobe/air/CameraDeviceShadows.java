package com.adobe.air;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;

/** Test stand-ins for the camera device, bridging two gaps in Robolectric's own. */
public class CameraDeviceShadows
{
    /** Stand-in for the device: a null Handler means the calling thread's looper, as on Android. */
    @Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
    public static class CaptureSessionOnCallingLooper extends ShadowCameraDeviceImpl
    {
        @Override
        @Implementation
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws CameraAccessException
        {
            // Looper.myLooper() is null on a thread without a looper, and the Handler constructor
            // then throws.
            super.createCaptureSession(outputs, callback, handler == null ? new Handler(Looper.myLooper()) : handler);
        }
    }

    /** Stand-in for the capture session: keeps the repeating request that the device runs. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class RepeatingRequestKept extends ShadowCameraCaptureSessionImpl
    {
        /**
         * Null until the first setRepeatingRequest; package-private so the test can read it.
         */
        CaptureRequest repeating;

        @Override
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback listener, Handler handler)
                throws CameraAccessException
        {
            // Stored before super runs, so it is kept even if super throws.
            repeating = request;
            return super.setRepeatingRequest(request, listener, handler);
        }
    }

    /** Stand-in for the device's image buffers: plane 0 has a pixel stride of 1, the others of 2; rows are as wide as the image. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class SurfaceImageWithPlanes extends ShadowImageReader.ShadowSurfaceImage
    {
        @RealObject Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws Exception
        {
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            // Index 0 assumes the class declares a single constructor.
            Constructor<?> newPlane = planeClass.getDeclaredConstructors()[0];
            newPlane.setAccessible(true);
            Object planes = Array.newInstance(planeClass, numPlanes);
            for (int i = 0; i < numPlanes; ++i) {
                // The format and usage arguments are ignored: every image gets this layout.
                int pixelStride = i == 0 ? 1 : 2;
                // A 4x2 image gives planes of 8, 4 and 4 bytes; odd sizes round down, so 3x3 gives
                // 9, then 4.
                ByteBuffer bytes = ByteBuffer.allocate(getWidth() * getHeight() / pixelStride);
                // As an inner class, its constructor takes the enclosing image first, then row
                // stride (the width), pixel stride and buffer.
                Array.set(planes, i, newPlane.newInstance(image, getWidth(), pixelStride, bytes));
            }
            return planes;
        }
    }
}
