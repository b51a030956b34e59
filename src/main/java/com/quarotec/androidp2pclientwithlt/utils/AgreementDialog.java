package com.quarotec.androidp2pclientwithlt.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.R;

/**
 * Agreement dialog shown before first use: a title, the agreement text (its spans are clickable
 * links) and two buttons. A tap on either button goes to the click listener (it tells them apart by
 * R.id.tv_dialog_ok / R.id.tv_dialog_no) and then closes the dialog.
 */
public class AgreementDialog extends Dialog implements View.OnClickListener {
    private final CharSequence mContent;
    private final String mTitle;
    private String mOkName;
    private String mCancelName;
    private View.OnClickListener mListener;

    /**
     * content is shown when given, else plainContent.
     */
    public AgreementDialog(Context context, SpannableString content, String plainContent, String title) {
        super(context);
        mContent = content != null ? content : plainContent;
        mTitle = title;
    }

    public AgreementDialog setBtName(String ok, String cancel) {
        mOkName = ok;
        mCancelName = cancel;
        return this;
    }

    public AgreementDialog setOnClickListener(View.OnClickListener l) {
        mListener = l;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);

        TextView title = findViewById(R.id.tv_dialog_title);
        TextView content = findViewById(R.id.tv_dialog_content);
        TextView ok = findViewById(R.id.tv_dialog_ok);
        TextView no = findViewById(R.id.tv_dialog_no);

        title.setText(mTitle);
        content.setText(mContent);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        if (mOkName != null) ok.setText(mOkName);
        if (mCancelName != null) no.setText(mCancelName);
        ok.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClick(v);
        }
        dismiss();
    }
}
