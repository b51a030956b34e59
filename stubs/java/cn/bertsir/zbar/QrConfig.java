/*
 * Stand-in for the zbar scanner's QrConfig (cn.bertsir.zbar, not served by any registry): what
 * the scan screen shows. Built with
 * new QrConfig.Builder().setTitleText(..).setDesText(..).setOpenAlbumText(..).setShowInput(..).create().
 */
package cn.bertsir.zbar;

import java.io.Serializable;

public class QrConfig implements Serializable {

    static final String EXTRA_THIS_CONFIG = "extra_this_config";

    String titleText = "";
    /** Tip under the viewfinder, e.g. "put the QR code in the box". */
    String desText = "";
    /** Caption of the button that picks a picture from the album. */
    String openAlbumText = "";
    /** Whether the screen offers a button that hands it to OnScanResultCallback.onOpenInputDialog. */
    boolean showInput;

    public static class Builder {
        private final QrConfig config = new QrConfig();

        public Builder setTitleText(String text) { config.titleText = text; return this; }

        public Builder setDesText(String text) { config.desText = text; return this; }

        public Builder setOpenAlbumText(String text) { config.openAlbumText = text; return this; }

        public Builder setShowInput(boolean show) { config.showInput = show; return this; }

        public QrConfig create() { return config; }
    }
}
