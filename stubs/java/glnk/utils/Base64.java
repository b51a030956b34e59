// Stand-in for the glnk P2P SDK's glnk.utils.Base64 (vendor native SDK, served by no registry): standard Base64.
package glnk.utils;

public class Base64 {
    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    /** Decodes standard Base64, ignoring line breaks and other whitespace. */
    public static byte[] decode(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
