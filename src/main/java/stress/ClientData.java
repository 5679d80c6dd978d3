/*
 * Per-client state that LoadClient passes to each task and resets after every round.
 */
package stress;

public interface ClientData {
	
	public void reset();
	
	public ClientData copy();
	
}
