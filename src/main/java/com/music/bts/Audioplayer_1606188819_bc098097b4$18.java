package com.music.bts;

/**
 * Opens the track info dialog with only the title and description. Artist, album, genre and
 * comment are set to empty strings.
 */
final class Audioplayer_1606188819_bc098097b4$18 implements Runnable {
    final Audioplayer_1606188819_bc098097b4 activity;
    final AudioItem item;

    Audioplayer_1606188819_bc098097b4$18(Audioplayer_1606188819_bc098097b4 activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1606188819_bc098097b4.access$5300(activity);
        Audioplayer_1606188819_bc098097b4.access$5500(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1606188819_bc098097b4.access$5100(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
