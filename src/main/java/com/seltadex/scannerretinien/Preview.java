/*
 * Shows a live camera preview inside a SurfaceView, centred with its aspect ratio kept, and picks
 * preview and picture sizes close to a desired size. SetCamera stores the camera and its supported
 * sizes and requests a layout. onMeasure then picks the sizes, and onLayout places the surface
 * using the picked preview size. The surface callbacks attach the camera and start the preview; a
 * one-shot preview callback then marks the camera ready, and TakePicture waits for that. With no
 * camera, a dialog sends its button press to the NoCameraListener.
 */
package com.seltadex.scannerretinien;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.elritor.scannerretinien.R;

import java.util.List;

class Preview extends ViewGroup implements SurfaceHolder.Callback, DialogInterface.OnClickListener
{
	private SurfaceView			m_SurfaceView			= null;
	private SurfaceHolder		m_Holder				= null;
	private Size				m_PreviewSize			= null;
	private Size				m_PictureSize			= null;
	private List<Size>			m_SupportedPreviewSizes	= null;
	private List<Size>			m_SupportedPictureSizes	= null;
	private Camera				m_Camera				= null;
	/**
	 * Raised only by a one-shot preview callback, that is, on the first preview frame after it is
	 * armed. TakePicture does nothing until then.
	 */
	private boolean				m_CameraReady			= false;
	/**
	 * Latches on the first accepted TakePicture, so later calls are ignored. Only SetCamera clears
	 * it.
	 */
	private boolean				m_TakePicture			= false;
	/**
	 * GetOptimalSize uses the width/height ratio of these values as its aspect target and the
	 * height as its size target, for both preview and picture.
	 */
	private int					m_DesiredWidth			= 0;
	private int					m_DesiredHeight			= 0;
	
	private Context				m_Context				= null;
	private NoCameraListener	m_Listener				= null;
	
	/**
	 * The focus outcome is not used.
	 */
	private AutoFocusCallback	m_AutoFocusCallback		= new Camera.AutoFocusCallback()
														{
															@Override
															public void onAutoFocus(boolean success, Camera camera)
															{
															}
														};

