package app.ui;

import java.util.Comparator;

import s.DecoderInfo;

/**
 * Kind 13: puts software-only decoders first (the per-channel "Software" decoder choice); the
 * sort is stable, so the library's order stays within each part.
 */
public final class DecoderComparator implements Comparator {
    public final int kind;

    public DecoderComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        // Negating puts true first, since Boolean.compare orders false before true.
        return Boolean.compare(!((DecoderInfo) a).softwareOnly, !((DecoderInfo) b).softwareOnly);
    }
}
