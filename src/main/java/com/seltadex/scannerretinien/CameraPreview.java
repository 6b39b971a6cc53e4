package com.seltadex.scannerretinien;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elritor.scannerretinien.R;
import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;

public class CameraPreview extends MoPubActivity implements Preview.NoCameraListener
{
	// View
	private Preview m_Preview = null;
	
	// Camera
	private Camera m_Camera = null;
	/**
	 * Static, so it outlives this instance: onPause sets it when the user leaves, the next
	 * OpenCamera reconnects the existing camera instead of opening one, and OpenCamera clears it
	 * when done. An instance without a camera opens one even while it is set.
	 */
	public static boolean m_Restoring = false;

	// Look
	private ProgressBar m_ProgressBar = null;
	private ImageView m_Decor = null;
	private Button m_CameraChangeButton = null;

	// Photo
	public static Bitmap PHOTO_BITMAP = null;

	// Camera selection
	private int m_NumberOfCameras = -1;
	private int m_CameraInUse = -1;
	private int m_AttemptsToReOpen = 0;
	/**
	 * True when the camera in use faces the front; the captured photo is then mirrored.
	 */
	private boolean m_FrontFacing = false;

	// View is leaving
	private boolean m_IsLeaving = true;

	// Set by the hidden button
	private boolean m_AccessGranted = false;

	// MoPub
	private MoPubView moPubView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Initialisation
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Preview is built twice the screen size
		m_Preview = new Preview(this, this.getWindowManager().getDefaultDisplay().getWidth() *2,
				getWindowManager().getDefaultDisplay().getHeight() *2);
		m_Preview.SetNoCameraListener(this);

