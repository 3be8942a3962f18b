/*
 * Stand-in for the phone's camera (a device), used by the QR scanner in place of the camera
 * preview: each preview frame is the image file named by the system property "camera.image"
 * (a path to a PNG/JPEG/GIF/BMP), handed over as its luminance plane (one byte per pixel, the
 * Y plane a camera preview gives). No property, no file or an unreadable file means no frame yet,
 * and the scanner keeps waiting. The file is read again for every frame, so changing the property
 * or the file is like pointing the camera at something else.
 */
package device.camera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class CameraFrames {

	public static final String IMAGE_PROPERTY = "camera.image";

	private CameraFrames() {
	}

	/** One preview frame: luminance, width * height bytes, row after row. */
	public static final class Frame {
		public final byte[] data;
		public final int width;
		public final int height;

		Frame(byte[] data, int width, int height) {
			this.data = data;
			this.width = width;
			this.height = height;
		}
	}

	/** The current preview frame, or null when the camera sees nothing. */
	public static Frame nextFrame() {
		String path = System.getProperty(IMAGE_PROPERTY);
		if (path == null) {
			return null;
		}
		BufferedImage image;
		try {
			image = ImageIO.read(new File(path));
		} catch (IOException e) {
			return null;
		}
		if (image == null) {
			return null;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
		byte[] y = new byte[width * height];
		for (int i = 0; i < argb.length; i++) {
			int p = argb[i];
			int r = (p >> 16) & 0xff;
			int g = (p >> 8) & 0xff;
			int b = p & 0xff;
			// BT.601 luma, as a camera's Y plane carries it
			y[i] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
		}
		return new Frame(y, width, height);
	}
}
