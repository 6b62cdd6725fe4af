/*
 * Checks BitmapLoader and DrawableLoader under Robolectric. It loads the bundled 48-pixel icon
 * from a plain path, a file URI and an asset URL, checks what empty or missing sources return, and
 * checks how colour strings become ColorDrawables. setUp initialises the core and screen info
 * before each test. imageFile copies the asset into the cache folder to get a real file.
 */
package com.uzmap.pkg.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.evdavex.EvdavexCore;
import com.evdavex.core.color.Colors;
import com.uzmap.pkg.uzcore.ScreenInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawableLoaderTest {

	private static final String ASSET = "file:///android_asset/image/uz_icon.png";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		EvdavexCore.init(app);
		EvdavexCore.getInstance().attach(app);
		ScreenInfo.init(app);
	}

	private File imageFile() throws Exception {
		File f = new File(app.getCacheDir(), "pic.png");
		InputStream in = app.getAssets().open("image/uz_icon.png");
		FileOutputStream out = new FileOutputStream(f);
		// Copies one byte at a time until read returns -1 at the end of the asset.
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		out.close();
		in.close();
		return f;
	}

	@Test
	public void bitmapAndDrawableFromFileAndAsset() throws Exception {
		File file = imageFile();
		for (String src : new String[] { file.getPath(), "file://" + file.getPath(), ASSET }) {
			Bitmap bmp = BitmapLoader.loadBitmap(src);
			assertEquals(48, bmp.getWidth());
			assertEquals(48, ((BitmapDrawable) BitmapLoader.toDrawable(src, app)).getBitmap().getHeight());
			Drawable d = DrawableLoader.loadDrawable(src, false);
			assertEquals(48, ((BitmapDrawable) d).getBitmap().getWidth());
		}
		// For a missing file the bitmap loader returns null, whereas loadDrawable returns a clear
		// ColorDrawable.
		assertNull(BitmapLoader.loadBitmap("/no/such.png"));
		assertNull(BitmapLoader.toDrawable("", app));
	}

	/** An empty or unreadable source gives a clear blank (SDK 24 and up). */
	@Test
	public void emptyOrUnreadableSourceGivesClearBlank() {
		for (String src : new String[] { "", "/no/such.png" }) {
			assertEquals(Colors.clearColor, ((ColorDrawable) DrawableLoader.loadDrawable(src, false)).getColor());
		}
	}

	@Test
	public void colourStringsToDrawables() {
		assertEquals(0xFFFF0000, ((ColorDrawable) DrawableLoader.parseDrawable("#ff0000", false)).getColor());
		// Three-digit shorthand doubles each digit, so #123 reads as #112233.
		assertEquals(0xFF112233, ((ColorDrawable) DrawableLoader.parseDrawable("#123", false)).getColor());
		// An alpha of 0.5 times 255 is 127.5, and the expected 0x80 is 128, so the value is
		// rounded up.
		assertEquals(0x80FF0000, ((ColorDrawable) DrawableLoader.parseDrawable("rgba(255,0,0,0.5)", false)).getColor());
		assertEquals(Colors.clearColor, ((ColorDrawable) DrawableLoader.parseDrawable("", true)).getColor());
		// With the second argument true, transparent gives defaultColor while an empty string
		// gives clearColor.
		assertEquals(Colors.defaultColor, ((ColorDrawable) DrawableLoader.parseDrawable("transparent", true)).getColor());
		assertEquals(Colors.clearColor, ((ColorDrawable) DrawableLoader.parseDrawable("#00000000", false)).getColor());
		// A widget path is not a colour and gives null, as does rgb with only two parts.
		assertNull(DrawableLoader.parseDrawable("widget://bg.png", false));
		assertNull(DrawableLoader.parseDrawable("rgb(1,2)", false));
	}
}
