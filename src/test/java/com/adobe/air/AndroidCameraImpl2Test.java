/*
 * Drives AndroidCameraImpl2 as the runtime would, inside the launched app with Robolectric's
 * camera manager, and checks the reports that reach the AndroidCamera log. Each test adds fake
 * cameras with addCamera and calls getNumberOfCameras before the first open, then opens, captures,
 * stops or changes focus. The main looper is idled after calls whose callbacks are queued, so
 * their reports exist before reports() reads them. reports() drains the log, so each assertion
 * sees only what happened since the previous read.
 */
package com.adobe.air;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import air.com.littlebigplay.games.premium.wordseverywhere.AIRAppEntryTest;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** Plays the runtime's part: drives AndroidCameraImpl2 in the launched app and reads what reaches the runtime. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraDeviceShadows.CaptureSessionOnCallingLooper.class, CameraDeviceShadows.RepeatingRequestKept.class,
        CameraDeviceShadows.SurfaceImageWithPlanes.class})
public class AndroidCameraImpl2Test
{
    // The expected report strings embed this id as "client=7", so changing it means changing them
    // too.
    private static final long CLIENT = 7;
    private static final String CAN_OPEN = "nativeOnCanOpenCamera client=7";
    private static final String SHOULD_CLOSE = "nativeOnShouldCloseCamera client=7";

    private ActivityController<Activity> app;
    private CameraManager manager;
    // JUnit builds a new test instance for each test, so every test starts with an unopened
    // camera.
    private final AndroidCameraImpl2 camera = new AndroidCameraImpl2(CLIENT);

    @Before
    public void launchApp()
    {
        app = AIRAppEntryTest.launch();
        // Fake cameras are added to this manager's shadow.
        manager = (CameraManager) app.get().getSystemService(Context.CAMERA_SERVICE);
    }

