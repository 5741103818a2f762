/*
 * Offers one int method that never returns, throwing a NullPointerException when called.
 */
package app.stub;

public class NullStub {
    public int unsupported() {
        throw null;
    }
}
