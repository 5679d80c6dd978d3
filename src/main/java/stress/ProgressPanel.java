package stress;

import app.time.TimeFormatter;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * GUI component that shows a Go button, the number of requests so far,
 * the elapsed time and a progress bar.
 */
public final class ProgressPanel extends JPanel implements Runnable {

	private final JButton goButton = new JButton(" Go ");
	private final JLabel requestCountLabel = new JLabel("(TBD)");
	private final JLabel elapsedLabel = new JLabel();
	private final JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL);

	private long startTime;
	private volatile boolean running = false;
	private TimeFormatter durationFormatter = new TimeFormatter();

	/**
	 * Constructor sets up GUI components.
	 */
	public ProgressPanel() {
		setLayout(new FlowLayout());
		add(goButton);

		final JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		
		final JPanel requestsPanel = new JPanel();
		requestsPanel.setLayout(new FlowLayout());
		requestsPanel.add(new JLabel("# requests so far: "));
		requestsPanel.add(requestCountLabel);
		leftPanel.add(requestsPanel, BorderLayout.NORTH);
		
		final JPanel elapsedPanel = new JPanel();
		elapsedPanel.setLayout(new FlowLayout());
		elapsedPanel.add(new JLabel("elapsed time: "));
		elapsedPanel.add(elapsedLabel);
		leftPanel.add(elapsedPanel, BorderLayout.SOUTH);
		
		add(leftPanel);

		progressBar.setPreferredSize(new Dimension(200, 20));
		add(progressBar);
	}

	/**
	 * Starts the timer and sets the indicator that the
	 * running process has indeterminate length and so
	 * we can't expect the progress bar to reflect the
	 * completion state of the task.
	 */
	public final void start() {
		// Each call starts another updater thread. Minimum priority means it competes less for the
		// CPU than other threads.
		progressBar.setIndeterminate(true);

		running = true;
		startTime = System.currentTimeMillis();
		Thread runner = new Thread(this);
		runner.setPriority(Thread.MIN_PRIORITY);
		runner.start();
	}

	/**
	 * Stops the bouncing of the progress bar and the timer.
	 */
	public final void stop() {
		// The updater sees the flag on its next pass, up to 500 ms later, and then clears the
		// elapsed label.
		running = false;
		progressBar.setIndeterminate(false);
	}

	/**
	 * Returns the Go button.
	 * @return   button component
	 */
	public final JButton getGoButton() {
		return goButton;
	}

	/**
	 * Run method of the timer thread will update the elapsed time
	 * in the panel.
	 */
	@Override
	public final void run() {
		while (running) {
			final long elapsedTime = System.currentTimeMillis() - startTime;
			SwingUtilities.invokeLater(() -> elapsedLabel.setText(durationFormatter.format(elapsedTime)));
			try {
				// Refreshes twice a second. An interrupt only cuts the wait short, and the loop
				// keeps running while the flag is true.
				Thread.sleep(500);
		  	} catch (InterruptedException ex) {
		    }
		}
		SwingUtilities.invokeLater(() -> elapsedLabel.setText(""));
  }
}
