package com.quarotec.androidp2pclientwithlt.protocol;

import android.os.Bundle;

import com.quarotec.androidp2pclientwithlt.HelpPageWebViewActivity;
import com.quarotec.androidp2pclientwithlt.LTUserClient;

/**
 * The user agreement, with the caller's ARG_TITLE. The caller's ARG_URL names the page online; the
 * app carries the same page in its assets, in the UI language as LoginActivity picks it, and shows
 * that one.
 */
public class UserProtocolActivity extends HelpPageWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(ARG_URL, LTUserClient.GetPlang() == 1
                ? "file:///android_asset/HelpHtml/user_protocol.html"
                : "file:///android_asset/HelpHtml/user_protocol_en.html");
        super.onCreate(savedInstanceState);
    }
}
