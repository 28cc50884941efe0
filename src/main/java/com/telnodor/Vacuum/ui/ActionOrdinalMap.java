package com.telnodor.Vacuum.ui;

// Maps each TransferStatus2 value (counted from 1) to its switch case
final class ActionOrdinalMap {
    /**
     * Index is a TransferStatus2 constant minus 1. Constants outside 1..length throw here, since
     * only NoSuchFieldError is caught.
     */
    static final int[] ordinals = new int[TransferStatus2.values().length];

    static {
        // Each entry is guarded on its own, so a constant missing at run time leaves only its slot
        // at 0. For example, SEVENTH - 1 holds case 2.
        try { ordinals[TransferStatus2.FIRST - 1] = 1; } catch (NoSuchFieldError e) { }
        try { ordinals[TransferStatus2.SEVENTH - 1] = 2; } catch (NoSuchFieldError e) { }
        try { ordinals[TransferStatus2.SECOND - 1] = 3; } catch (NoSuchFieldError e) { }
        try { ordinals[TransferStatus2.FIFTH - 1] = 4; } catch (NoSuchFieldError e) { }
        try { ordinals[TransferStatus2.SIXTH - 1] = 5; } catch (NoSuchFieldError e) { }
        try { ordinals[TransferStatus2.FOURTH - 1] = 6; } catch (NoSuchFieldError e) { }
        try { ordinals[TransferStatus2.THIRD - 1] = 7; } catch (NoSuchFieldError e) { }
    }
}
