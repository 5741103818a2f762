/*
 * Brings WeChat's reply back into the app. WeChat opens the activity with an intent, and the SDK
 * object parses it and calls onResp on this handler. onResp turns the error code into a short
 * string, broadcasts it inside this package and closes the activity.
 */
package com.belribex.coloring_girl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belribex.third_helper.share.WXShareReceiver;
import com.plugin.sharehelper.StringRes;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this activity with its reply to a share; the result goes on to WXShareReceiver as
 * "0" (sent), "1" (cancelled) or the error code.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The last argument asks the SDK to check WeChat's signature; handleIntent dispatches to
        // onReq or onResp on this handler.
        WXAPIFactory.createWXAPI(this, getString(StringRes.wx_app_id), true).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The mapping runs like this: ERR_OK gives "0", ERR_USER_CANCEL gives "1", and any other
        // code passes through as its decimal text.
        String text = resp.errCode == BaseResp.ErrCode.ERR_OK ? "0"
                : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "1" : String.valueOf(resp.errCode);
        Intent intent = new Intent(WXShareReceiver.ACTION_SHARE_RESULT).setPackage(getPackageName());
        sendBroadcast(intent.putExtra(WXShareReceiver.EXTRA_RESULT, text));
        // Finishing right away keeps the activity from staying on screen once the result is passed
        // on.
        finish();
    }
}
