// Stand-in for the glnk P2P SDK's glnk.media.AView (vendor native SDK, served by no registry): the view
// GlnkPlayer shows its video in (through an AViewRenderer). The stand-in player does not decode
// pixels, so the view shows its background.
package glnk.media;

import android.content.Context;
import android.view.View;

public class AView extends View {
    public AView(Context context) {
        super(context);
    }
}
