/*
 * Opens a window with a DrawPanel inside a scroll pane and fills it with the histogram and ideal
 * count given to the constructor. Its menu closes the window or hides and shows the ideal line.
 * The constructor makes the window visible itself before passing the data on, and closing the
 * window disposes only this frame.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class HistogramViewer extends JFrame implements ActionListener {
	Color rood, blauw;
	int[] histogram;
	int ideal;
	JPanel drawPanel;
	DrawPanel d;
	
	public HistogramViewer(int[] histogram, int ideal) {
		super();
		
		setSize(300, 800);
		setTitle("Image Histogram");
		setBackground(Color.WHITE);
		this.histogram = histogram;
		this.ideal = ideal;
		setLocation(100, 100);
		// The menu is built before the content is added, so setJMenuBar runs before pack sizes the
		// frame.
		maakMenu();
		
		drawPanel = new JPanel();
		drawPanel.setLayout(new BorderLayout());
		d = new DrawPanel();
		drawPanel.add(BorderLayout.CENTER,d);
		JScrollPane scroller = new JScrollPane(drawPanel);
		// The scroll pane asks for 300 by 800, matching the sizes set on the frame and on
		// DrawPanel, and pack uses this size.
		scroller.setPreferredSize(new Dimension(300,800));
		setLayout(new BorderLayout());
		add(scroller,BorderLayout.CENTER);
		
		pack();
		setVisible(true);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		// Both calls forward to the DrawPanel, which stores the values and repaints.
		drawHistogram(histogram);
		drawIdeal(ideal);
	}
	
	public void drawHistogram(int[] histogram) {
		d.drawHistogram(histogram);
	}
	
	public void drawIdeal(int ideal) {
		d.drawIdeal(ideal);
	}
	
	private void maakMenu() {
		// Create the menu bar.
		JMenuBar bar = new JMenuBar();
		
		// File Menu
		JMenu menu = new JMenu("File");
		JMenuItem item = new JMenuItem("Close");
		item.setActionCommand("close");
		menu.add(item);
		item.addActionListener(this);
		bar.add(menu);
		
		// View Menu
		menu = new JMenu("View");
		item = new JMenuItem("Histogram Only");
		item.setActionCommand("histonly");
		menu.add(item);
		item.addActionListener(this);
		item = new JMenuItem("Histogram And Ideal Line");
		item.setActionCommand("histandideal");
		item.addActionListener(this);
		menu.add(item);
		bar.add(menu);
	
		setJMenuBar(bar);
	}

	/**
	 * Each command is tested separately; histonly and histandideal only flip the DrawPanel flag,
	 * so the stored ideal count survives switching back and forth.
	 */
	public void actionPerformed(ActionEvent e) {
		String ac = e.getActionCommand();
		if (ac.equals("close")) {
			dispose();
		}
		if (ac.equals("histonly")) {
			d.clearIdeal();
		}
		if (ac.equals("histandideal")) {
			d.drawIdeal();
		}
	}
}
