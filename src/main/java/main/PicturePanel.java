package main;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Shows the image it was last given at (0,0); the actions change that image in place, so each
 * repaint shows their result.
 */
public class PicturePanel extends JPanel {
	BufferedImage image;

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null) {
			g.drawImage(image, 0, 0, null);
		}
	}

	public void drawPicture(BufferedImage image) {
		this.image = image;
		repaint();
	}

	public BufferedImage getImage() {
		return image;
	}
}
