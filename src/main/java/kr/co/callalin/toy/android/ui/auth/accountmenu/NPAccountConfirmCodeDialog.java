/*
 * Collects a 16-character code typed across four 4-character boxes and checks it with a
 * ValidateMGTokenForGcid request. It then asks the user to confirm and sends a MigrationForGcid
 * request; on success it overwrites the stored session with the returned npsn and npToken. One
 * shared TextWatcher enables the confirm button and moves focus from box to box, and either the
 * button or Enter in the last box starts validation. Validation stores the joined code in mgToken,
 * which the later migration request reads, so migration depends on validation having run first.
 * The final result goes to the listener given at construction, and then the dialog dismisses.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.regex.Pattern;

import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.toy.api.request.NXToyMigrationForGcidRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.toy.api.result.NXToyMigrationForGcidResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;
import kr.co.callalin.toy.session.NXToySession;

public class NPAccountConfirmCodeDialog extends NPAccountMenuDialogBase {
    
    private static final int EDIT_TEXT_LENGTH_FILTER = 4;
    /**
     * Full code length: four boxes of 4 characters give 16, the exact length
     * validateMGTokenForGcid requires.
     */
    private static final int MGTOKEN_LENGTH = EDIT_TEXT_LENGTH_FILTER * 4;
    private TextView accountMenuLinkOtherDeviceCodeDesc;
    Button accountMenuLinkOtherDeviceCodeBtn;
    private EditText accountMenuLinkOtherDeviceCodeA;
    EditText accountMenuLinkOtherDeviceCodeB;
    EditText accountMenuLinkOtherDeviceCodeC;
    EditText accountMenuLinkOtherDeviceCodeD;
    /**
     * Set to the joined code each time validateMGTokenForGcid runs, before its length check; null
     * until then.
     */
    private String mgToken;

    /**
     * One filter array is installed on all four boxes, and the filters apply in order: input is
     * cut to 4 characters, upper-cased, then dropped entirely if it holds anything other than
     * ASCII letters and digits.
     */
    private InputFilter [] inputFilter = new InputFilter [] {
        new InputFilter.LengthFilter(EDIT_TEXT_LENGTH_FILTER),
        new InputFilter.AllCaps(),
        new InputFilter() {
            @Override 
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
                // Tests the whole inserted chunk, so a paste like "AB-1" is rejected as a whole
                // rather than trimmed to "AB1"; an empty source from a deletion fails the + and
                // returns "", which leaves the deletion unchanged.
                return Pattern.compile("^[a-zA-Z0-9]+$").matcher(source).matches() ? source : "";
            }
        }
    };

    /**
     * Shared by all four boxes, so its argument does not say which box changed; it uses the
     * currently focused view to decide where focus goes next.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        public void afterTextChanged(Editable s) {
            
            String mgToken = s.toString();
            // Length of the box just edited, used only for moving focus; the button state uses the
            // joined code length instead.
            int len = mgToken.length();
    
            View v = getCurrentFocus();
            
            //버튼 비활성화 처리
            if(v != null) {
                // Checks the joined, space-stripped code from all boxes; for example, 4+4+4+3
                // characters gives 15 and keeps the button grayed.
                if(getMgToken().length() >= MGTOKEN_LENGTH) {
                    accountMenuLinkOtherDeviceCodeBtn.setEnabled(true);
                    // Adding a fully transparent color leaves the background colors unchanged,
                    // which replaces the gray MULTIPLY tint set below and in setLayout.
                    accountMenuLinkOtherDeviceCodeBtn.getBackground().setColorFilter(Color.parseColor("#00000000"), Mode.ADD);
                }else{
                    accountMenuLinkOtherDeviceCodeBtn.setEnabled(false);
                    accountMenuLinkOtherDeviceCodeBtn.getBackground().setColorFilter(Color.parseColor("#ffaaaaaa"), Mode.MULTIPLY);
                }
                
                // When the focused box reaches 4 characters, focus moves to the next box, and from
                // the last box to the confirm button, so the code can be typed in one pass.
                if(v.getId() == R.id.account_menu_link_other_device_code_a && len == EDIT_TEXT_LENGTH_FILTER) {
                    accountMenuLinkOtherDeviceCodeB.requestFocus();
                }else if(v.getId() == R.id.account_menu_link_other_device_code_b && len == EDIT_TEXT_LENGTH_FILTER) {
                    accountMenuLinkOtherDeviceCodeC.requestFocus();
                }else if(v.getId() == R.id.account_menu_link_other_device_code_c && len == EDIT_TEXT_LENGTH_FILTER) {
                    accountMenuLinkOtherDeviceCodeD.requestFocus();
                }else if(v.getId() == R.id.account_menu_link_other_device_code_d && len == EDIT_TEXT_LENGTH_FILTER) {
                        accountMenuLinkOtherDeviceCodeBtn.requestFocus();
                }
            }
            
        }
    };

    public NPAccountConfirmCodeDialog(Activity activity, NPListener listener) {
        super(activity, listener);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLayout must run before setOnClickListener, because the listeners are attached to the
        // views that setLayout looks up.
        setContentView(R.layout.account_menu_link_other_device_code);
        setFrame();
        setLayout();
        setOnClickListener();
    }
    
    public void onBackPressed() {
        super.onBackPressed();
        // Reopens NPAccountMenuLinkDialog unless the base class's isProcessing flag is set.
        if(isProcessing == false) new NPAccountMenuLinkDialog(mActivity, listener).show();
    }

    public void onBackBtnClick() {
        super.onBackBtnClick();
    }

    public void onCloseBtnClick() {
        super.onCloseBtnClick();
    }
    
    private void setLayout() {
        setTitle(localeManager.getString(R.string.npres_account_menu_add_device_btn));
        
        accountMenuLinkOtherDeviceCodeDesc = (TextView) this.findViewById(R.id.account_menu_link_other_device_code_desc);
        accountMenuLinkOtherDeviceCodeBtn = (Button) this.findViewById(R.id.account_menu_link_other_device_code_btn);

        accountMenuLinkOtherDeviceCodeDesc.setText(localeManager.getString(R.string.npres_account_menu_receive_link_other_device_code_desc));
        accountMenuLinkOtherDeviceCodeBtn.setText(localeManager.getString(R.string.confirm));

        accountMenuLinkOtherDeviceCodeA = (EditText)this.findViewById(R.id.account_menu_link_other_device_code_a);
        // Each box gets the same IME hint, no-suggestion input type, single line, shared filters
        // and shared watcher; another box would also need its id in the watcher's focus chain and
        // its text in getMgToken.
        accountMenuLinkOtherDeviceCodeA.setPrivateImeOptions("defaultInputmode=english;");
        accountMenuLinkOtherDeviceCodeA.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        accountMenuLinkOtherDeviceCodeA.setSingleLine(true);
        accountMenuLinkOtherDeviceCodeA.setFilters(inputFilter);
        accountMenuLinkOtherDeviceCodeA.addTextChangedListener(textWatcher);
        
        accountMenuLinkOtherDeviceCodeB = (EditText)this.findViewById(R.id.account_menu_link_other_device_code_b);
        accountMenuLinkOtherDeviceCodeB.setPrivateImeOptions("defaultInputmode=english;");
        accountMenuLinkOtherDeviceCodeB.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        accountMenuLinkOtherDeviceCodeB.setSingleLine(true);
        accountMenuLinkOtherDeviceCodeB.setFilters(inputFilter);
        accountMenuLinkOtherDeviceCodeB.addTextChangedListener(textWatcher);

        accountMenuLinkOtherDeviceCodeC = (EditText)this.findViewById(R.id.account_menu_link_other_device_code_c);
        accountMenuLinkOtherDeviceCodeC.setPrivateImeOptions("defaultInputmode=english;");
        accountMenuLinkOtherDeviceCodeC.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        accountMenuLinkOtherDeviceCodeC.setSingleLine(true);
        accountMenuLinkOtherDeviceCodeC.setFilters(inputFilter);
        accountMenuLinkOtherDeviceCodeC.addTextChangedListener(textWatcher);
        
        accountMenuLinkOtherDeviceCodeD = (EditText)this.findViewById(R.id.account_menu_link_other_device_code_d);
        accountMenuLinkOtherDeviceCodeD.setPrivateImeOptions("defaultInputmode=english;");
        accountMenuLinkOtherDeviceCodeD.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        accountMenuLinkOtherDeviceCodeD.setSingleLine(true);
        accountMenuLinkOtherDeviceCodeD.setFilters(inputFilter);
        accountMenuLinkOtherDeviceCodeD.addTextChangedListener(textWatcher);
        
        // Optional colors from the base class; when isNotNull is false, the layout's default color
        // stays.
        if(NXStringUtil.isNotNull(textColor)) {
            accountMenuLinkOtherDeviceCodeDesc.setTextColor(Color.parseColor(textColor));
        }
        
        if(NXStringUtil.isNotNull(btnTextColor)) {
            accountMenuLinkOtherDeviceCodeBtn.setTextColor(Color.parseColor(btnTextColor));
        }
        
        setImage(accountMenuLinkOtherDeviceCodeBtn, BUTTON_IMG_NAME);
        // Starts the button with the same gray tint the watcher applies while the code is shorter
        // than 16 characters.
        accountMenuLinkOtherDeviceCodeBtn.getBackground().setColorFilter(Color.parseColor("#ffaaaaaa"), Mode.MULTIPLY);

    }
    
    protected void setOnClickListener() {
        super.setOnClickListener();
        
        accountMenuLinkOtherDeviceCodeD.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(android.view.View v, int keyCode, android.view.KeyEvent event) {
                // Acts on key release only, so one Enter press triggers one validation; returning
                // false lets the box still handle the key.
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    if(keyCode == KeyEvent.KEYCODE_ENTER) {
                        validateMGTokenForGcid();
                    }
                }
                
                return false;
            }
        });
        
        accountMenuLinkOtherDeviceCodeBtn.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only the button path is gated by the base class's isClickable; the Enter path in
                // the last box calls validation directly.
                if(isClickable()) {
                    validateMGTokenForGcid();
                }
            }
        });
    }
    
    final void validateMGTokenForGcid() {
        // Stored in the field before the length check, so the later migration call reads the code
        // that was validated.
        mgToken = getMgToken();
        
        // Any length other than exactly 16 does nothing and shows no message.
        if (NXStringUtil.isNotNull(mgToken) && mgToken.length() == MGTOKEN_LENGTH) {
            validateMGTokenForGcid(mgToken, new NPListener() {
                @Override
                public void onResult(NXToyResult npResult) {
                    // Error code 0 leads to the confirmation alert; any other code shows the
                    // result's errorText in an alert.
                    if (npResult.errorCode == 0) showConfirmDialog();
                    else errorAlertDialog(npResult.errorText);
                }
            });
        }
    }
    
    private void validateMGTokenForGcid(final String mgToken, final NPListener listener) {

        // The factory returns a general request type keyed by NXToyRequestType, so the cast must
        // match the ValidateMGTokenForGcid type passed here.
        NXToyValidateMGTokenRequest request = (NXToyValidateMGTokenRequest)NXToyRequestUtil.create(NXToyRequestType.ValidateMGTokenForGcid, sessionManager);
        request.set(mgToken);
        request.setListener(new NXToyRequestListener() {
            
            @Override
            public void onComplete(NXToyResult result) {
                listener.onResult(result);
            }
        });
        
        // Returns at once; the result reaches the listener later, and any alert it opens is posted
        // to the UI thread.
        request.execAsync();

    }
    
    final String getMgToken() {
        
        String mgToken = accountMenuLinkOtherDeviceCodeA.getText().toString();
        mgToken += accountMenuLinkOtherDeviceCodeB.getText().toString();
        mgToken += accountMenuLinkOtherDeviceCodeC.getText().toString();
        mgToken += accountMenuLinkOtherDeviceCodeD.getText().toString();
        // Strips spaces anywhere in the joined text; for example, boxes "AB12", "CD34", "EF56" and
        // "GH78" give "AB12CD34EF56GH78", 16 characters.
        mgToken = mgToken.replace(" ", "");
        
        return mgToken;
    }
    


    final void showConfirmDialog() {

        // The alert is built inside runOnUiThread because this method is reached from a request
        // callback.
        this.mActivity.runOnUiThread(new Runnable() {
            
                @Override
                public void run() {

                    AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                    String desc = localeManager.getString(R.string.npres_account_menu_receive_link_other_device_check_desc);
                    String confirm = localeManager.getString(R.string.confirm);
                    String cancel = localeManager.getString(R.string.npres_cancel);
                    alert.setMessage(desc);
                    alert.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 적용하기
                            migrationForGcid();
                        }
                    });
                    alert.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 창닫기
                        }
                    });
                    // Cancel only closes the alert and leaves the boxes filled, so the user can
                    // confirm again through the button.
                    alert.create().show();
                }
            
        });
        
        
    }


    final void migrationForGcid() {
        // Relies on mgToken having been set by an earlier validation; if it is null, nothing is
        // sent.
        if (NXStringUtil.isNotNull(mgToken)) {
            migrationForGcid(new NPListener() {
                @Override
                public void onResult(NXToyResult npResult) {
                    // The outer listener gets the result whether migration succeeded or failed,
                    // and the dialog closes in both cases.
                    listener.onResult(npResult);
                    onDismiss();
                }
            });
        }
    }


    private void migrationForGcid(final NPListener listener) {
        
        NXToyMigrationForGcidRequest request = (NXToyMigrationForGcidRequest) NXToyRequestUtil.create(NXToyRequestType.MigrationForGcid, sessionManager);
        request.setMGToken(mgToken);
        // Sends the current session's gcId along with the validated code.
        request.setGcId(sessionManager.getSession().getGcId());
        request.setListener(new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {
                // Session fields are overwritten only on error code 0; a failure leaves the stored
                // session unchanged and is passed on as is.
                if (result.errorCode == 0) {
                    // The cast holds because this request was created with the MigrationForGcid
                    // type.
                    NXToyMigrationForGcidResult migrationForGcidResult = (NXToyMigrationForGcidResult)result;
                    
                    //서버에서 세션 값 가져와서 session 값 덮어씌우기
                    NXToySession session = sessionManager.getSession();
                    
                    session.setNpsn(migrationForGcidResult.result.npsn);
                    session.setNPToken(migrationForGcidResult.result.npToken);
                    session.setType(9998);
                    // gpgId and gcId are both set from the session's existing gcId, so gcId keeps
                    // its value; save then persists all the changes together.
                    session.setGpgId(sessionManager.getSession().getGcId());
                    session.setGcId(sessionManager.getSession().getGcId());
                    sessionManager.save();
                }
                listener.onResult(result);
            }
        });
        
        request.execAsync();
    }
    
    final void errorAlertDialog(final String errorMessage) {
        // Posted to the UI thread because it is reached from the validation callback; the confirm
        // button only closes the alert, leaving the typed code in place for correction.
        this.mActivity.runOnUiThread(new Runnable() {
            
                @Override
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                    String confirm = localeManager.getString(R.string.confirm);
                    alert.setMessage(errorMessage);
                    alert.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                        }
                    });
                    alert.create().show();                        
                }
            
        });
    }
}
