// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable, whose decoder is a native
// library that cannot load on a desktop JVM: shows the file's picture (its first frame) without
// animating it.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

	/** Throws IOException when the file is null, missing or not a picture. */
	public GifDrawable(File file) throws IOException {
		super(decode(file));
	}

	private static Bitmap decode(File file) throws IOException {
		// A null file gives IOException here; the library's constructor calls file.getPath() and
		// so throws NullPointerException.
		if (file == null || !file.isFile()) {
			throw new IOException("No such file: " + file);
		}
		Bitmap bitmap;
		FileInputStream in = new FileInputStream(file);
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			throw new IOException("Not a picture: " + file);
		}
		return bitmap;
	}
}
