// Stand-in for the glnk P2P SDK's glnk.cloud.AliOSSSourceCB (vendor native SDK, served by no registry):
// receives the records of an AliOSSConfigSource4 search, on its search thread.
package glnk.cloud;

public abstract class AliOSSSourceCB {
    public abstract void onFileLength(int length);

    /** One text record. */
    public abstract void onFileData(byte[] data);

    /** 0 done; 8001 unknown type; 8004 no cloud storage for the gid. */
    public abstract void onEnds(int errCode);
}
