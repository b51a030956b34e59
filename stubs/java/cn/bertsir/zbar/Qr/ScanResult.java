/* Stand-in for the zbar scanner's Qr.ScanResult (cn.bertsir.zbar, not served): the decoded text. */
package cn.bertsir.zbar.Qr;

public class ScanResult {

    private final String content;

    public ScanResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
