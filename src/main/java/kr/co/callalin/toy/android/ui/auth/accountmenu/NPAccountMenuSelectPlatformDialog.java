/*
 * Lets the user choose the other device's platform when sending a link. Choosing Android shows a
 * type-3 message dialog built from the fail string. Choosing iOS calls createMGTokenForGcid; its
 * async result comes back through a callback, which moves to the UI thread and opens the
 * code-generation dialog with that result. Each path shows the next dialog before calling
 * onDismiss. A back press, when isProcessing is false, returns to the link dialog.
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
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.toy.api.request.NXToyCreateMGTokenForGcidRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCreateMGTokenForGcidResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

public class NPAccountMenuSelectPlatformDialog extends NPAccountMenuDialogBase {

    private TextView accountMenuSelectOsLinkOtherDeviceDesc;
    private Button accountMenuSelectAndroidLinkOtherDeviceBtn;
    private Button accountMenuSelectiosLinkOtherDeviceBtn;

    public NPAccountMenuSelectPlatformDialog(Activity activity, NPListener listener) {
        super(activity, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_menu_select_os_link_device);
        setFrame();
        setLayout();
        // As in the other menu dialogs, setLayout has to assign the button fields before
        // setOnClickListener attaches listeners to them.
        setOnClickListener();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //팝업 종료까지 버튼누름 비활성화 처리
        if (!isProcessing) {
            // Back leads to the link dialog because that is the only dialog in this flow that
            // opens platform selection.
            NPAccountMenuLinkDialog dialog = new NPAccountMenuLinkDialog(mActivity, listener);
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
        accountMenuSelectOsLinkOtherDeviceDesc = findViewById(R.id.account_menu_select_os_link_other_device_desc);
        accountMenuSelectAndroidLinkOtherDeviceBtn = findViewById(R.id.account_menu_select_android_link_other_device_btn);
        accountMenuSelectiosLinkOtherDeviceBtn = findViewById(R.id.account_menu_select_ios_link_other_device_btn);

        //텍스트 설정
        accountMenuSelectOsLinkOtherDeviceDesc.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_os_select_desc));
        accountMenuSelectAndroidLinkOtherDeviceBtn.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_os_android));
        accountMenuSelectiosLinkOtherDeviceBtn.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_os_ios));

        if (NXStringUtil.isNotNull(textColor)) {
            accountMenuSelectOsLinkOtherDeviceDesc.setTextColor(Color.parseColor(textColor));
        }
        if (NXStringUtil.isNotNull(btnTextColor)) {
            accountMenuSelectAndroidLinkOtherDeviceBtn.setTextColor(Color.parseColor(btnTextColor));
            accountMenuSelectiosLinkOtherDeviceBtn.setTextColor(Color.parseColor(btnTextColor));
        }

        setImage(accountMenuSelectAndroidLinkOtherDeviceBtn, BUTTON_IMG_NAME);
        setImage(accountMenuSelectiosLinkOtherDeviceBtn, BUTTON_IMG_NAME);
    }

    @Override
    protected void setOnClickListener() {
        super.setOnClickListener();

        accountMenuSelectAndroidLinkOtherDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickable()) {
                    //안드로이드 선택시, OS 선택 실패 메세지 출력
                    NPAccountMenuMessageDialog dialog =
                            new NPAccountMenuMessageDialog(mActivity, NPAccountMenuMessageDialog.CODE_ACCOUNT_MENU_RESULT_TYPE_BUTTON_FROM_CLOSE_DIALOG, localeManager.getString(R.string.npres_account_menu_link_other_device_os_select_fail), listener);
                    // Type 3 makes the message's confirm button close the flow, while a back press
                    // from it reopens this platform selection.
                    dialog.show();
                    onDismiss();
                }
            }
        });

        accountMenuSelectiosLinkOtherDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickable()) {
                    // No dialog is shown until the token request completes, so the user stays on
                    // this screen while the request runs.
                    createMGTokenForGcid(new NPListener() {
                        @Override
                        public void onResult(final NXToyResult result) {
                            // The completion callback is not assumed to run on the main thread, so
                            // the next dialog is built and shown through runOnUiThread, because
                            // Android views must be touched on the UI thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The cast assumes that a CreateMGTokenForGcid request
                                    // delivers an NXToyCreateMGTokenForGcidResult; any other
                                    // result class would throw ClassCastException at this point.
                                    NPAccountMenuGenerateCodeDialog generateCodeDialog =
                                            new NPAccountMenuGenerateCodeDialog(mActivity, (NXToyCreateMGTokenForGcidResult) result, listener);
                                    //코드 생성 dialog 출력
                                    generateCodeDialog.show();
                                    // onDismiss runs inside the UI-thread task, after the code
                                    // dialog is shown, so this dialog stays up for the whole time
                                    // the request runs.
                                    onDismiss();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the request through NXToyRequestUtil from the request type and sessionManager, then
     * casts it to the token request class. It attaches a completion listener that passes the
     * result on unchanged, starts the request with execAsync, and returns at once. The parameter
     * hides the dialog's listener field inside this method, so the result goes to the caller's
     * callback.
     */
    final void createMGTokenForGcid(final NPListener listener) {
        NXToyCreateMGTokenForGcidRequest request =
                (NXToyCreateMGTokenForGcidRequest) NXToyRequestUtil.create(
                        NXToyRequestType.CreateMGTokenForGcid,
                        sessionManager);

        // The listener is attached before execAsync starts the request, so the completion callback
        // is already in place when the result is delivered.
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                listener.onResult(nxToyResult);
            }
        });
        request.execAsync();
    }
}
