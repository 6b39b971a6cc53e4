/*
 * Robolectric tests of the CameraPreview activity, with NATIVE graphics so that bitmaps hold real
 * pixels. Each test registers fake cameras through ShadowCamera, builds the activity with open(),
 * and then works on its view tree by child index and on its private m_Camera through reflection.
 * The shadow surface never reports itself created, so surfaceCreated() fires the holder callbacks
 * by hand. Lifecycle steps go through m_Controller, and AsyncTask work is made to run at once
 * where a photo is processed.
 */
package com.seltadex.scannerretinien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest
{
	/**
	 * Controller of the activity built by the latest open(); the tests call pause, resume, destroy
	 * and configurationChange on it, so a second open() replaces it.
	 */
	private ActivityController<CameraPreview> m_Controller;

	@Before
	public void setUp()
	{
		// A static flag keeps its value from test to test, so it is reset here to keep an earlier
		// test's state from leaking in.
		CameraPreview.m_Restoring = false;
	}

	/**
	 * The ids become what Camera.open and Camera.getCameraInfo see; a test that adds none leaves
	 * the activity with no camera.
	 */
	private static void addCamera(int id, int facing)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	private CameraPreview open()
	{
		m_Controller = Robolectric.buildActivity(CameraPreview.class).setup();
		return m_Controller.get();
	}

	/**
	 * The layout that CameraPreview puts in the content view; the tests expect child 0 to be the
	 * preview, child 2 the button row and child 3 the switch button.
	 */
	private static ViewGroup frame(CameraPreview activity)
	{
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Every callback registered on the fake holder of the preview's SurfaceView (child 0) is
	 * called, which stands in for the surface being created.
	 */
	private static Preview surfaceCreated(CameraPreview activity)
	{
		Preview preview = (Preview) frame(activity).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview.getChildAt(0)).getFakeSurfaceHolder();
		for(SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
		return preview;
	}

	private static Camera camera(CameraPreview activity)
	{
		// Read anew on each call, because a switch or a new activity replaces the field.
		return ReflectionHelpers.getField(activity, "m_Camera");
	}

	@Test
	public void opensTheBackCameraTurnedAndSwitchesToTheOtherAndReconnects()
	{
		// The front camera takes id 0, so picking id 1 proves the back camera is found by its
		// facing and not by its position.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
		CameraPreview activity = open();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(90, shadowOf(camera(activity)).getDisplayOrientation());

		View switchButton = frame(activity).getChildAt(3);
		assertEquals(View.VISIBLE, switchButton.getVisibility());
		switchButton.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		Camera camera = camera(activity);
		// Pausing must unlock the camera, and resuming must lock the same Camera object again, not
		// open a new one.
		m_Controller.pause();
		assertFalse(shadowOf(camera).isLocked());
		m_Controller.resume();
		assertTrue(shadowOf(camera).isLocked());
		assertSame(camera, camera(activity));

		// Left with Home and destroyed: the next screen opens a camera of its own.
		m_Controller.pause().stop().destroy();
		assertEquals(90, shadowOf(camera(open())).getDisplayOrientation());
	}

	/** A camera service that refuses the first opens, as when another app still holds the camera. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera
	{
		/**
		 * The number of opens still to refuse. It is post-decremented, so with 2 the first check
		 * sees 2 and throws, the second sees 1 and throws, and the third sees 0 and opens; later
		 * opens leave it negative.
		 */
		static int s_Refusals = 0;

		@Implementation
		protected static Camera open(int cameraId)
		{
			if(s_Refusals-- > 0) throw new RuntimeException("Fail to connect to camera service");
			return ShadowCamera.open(cameraId);
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aBusyCameraIsOpenedByTheRetries()
	{
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		BusyCamera.s_Refusals = 2;
		// Passes only if the activity tries again after two refused opens.
		assertEquals(90, shadowOf(camera(open())).getDisplayOrientation());
	}

	@Test
	public void withoutCameraTheDialogButtonClosesTheScreen()
	{
		// No camera is registered, so a dialog, not a preview, is expected.
		CameraPreview activity = open();
		surfaceCreated(activity);
		// Turned while the dialog shows: there is no camera to reconnect.
		RuntimeEnvironment.setQualifiers("+land");
		m_Controller.configurationChange();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the button click posted to the main looper, so the activity has finished by
		// the time of the assert.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pictureWaitsForAFrameAndALandscapePhotoGoesToResultAsItsCentralHalf()
	{
		// AsyncTask work then runs on the calling thread, so processing is done before the
		// asserts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		CameraPreview activity = open();
		LinearLayout buttons = (LinearLayout) frame(activity).getChildAt(2);
		View picture = buttons.getChildAt(1);
		// This click comes before any frame and must not take a picture: the preview is still
		// visible after the surface is made.
		picture.performClick();
		Preview preview = surfaceCreated(activity);
		assertEquals(View.VISIBLE, preview.getVisibility());
		// One empty preview frame, which is the frame the next click waits for.
		shadowOf(camera(activity)).invokePreviewCallback(new byte[0]);
		picture.performClick();
		assertEquals(View.INVISIBLE, preview.getVisibility());
		// The shadow camera's picture is empty and can't be decoded: Result opens without a photo.
		assertEquals(Result.class.getName(), ScreensTest.next(activity));
		assertNull(CameraPreview.PHOTO_BITMAP);

		// The device's JPEG: its left half black, its right half white.
		buttons.getChildAt(2).performClick();
		// The callback is called directly with a decodable JPEG, since the shadow camera's picture
		// is empty.
		activity.m_PictureCallback.onPictureTaken(jpeg(), camera(activity));
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(Result.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getBooleanExtra("access", false));
		// From the 2048 by 1536 landscape JPEG, a 768 by 1024 portrait bitmap is expected, with a
		// dark pixel at (10, 10) taken from the black half.
		assertEquals(768, CameraPreview.PHOTO_BITMAP.getWidth());
		assertEquals(1024, CameraPreview.PHOTO_BITMAP.getHeight());
		assertTrue(Color.red(CameraPreview.PHOTO_BITMAP.getPixel(10, 10)) < 50);
	}

	@Test
	public void aFrontCameraPhotoIsMirrored()
	{
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
		CameraPreview activity = open();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity.m_PictureCallback.onPictureTaken(jpeg(), camera(activity));
		// The same JPEG as in the back-camera test gives a light pixel at (10, 10) where that test
		// found a dark one.
		assertTrue(Color.red(CameraPreview.PHOTO_BITMAP.getPixel(10, 10)) > 200);
	}

	static byte[] jpeg()
	{
		// Left 1024 columns black, right 1024 white. At quality 90 the colours stay well clear of
		// the asserts' limits of 50 and 200.
		Bitmap landscape = Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888);
		landscape.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(landscape);
		canvas.clipRect(0, 0, 1024, 1536);
		canvas.drawColor(Color.BLACK);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		landscape.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Test
	public void previewSizeKeepsTheAspectRatioElseTakesTheClosestHeight()
	{
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		Camera camera = Camera.open(0);
		// Clears the shadow's preset sizes, so only the three added below can be chosen.
		shadowOf(camera.getParameters()).initSupportedPreviewSizes();
		shadowOf(camera.getParameters()).addSupportedPreviewSize(640, 480);
		shadowOf(camera.getParameters()).addSupportedPreviewSize(800, 480);
		shadowOf(camera.getParameters()).addSupportedPreviewSize(1280, 720);
		// An 800 by 480 view has exactly the ratio of 800 by 480, so that size beats 640 by 480
		// and 1280 by 720.
		assertEquals(800, measured(camera, 800, 480).width);
		// A square view matches no ratio, so the height closest to 1000 wins: 720 against 480.
		assertEquals(720, measured(camera, 1000, 1000).height);
	}

	private static Camera.Size measured(Camera camera, int width, int height)
	{
		// Measured with spec 0 (UNSPECIFIED); the size chosen then depends only on the width and
		// height passed to the constructor.
		Preview preview = new Preview(RuntimeEnvironment.getApplication(), width, height);
		preview.SetCamera(camera);
		preview.measure(0, 0);
		return preview.GetPreviewSize();
	}
}