    private ShadowCameraCharacteristics addCamera(String id, int facing)
    {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(c);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        // An empty capability list makes the camera a plain one; the logical camera in the first
        // test overrides this.
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[0]);
        shadowOf(manager).addCamera(id, c);
        return shadow;
    }

    /** What reached the runtime since the last call. */
    private static List<String> reports()
    {
        // Each nativeOn callback writes one message under this tag, so the list holds the reports
        // in the order they were sent.
        List<String> reports = ShadowLog.getLogsForTag("AndroidCamera").stream().map(l -> l.msg).collect(Collectors.toList());
        ShadowLog.clear();
        return reports;
    }

    private void drawFrame()
    {
        Surface surface = camera.reader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(canvas);
        // Runs the callbacks that the posted frame queued on the main looper, so the frame is
        // reported before the test reads the reports.
        ShadowLooper.idleMainLooper();
    }

    /** The focus mode of the request that the running capture session repeats. */
    private int runningFocusMode()
    {
        // The @Config shadows make the session's shadow a RepeatingRequestKept, whose field holds
        // the last request passed to setRepeatingRequest.
        CameraDeviceShadows.RepeatingRequestKept session = Shadow.extract(camera.mCaptureSession);
        // Unboxing throws if no repeating request was set or it has no focus mode, so call this
        // only after a capture session is running.
        return session.repeating.get(CaptureRequest.CONTROL_AF_MODE);
    }

    @Test
    public void listsCamerasWithoutPhysicalOnesAndReportsCapabilities()
    {
        ShadowCameraCharacteristics back = addCamera("0", CameraMetadata.LENS_FACING_BACK);
        back.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[] {new Range<>(15, 30), new Range<>(30, 30), new Range<>(7, 15)});
        StreamConfigurationMap streams = StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21, new Size(640, 480)).addOutputSize(0x21, new Size(320, 240))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).build();
        back.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams);
        ShadowCameraCharacteristics logical = addCamera("1", CameraMetadata.LENS_FACING_FRONT);
        logical.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA});
        // These bytes list the physical ids "2" and "3", each followed by a zero byte.
        logical.set(CameraCharacteristics.LOGICAL_MULTI_CAMERA_PHYSICAL_IDS, new byte[] {'2', 0, '3', 0});
        addCamera("2", CameraMetadata.LENS_FACING_FRONT);
        addCamera("3", CameraMetadata.LENS_FACING_FRONT);

        // Four cameras were added, but "2" and "3" belong to the logical camera "1", so only "0"
        // and "1" count.
        assertEquals(2, AndroidCameraImpl2.getNumberOfCameras());

        // open takes an index into that list, so index 1 is the logical front camera.
        assertTrue(camera.open(1));
        assertEquals(CameraMetadata.LENS_FACING_FRONT, camera.getCameraPosition());

        AndroidCameraImpl2 backCamera = new AndroidCameraImpl2(CLIENT);
        assertTrue(backCamera.open(0));
        assertEquals(CameraMetadata.LENS_FACING_BACK, backCamera.getCameraPosition());
        // The ranges 15 to 30, 30 to 30 and 7 to 15 are expected to give 15, 30, 7.
        assertArrayEquals(new int[] {15, 30, 7}, backCamera.getSupportedFps());
        assertArrayEquals(streams.getOutputFormats(), backCamera.getSupportedFormats());
        // Sizes are flattened into width, height pairs, and 640x480 appears once even though two
        // formats offer it.
        assertArrayEquals(new int[] {640, 480, 320, 240}, backCamera.getSupportedVideoSizes());
    }

    @Test
    public void opensCapturesFramesStopsAndOpensAgain()
    {
        addCamera("0", CameraMetadata.LENS_FACING_BACK);
        assertEquals(1, AndroidCameraImpl2.getNumberOfCameras());
        // With one camera in the list, index 1 is out of range, so open fails.
        assertFalse(camera.open(1));

        assertTrue(camera.open(0));
        // Runs the queued open callback, which sends the can-open report.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(CAN_OPEN), reports());

        // A 4 by 2 capture keeps the frame size small enough to check by hand.
        assertTrue(camera.startCapture(4, 2, 30, ImageFormat.YUV_420_888));
        ShadowLooper.idleMainLooper();
        assertEquals(4, camera.getCaptureWidth());
        assertEquals(2, camera.getCaptureHeight());
        assertEquals(ImageFormat.YUV_420_888, camera.getCaptureFormat());
        drawFrame();
        // Three planes: 4 * 2 / 1 + 4 * 2 / 2 + 4 * 2 / 2 bytes.
        assertEquals(Arrays.asList("nativeOnFrameCaptured client=7 bytes=16"), reports());

        camera.stopCapture();
        assertEquals(null, camera.mCaptureSession);
        assertEquals(null, camera.mCameraDevice);

        // Reopening after a stop works, and the frame drawn next is reported without another
        // startCapture call.
        assertTrue(camera.open(0));
        ShadowLooper.idleMainLooper();
        drawFrame();
        assertEquals(Arrays.asList(CAN_OPEN, "nativeOnFrameCaptured client=7 bytes=16"), reports());
    }

    @Test
    public void focusModesNeedACaptureSession()
    {
        ShadowCameraCharacteristics c = addCamera("0", CameraMetadata.LENS_FACING_BACK);
        c.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AF_MODE_AUTO,
                CameraMetadata.CONTROL_AF_MODE_EDOF, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO});
        // The last assertion turns this off to show that autoFocus fails without a flash.
        c.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        AndroidCameraImpl2.getNumberOfCameras();
        camera.open(0);
        ShadowLooper.idleMainLooper();
        // No capture session exists yet, so both calls fail even though the camera lists these
        // modes.
        assertFalse(camera.setContinuousFocusMode());
        assertFalse(camera.autoFocus());

        camera.startCapture(4, 2, 30, ImageFormat.YUV_420_888);
        ShadowLooper.idleMainLooper();
        // With continuous video available, it is the mode the running request gets.
        assertTrue(camera.setContinuousFocusMode());
        assertEquals(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO, runningFocusMode());

        // The shadow's values change in place after open, and the expected results follow them, so
        // each call sees the current modes.
        c.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AF_MODE_AUTO, CameraMetadata.CONTROL_AF_MODE_EDOF});
        assertTrue(camera.setContinuousFocusMode());
        // Without continuous video, EDOF is the next choice.
        assertEquals(CaptureRequest.CONTROL_AF_MODE_EDOF, runningFocusMode());

        c.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AF_MODE_AUTO});
        // With only AUTO left there is no continuous mode to choose, so the call fails.
        assertFalse(camera.setContinuousFocusMode());

        assertTrue(camera.autoFocus());
        // autoFocus puts AUTO into the repeating request.
        assertEquals(CaptureRequest.CONTROL_AF_MODE_AUTO, runningFocusMode());
        c.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        assertFalse(camera.autoFocus());
    }

    @Test
    public void activityAndPreviewSurfaceChangesReachTheRuntimeWhileRegistered()
    {
        addCamera("0", CameraMetadata.LENS_FACING_BACK);
        AndroidCameraImpl2.getNumberOfCameras();
        camera.open(0);
        ShadowLooper.idleMainLooper();
        // Registering subscribes the camera to activity state changes and to the camera view's
        // surface.
        camera.registerCallbacks(true);
        // Drops the can-open report left over from open.
        reports();
        SurfaceView cameraView = AndroidActivityWrapper.GetAndroidActivityWrapper().getCameraView();
        // The fake holder keeps every added callback, so calling them here acts out the surface
        // being destroyed and created.
        Set<SurfaceHolder.Callback> surfaceCallbacks = shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks();
        SurfaceHolder holder = cameraView.getHolder();

        app.pause().resume();
        // Pause asks the runtime to close the camera and resume says it may open again.
        assertEquals(Arrays.asList(SHOULD_CLOSE, CAN_OPEN), reports());

        surfaceCallbacks.forEach(cb -> cb.surfaceDestroyed(holder));
        assertEquals(Arrays.asList(SHOULD_CLOSE), reports());
        app.pause().resume();
        // With no surface, only the pause is reported; resume sends no can-open until the surface
        // returns.
        assertEquals(Arrays.asList(SHOULD_CLOSE), reports());
        surfaceCallbacks.forEach(cb -> cb.surfaceCreated(holder));
        // Once the surface is created again while the activity is resumed, the runtime may open
        // the camera again.
        assertEquals(Arrays.asList(CAN_OPEN), reports());

        camera.registerCallbacks(false);
        app.pause().resume();
        surfaceCallbacks.forEach(cb -> cb.surfaceDestroyed(holder));
        surfaceCallbacks.forEach(cb -> cb.surfaceCreated(holder));
        // After unregistering, neither activity nor surface changes report anything.
        assertEquals(Arrays.asList(), reports());
    }
}
