/*
 * Gives a native client, identified by mClientId, camera access through the Android camera2 API.
 * getNumberOfCameras must run first: it fills the shared static id list that open indexes by
 * position. open then opens the device asynchronously through startPreviewSession. startCapture
 * records size and format and builds an ImageReader. The capture session is created in
 * configureCamera if the device is already open, or in onOpened if capture was configured first.
 * CaptureSessionListener then starts a repeating request into the reader, and each frame's planes
 * are packed into one byte array for nativeOnFrameCaptured. Activity-state and surface callbacks
 * tell the native side when it can open or should close the camera.
 */
package com.adobe.air;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraDevice.StateCallback;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.util.Range;
import android.util.Size;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndroidCameraImpl2 implements AndroidCamera.AndroidCameraAccess
{
    private static final String LOG_TAG = "AndroidCamera";

    /**
     * Returned by getCameraPosition when the lens facing cannot be read.
     */
    private static final int CAMERA_POSITION_UNKNOWN = -1;

    private long mClientId;
    private boolean mCallbacksRegistered = false;
    /**
     * Cleared and set by PreviewSurfaceCallback; a resume only signals the native side while this
     * is true.
     */
    private boolean mPreviewSurfaceValid = true;
    /**
     * Static, so it is shared by every instance; rebuilt by each getNumberOfCameras call.
     */
    private static List<String> mCameraNames;
    private String mCameraName;
    private AndroidActivityWrapper.StateChangeCallback mActivityStateCB = null;
    SurfaceHolder mSurfaceHolder;
    CameraDevice mCameraDevice;
    CaptureRequest.Builder previewRequestBuilder;
    CameraCaptureSession mCaptureSession;
    StateCallback mCameraStateCB;
    CameraManager mCameraManager;
    ImageReader reader;
    private int captureWidth = 0;
    private int captureHeight = 0;
    private int capturedFps = 0;
    private int capturedFormat = 0;

    /**
     * Lets onOpened create the capture session when startCapture ran before the device finished
     * opening.
     */
    boolean mIsCameraConfigured = false;
    private boolean camOpened = false;
    private final PreviewSurfaceCallback mPreviewSurfaceCallback = new PreviewSurfaceCallback();

	public AndroidCameraImpl2(long clientId)
    {
        mClientId = clientId;
    }

	@Override
	public boolean open(int cameraPosition) {
		try {
			// cameraPosition is an index into mCameraNames, not a lens facing value; a null list
			// or an out-of-range index throws and yields false.
			mCameraName = mCameraNames.get(cameraPosition);
			// A later call after a successful open only replaces mCameraName and returns true
			// without reopening.
			if(!camOpened) {
				startPreviewSession();
				camOpened = true;
			}
		} catch (Exception e) { // Covering NPE + Any Exception
			// This also catches the RuntimeException that startPreviewSession wraps its failures
			// in.
			camOpened = false;
		}
		return camOpened;
	}


	@Override
	public int[] getSupportedFps() {

		try {
			Range<Integer>[] fpsRanges = mCameraManager.getCameraCharacteristics(mCameraName).get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
			// Two slots per range, filled lower then upper.
			int[] fpsBounds = new int[fpsRanges.length * 2];
			int i = 0;
			// Example: ranges [15,30] and [30,30] give {15,30,30,30}; distinct keeps first
			// appearances, giving {15,30}.
			for (Range<Integer> r : fpsRanges) {
				fpsBounds[i] = r.getLower(); ++i;
				fpsBounds[i] = r.getUpper(); ++i;
			}

			//Remove any duplicates
			return Arrays.stream(fpsBounds).distinct().toArray();
		} catch(Exception e) {
			// Unlike the other queries, failures here (for example before open sets
			// mCameraManager) propagate unchecked.
			throw new RuntimeException(e);
		}
	}
	@Override
	public int getCameraPosition() {
		try {
			if (mCameraManager != null) {
				// The result is a CameraMetadata LENS_FACING constant.
				CameraCharacteristics cs = mCameraManager.getCameraCharacteristics(mCameraName);
				if (null != cs)
					return  cs.get(CameraCharacteristics.LENS_FACING).intValue();
			}
        }catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached when mCameraManager is still null, that is, before startPreviewSession.
		return CAMERA_POSITION_UNKNOWN;
	}

	public static int getNumberOfCameras()
	{
		Activity a = AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
		CameraManager manager = (CameraManager)a.getSystemService(Context.CAMERA_SERVICE);
		// Rebuilding the list on each call means the indices open uses follow the latest
		// enumeration.
		mCameraNames = new ArrayList<String>();
		List<String> physicalCameraIds = new ArrayList<>();
		// Physical cameras behind a logical multi-camera are not listed separately.
		try {
			String[] cameraIds = manager.getCameraIdList();
			for(int i =0;i<cameraIds.length;++i) {
				mCameraNames.add(cameraIds[i]);
				// Physical camera ids of a logical multi-camera can only be queried from API 28
				// (P).
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					CameraCharacteristics camera2Props = manager.getCameraCharacteristics(cameraIds[i]);
					int[] caps = camera2Props.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
					for(int j=0;j<caps.length;++j) {
						if(caps[j] == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA) {
							physicalCameraIds.addAll(camera2Props.getPhysicalCameraIds());
							break;
						}
					}
				}

			}
			// Example: with ids "0","1","2", where "0" is logical over "1" and "2", the list
			// becomes ["0"] and the count is 1.
			mCameraNames.removeAll(physicalCameraIds);

		}catch(CameraAccessException  e) {
		}

		// If getCameraIdList or a characteristics lookup throws CameraAccessException, the count
		// covers the ids added before it, and the physical-id removal is skipped.
		return mCameraNames.size();
	}

	@Override
	public int[] getSupportedFormats() {
		// Stays empty if the characteristics cannot be read, for example before open.
		int[] format = {};
		try {
			StreamConfigurationMap streamMap = mCameraManager.getCameraCharacteristics(mCameraName).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			int[]streamConfig = streamMap.getOutputFormats();
			format = new int[streamConfig.length];
			int i = 0;
			for(int entry : streamConfig)
				format[i++] = entry;
		}catch (Exception e) { // Covering NPE + Any Exception
		}
		return format;
	}

	@Override
	public int[] getSupportedVideoSizes() {
		int[] resolutions = {};
		try {
			int i = 0;
			// Sizes are taken for ImageFormat.JPEG, whatever format is later passed to
			// startCapture.
			List<Size> videoSize = Arrays.asList(mCameraManager.getCameraCharacteristics(mCameraName).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG));
			// Flattened pairs: 1920x1080 and 640x480 give {1920,1080,640,480}.
			resolutions = new int[videoSize.size() * 2];
			for(Size s : videoSize) {
				resolutions[i++] = s.getWidth();
				resolutions[i++] = s.getHeight();
			}
		}catch(Exception e) {
		}

		return resolutions;
	}

	@Override
	public int getCaptureWidth() {
		// The capture getters return the values last given to startCapture, and zero before it.
		return captureWidth;
	}

	@Override
	public int getCaptureHeight() {
		return captureHeight;
	}

	@Override
	public int getCaptureFormat() {
		return capturedFormat;
	}

	/*
       Prefers continuous video focus, falling back to extended depth of field.
      */

	@Override
	public boolean setContinuousFocusMode() {
		// The builder exists only after onConfigured; until then this returns false.
		if (previewRequestBuilder != null) {
			CameraCharacteristics cs = null;
			try {
				cs = mCameraManager.getCameraCharacteristics(mCameraName);
			}catch (CameraAccessException e) {
				return false;
			}
			int afAvailableModes[] = cs.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
			// Continuous video is preferred, then EDOF; if neither mode is listed, the result is
			// false.
			if (Arrays.stream(afAvailableModes).anyMatch(n -> n==CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
				previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
				// Reissuing the repeating request is what makes the changed mode take effect.
				repeatPreviewRequest();
				return true;
			}

			else if(Arrays.stream(afAvailableModes).anyMatch(n -> n==CameraMetadata.CONTROL_AF_MODE_EDOF)) {
				previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_EDOF);
				repeatPreviewRequest();
				return true;
			}
	    }
		return false;
    }

    @Override
    public boolean autoFocus() {
		Boolean available = null;
		try {
			available = mCameraManager.getCameraCharacteristics(mCameraName).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        }catch (CameraAccessException e) {
		}
		// A missing FLASH_INFO_AVAILABLE value or an access failure counts as false.
		boolean flashInfoAvailable = available == null ? false : available;
		if (flashInfoAvailable && previewRequestBuilder != null) {
			previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
			repeatPreviewRequest();
			return true;
		}
		return false;
    }

	/**
	 * Reapplies the current builder to the running session; it does nothing without a session, and
	 * access errors are dropped.
	 */
	private void repeatPreviewRequest() {
		try {
			if (mCaptureSession != null)
				mCaptureSession.setRepeatingRequest(previewRequestBuilder.build(), null, null);
		} catch (CameraAccessException e) {
		}
	}

    public void startPreviewSession() {
		try {
			Activity a = AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
			mCameraManager = (CameraManager) a.getSystemService(Context.CAMERA_SERVICE);

			mCameraStateCB = new StateCallback() {
				@Override
				public void onOpened(CameraDevice camera) {
					mCameraDevice = camera;
					// Tells the native side the device is ready, before any capture session
					// exists.
					AndroidCamera.nativeOnCanOpenCamera(mClientId);
					// Covers the order where startCapture came first; otherwise configureCamera
					// creates the session later.
					if (mIsCameraConfigured) {
						try {
							mCameraDevice.createCaptureSession(Arrays.asList(reader.getSurface()), new CaptureSessionListener(), null);
						} catch (CameraAccessException e) {
						}
					}
				}

				@Override
				public void onDisconnected(CameraDevice camera) {
				}

				@Override
				public void onError(CameraDevice camera, int error) {
				}
			};

			// A null handler delivers the state callbacks on the calling thread's Looper.
			mCameraManager.openCamera(mCameraName, mCameraStateCB, null);

			// Surface lifecycle events on the camera view now reach PreviewSurfaceCallback.
			mSurfaceHolder = AndroidActivityWrapper.GetAndroidActivityWrapper().getCameraView().getHolder();
			mSurfaceHolder.addCallback(mPreviewSurfaceCallback);
		} catch(Exception  e) {
			throw new RuntimeException(e);
		}
	}

	private void configureCamera() {
		// At most 4 images can be held at once; each must be closed to free its slot.
		reader = ImageReader.newInstance(captureWidth, captureHeight, capturedFormat, 4);
		ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
			@Override
			public void onImageAvailable(ImageReader reader) {
				Image image = null;
				try {
					// acquireLatestImage drops older queued frames, so a slow consumer gets the
					// newest frame.
					image = reader.acquireLatestImage();
					if (image != null) {
						Image.Plane[] planes = image.getPlanes();
						ByteBuffer buffer[] = new ByteBuffer[planes.length];
						int offset[] = new int[planes.length];
						int totalBufferSize = 0;

						for (int i = 0; i < planes.length; ++i) {
							buffer[i] = planes[i].getBuffer();
							// Planes are packed back to back; each offset is the running total of
							// the earlier sizes.
							offset[i] = totalBufferSize;

							//Without a valid pixel stride, fall back to the buffer's remaining size.
							int pixelStride = planes[i].getPixelStride();
							// Example: for 640x480 with rowStride 640, pixelStride 1 gives
							// 640*480/1 = 307200 bytes, and pixelStride 2 gives 153600.
							totalBufferSize += (pixelStride >= 1) ? (planes[i].getRowStride() * image.getHeight() / pixelStride) : buffer[i].remaining();
						}

						byte[] arr = new byte[totalBufferSize];
						for (int i = 0; i < planes.length; ++i) {
							// Each plane's remaining bytes are copied starting at its computed
							// offset.
							buffer[i].get(arr, offset[i], buffer[i].remaining());
						}

						AndroidCamera.nativeOnFrameCaptured(mClientId, arr);
						image.close();
					}
				} catch (Exception e) {
				} finally {
					// Closing in finally releases the image even when copying or the native call
					// throws, so the reader's 4 slots do not stay held.
					if(image != null)
						image.close();
				}
			}
		};
		reader.setOnImageAvailableListener(onImageAvailableListener, null);

		// If the device is not open yet, onOpened creates the session once it opens, because
		// mIsCameraConfigured is set below.
		if (mCameraDevice != null) {
			try {
				mCameraDevice.createCaptureSession(Arrays.asList(reader.getSurface()), new CaptureSessionListener(), null);
			} catch (CameraAccessException e) {
			}
		}
		mIsCameraConfigured = true;
	}

	@Override
	public boolean startCapture(int captureWidth, int captureHeight, int fps, int fmt)
	{
		this.captureWidth = captureWidth;
		this.captureHeight = captureHeight;
		this.capturedFps = fps;
		this.capturedFormat = fmt;
		configureCamera();
		// The result is true even if creating the session failed, since that exception is dropped.
		return true;
	}

	@Override
	public void stopCapture()
	{
		try {
			if (mCaptureSession != null) {
				// Repeating requests are stopped before the session is closed.
				mCaptureSession.stopRepeating();
				mCaptureSession.close();
				mCaptureSession = null;
			}
		}catch (CameraAccessException e) {
		} finally {
			// Runs in finally, so the device is released even if stopping the session threw;
			// resetting camOpened lets a later open start a new preview session.
			if (mCameraDevice != null) {
				mCameraDevice.close();
				mCameraDevice = null;
				mCaptureSession = null;
				mCameraStateCB = null;
				camOpened = false;
			}
		}
	}

	@Override
	public void close()
	{
		stopCapture();
	}

    @Override
    public void registerCallbacks(boolean shouldRegister)
    {
        // Both listeners check this flag, so unregistering silences them even while still
        // attached.
        mCallbacksRegistered = shouldRegister;
        if(shouldRegister)
        {
            // One listener instance is created lazily and reused, so remove can match the one that
            // was added.
            if(mActivityStateCB == null)
            {
                mActivityStateCB = new AndroidActivityWrapper.StateChangeCallback()
                {
                    @Override
                    public void onActivityStateChanged(AndroidActivityWrapper.ActivityState newState)
                    {
                        // A client id of 0 is treated as no client.
                        if(mClientId == 0 || !mCallbacksRegistered)
                        {
                            return;
                        }
                        // Resuming signals the native side only when a preview surface exists.
                        if(newState == AndroidActivityWrapper.ActivityState.RESUMED && mPreviewSurfaceValid)
                        {
                            AndroidCamera.nativeOnCanOpenCamera(mClientId);
                        }
                        else if(newState == AndroidActivityWrapper.ActivityState.PAUSED)
                        {
                            AndroidCamera.nativeOnShouldCloseCamera(mClientId);
                        }
                    }
                    @Override
                    public void onConfigurationChanged(Configuration newConfig) {}
                };
            }
            AndroidActivityWrapper.GetAndroidActivityWrapper().addActivityStateChangeListner(mActivityStateCB);
        }
        else
        {
            if(mActivityStateCB != null)
            {
                AndroidActivityWrapper.GetAndroidActivityWrapper().removeActivityStateChangeListner(mActivityStateCB);
            }
            mActivityStateCB = null;
        }
    }

	private class CaptureSessionListener extends CameraCaptureSession.StateCallback {

		@Override
		public void onConfigured(CameraCaptureSession session) {
			// Stored for repeatPreviewRequest and stopCapture.
			mCaptureSession = session;
			try {
				// A new builder is made for each session; its only target is the reader surface,
				// so frames go to onImageAvailable.
				previewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
				previewRequestBuilder.addTarget(reader.getSurface());
				mCaptureSession.setRepeatingRequest(previewRequestBuilder.build(), null, null);
			} catch (Exception e) {
			}
		}
		@Override
		public void onConfigureFailed(CameraCaptureSession session) {
		}
	}

    class PreviewSurfaceCallback implements SurfaceHolder.Callback
    {
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            // The flag is updated before the client check, so surface state stays tracked while
            // callbacks are unregistered.
            mPreviewSurfaceValid = true;
            if(mClientId == 0 || !mCallbacksRegistered)
            {
                return;
            }

            AndroidCamera.nativeOnCanOpenCamera(mClientId);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            mPreviewSurfaceValid = false;
            if(mClientId == 0 || !mCallbacksRegistered)
            {
                return;
            }
            AndroidCamera.nativeOnShouldCloseCamera(mClientId);
        }
    }
}
