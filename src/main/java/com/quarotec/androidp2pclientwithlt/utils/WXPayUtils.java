/*
 * Collects the fields of a payment the server has already prepared in WXPayBuilder and turns them
 * into a WeChat PayReq. build() wraps the builder itself, not a copy, so setters called after
 * build still change what toWXPayNotSign sends. Fields left unset are sent as null.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat payment of an order the server has already prepared and signed: the builder takes the
 * server's fields as they are, and toWXPayNotSign hands them to WeChat. WeChat answers in
 * wxapi.WXPayEntryActivity.
 */
public class WXPayUtils {
    private final WXPayBuilder mBuilder;

    private WXPayUtils(WXPayBuilder builder) {
        mBuilder = builder;
    }

    /** Sends the pay request (the signature is the server's, none is computed here). */
    public void toWXPayNotSign(Context ctx) {
        // The app id goes only to registerApp, which runs before sendReq.
        IWXAPI api = WXAPIFactory.createWXAPI(ctx, null);
        api.registerApp(mBuilder.appId);

        // Every field, sign included, is copied unchanged from the builder.
        PayReq req = new PayReq();
        req.appId = mBuilder.appId;
        req.partnerId = mBuilder.partnerId;
        req.prepayId = mBuilder.prepayId;
        req.packageValue = mBuilder.packageValue;
        req.nonceStr = mBuilder.nonceStr;
        req.timeStamp = mBuilder.timeStamp;
        req.sign = mBuilder.sign;
        api.sendReq(req);
    }

    /**
     * The fields are package-private and read directly by toWXPayNotSign. Each setter returns the
     * builder for chaining, as in new WXPayBuilder().setAppId(a).setSign(s).build().
     */
    public static class WXPayBuilder {
        String appId;
        String partnerId;
        String prepayId;
        String packageValue;
        String nonceStr;
        String timeStamp;
        String sign;

        public WXPayBuilder() {
        }

        public WXPayBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public WXPayBuilder setPartnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public WXPayBuilder setPrepayId(String prepayId) {
            this.prepayId = prepayId;
            return this;
        }

        public WXPayBuilder setPackageValue(String packageValue) {
            this.packageValue = packageValue;
            return this;
        }

        public WXPayBuilder setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
            return this;
        }

        public WXPayBuilder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public WXPayBuilder setSign(String sign) {
            this.sign = sign;
            return this;
        }

        public WXPayUtils build() {
            return new WXPayUtils(this);
        }
    }
}
