package dec;

/**
 * Upper bound for totalPlata_A; fifteen nines fit easily in a long.
 */
public class DECConst {
    /** The largest 15-digit amount. */
    public static final long LONG_15 = 999999999999999L;
}