		// Template
		m_Decor = new ImageView(this);
		m_Decor.setImageResource(R.drawable.photo_mask);
		m_Decor.setAdjustViewBounds(true);
		FrameLayout.LayoutParams decorParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		                                                                    LayoutParams.MATCH_PARENT, Gravity.CENTER);
		m_Decor.setLayoutParams(decorParams);

		// Layout of the circle button
		LinearLayout buttonsLayout = new LinearLayout(this);
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
		                                       Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Margin in pixels, so the gap varies with screen density.
		params.bottomMargin = 100;
		buttonsLayout.setLayoutParams(params);

		// Invisible button
		LinearLayout.LayoutParams invisibleButtonParams =
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2);
		// INVISIBLE, not GONE, so it keeps its space and the camera button stays centred.
		ImageView fakeButton = new ImageView(this);
		fakeButton.setLayoutParams(invisibleButtonParams);
		fakeButton.setVisibility(View.INVISIBLE);
		buttonsLayout.addView(fakeButton);

		// The camera button
		ImageView button = new ImageView(this);
		button.setImageResource(R.drawable.photo_picture);
		button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		button.setAdjustViewBounds(true);
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FlurryAgent.logEvent("03_TAKE_PICTURE");
				m_Preview.TakePicture(m_PictureCallback);
			}
		});
		buttonsLayout.addView(button);

		// Hidden button
		ImageView accessButton = new ImageView(this);
		accessButton.setLayoutParams(invisibleButtonParams);
		// Alpha 0 rather than INVISIBLE, because an INVISIBLE view receives no touches and this
		// one must stay clickable.
		accessButton.setAlpha(0);
		accessButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				FlurryAgent.logEvent("03_HIDDEN_BTN");
				m_AccessGranted = true;
			}
		});
		buttonsLayout.addView(accessButton);

		// Camera change button
		m_CameraChangeButton = new Button(this);
		// Only shown by OpenCamera when more than one camera is found.
		m_CameraChangeButton.setVisibility(View.GONE);
		m_CameraChangeButton.setBackgroundResource(R.drawable.photo_reverse);
		FrameLayout.LayoutParams changeButtonParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
		                                                                           LayoutParams.WRAP_CONTENT,
		                                                                           Gravity.TOP | Gravity.CENTER);
		m_CameraChangeButton.setLayoutParams(changeButtonParams);
		m_CameraChangeButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				OpenCamera(false);
			}
		});

		// Progress bar
		LinearLayout progressBarLayout = new LinearLayout(this);
		progressBarLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progressBarLayout.setGravity(Gravity.CENTER);
		m_ProgressBar = new ProgressBar(this);
		m_ProgressBar.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		progressBarLayout.addView(m_ProgressBar);

		// Adding to the frame
		frameLayout.addView(m_Preview);
		frameLayout.addView(m_Decor);
		frameLayout.addView(buttonsLayout);
		frameLayout.addView(m_CameraChangeButton);
		frameLayout.addView(progressBarLayout);

		// MoPub
		moPubView = new MoPubView(this);
		FrameLayout.LayoutParams moPubViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		moPubView.setLayoutParams(moPubViewParams);
		frameLayout.addView(moPubView);

		setContentView(frameLayout);
	}

	@Override
	public void initAdView()
	{
		setAdView(moPubView);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		m_Decor.setVisibility(View.VISIBLE);
		m_Preview.setVisibility(View.VISIBLE);
		m_ProgressBar.setVisibility(View.INVISIBLE);
		OpenCamera(true);

		Main.m_ActivityRunning = "SNAPSHOT";
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(m_Camera != null)
			m_Camera.unlock();

		if(m_IsLeaving)
		{
			FlurryAgent.logEvent("QUIT_CAMERA");
			// Makes the next OpenCamera reconnect instead of opening again.
			m_Restoring = true;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		System.out.println("///CameraPreview.onDestroy()");

		// Release camera
		if(m_Camera != null)
		{
			m_Camera.release();
			m_Camera = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		try
		{
			m_Camera.reconnect();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// onPause runs after this method returns, so clearing the flag here keeps QUIT_CAMERA from
		// being logged.
		m_IsLeaving = false;
		Intent returnToMain = new Intent(CameraPreview.this, Main.class);
		startActivity(returnToMain);
	}

	/**
	 * Tries to reopen the camera after one second.<br/>
	 * <i>Retries up to three times before leaving the camera preview.</i>
	 */
	private void ReOpenCamera(int cameraId)
	{
		try
		{
			// Blocks the calling thread for one second on every attempt.
			Thread.sleep(1000);
			// Opens the camera when there is none, or reconnects the existing one while restoring.
			if(m_Camera == null || m_Restoring)
			{
				if(!m_Restoring)
					m_Camera = Camera.open(cameraId);
				else
					m_Camera.reconnect();
			}
		}
		catch (Exception e)
		{
			// Up to three retries, each after another one-second sleep; after that the activity is
			// left as if Back were pressed.
			if(m_AttemptsToReOpen < 3)
			{
				m_AttemptsToReOpen++;

				if(m_Camera == null || m_Restoring)
					ReOpenCamera(cameraId);
			}
			else
				onBackPressed();
		}

		// Reached after success and after giving up, so the next failure starts a fresh count.
		m_AttemptsToReOpen = 0;
	}

	@SuppressLint("NewApi")
	private void OpenCamera(boolean launching)
	{
		// By default, no camera change
		boolean cameraChange = false;
		// Only an existing camera can be reconnected
		if(m_Camera == null)
			m_Restoring = false;

		// Gingerbread SDK and above
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			// Camera info
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

			// Get number of camera only on start up
			if(m_NumberOfCameras == -1)
				m_NumberOfCameras = Camera.getNumberOfCameras();

			// Multiples cameras are present => Usually a front and back camera
			if(m_NumberOfCameras > 1)
			{
				// Only on start up
				if(launching)
				{
					// Not reconnecting
					if(!m_Restoring)
					{
						m_CameraChangeButton.setVisibility(View.VISIBLE);

						// Back camera
						for (int i = 0; i < Camera.getNumberOfCameras(); i++)
						{
							Camera.getCameraInfo(i, cameraInfo);
							if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
							{
								try
								{
									m_Camera = Camera.open(i);
								}
								catch (RuntimeException exception)
								{
									ReOpenCamera(i);
								}
								// Set even when the open failed and ReOpenCamera was tried
								// instead.
								m_CameraInUse = i;
								break;
							}
						}
					}
					else
					{
						try
						{
							m_Camera.reconnect();
						}
						catch (Exception e)
						{
							ReOpenCamera(0);
						}
					}
				}
				// Changing the camera (camera button touch)
				else
				{
					// Release camera first
					if (m_Camera != null)
					{
						// The previous camera is stopped and released before the next one is
						// opened.
						m_Camera.stopPreview();
						m_Camera.release();
						m_Camera = null;
					}

					// Find the next current camera
					m_CameraInUse = (m_CameraInUse + 1) % m_NumberOfCameras;
					Camera.getCameraInfo(m_CameraInUse, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
						m_FrontFacing = true;
					else
						m_FrontFacing = false;
					try
					{
						m_Camera = Camera.open(m_CameraInUse);
					}
					catch (RuntimeException exception)
					{
						ReOpenCamera(m_CameraInUse);
					}
					// Makes the end of this method restart the preview on the new camera.
					cameraChange = true;
					if (m_Camera != null)
						m_Camera.startPreview();
				}
			}
			// One camera is present
			else if (m_NumberOfCameras == 1)
			{
				// Not reconnecting
				if (!m_Restoring)
				{
					Camera.getCameraInfo(0, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
						m_FrontFacing = true;
					try
					{
						m_Camera = Camera.open(0);
					}
					catch (RuntimeException exception)
					{
						ReOpenCamera(0);
					}
					m_CameraInUse = 0;
				}
				else
				{
					try
					{
						m_Camera.reconnect();
					}
					catch (Exception e)
					{
						ReOpenCamera(0);
					}
				}
			}
		}
		// Older SDK, reconnecting
		else if (m_Restoring)
		{
			try
			{
				m_Camera.reconnect();
			}
			catch (Exception e)
			{
				ReOpenCamera(0);
			}
		}
		// Camera is present
		else if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			try
			{
				m_Camera = Camera.open();
			}
			catch(Exception e)
			{
				ReOpenCamera(0);
			}
		}

		// Orientation and preview surface are only set up for a freshly opened camera; a
		// reconnected one keeps its earlier setup.
		if (!m_Restoring && m_Camera != null)
		{
			try
			{
				// A 90 degree turn shows the preview in portrait.
				m_Camera.setDisplayOrientation(90);
			}
			catch(Exception e)
			{
				Camera.Parameters parameters = m_Camera.getParameters();
				parameters.set("orientation", "portrait");
				parameters.set("rotation", 90);
				m_Camera.setParameters(parameters);
			}
			m_Preview.SetCamera(m_Camera);
		}

		// We need to restart the preview
		if(cameraChange)
			m_Preview.SurfaceReCreated();

		m_Restoring = false;
	}

	@Override
	public void onNoCamera()
	{
		// Without a camera there is nothing to show, so the activity closes.
		finish();
	}

    public PictureCallback m_PictureCallback = new PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			try
			{
				// We hide everything
				m_Decor.setVisibility(View.INVISIBLE);
				m_Preview.setVisibility(View.INVISIBLE);
				m_CameraChangeButton.setVisibility(View.INVISIBLE);
				m_ProgressBar.setVisibility(View.VISIBLE);

				// Going to the Result activity, not leaving the app
				m_IsLeaving = false;

				// Show progress bar and launch the analysis
	            GetPhotoAsync getPhotoAsync = new GetPhotoAsync();
	            // Decoding and cropping run off the UI thread.
	            getPhotoAsync.execute(data);
			}
			catch (Throwable t)
			{
				Log.v("MyDebug", "CameraPreview-m_PictureCallback-onPictureTaken", t);
			}
		}
	};

	// Asynchronous retrieve of photo
	private class GetPhotoAsync extends AsyncTask<byte[], Void, Void>
	{
		@Override
		protected Void doInBackground(byte[]... data)
		{
			try
			{
				// Calculate relative aspect ratio
				float previewAR = (float)m_Preview.GetPreviewSize().height / m_Preview.GetPreviewSize().width;
				float photoAR = (float)m_Preview.GetPictureSize().height / m_Preview.GetPictureSize().width;
	
				// Free previous bitmap
				if(PHOTO_BITMAP != null)
					PHOTO_BITMAP.recycle();
	
				// Decode byte array into bitmap
				PHOTO_BITMAP = BitmapFactory.decodeByteArray(data[0], 0, data[0].length);
	
				// Rotate photo if in landscape
				if(PHOTO_BITMAP.getWidth() > PHOTO_BITMAP.getHeight())
				{
					// Define matrix
					Matrix mtx = new Matrix();

					// Mirror frontal camera
					if(m_FrontFacing)
						mtx.preScale(-1.0f, 1.0f);

					// Rotate
					mtx.postRotate(90);

					// Keep the central part of the photo
					int width = PHOTO_BITMAP.getWidth()/2;
					// Crops the central half on each axis. For 2048x1536: x=512, y=384, 1024x768,
					// which becomes 768x1024 after the rotation.
					int x = PHOTO_BITMAP.getWidth()/4;
					int height = PHOTO_BITMAP.getHeight()/2;
					int y = PHOTO_BITMAP.getHeight()/4;

					// Apply matrix
					PHOTO_BITMAP = Bitmap.createBitmap(PHOTO_BITMAP, x, y, width, height, mtx, false);
				}
			}
			catch(Throwable t)
			{
				Log.v(getLocalClassName(), "CameraPreview-GetPhoto-doInBackground", t);
				// Result still opens, without a photo, and never shows a recycled one.
				PHOTO_BITMAP = null;
			}

			// Retrieve result
			Intent intent = new Intent(CameraPreview.this, Result.class);
			// Tells Result whether the hidden button was touched before the shot.
			intent.putExtra("access", m_AccessGranted);
			CameraPreview.this.startActivity(intent);
			CameraPreview.this.finish();

			return null;
		}
	}
}
