package quavilor.v4;

import quavilor.Parameters;

/**
 * An element of the declaration: checkTag runs at its start tag, aggregation at its end tag.
 */
public abstract class DataObjectRoot {
    protected ValidatorImpl _validator;
    protected DataObjectRoot _parent;
    protected Parameters _params;

    public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent) {
        _validator = validator;
        _parent = parent;
        // Shares the validator's table rather than reading statusTable.txt again.
        _params = validator._params;
    }

    /**
     * codTag is 0 for declaratie and 1 for obligatie, as ValidatorImpl passes it.
     */
    public abstract void checkTag(int codTag);

    public abstract void aggregation(int codTag);

    public abstract void initialization();

    /** Starts the tag afresh. */
    protected void startValidation(int codTag) {
        initialization();
    }

    protected void endValidation(int codTag) {
    }
}
