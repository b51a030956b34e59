/*
 * Connects the four @BindView toolbar fields of HelpPageWebViewActivity to their views and clears
 * them again. The one-argument constructor searches the activity's window decor view, so it has to
 * run after setContentView; unbind nulls the fields and may only succeed once.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HelpPageWebViewActivity_ViewBinding implements Unbinder
{
  private HelpPageWebViewActivity target;

  public HelpPageWebViewActivity_ViewBinding(HelpPageWebViewActivity target)
  {
    this(target, target.getWindow().getDecorView());
  }

  public HelpPageWebViewActivity_ViewBinding(HelpPageWebViewActivity target, View source)
  {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class, and the quoted
    // field text only feeds that error message. The WebView and progress bar are not bound here;
    // onCreate finds them with findViewById.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
  }

  @Override
  public void unbind()
  {
    HelpPageWebViewActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
  }
}
