/*
 * Shows the code a user enters on another device to link it to the current account, taken from a
 * token-creation result passed in by the caller. The layout is built once in onCreate. On success
 * the 16-character token appears in four groups; otherwise a failure message takes its place. Back
 * returns to the platform-selection dialog, and close reports a cancel result through the base
 * class.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.api.result.NXToyCreateMGTokenForGcidResult;
import kr.co.callalin.toy.listener.NPListener;

public class NPAccountMenuGenerateCodeDialog extends NPAccountMenuDialogBase {
    private TextView accountMenuReceiveCodeLinkOtherDeviceDesc;
    private TextView accountMenuReceiveCodeLinkOtherDevice;
    /**
     * Must be non-null; setLayout reads errorCode and, on success, result.mgToken.
     */
    private NXToyCreateMGTokenForGcidResult result;
    private String code;

    public NPAccountMenuGenerateCodeDialog(Activity activity, NXToyCreateMGTokenForGcidResult nxToyResult, NPListener listener){
        super(activity, listener);
        this.result = nxToyResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_menu_receive_code_link_other_device);

        setFrame();
        setLayout();
        setOnClickListener();
    }

    @Override
    public void onBackPressed() {
        // The base handles the press first; then, unless isProcessing is set, the
        // platform-selection dialog opens with the same listener.
        super.onBackPressed();
        if(!isProcessing){
            new NPAccountMenuSelectPlatformDialog(mActivity, listener).show();
        }
    }

    @Override
    public void onBackBtnClick() {
        super.onBackBtnClick();
    }

    @Override
    public void onCloseBtnClick() {
        super.onCloseBtnClick();
    }

    private void setLayout(){
        setTitle(localeManager.getString(R.string.npres_account_menu_add_device_btn));
        accountMenuReceiveCodeLinkOtherDeviceDesc = (TextView)findViewById(R.id.account_menu_receive_code_link_other_device_desc);
        accountMenuReceiveCodeLinkOtherDevice = (TextView)findViewById(R.id.account_menu_receive_code_link_other_device);

        if(NXStringUtil.isNotNull(textColor)){
            accountMenuReceiveCodeLinkOtherDeviceDesc.setTextColor(Color.parseColor(textColor));
            accountMenuReceiveCodeLinkOtherDevice.setTextColor(Color.parseColor(textColor));
        }

        if(result.errorCode == 0){
            // The token must have at least 16 characters or substring throws, and any characters
            // past 16 are not shown. For "ABCD1234EFGH5678" the text is "ABCD 1234 EFGH 5678".
            String codeStr = result.result.mgToken;
            // show the token as four groups of four characters
            code = (codeStr.substring(0,4) + " " + codeStr.substring(4,8)+ " " +
                    codeStr.substring(8, 12)+ " " + codeStr.substring(12, 16));
            accountMenuReceiveCodeLinkOtherDeviceDesc.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_code_desc));
            accountMenuReceiveCodeLinkOtherDevice.setText(code);
        }else{
            // On failure the description line is hidden and the message is shown where the code
            // would be, at a smaller 12 sp size.
            accountMenuReceiveCodeLinkOtherDeviceDesc.setVisibility(View.GONE);
            accountMenuReceiveCodeLinkOtherDevice.setText(localeManager.getString(R.string.npres_account_menu_receive_link_other_device_fail_already_add));
            accountMenuReceiveCodeLinkOtherDevice.setTextSize(12);
        }
    }
}
