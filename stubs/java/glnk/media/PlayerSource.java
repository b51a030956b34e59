// Part of the stand-in for the glnk P2P SDK's media player (vendor native SDK, served by no registry):
// what GlnkPlayer plays, a GlnkDataSource (live) or an AliOSSDataSource3 (cloud replay).
package glnk.media;

interface PlayerSource {
    /** Starts sending the stream to the player. */
    void open(GlnkPlayer player);

    void close();
}