	public Preview(Context _Context, int _DesiredWidth, int _DesiredHeight)
	{
		super(_Context);
		m_Context = _Context;
		m_DesiredWidth = _DesiredWidth;
		m_DesiredHeight = _DesiredHeight;
		m_SurfaceView = new SurfaceView(_Context);
		this.addView(m_SurfaceView);

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		m_Holder = m_SurfaceView.getHolder();
		m_Holder.addCallback(this);
		m_Holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Clearing both flags means a new camera must deliver a fresh preview frame before a picture
	 * can be taken. Passing null leaves the old size lists in place.
	 */
	public void SetCamera(Camera _camera)
	{
		m_CameraReady = false;
		m_TakePicture = false;
		m_Camera = _camera;
		if(m_Camera != null)
		{
			m_SupportedPreviewSizes = m_Camera.getParameters().getSupportedPreviewSizes();
			this.requestLayout();

			m_SupportedPictureSizes = m_Camera.getParameters().getSupportedPictureSizes();
		}
	}

	/**
	 * Works in two passes. First, among sizes whose ratio is within 0.1 of the target, it takes
	 * the height nearest the desired height. If none qualifies, it takes the nearest height at any
	 * ratio. Because the comparison is strict, ties keep the earlier entry. Example: desired
	 * 800x480 gives 1.667. An 800x480 size matches with height difference 0, while 640x480 (ratio
	 * 1.333) is skipped. An empty list returns null.
	 */
	private
		Size
		GetOptimalSize(List<Size> sizes)
	{
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) m_DesiredWidth / m_DesiredHeight;
		if(sizes == null)
		{
			return null;
		}

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = m_DesiredHeight;

		// Try to find an size match aspect ratio and size
		for(Size size : sizes)
		{
			double ratio = (double) size.width / size.height;
			if(Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
			if(Math.abs(size.height - targetHeight) < minDiff)
			{
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if(optimalSize == null)
		{
			minDiff = Double.MAX_VALUE;
			for(Size size : sizes)
			{
				if(Math.abs(size.height - targetHeight) < minDiff)
				{
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	public
		Size
		GetPreviewSize()
	{
		return m_PreviewSize;
	}
	
	public
		Size
		GetPictureSize()
	{
		return m_PictureSize;
	}
	
	public void TakePicture(PictureCallback pictureCallback)
	{
		// A capture starts only after the first preview frame, and at most once per SetCamera. The
		// flag latches even when m_Camera is null.
		if(m_CameraReady && !m_TakePicture)
		{
			m_TakePicture = true;
			if(m_Camera != null) m_Camera.takePicture(null, null, pictureCallback);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// We purposely disregard child measurements because act as a
		// wrapper to a SurfaceView that centers the camera preview instead
		// of stretching it.

		final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

		setMeasuredDimension(width, height);

		// Sizes are recomputed on every measure pass, so they follow the lists from the latest
		// SetCamera.
		if(m_SupportedPreviewSizes != null) m_PreviewSize = GetOptimalSize(m_SupportedPreviewSizes);

		if(m_SupportedPictureSizes != null) m_PictureSize = GetOptimalSize(m_SupportedPictureSizes);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if(changed && getChildCount() > 0)
		{
			final View child = getChildAt(0);

			final int width = r - l;
			final int height = b - t;

			int previewWidth = width;
			int previewHeight = height;
			if(m_PreviewSize != null)
			{
				// Width and height are swapped, so the surface is sized as if the preview were
				// turned a quarter turn.
				previewWidth = m_PreviewSize.height;
				previewHeight = m_PreviewSize.width;
			}

			// Center the child SurfaceView w/in the parent.
			if(width * previewHeight > height * previewWidth)
			{
				final int scaledChildWidth = previewWidth * height / previewHeight;
				child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
			}
			else
			{
				final int scaledChildHeight = previewHeight * width / previewWidth;
				child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			if(m_Camera != null)
			{
				m_Camera.setPreviewDisplay(holder);

				// Only auto and macro focus modes get a single autofocus call here.
				if("auto".equals(m_Camera.getParameters().getFocusMode()) || "macro".equals(m_Camera.getParameters().getFocusMode()))
				{
					m_Camera.autoFocus(m_AutoFocusCallback);
				}

				m_Camera.setOneShotPreviewCallback(new PreviewCallback()
				{

					@Override
					public void onPreviewFrame(byte[] data, Camera camera)
					{
						m_CameraReady = true;
					}

				});
			}
			else
			{
				// No camera: the dialog's button calls onClick, which closes the camera screen.
				new AlertDialog.Builder(m_Context).setMessage(R.string.no_camera).setPositiveButton(android.R.string.ok, this).show();
			}
		}
		catch(Throwable t)
		{
			Log.v("MyDebug", "Preview-surfaceCreated", t);
		}
	}

	/**
	 * Re-attaches the camera to the existing holder, unless CameraPreview.m_Restoring is set.
	 */
	public void SurfaceReCreated()
	{
		if(!CameraPreview.m_Restoring) surfaceCreated(m_Holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		System.out.println("/// Preview.surfaceDestroyed()");
		// Only the preview stops here; the camera itself is not released.
		if(m_Camera != null) m_Camera.stopPreview();
	}

	public
		void
		surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		if(holder == null)
		{
			Log.v("MyDebug", "SurfaceHolder null");
		}

		try
		{
			// The preview is stopped before the display is reset and restarted. Any exception is
			// swallowed so that the restart below still runs.
			m_Camera.stopPreview();
		}
		catch(Exception e)
		{
		}

		try
		{
			Log.v("MyDebug", "Surface changed ! #2");
			m_Camera.setPreviewDisplay(m_Holder);
			m_Camera.startPreview();

			// Each restart arms the callback again, so m_CameraReady is set again by the first new
			// frame. Nothing here ever clears it.
			m_Camera.setOneShotPreviewCallback(new PreviewCallback()
			{

				@Override
				public void onPreviewFrame(byte[] data, Camera camera)
				{
					Log.v("MyDebug", "Surface changed ! #3");
					m_CameraReady = true;
				}

			});

		}
		catch(Exception e)
		{
			Log.d("MyDebug", "Error starting camera preview: " + e.getMessage());
		}
	}
	
	public void SetNoCameraListener(NoCameraListener _listener)
	{
		m_Listener = _listener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// SetNoCameraListener must have been called before the no-camera dialog is answered.
		m_Listener.onNoCamera();
	}
	
	public
		static
		interface NoCameraListener
	{
		public void onNoCamera();
	}
}
