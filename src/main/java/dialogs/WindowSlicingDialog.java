/*
 * Asks for lower and upper grey-level bounds in a three-by-two grid and passes them to the main
 * frame's setSliceBounds. The grid fills row by row: a label and field per bound, then Ok and
 * Cancel. The fields start at 0 and 255. Each bound is parsed and range-checked on its own, and
 * the two are not compared, so they reach setSliceBounds in the order entered.
 */
package dialogs;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import main.Ispe;

public class WindowSlicingDialog extends JDialog implements ActionListener {
	int lowerBound = 0;
	int upperBound = 255;
	JTextField lBoundtf;
	JTextField rBoundtf;
	Ispe frame;
	
	public WindowSlicingDialog(Ispe mainFrame) {
		frame = mainFrame;
		setSize(300, 300);
		setTitle("Window Slicing Parameters");
		setLocation(100,100);
		GridLayout gl = new GridLayout(3,2,5,5);
		setLayout(gl);

		JLabel lBound = new JLabel("Lower Bound:");
		lBoundtf = new JTextField(""+lowerBound, 3);
		JLabel rBound = new JLabel("Upper Bound:");
		rBoundtf = new JTextField(""+upperBound, 3);
		JButton ok = new JButton("Ok");
		ok.setActionCommand("ok");
		ok.addActionListener(this);
		JButton cancel = new JButton("Cancel");
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);
		
		getContentPane().add(lBound);
		getContentPane().add(lBoundtf);
		getContentPane().add(rBound);
		getContentPane().add(rBoundtf);
		getContentPane().add(ok);
		getContentPane().add(cancel);
		
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		String ac = e.getActionCommand();
		if (ac.equals("ok")) {
			try {
				// The field keeps this value even if a later check fails.
				lowerBound = Integer.parseInt(lBoundtf.getText());
				if (lowerBound >= 256 || lowerBound < 0) { 
					showError("The lower bound must be a number between 0 and 255!");
					// Returning early skips reading the upper field once the lower bound is
					// refused.
					return;
				}
				// The nested try gives a bad upper value its own message; an exception thrown by
				// setSliceBounds also lands in this inner catch and is shown as an upper-bound
				// parse error.
				try {
					upperBound = Integer.parseInt(rBoundtf.getText());
					if (upperBound < 256 && upperBound >= 0) { 
						frame.setSliceBounds(lowerBound,upperBound);
						this.dispose();
					} else {
						showError("The upper bound must be a number between 0 and 255!");
					}
				} catch (Exception x) { showError("An error occured while parsing the upper bound!"); }
			} catch (Exception x) { showError("An error occured while parsing the lower bound!"); }
		}
		if (ac.equals("cancel")) {
			this.dispose();
		}
	}

	private void showError(String error) {
		JOptionPane.showMessageDialog(null, error, "Error!", JOptionPane.WARNING_MESSAGE);
	}
}
