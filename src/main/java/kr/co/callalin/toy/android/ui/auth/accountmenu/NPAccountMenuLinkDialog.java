/*
 * Shows the "add device" step of the account menu, with one choice to send a link to another
 * device and one to receive a link from it. Send always opens platform selection. Receive checks
 * the session's agc id and opens either an already-added message or the confirm-code dialog. Each
 * choice shows the next dialog before calling onDismiss on this one. A back press, when
 * isProcessing is false, reopens the account menu dialog, so the user can step back up the menu.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.listener.NPListener;

public class NPAccountMenuLinkDialog extends NPAccountMenuDialogBase {
    private TextView accountMenuSendDeviceDesc;
    private Button accountMenuSendDeviceBtn;
    private TextView accountMenuReceiveDeviceDesc;
    private Button accountMenuReceiveDeviceBtn;

    public NPAccountMenuLinkDialog(Activity activity, NPListener listener) {
        super(activity, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_menu_select_link_device);
        setFrame();
        // setLayout must run before setOnClickListener, because the listeners attach to the button
        // fields that setLayout assigns; swapping the two calls would dereference null fields and
        // throw a NullPointerException.
        setLayout();
        setOnClickListener();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The parent menu is reopened only when isProcessing is false; while a request is in
        // progress, back runs only the inherited behavior and no new dialog appears.
        if (!isProcessing) {
            NPAccountMenuDialog dialog = new NPAccountMenuDialog(mActivity, listener);
            dialog.show();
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

    private void setLayout() {
        setTitle(localeManager.getString(R.string.npres_account_menu_add_device_btn));

        accountMenuSendDeviceDesc = findViewById(R.id.account_menu_select_link_other_device_code_desc);
        accountMenuSendDeviceBtn = findViewById(R.id.account_menu_select_link_other_device_code_btn);
        accountMenuReceiveDeviceDesc = findViewById(R.id.account_menu_select_receive_code_link_other_device_desc);
        accountMenuReceiveDeviceBtn = findViewById(R.id.account_menu_select_receive_code_link_other_device_btn);

        //텍스트 설정
        accountMenuSendDeviceDesc.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_desc));
        accountMenuSendDeviceBtn.setText(localeManager.getString(R.string.npres_account_menu_link_other_device));
        accountMenuReceiveDeviceDesc.setText(localeManager.getString(R.string.npres_account_menu_receive_other_device_desc));
        accountMenuReceiveDeviceBtn.setText(localeManager.getString(R.string.npres_account_menu_receive_other_device));

        // Colors are applied only when a color string is set, so the layout's own colors stay in
        // place otherwise; Color.parseColor throws IllegalArgumentException on a string it cannot
        // parse, for example "red1".
        if (NXStringUtil.isNotNull(textColor)) {
            accountMenuSendDeviceDesc.setTextColor(Color.parseColor(textColor));
            accountMenuReceiveDeviceDesc.setTextColor(Color.parseColor(textColor));
        }
        if (NXStringUtil.isNotNull(btnTextColor)) {
            accountMenuSendDeviceBtn.setTextColor(Color.parseColor(btnTextColor));
            accountMenuReceiveDeviceBtn.setTextColor(Color.parseColor(btnTextColor));
        }
        setImage(accountMenuSendDeviceBtn, BUTTON_IMG_NAME);
        setImage(accountMenuReceiveDeviceBtn, BUTTON_IMG_NAME);
    }

    @Override
    protected void setOnClickListener() {
        super.setOnClickListener();

        accountMenuSendDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isClickable gate wraps each button, so the next dialog is built only when
                // the base class reports that clicks are allowed.
                if (isClickable()) {

                    NPAccountMenuSelectPlatformDialog dialog =
                            new NPAccountMenuSelectPlatformDialog(mActivity, listener);
                    dialog.show();
                    onDismiss();
                }
            }
        });

        accountMenuReceiveDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickable()) {
                    //이미 등록되어있는 경우
                    if(NXStringUtil.isNotNull(sessionManager.getSession().getAgcId())){
                        NPAccountMenuMessageDialog dialog =
                                new NPAccountMenuMessageDialog(mActivity, NPAccountMenuMessageDialog.CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_LINK_DEVICE,localeManager.getString(R.string.npres_account_menu_receive_link_other_device_fail_already_add),listener);
                        dialog.show();
                    }else{
                        NPAccountConfirmCodeDialog dialog = new NPAccountConfirmCodeDialog(mActivity,listener);
                        dialog.show();
                    }
                    // onDismiss runs after either branch, so this dialog gives way only once the
                    // next one has been shown.
                    onDismiss();
                }
            }
        });
    }
}
