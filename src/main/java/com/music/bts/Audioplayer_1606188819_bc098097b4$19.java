package com.music.bts;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class Audioplayer_1606188819_bc098097b4$19 implements Runnable {
    final Audioplayer_1606188819_bc098097b4 activity;

    Audioplayer_1606188819_bc098097b4$19(Audioplayer_1606188819_bc098097b4 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
