/*
 * Shows heap usage as used / allocated / max, in megabytes computed by dividing bytes by
 * 1,000,000, in a label that a background thread refreshes every two seconds. The constructor
 * starts that thread itself as a low-priority daemon, so the thread runs for as long as the JVM
 * does and does not keep the JVM alive. A popup on the label offers to request garbage collection
 * or finalization.
 */
package app.ui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public final class MemoryPanel extends JPanel implements ActionListener, MouseListener, Runnable {
	private final NumberFormat numberFormat = NumberFormat.getIntegerInstance();

	private String prefix = "Memory Usage: ";
	
	private final JLabel label = new JLabel();
	private final JPopupMenu popupMenu = new JPopupMenu();
	private final JMenuItem gcItem = new JMenuItem("Run GC");
	private final JMenuItem finalizeItem = new JMenuItem("Run Finalization");
	private int delayMillis = 2000;
	
	public MemoryPanel() {
		setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		add(label);
		popupMenu.add(gcItem);
		popupMenu.add(finalizeItem);
		gcItem.addActionListener(this);
		finalizeItem.addActionListener(this);
		label.addMouseListener(this);
		
		final Thread updateThread = new Thread(this);
		updateThread.setDaemon(true);
		updateThread.setPriority(Thread.MIN_PRIORITY);
		updateThread.start();
	}
	
	public final void run() {
		while (true) {
			final Runtime rt = Runtime.getRuntime();
			final long free = rt.freeMemory() / 1000000L;
			final long allocated = rt.totalMemory() / 1000000L;
			final long max = rt.maxMemory() / 1000000L;
			
			// Used is allocated minus free: with 300 MB allocated and 120 MB free, the label reads
			// 180 / 300 / max MB.
			label.setText(prefix + numberFormat.format(allocated - free) + " / " + numberFormat.format(allocated) + " / " + numberFormat.format(max) + " MB");
			
			try {
				// An interrupt only cuts this sleep short; the loop carries on with the next
				// refresh.
				Thread.sleep(delayMillis);
			} catch (InterruptedException e) {
			}
		}
	}

	public final void actionPerformed(ActionEvent event) {
		final Object src = event.getSource();
		
		if (src == gcItem) {
			Runtime.getRuntime().gc();
		} else if (src == finalizeItem) {
			Runtime.getRuntime().runFinalization();
		}
	}

	public final void mousePressed(MouseEvent event) {
		showPopup(event);
	}
	
	public final void mouseReleased(MouseEvent event) {
		showPopup(event);
	}
	
	public final void mouseClicked(MouseEvent event) {
	}
	
	public final void mouseEntered(MouseEvent event) {
	}
	
	public final void mouseExited(MouseEvent event) {
	}
	   
	private void showPopup(MouseEvent event) {
		// Which mouse event is the popup trigger differs by platform (press on some, release on
		// others), so both the press and release handlers call this check.
		if (event.isPopupTrigger()) {
			popupMenu.show(event.getComponent(), event.getX(), event.getY());
		}
	}
	
}
