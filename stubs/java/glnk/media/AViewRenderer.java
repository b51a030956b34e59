// Stand-in for the glnk P2P SDK's glnk.media.AViewRenderer (vendor native SDK, served by no registry):
// renders into an AView through a matrix (scale and position of the video in the view), which the
// app changes in place (getMatrix) or replaces (setMatrix).
package glnk.media;

import android.content.Context;
import android.graphics.Matrix;

public class AViewRenderer extends VideoRenderer {
    private final AView view;
    private final Matrix matrix = new Matrix();

    public AViewRenderer(Context context, AView view) {
        this.view = view;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix m) {
        matrix.set(m);
        view.postInvalidate();
    }
}
