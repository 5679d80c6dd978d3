/*
 * Public class with a no-argument constructor whose setup method prints one line.
 */
package stress.method;

public class DummyClass {
	public DummyClass() {
		super();
	}
	
	public void setup() {
		System.out.println("DummyClass.setup() called");
	}
}
