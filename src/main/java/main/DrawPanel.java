/*
 * Paints a 256-bar histogram in blue, one pixel column per grey level from x 10 to 265, rising
 * from a baseline at y 795. It can also draw a red horizontal line for an ideal count. Bar heights
 * are counts divided by factor using integer division, so a count of 1000 reaches y 595. histogram
 * must be set through drawHistogram before the first paint.
 */
package main;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

public class DrawPanel extends JPanel {
	Color rood, blauw;
	/**
	 * Starts true; drawIdeal(int) only stores the count, while the no-argument drawIdeal and
	 * clearIdeal switch the line on and off.
	 */
	boolean ideal = true;
	int iIdeal;
	int[] histogram;
	int y1 = 795;
	int factor = 5;

	public DrawPanel() {
		super();
		
		setSize(300, 800);
		setVisible(true);
		setBackground(Color.WHITE);
		rood = new Color(255,0,0);
		blauw = new Color(0,0,255);
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		g.setColor(blauw);
		for (int i=0;i<256;i++) {
			int x = 10+i;
			int y2 = y1-(histogram[i]/factor);
			g.drawLine(x,y1,x,y2);
		}
		if (ideal) {
			g.setColor(rood);
			int y = y1 - (iIdeal/factor);
			g.drawLine(10,y,266,y);
		}
	}
	
	public void drawHistogram(int[] histogram) {
		this.histogram = histogram;
		repaint();
	}
	
	public void drawIdeal(int ideal) {
		iIdeal = ideal;
		repaint();
	}
	
	public void clearIdeal() {
		ideal = false;
		repaint();
	}

	public void drawIdeal() {
		ideal = true;
		repaint();
	}
}
