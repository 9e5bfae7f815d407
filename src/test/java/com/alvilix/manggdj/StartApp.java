/*
 * Boots StartActivity under Robolectric, reads the Intent it fires, and builds the activity that
 * Intent names with that same Intent. It then prints every visible, non-empty text in that
 * screen's view tree and draws the tree into a PNG. The native graphics mode and fixed screen
 * qualifiers give the decor view a real measured size and real pixels to draw.
 */
package com.alvilix.manggdj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilix.manggdj.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the launcher, then the screen it opens. Prints the texts on
 * that screen and writes it to target/screen.png. Run: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		// setup() runs create, start and resume, so by the time it returns the launcher has
		// already asked for its next screen.
		Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// The class is loaded by the name in the Intent's component, so the test follows whichever
		// screen the launcher picks; if the launcher starts nothing, next is null and this line
		// throws.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the size that the setup pass laid the decor view out at under the
		// configured qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/screen.png");
	}

	private static void printTexts(View view) {
		// A hidden view is skipped together with its whole subtree, so only text that would be on
		// screen is printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
