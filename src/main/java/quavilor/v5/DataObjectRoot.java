/*
 * Base of the v5 elements, narrowing the constructor to v5 validator and parent types.
 */
package quavilor.v5;

public abstract class DataObjectRoot extends quavilor.v4.DataObjectRoot {
    public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent) {
        super(validator, parent);
    }
}
