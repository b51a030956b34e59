// Stand-in for the glnk P2P SDK's glnk.client.RecPlayCtrl (vendor native SDK, served by no registry):
// the control codes of GlnkChannel.remoteFileCtrlRequest2.
package glnk.client;

public class RecPlayCtrl {
    /** value unused; date = (y<<16)|(mo<<8)|d, time = (h<<16)|(mi<<8)|s. */
    public static final int Play_Ctrl_SeekTo = 1;
    /** value = how many times slower the replay runs (1 = normal speed). */
    public static final int Play_Ctrl_Minus = 2;
}
