/*
 * Mutable int holder, starting at 0, that StressTask.execute fills with a response size.
 */
package stress;

public final class Counter {
    private int value = 0;

    public final void setValue(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
