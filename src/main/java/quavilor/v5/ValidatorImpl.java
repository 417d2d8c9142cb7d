package quavilor.v5;

import java.io.IOException;

/** Reads a declaration with the v5 rules: the same reading, creating the v5 classes. */
public class ValidatorImpl extends quavilor.v4.ValidatorImpl {
    /**
     * The implicit super() reads the table.
     */
    public ValidatorImpl() throws IOException {
    }

    @Override
    protected quavilor.v4.DataObjectRoot newIdentificare() {
        return new Identificare(this, null);
    }

    @Override
    protected quavilor.v4.DataObjectRoot newObligatie(quavilor.v4.DataObjectRoot parent) {
        // The cast holds: parents come from newIdentificare above, or are null.
        return new Obligatie(this, (DataObjectRoot)parent);
    }
}
