package com.quarotec.androidp2pclientwithlt.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quarotec.androidp2pclientwithlt.R;

/**
 * Input of a dotted IPv4 address (address, mask, gateway, DNS) as four number fields.
 */
public class IPInputWidget extends LinearLayout {
    private final EditText[] mParts = new EditText[4];

    public IPInputWidget(Context context) {
        this(context, null);
    }

    public IPInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.layout_ip_input_widget, this, true);
        mParts[0] = findViewById(R.id.et_ip_part0);
        mParts[1] = findViewById(R.id.et_ip_part1);
        mParts[2] = findViewById(R.id.et_ip_part2);
        mParts[3] = findViewById(R.id.et_ip_part3);
    }

    /** Fills the fields from "a.b.c.d"; missing parts (or a null address) leave fields empty. */
    public void setIP(String dotted) {
        String[] parts = dotted == null ? new String[0] : dotted.trim().split("\\.");
        for (int i = 0; i < mParts.length; i++) {
            mParts[i].setText(i < parts.length ? parts[i] : "");
        }
    }

    /** The four fields joined with dots; an empty field counts as 0. */
    public String getIP() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mParts.length; i++) {
            String s = mParts[i].getText().toString().trim();
            if (i > 0) sb.append('.');
            sb.append(s.isEmpty() ? "0" : s);
        }
        return sb.toString();
    }
}
