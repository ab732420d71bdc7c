/*
 * Shows a single result message and routes confirm and back according to resultMessageType. That
 * type and the text are fixed by the constructor, then read by setLayout during onCreate and again
 * by onBackPressed. Type 0 reveals a text-only panel. Types 1 to 3 reveal a text-with-button panel
 * and attach that button's listener inside setLayout. The link dialog and the platform-selection
 * dialog both create this dialog, choosing the type so that back and confirm lead to the right
 * previous step.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.listener.NPListener;

public class NPAccountMenuMessageDialog extends NPAccountMenuDialogBase {
    //상황별 CASE 설정 (텍스트 or 버튼 동작)
    public static final int CODE_ACCOUNT_MENU_RESULT_TYPE_TEXT = 0;
    /**
     * Type 0 is text only, with no button. Types 1 and 2 get a confirm button that opens the link
     * dialog. Type 3 gets a confirm button that closes as close does. On back press, types 0, 1 and 3 go to
     * platform selection and type 2 goes to the link dialog.
     */
    public static final int CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_OS_SELECT = 1;
    public static final int CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_LINK_DEVICE = 2;
    public static final int CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_CLOSE_DIALOG = 3;

    /**
     * Any value other than 0 to 3 matches no case in setLayout or onBackPressed, so no panel is
     * made visible, no button is bound, and back opens no further dialog.
     */
    private int resultMessageType;
    private String resultMessage;

    private TextView accountMenuMessage;
    private LinearLayout linearLayout;

    private Button accountMenuMessageBtn;

    public NPAccountMenuMessageDialog(Activity activity, int resultMessageType, String resultMessage, NPListener listener) {
        super(activity, listener);
        this.resultMessageType = resultMessageType;
        this.resultMessage = resultMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_menu_message);
        setFrame();
        setLayout();
        // This class does not override setOnClickListener, so this call runs the inherited one;
        // the type-specific confirm button is bound in setLayout instead.
        setOnClickListener();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!isProcessing) {
            // The switch has no default branch, so an unknown type shows nothing after the super
            // call; the routing for each known type is described on the constants above.
            switch (resultMessageType) {
                case CODE_ACCOUNT_MENU_RESULT_TYPE_TEXT:
                case CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_OS_SELECT:
                case CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_CLOSE_DIALOG:
                    NPAccountMenuSelectPlatformDialog dialog =
                            new NPAccountMenuSelectPlatformDialog(mActivity, listener);
                    dialog.show();
                    break;
                case CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_LINK_DEVICE:
                    NPAccountMenuLinkDialog linkDialog = new NPAccountMenuLinkDialog(mActivity, listener);
                    linkDialog.show();
                    break;
            }
        }
    }

    //파라미터 값(resultMessageType) 에 따라 3가지 CASE로 구분 됩니다.
    private void setLayout() {
        setTitle(localeManager.getString(R.string.npres_account_menu_add_device_btn));
        
        // Only the panel that matches the type is made VISIBLE here, and each case looks up its
        // own description view inside that panel, so the message text lands in the panel that is
        // showing.
        switch (resultMessageType) {
            case CODE_ACCOUNT_MENU_RESULT_TYPE_TEXT:
                linearLayout = findViewById(R.id.account_menu_message_text);
                linearLayout.setVisibility(View.VISIBLE);
                accountMenuMessage = findViewById(R.id.account_menu_message_text_desc);
                accountMenuMessage.setText(resultMessage);
                if (NXStringUtil.isNotNull(textColor)) {
                    linearLayout = findViewById(R.id.account_menu_message_text_btn);
                    accountMenuMessage.setTextColor(Color.parseColor(textColor));
                }
                break;

            case CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_OS_SELECT:
            case CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_LINK_DEVICE:
                linearLayout = findViewById(R.id.account_menu_message_text_btn);
                linearLayout.setVisibility(View.VISIBLE);
                accountMenuMessage = findViewById(R.id.account_menu_message_text_btn_desc);
                accountMenuMessage.setText(resultMessage);
                // accountMenuMessageBtn is assigned only in the button cases, so it stays null for
                // type 0 and any unknown type; code that touches it must first check the type.
                accountMenuMessageBtn = findViewById(R.id.account_menu_message_btn);
                accountMenuMessageBtn.setText(localeManager.getString(R.string.confirm));
                if (NXStringUtil.isNotNull(textColor)) {
                    linearLayout = findViewById(R.id.account_menu_message_text_btn);
                    accountMenuMessage.setTextColor(Color.parseColor(textColor));
                }
                if (NXStringUtil.isNotNull(btnTextColor)) {
                    accountMenuMessageBtn.setTextColor(Color.parseColor(btnTextColor));
                }
                setImage(accountMenuMessageBtn, BUTTON_IMG_NAME);
                // The button listener is set here rather than in setOnClickListener, because the
                // button field only exists once the matching case has looked it up.
                accountMenuMessageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isClickable()) {

                            // Types 1 and 2 both lead back to the link dialog. For example, the
                            // already-added message from the receive button is type 2, and
                            // confirming it returns the user to the send or receive choice.
                            NPAccountMenuLinkDialog dialog = new NPAccountMenuLinkDialog(mActivity, listener);
                            dialog.show();
                            onDismiss();
                        }
                    }
                });
                break;

            // Type 3 is what the platform dialog sends when Android is chosen: confirm here ends
            // the flow, and a back press returns to platform selection.
            case CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_CLOSE_DIALOG:
                linearLayout = findViewById(R.id.account_menu_message_text_btn);
                linearLayout.setVisibility(View.VISIBLE);
                accountMenuMessage = findViewById(R.id.account_menu_message_text_btn_desc);
                accountMenuMessage.setText(resultMessage);
                accountMenuMessageBtn = findViewById(R.id.account_menu_message_btn);
                accountMenuMessageBtn.setText(localeManager.getString(R.string.confirm));
                if (NXStringUtil.isNotNull(textColor)) {
                    linearLayout = findViewById(R.id.account_menu_message_text_btn);
                    accountMenuMessage.setTextColor(Color.parseColor(textColor));
                }
                if (NXStringUtil.isNotNull(btnTextColor)) {
                    accountMenuMessageBtn.setTextColor(Color.parseColor(btnTextColor));
                }
                setImage(accountMenuMessageBtn, BUTTON_IMG_NAME);
                accountMenuMessageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isClickable()) {
                            // Type 3 confirm ends the account menu flow as close does, so the
                            // caller hears of it.
                            onCloseBtnClick();
                        }
                    }
                });
                break;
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

}
