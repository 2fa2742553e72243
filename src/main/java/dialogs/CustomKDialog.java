/*
 * Collects a bin count and one of three ways to choose starting means for k-means clustering, then
 * hands both to the main frame. The Ok handler parses the text field, checks its range, checks
 * that a radio button is chosen, and maps the choice to an int code. Only after all of that does
 * it call KMeansClustering and close the dialog. A failed check or a thrown exception shows a
 * warning and leaves the dialog open for another try, while Cancel just disposes it.
 */
package dialogs;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import main.Ispe;

public class CustomKDialog extends JDialog implements ActionListener {
	/**
	 * Holds the last parsed value, even one that then fails the range check.
	 */
	int binCount = 1;
	JTextField bins;
	Ispe frame;
	ButtonGroup group;
	
	public CustomKDialog(Ispe mainFrame) {
		frame = mainFrame;
		setSize(300, 300);
		setTitle("Set K-Means Clustering Argument");
		setLocation(100,100);
		setLayout(new BorderLayout());
		
		JPanel north = new JPanel();
		JPanel center = new JPanel();
		JPanel south = new JPanel();

		JLabel lblBins = new JLabel("Number of bins to use:");
		bins = new JTextField("", 3);
		north.add(lblBins);
		north.add(bins);
		
        center.setLayout(new GridLayout(4, 1, 5, 5));
        
        JLabel initway = new JLabel("Choose starting means as follows:");
        JRadioButton mod = new JRadioButton("Modulo k");
        mod.setActionCommand("mod");
        JRadioButton space = new JRadioButton("Distribute over color space");
        space.setActionCommand("space");
        JRadioButton random = new JRadioButton("At random");
        random.setActionCommand("random");
        // No button starts selected, so getSelection returns null until the user picks one; the Ok
        // handler tests for that null.
        group = new ButtonGroup();
        group.add(mod);
        group.add(space);
        group.add(random);
        
        center.add(initway);
        center.add(mod);
        center.add(space);
        center.add(random);
		
		JButton ok = new JButton("Ok");
		ok.setActionCommand("ok");
		ok.addActionListener(this);
		JButton cancel = new JButton("Cancel");
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);
		south.add(ok);
		south.add(cancel);
		
		getContentPane().add(north,BorderLayout.NORTH);
		getContentPane().add(center,BorderLayout.CENTER);
		getContentPane().add(south,BorderLayout.SOUTH);
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		String ac = e.getActionCommand();
		if (ac.equals("ok")) {
			int init;
			// This catch covers a non-numeric field (NumberFormatException) and anything thrown by
			// KMeansClustering, and reports both with the same image-processing message.
			try {
				binCount = Integer.parseInt(bins.getText());
				// Accepts 0 to 255 inclusive; for example 12 passes, while 256 or -1 is refused.
				if (binCount >= 256 || binCount < 0) { 
					showError("The number of bins must be a number between 0 and 255!");
				}
				else if (group.getSelection() == null || group.getSelection().getActionCommand().equals("")) {
					showError("Please select a way to initialize the first clusters");						
				}
				else {
					String acc = group.getSelection().getActionCommand();
					// The codes passed on are: mod is 1, space is 2, and anything else (here only
					// random) is 3. For example, 12 bins with Distribute over color space calls
					// KMeansClustering(12, 2).
					if (acc.equals("mod")) { init = 1; }
					else if (acc.equals("space")) { init = 2; }
					else { init = 3; }
					
					frame.KMeansClustering(binCount, init);
					this.dispose();
				}
			} catch (Exception x) { showError("An error occured while processing the image!"); }
		}
		if (ac.equals("cancel")) {
			this.dispose();
		}
	}

	private void showError(String error) {
		JOptionPane.showMessageDialog(null, error, "Error!", JOptionPane.WARNING_MESSAGE);
	}
}
