/*
 * Launches the manifest's launcher activity, then builds the activity that it started, prints the
 * visible view tree and renders the decor view to a PNG. The second launch can only happen after
 * the first activity's setup, because that setup is what queues its intent.
 */
package com.seltadex.scannerretinien;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: Robolectric plays the device. It launches the app as a launcher does,
 * follows the activity that Splash starts, prints that screen's views and writes it to
 * target/screen.png. Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// Follows the manifest's launcher entry, not a fixed class.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = launch(intent);
		// The intent that the first activity started during its own setup.
		Activity screen = launch(shadowOf(splash).getNextStartedActivity());

		View root = screen.getWindow().getDecorView();
		System.out.println(screen.getClass().getSimpleName() + " (launched from " + splash.getClass().getSimpleName() + ")");
		print(root, "  ");

		// The decor view has a size because setup() laid it out; NATIVE graphics mode gives draw
		// real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A path relative to the working directory, which under mvn is the project root; the
		// target folder must already exist.
		try(FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException
	{
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Passing the intent lets its extras reach the activity.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	private static void print(View view, String indent)
	{
		// A view that is invisible or gone is skipped, together with all its children.
		if(view.getVisibility() != View.VISIBLE) return;
		// Only views with an id get a name, the entry part of the resource name.
		String name = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + name + text);
		if(view instanceof ViewGroup)
		{
			// Each level of nesting adds two spaces.
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
