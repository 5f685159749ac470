package com.calnelor.stub.server;

/*
 * Stands in for the pictures on the app's image hosts and for the image CDN's resize address,
 * which cannot be reached from here. A picture named like /pic/name-600x400.jpg is drawn at run
 * time in one colour taken from its name, at the size its name gives.
 */

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class Images {
	static final Pattern NAME = Pattern.compile("/([^/]+)-(\\d+)x(\\d+)\\.(png|gif|jpe?g)$");

	/** The picture a path names, or null when the path names none. */
	static BufferedImage picture(String path) {
		Matcher m = NAME.matcher(path);
		if (!m.find()) {
			return null;
		}
		int w = Integer.parseInt(m.group(2));
		int h = Integer.parseInt(m.group(3));
		int rgb = Color.HSBtoRGB((m.group(1).hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		return img;
	}

	static String format(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".png") ? "png" : p.endsWith(".gif") ? "gif" : "jpg";
	}

	static String contentType(String path) {
		String f = format(path);
		return f.equals("jpg") ? "image/jpeg" : "image/" + f;
	}

	static byte[] encode(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	static BufferedImage decode(byte[] bytes) throws IOException {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
		if (img == null) {
			return null;
		}
		BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				rgb.setRGB(x, y, img.getRGB(x, y));
			}
		}
		return rgb;
	}

	/** Scales to {@code width}, keeping the aspect ratio (nearest pixel). */
	static BufferedImage scale(BufferedImage src, int width) {
		int height = Math.max(1, src.getHeight() * width / src.getWidth());
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				out.setRGB(x, y, src.getRGB(x * src.getWidth() / width, y * src.getHeight() / height));
			}
		}
		return out;
	}
}
