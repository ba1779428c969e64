package barcode.scanner.model;

/**
 * Verification details of one decoded barcode: codeword and block counts and the error
 * correction bytes before and after correction (null when there are no codewords).
 */
public class DecodeDetails {

    private final int codewords;
    private final int shortBlocks;
    private final int longBlocks;
    private final int dataBlocks;
    private final int ecBlocks;
    /**
     * The arrays are stored as given, without copying, so later changes to the caller's arrays
     * show through here.
     */
    private final byte[] eccBefore;
    private final byte[] eccAfter;

    public DecodeDetails(int codewords, int shortBlocks, int longBlocks, int dataBlocks, int ecBlocks, byte[] eccBefore, byte[] eccAfter) {
        this.codewords = codewords;
        this.shortBlocks = shortBlocks;
        this.longBlocks = longBlocks;
        this.dataBlocks = dataBlocks;
        this.ecBlocks = ecBlocks;
        this.eccBefore = eccBefore;
        this.eccAfter = eccAfter;
    }
}
