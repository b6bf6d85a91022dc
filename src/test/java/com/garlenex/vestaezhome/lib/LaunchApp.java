/*
 * Launches MainActivity in Robolectric with native graphics, which lets drawing produce real
 * pixels. It prints the action bar title and each listed panel, then draws the window into a
 * bitmap saved as a PNG.
 */
package com.garlenex.vestaezhome.lib;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as the launcher would (mvn -q test -Dtest=LaunchApp): prints and draws its first screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Drains posted work so the title and list are final before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("Panel: " + list.getItemAtPosition(i));
		}
		View decor = activity.getWindow().getDecorView();
		// The decor view has its laid-out size here; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target directory must already
		// exist or the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/start-screen.png");
	}
}
