/*
 * Shows the top account menu for the signed-in user and sends them on to the next account dialog.
 * On creation it shows a progress spinner and fetches user info. On success it builds the layout
 * and click handlers on the UI thread; on failure it forwards the error to the caller and closes.
 * The login type read at construction picks one of three layouts and decides which buttons exist.
 * Each button opens a follow-on dialog with the same listener and then closes this one, so the
 * caller's listener gets the final result from that chain.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

public class NPAccountMenuDialog extends NPAccountMenuDialogBase {
    /**
     * Read once in the constructor, so a later login change does not alter which layout or
     * handlers this instance uses.
     */
    private int loginType;
    private ImageView accountMenuCurrentLoginType;
    /**
     * Progress spinner shown from onCreate until the user-info callback returns.
     */
    NXProgressDialog dialog;

    private TextView accountMenuDesc;
    private LinearLayout linLayout;
    private Button accountMenuLinkAccountBtn;
    private Button accountMenuLinkOtherDeviceBtn;

    public NPAccountMenuDialog(Activity activity, NPListener listener) {
        super(activity, listener);
        dialog = new NXProgressDialog(mActivity);
        loginType = npAccount.getLoginType();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView comes after the base onCreate, which must request the no-title feature
        // before any content is set; setFrame then needs the inflated views.
        setContentView(R.layout.account_menu);

        setFrame();
        // This is the first menu screen, so the frame's back button is hidden; back and close both
        // end the menu with a cancel result.
        disableBackBtn(false);

        dialog.show();
        npAccount.getUserInfo(new NPListener() {
            @Override
            public void onResult(final NXToyResult nxToyResult) {
                // The user-info result may arrive off the main thread, and the callback touches
                // views, so it is posted to the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if(nxToyResult.errorCode == 0){
                            // setLayout must run before setOnClickListener, because the click
                            // setup uses the buttons that setLayout looks up.
                            setLayout();
                            setOnClickListener();
                        }else {
                            // The caller gets the original error code, text and detail under the
                            // ShowAccountMenu request code, and the menu closes.
                            if(listener != null){
                                listener.onResult(new NXToyResult(nxToyResult.errorCode,
                                        nxToyResult.errorText, nxToyResult.errorDetail,
                                        NXToyRequestType.ShowAccountMenu.getCode()));
                            }
                            onDismiss();
                        }
                    }
                });
            }
        });
    }

    // Text 설정
    final void setLayout(){
        setTitle(localeManager.getString(R.string.npres_account_menu_link_account_btn));
        accountMenuCurrentLoginType = (ImageView)findViewById(R.id.account_menu_current_login_type);
        accountMenuCurrentLoginType.setVisibility(View.VISIBLE);
        accountMenuDesc = (TextView) findViewById(R.id.account_menu_desc);
        // The format string gets the display name for the current login type; every branch below
        // uses this text, and the guest branch adds an extra line.
        String descText = String.format(localeManager.getString(R.string.npres_account_menu_desc), NPLoginUIUtil.getNameFromLoginType(loginType));
        accountMenuCurrentLoginType.setImageResource(NPLoginUIUtil.loginIconType(loginType));

        // The guest branch and the default branch share the account_menu_etc container and its
        // single button; only this branch looks up a second button.
        if(loginType == 9998){
            // gcid case
            linLayout = (LinearLayout) findViewById(R.id.account_menu_gcid);
            accountMenuLinkAccountBtn = (Button)findViewById(R.id.account_menu_gcid_link_account_btn);
            accountMenuLinkOtherDeviceBtn = (Button)findViewById(R.id.account_menu_link_other_device_btn);

            linLayout.setVisibility(View.VISIBLE);
            accountMenuDesc.setText(descText);
            accountMenuLinkAccountBtn.setText(localeManager.getString(R.string.npres_account_menu_change_account_btn));
            accountMenuLinkOtherDeviceBtn.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));
        }else if(loginType == 9999){
            // guest case
            linLayout = (LinearLayout) findViewById(R.id.account_menu_etc);
            accountMenuLinkAccountBtn = (Button) findViewById(R.id.account_menu_etc_link_account_btn);

            linLayout.setVisibility(View.VISIBLE);
            String guestLinkMessage = descText + "\n" + localeManager.getString(R.string.npres_account_menu_desc_guset);
            accountMenuDesc.setText(guestLinkMessage);
            accountMenuLinkAccountBtn.setText(localeManager.getString(R.string.npres_account_menu_link_account_btn));
        }else{
            // etc social, id case
            linLayout = (LinearLayout) findViewById(R.id.account_menu_etc);
            accountMenuLinkAccountBtn = (Button) findViewById(R.id.account_menu_etc_link_account_btn);

            linLayout.setVisibility(View.VISIBLE);
            accountMenuDesc.setText(descText);
            accountMenuLinkAccountBtn.setText(localeManager.getString(R.string.npres_account_menu_change_account_btn));
        }

        // Color overrides come from optional app string resources loaded in setFrame; when they
        // are absent, the layout's own colors stay.
        if(NXStringUtil.isNotNull(textColor)){
            accountMenuDesc.setTextColor(Color.parseColor(textColor));
        }

        setImage(accountMenuLinkAccountBtn, BUTTON_IMG_NAME);
        // The other-device button is only looked up in the 9998 branch, so it is styled only then.
        if(loginType == 9998) {
            setImage(accountMenuLinkOtherDeviceBtn, BUTTON_IMG_NAME);
        }

        if(NXStringUtil.isNotNull(btnTextColor)){
            accountMenuLinkAccountBtn.setTextColor(Color.parseColor(btnTextColor));
            if(loginType == 9998) {
                accountMenuLinkOtherDeviceBtn.setTextColor(Color.parseColor(btnTextColor));
            }
        }
    }

    @Override
    protected void setOnClickListener() {
        super.setOnClickListener();

        if(loginType == 9998){
            // Opens the link dialog for adding another device and passes the caller's listener, so
            // that dialog reports the result.
            accountMenuLinkOtherDeviceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isClickable()){
                        new NPAccountMenuLinkDialog(mActivity, listener).show();
                        onDismiss();
                    }
                }
            });

            // isClickable rejects a tap made within one second of the previous tap on any button
            // of this dialog, so a double tap opens only one follow-on dialog.
            accountMenuLinkAccountBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isClickable()){
                        new NPAccountMenuChangeDialog(mActivity, listener).show();
                        onDismiss();
                    }
                }
            });
        }else if(loginType == 9999) {
            // Guest and all other login types both go to the change dialog; they differ only in
            // the text set in setLayout.
            accountMenuLinkAccountBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isClickable()){
                        new NPAccountMenuChangeDialog(mActivity, listener).show();
                        onDismiss();
                    }
                }
            });

        }else{
            accountMenuLinkAccountBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isClickable()){
                        new NPAccountMenuChangeDialog(mActivity, listener).show();
                        onDismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Reports a cancel result with code 99999 under the ShowAccountMenu request before the
        // base handling, which closes the dialog unless isProcessing is set.
        listener.onResult(new NXToyResult(99999, localeManager.getString(R.string.npres_cancel), "", NXToyRequestType.ShowAccountMenu.getCode()));
        super.onBackPressed();
    }

    @Override
    public void onBackBtnClick() {
        // The frame's back button is hidden here, but if it is triggered it takes the close path,
        // a cancel result plus dismissal, rather than onBackPressed.
        super.onCloseBtnClick();
    }
    @Override
    public void onCloseBtnClick() {
        super.onCloseBtnClick();
    }
}
