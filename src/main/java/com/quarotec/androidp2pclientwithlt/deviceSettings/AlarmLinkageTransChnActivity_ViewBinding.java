/*
 * Binds the views of an AlarmLinkageTransChnActivity layout to that activity's fields by resource
 * id, and clears them again on unbind. The activity's et_ftp_ and et_smtp_ line edits, its save
 * button, its toolbar parts and its loading spinner all come from one lookup pass in the
 * constructor. After that pass the activity can read and write these views directly. The binding
 * keeps only the target activity, and it uses that reference to tell whether unbind has already
 * run.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import deadline.statebutton.StateButton;

public class AlarmLinkageTransChnActivity_ViewBinding implements Unbinder {
  private AlarmLinkageTransChnActivity target;

  /**
   * Searches the window's decor view, which holds the content only once the activity has called
   * setContentView; calling this earlier makes the first required lookup throw.
   */
  public AlarmLinkageTransChnActivity_ViewBinding(AlarmLinkageTransChnActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AlarmLinkageTransChnActivity_ViewBinding(AlarmLinkageTransChnActivity target, View source) {
    // The target is stored before any lookup, so if a lookup throws, the binding is left
    // half-filled and should not be used.
    this.target = target;

    // Each call throws when the id is absent or the view is not the given type; the quoted text
    // names the field in that message. The lookups run in order, so the first missing view stops
    // all the ones after it.
    target.et_ftp_ServerIP = Utils.findRequiredViewAsType(source, R.id.et_ftp_ServerIP, "field 'et_ftp_ServerIP'", SjLineEdit.class);
    target.et_ftp_ServerPort = Utils.findRequiredViewAsType(source, R.id.et_ftp_ServerPort, "field 'et_ftp_ServerPort'", SjLineEdit.class);
    target.et_ftp_Username = Utils.findRequiredViewAsType(source, R.id.et_ftp_Username, "field 'et_ftp_Username'", SjLineEdit.class);
    target.et_ftp_Password = Utils.findRequiredViewAsType(source, R.id.et_ftp_Password, "field 'et_ftp_Password'", SjLineEdit.class);
    target.et_ftp_FilePath = Utils.findRequiredViewAsType(source, R.id.et_ftp_FilePath, "field 'et_ftp_FilePath'", SjLineEdit.class);
    target.et_smtp_ServerIP = Utils.findRequiredViewAsType(source, R.id.et_smtp_ServerIP, "field 'et_smtp_ServerIP'", SjLineEdit.class);
    target.et_smtp_ServerPort = Utils.findRequiredViewAsType(source, R.id.et_smtp_ServerPort, "field 'et_smtp_ServerPort'", SjLineEdit.class);
    target.et_smtp_Username = Utils.findRequiredViewAsType(source, R.id.et_smtp_Username, "field 'et_smtp_Username'", SjLineEdit.class);
    target.et_smtp_Password = Utils.findRequiredViewAsType(source, R.id.et_smtp_Password, "field 'et_smtp_Password'", SjLineEdit.class);
    target.et_smtp_FromEmail = Utils.findRequiredViewAsType(source, R.id.et_smtp_FromEmail, "field 'et_smtp_FromEmail'", SjLineEdit.class);
    target.et_smtp_ToEmail = Utils.findRequiredViewAsType(source, R.id.et_smtp_ToEmail, "field 'et_smtp_ToEmail'", SjLineEdit.class);
    target.et_smtp_CcEmail = Utils.findRequiredViewAsType(source, R.id.et_smtp_CcEmail, "field 'et_smtp_CcEmail'", SjLineEdit.class);
    target.et_smtp_Subject = Utils.findRequiredViewAsType(source, R.id.et_smtp_Subject, "field 'et_smtp_Subject'", SjLineEdit.class);
    // The save button is a StateButton, so the field in the activity must have that type or the
    // call fails.
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", StateButton.class);
    // The field is named toolbar_normal, but the id is id_toolbar_normal, so renaming either one
    // means changing this line as well.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.wait_spin_view = Utils.findRequiredViewAsType(source, R.id.wait_spin_view, "field 'wait_spin_view'", LoadingSpinView.class);
  }

  @Override
  public void unbind() {
    // A copy is taken, then the shared reference is cleared, so a repeated unbind sees null and
    // throws.
    AlarmLinkageTransChnActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field in turn releases the line edits that hold the entered text. Any later
    // access from the activity gets null.
    target.et_ftp_ServerIP = null;
    target.et_ftp_ServerPort = null;
    target.et_ftp_Username = null;
    target.et_ftp_Password = null;
    target.et_ftp_FilePath = null;
    target.et_smtp_ServerIP = null;
    target.et_smtp_ServerPort = null;
    target.et_smtp_Username = null;
    target.et_smtp_Password = null;
    target.et_smtp_FromEmail = null;
    target.et_smtp_ToEmail = null;
    target.et_smtp_CcEmail = null;
    target.et_smtp_Subject = null;
    target.btn_save = null;
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    // The spinner is the last field released, which matches the order of the lookups.
    target.wait_spin_view = null;
  }
}
