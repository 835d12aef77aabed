package com.music.bts;

final class Audioplayer_1606188819_bc098097b4$17 implements TrackDetailsCallback {
    final Audioplayer_1606188819_bc098097b4 activity;
    final AudioItem item;

    Audioplayer_1606188819_bc098097b4$17(Audioplayer_1606188819_bc098097b4 activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails details) {
        activity.removeDialog(3);
        Audioplayer_1606188819_bc098097b4.access$5300(activity);
        activity.infoTitle = item.title;
        // A null details object still opens the dialog, with artist, album and genre left blank.
        if (details != null) {
            activity.infoArtist = details.artist;
            activity.infoAlbum = details.album;
            activity.infoGenre = details.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1606188819_bc098097b4.access$5100(activity);
        activity.showingTrackInfo = true;
        Audioplayer_1606188819_bc098097b4.access$5500(activity);
        activity.showDialog(2);
    }
}
