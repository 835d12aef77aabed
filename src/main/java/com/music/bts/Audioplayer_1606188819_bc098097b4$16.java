package com.music.bts;

/**
 * Passes a resolved track back to the activity with the item it was requested for. Messages with
 * codes other than -3 and -1 have no effect.
 */
final class Audioplayer_1606188819_bc098097b4$16 implements TrackResolver.Listener {
    final Audioplayer_1606188819_bc098097b4 activity;
    final AudioItem item;

    Audioplayer_1606188819_bc098097b4$16(Audioplayer_1606188819_bc098097b4 activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        Audioplayer_1606188819_bc098097b4.access$3300(activity, item, resolvedTrack);
    }

    @Override
    public final void onMessage(String message, int code) {
        // Only codes -3 and -1 carry a text to keep
        if (code == -3 || code == -1) {
            activity.statusText = message;
        }
    }
}
