/*
 * Collects a 16-character restore code typed into four 4-character fields, has the server validate
 * it, and passes a valid code to a confirmation dialog. onCreateDialog sets up the fields, their
 * filters and the focus hopping between them. The login button, or Enter on the last field, calls
 * onRestore, which joins the fields and starts an async token-validation request with this
 * fragment as its listener. onComplete then either opens NPDataRestoreConfirmDialog or shows an
 * error through showMessage. Results reach resultListener only through showMessage with a non-null
 * result, or as a cancel from onBackPressed.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

public class NPDataRestoreDialog extends NPDialogFragment implements NXToyRequestListener {
    public static final String TAG = "NPDataRestoreDialog";
    public static final String KEY_TITLE = "title";

    /**
     * Characters per input field; four fields of this size make up the 16-character token.
     */
    private static final int LENGTH_EDIT_TEXT_LENGTH = 4;
    /**
     * Required token length after the fields are joined and spaces removed; onRestore rejects any
     * other length.
     */
    private static final int LENGTH_MGTOKEN = 16;

    NXToyLocaleManager localeManager;
    NPListener resultListener;

    /**
     * Set in onCreateDialog from the arguments or the localized default, then reused as the title
     * of every dialog this one opens.
     */
    private String title;
    /**
     * Last joined code from onRestore, stored just before the validation request starts;
     * onComplete passes it on to the confirm dialog.
     */
    private String mgToken;

    public static NPDataRestoreDialog newInstance(String title) {
        NPDataRestoreDialog fragment = new NPDataRestoreDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_TITLE, title);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localeManager = NXToyLocaleManager.getInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.data_restore);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
        TextView descTextView = (TextView) dialog.findViewById(R.id.descCode);
        RelativeLayout backBtnLayout = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout closeBtnLayout = (RelativeLayout) dialog.findViewById(R.id.closeBtn);
        Button loginBtn = (Button)dialog.findViewById(R.id.dataRestoreCodeLoginBtn);
        title = getArguments().getString(KEY_TITLE);

        // When the argument fails the NXStringUtil.isNotNull check, the localized default is used
        // and stored in the field, so later dialogs get the same title.
        if(NXStringUtil.isNotNull(title)) {
            titleTextView.setText(title);
        } else {
            title = localeManager.getString(R.string.npres_data_restore_title);
            titleTextView.setText(title);
        }

        descTextView.setText(localeManager.getString(R.string.npres_restore_description_code));

        backBtnLayout.setVisibility(View.GONE);

        // 4자리씩 입력받는 4개의 EditText 객체 불러와서 처리
        final int[] codeInputs = new int[]{R.id.dataRestoreInputCodeA, R.id.dataRestoreInputCodeB, R.id.dataRestoreInputCodeC, R.id.dataRestoreInputCodeD};
        final List<EditText> inputTextList = new ArrayList<EditText>();

        InputFilter maxLengthFilter = new InputFilter.LengthFilter(LENGTH_EDIT_TEXT_LENGTH);
        InputFilter capsFilter = new InputFilter.AllCaps();
        InputFilter alphaNumericFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Checks the whole incoming chunk, so if any character is not an ASCII letter or
                // digit the entire insertion is dropped: pasting "AB-1" adds nothing rather than
                // "AB1". A deletion passes an empty source, which fails the + pattern, and the ""
                // returned for it is still an empty replacement.
                Pattern pattern = Pattern
                        .compile("^[a-zA-Z0-9]+$");
                Matcher matcher = pattern.matcher(source);

                if (!matcher.matches()) {
                    return "";
                }
                return source;
            }
        };

        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int textLength = s.toString().length();
                // One watcher is shared by all four fields, so the field being edited is found
                // from which view has focus; if no view has focus, nothing moves.
                View currentView = getDialog().getCurrentFocus();

                if(currentView == null) {
                    return;
                }

                // A field that reaches 4 characters sends focus to the next field, and the last
                // field sends it to the login button. Shorter text leaves focus in place, and
                // deleting never moves it back.
                if (currentView.getId() == R.id.dataRestoreInputCodeA) {
                    if(textLength == LENGTH_EDIT_TEXT_LENGTH) {
                        inputTextList.get(1).requestFocus();
                    }
                } else if (currentView.getId() == R.id.dataRestoreInputCodeB) {
                    if(textLength == LENGTH_EDIT_TEXT_LENGTH) {
                        inputTextList.get(2).requestFocus();
                    }
                } else if (currentView.getId() == R.id.dataRestoreInputCodeC) {
                    if(textLength == LENGTH_EDIT_TEXT_LENGTH) {
                        inputTextList.get(3).requestFocus();
                    }
                } else if (currentView.getId() == R.id.dataRestoreInputCodeD) {
                    if(textLength == LENGTH_EDIT_TEXT_LENGTH) {
                        loginBtn.requestFocus();
                    }
                }
            }
        };

        // Fills inputTextList in codeInputs order, A to D; the watcher's get(1) to get(3) and the
        // join order in onRestore both depend on this order.
        for(int index = 0; index < codeInputs.length; index++) {
            EditText iEditText = (EditText) dialog.findViewById(codeInputs[index]);
            // Asks the keyboard for English input through a private IME option and turns off
            // suggestions.
            iEditText.setPrivateImeOptions("defaultInputmode=english;");
            iEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            iEditText.setSingleLine(true);
            // Filters run in array order: the length filter trims input to 4 characters, AllCaps
            // uppercases it, and the alphanumeric filter then keeps or drops the result.
            iEditText.setFilters(new InputFilter[]{maxLengthFilter, capsFilter, alphaNumericFilter});
            iEditText.addTextChangedListener(watcher);
            inputTextList.add(iEditText);
        }

        // LENGTH_EDIT_TEXT_LENGTH - 1 is 3, the index of field D; releasing Enter there submits
        // just as the login button does. Returning false lets the key event carry on to default
        // handling.
        inputTextList.get(LENGTH_EDIT_TEXT_LENGTH - 1).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        onRestore(inputTextList);
                    }
                }
                return false;
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRestore(inputTextList);
            }
        });

        closeBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing takes the back path, so it is reported as a cancel too.
                onBackPressed();
            }
        });

        return dialog;
    }

    @Override
    public void onBackPressed() {
        // 코드 입력창 취소 시
        if(resultListener != null) {
            // Cancel is reported as error code 90105 with the DataRestore tag, but only if a
            // listener was set; the super call closes the dialog either way.
            String errorText = localeManager.getString(R.string.npres_cancel);
            NXToyResult result = new NXToyResult(90105, errorText, errorText);
            result.requestTag = NXToyRequestType.DataRestore.getCode();
            resultListener.onResult(result);
        }
        super.onBackPressed();
    }

    /**
     * MG 토큰 검증 요청이 끝났을 때 호출되는 callback 함수
     * @param result 검증 결과
     */
    @Override
    public void onComplete(NXToyResult result) {
        // Zero means the code was accepted, and the confirm dialog takes over with the same title
        // and code. Its success or failure is shown through showMessage with that result, so
        // confirming the message reports the result and closes this dialog. onCancel does nothing
        // and leaves this dialog open.
        if (result.errorCode == 0) {
            String defaultTitle = localeManager.getString(R.string.npres_restore_restore);
            NPDataRestoreConfirmDialog dialog = NPDataRestoreConfirmDialog.newInstance(title, defaultTitle, mgToken);
            dialog.setCallback(new NPDataRestoreConfirmDialog.NPDataRestoreConfirmDialogCallback() {
                @Override
                public void onSuccess(NXToyResult result) {
                    String msg = localeManager.getString(R.string.npres_restore_restore_success);
                    showMessage(NPDataTransferMessageDialog.TYPE_UI_TEXT_AND_BUTTON, msg, result.errorCode, result);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFail(NXToyResult result) {
                    showMessage(NPDataTransferMessageDialog.TYPE_UI_TEXT_AND_BUTTON, result.errorText, result.errorCode, result);
                }
            });
            dialog.show(getActivity().getFragmentManager(), "NXPDataRestoreConfirm");
        } else {
            // A rejected code is shown with a null result, so the message closes without reporting
            // and the user can edit the fields and try again.
            showMessage(NPDataTransferMessageDialog.TYPE_UI_TEXT_AND_BUTTON, result.errorText, result.errorCode, null);
        }
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    final void onRestore(List<EditText> inputTextList) {
        // 4개의 EditText값 mgToken 변수로 합치기
        String msg = "";
        Iterator<EditText> it = inputTextList.iterator();

        while (it.hasNext()) {
            EditText textInput = it.next();
            String appendStr = textInput.getText().toString();
            msg += appendStr;
        }

        // Example: "AB12", "CD34", "EF56" and "GH78" join to 16 characters and go to validation.
        // If one field holds only 3 characters, the 15-character result shows the 90103 error
        // instead. replace never returns null, so the null check below always passes.
        this.mgToken = msg.replace(" ", "");


        if (mgToken != null && mgToken.length() == LENGTH_MGTOKEN) {

            // The request runs asynchronously and reports back to onComplete on this fragment.
            NXToyValidateMGTokenRequest request = (NXToyValidateMGTokenRequest) NXToyRequestUtil.create(NXToyRequestType.ValidateMGToken,
                    NXToySessionManager.getInstance(getActivity()));
            request.setListener(this);
            request.set(mgToken);
            request.execAsync();

        } else {
            // 코드 정보가 올바르지 않을 때 에러 팝업
            String errorText = localeManager.getString(R.string.npres_restore_fail_code);
            showMessage(NPDataTransferMessageDialog.TYPE_UI_TEXT_AND_BUTTON, errorText, 90103, null);

        }
    }

    /**
     * Opens a message dialog titled with this dialog's title. Its callback acts only when a result
     * was passed: it tags the result as DataRestore, hands it to resultListener and dismisses this
     * dialog. With a null result, leaving the message keeps this dialog open.
     */
    final void showMessage(int type, String message, int errorCode, final NXToyResult result) {
        NPDataTransferMessageDialog dialog = NPDataTransferMessageDialog.newInstance(title, type, errorCode, message);
        dialog.setCallback(new NPDataTransferMessageDialog.NPDataTransferMessageDialogCallback() {
            @Override
            public void onConfirm() {
                if (result != null) {
                    result.requestTag = NXToyRequestType.DataRestore.getCode();
                    resultListener.onResult(result);
                    dismiss();
                }
            }
        });
        dialog.show(getActivity().getFragmentManager(), NPDataTransferMessageDialog.TAG);
    }

}
