package com.telnodor.Vacuum.ui;

// Maps each TransferState value (counted from 1) to its switch case
final class ActionOrdinalMap {
    /**
     * Index is a TransferState constant minus 1. Constants outside 1..length throw here, since
     * only NoSuchFieldError is caught.
     */
    static final int[] ordinals = new int[TransferState.values().length];

    static {
        // Each entry is guarded on its own, so a constant missing at run time leaves only its slot
        // at 0. For example, FAILED - 1 holds case 2.
        try { ordinals[TransferState.REQUEST_SENT - 1] = 1; } catch (NoSuchFieldError e) { }
        try { ordinals[TransferState.FAILED - 1] = 2; } catch (NoSuchFieldError e) { }
        try { ordinals[TransferState.PROGRESS - 1] = 3; } catch (NoSuchFieldError e) { }
        try { ordinals[TransferState.ACCEPTED - 1] = 4; } catch (NoSuchFieldError e) { }
        try { ordinals[TransferState.DECLINED - 1] = 5; } catch (NoSuchFieldError e) { }
        try { ordinals[TransferState.CANCELLED - 1] = 6; } catch (NoSuchFieldError e) { }
        try { ordinals[TransferState.COMPLETED - 1] = 7; } catch (NoSuchFieldError e) { }
    }
}
