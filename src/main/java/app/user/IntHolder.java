/*
 * Wraps one mutable int and exposes it through IntProvider's getValue.
 */
package app.user;

public class IntHolder implements common.IntProvider {

    public int content;

    public IntHolder(int content) {
        this.content = content;
    }

    @Override
    public int getValue() {
        return content;
    }
}
