/*
 * Shows a full-screen settings dialog with two toggles: push-notification agreement and
 * phone-number collection. The collection toggle is offered only when the device reports an mnc or
 * mcc, the locale country is Korea and the policy data allows it. onCreateDialog wires the views
 * and starts displayPhoneNumberCollectionStatus, which loads the consignment status and the
 * current collection state behind a loading dialog, then reveals the rows through
 * dismissLoadingDialog. Clicks run through account.setPushAgreement, getPhoneNumber and
 * validatePhoneNumberCollectionPolicy, whose shared listeners update the check images and show
 * result alerts. Each request raises requestingCount and its callback lowers it, and close and
 * back are ignored while it is above zero.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.mdev.android.util.NXUIUtil;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXDateUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyOffPushResult;
import kr.co.callalin.toy.api.result.NXToyOnPushResult;
import kr.co.callalin.toy.api.result.NXToyPhoneNumberResult;
import kr.co.callalin.toy.api.result.NXToyPolicyResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyValidatePolicyResult;
import kr.co.callalin.toy.api.result.model.NXToyPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Callers build it with newInstance and may register a listener with setResultListener before
 * showing it. That listener receives push results when the result alert is confirmed or cancelled,
 * collection results when their alert is confirmed, and auth-crash results from the initial load.
 */
public class NPPushSettingDialog extends NPDialogFragment {
    public static final String TAG = "NPPushSettingDialog";

    public static final String KEY_TITLE = "title";
    public static final String KEY_PUSH_TITLE = "pushTitle";
    public static final String KEY_SMS_TITLE = "smsTitle";

    /**
     * Check images used by setImageViewWithAgreementStatus: RES_IMAGE_CHECK_ON for an agreed
     * state, RES_IMAGE_CHECK_OFF otherwise.
     */
    static final int RES_IMAGE_CHECK_ON = R.drawable.check_t;
    static final int RES_IMAGE_CHECK_OFF = R.drawable.check_n;

    /**
     * Hour offset passed to NXDateUtil.changeHour when formatting the push timestamp for
     * Korean-locale users in getAdPushAgreementResultText.
     */
    private static final int UTC_KOREA = 9;
    /**
     * Hour count passed to changeHour to derive the save time stored after a successful collection
     * change; the SMS click handler sends nothing new while that stored time is later than now.
     */
    private static final int DATE_HOUR_OF_DAY = 24;

    /**
     * Fourteen-digit timestamp form whose fields run from year down to second, so a later time
     * always parses to a larger long; the numeric comparison in the SMS click handler relies on
     * this.
     */
    private static final String DATE_FORMAT_TYPE_A = "yyyyMMddHHmmss";
    private static final String DATE_FORMAT_TYPE_B = "yyyy-MM-dd";


    /**
     * Number of requests in flight: each request start increments it and its callback decrements
     * it, and close and back presses do nothing while it is nonzero. Any listener handed to
     * validatePhoneNumberCollectionPolicy must decrement it, because that method increments
     * without decrementing.
     */
    int requestingCount = 0;
    NPAccount account;

    NPCommonPrefCtl commonPrefCtl;
    NXToyLocaleManager localeManager;

    NPLoadingDialog progressDialog;
    LinearLayout pushLinearLayout;
    LinearLayout smsLinearLayout;
    ImageView setPushImageView;
    ImageView setSmsImageView;
    NPListener resultListener;
    private RelativeLayout closeButton;
    /**
     * Consignment status read from the policy list: -1 until loaded, then one of the
     * CODE_PERSONAL_INFO_CONSIGNMENT values. If it is still -1 after loading, the SMS row stays
     * hidden; a click while it is -1 takes the collection path rather than the consignment dialog.
     */
    int privacyConsignedStatus = -1;
    /**
     * Term id and title taken from the first term of the phone-collection policy; the id builds
     * the term page address and the title heads the consignment dialog.
     */
    int personalInfoConsignmentId = -1;
    /**
     * Collection state shown by the SMS check image; set by the GET validation during loading and
     * flipped by phoneNumberCollectionListener after each successful PUT or DELETE.
     */
    boolean isPhoneNumberCollection = false;
    String personalInfoConsignmentTitle = "";

    /**
     * Method values sent with validatePolicy: get reads the current collection state during
     * loading, while put is sent when isPhoneNumberCollection is false and delete when it is true.
     */
    final private static String CODE_VALIDATE_POLICY_DATA_METHOD_GET = "get";
    final private static String CODE_VALIDATE_POLICY_DATA_METHOD_PUT = "put";
    final private static String CODE_VALIDATE_POLICY_DATA_METHOD_DELETE = "delete";

    final private static int CODE_PERSONAL_INFO_CONSIGNMENT_NONE = 0;
    final private static int CODE_PERSONAL_INFO_CONSIGNMENT_AGREE = 1;
    final private static int CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE = 2;

    /**
     * CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER selects the policy in the terms list and is the
     * code both validatePolicy calls send. In a GET reply, CODE_POLICY_NONE_TARGET_USER marks
     * collection as on and the Korea code marks it as off.
     */
    final private static int CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER = 2505;
    final private static int CODE_POLICY_NONE_TARGET_USER = 2501;

    /**
     * Stores the three labels plus the dialog theme in the fragment arguments, which the framework
     * keeps across fragment re-creation; onCreateDialog reads the labels back with empty-string
     * defaults.
     */
    public static NPPushSettingDialog newInstance(String title, String pushTitle, String smsTitle) {
        NPPushSettingDialog dialog = new NPPushSettingDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_PUSH_TITLE, pushTitle);
        args.putString(KEY_SMS_TITLE, smsTitle);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateDialog shows it; dismissLoadingDialog or the auth-error
        // path hides it later.
        progressDialog = new NPLoadingDialog(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The account, locale and preference singletons are fetched before any listener is
        // attached, because every click handler and displayPhoneNumberCollectionStatus read them.
        account = NPAccount.getInstance(getActivity());
        localeManager = NXToyLocaleManager.getInstance();
        commonPrefCtl = NPCommonPrefCtl.getInstance();
        dialog.setContentView(R.layout.push_sms_setting);
        // Fills the whole screen; the push and SMS rows are made visible only by
        // dismissLoadingDialog, once loading finishes.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // NPLoadingDialog - start
        progressDialog.show();

        setPushImageView = (ImageView) dialog.findViewById(R.id.push_set_on_off);
        setSmsImageView = (ImageView) dialog.findViewById(R.id.phone_set_on_off);
        pushLinearLayout = (LinearLayout) dialog.findViewById(R.id.pushset_layout);
        smsLinearLayout = (LinearLayout) dialog.findViewById(R.id.phoneset_layout);

        TextView textViewTitle = (TextView) dialog.findViewById(R.id.title);
        TextView textViewPush = (TextView) dialog.findViewById(R.id.push_set_text);
        TextView textViewPhone = (TextView) dialog.findViewById(R.id.phone_set_text);

        RelativeLayout backBtnLayout = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        closeButton = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        // When NXStringUtil.isNotNull rejects a label, the title falls back to empty text and the
        // two row labels fall back to localized defaults.
        String title = getArguments().getString(KEY_TITLE, "");
        String pushTitle = getArguments().getString(KEY_PUSH_TITLE, "");
        String smsTitle = getArguments().getString(KEY_SMS_TITLE, "");

        backBtnLayout.setVisibility(View.GONE);

        //타이틀 설정
        if (NXStringUtil.isNotNull(title)) {
            textViewTitle.setText(title);
        } else {
            textViewTitle.setText("");
        }
        if (NXStringUtil.isNotNull(pushTitle)) {
            textViewPush.setText(pushTitle);
        } else {
            textViewPush.setText(localeManager.getString(R.string.npres_push_receive_on_off_setting));
        }
        if (NXStringUtil.isNotNull(smsTitle)) {
            textViewPhone.setText(smsTitle);
        } else {
            textViewPhone.setText(localeManager.getString(R.string.npres_phone_collect_on_off_setting));
        }

        // Only an agreement value of 1 switches the push image on; any other value leaves the
        // layout's image in place.
        if (commonPrefCtl.getPushAgree() == 1) {
            setPushImageView.setImageResource(R.drawable.check_t);
        }

        // 푸시 수신 동의 설정
        setPushImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays disabled until adPushAgreementListener re-enables it, which happens after
                // both success and failure, so a double tap cannot send two requests.
                setPushImageView.setEnabled(false);
                int status = commonPrefCtl.getPushAgree();

                NXLog.debug("agree status(push) : " + status);
                requestingCount++;

                // A stored 0 requests agreement 1 and any other value requests 0, so each click
                // asks for the opposite of the stored state.
                if (status == 0) {
                    account.setPushAgreement(1, adPushAgreementListener);
                } else {
                    account.setPushAgreement(0, adPushAgreementListener);
                }
            }
        });

        // sms 수신 동의 설정
        setSmsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no consignment or a declined one, the consignment dialog opens first.
                // Otherwise, if the stored save time is still ahead of now, an in-progress alert
                // matching isPhoneNumberCollection appears and nothing is sent. Else the number is
                // read and a DELETE or PUT toggles collection. A getPhoneNumber failure ends this
                // flow with no message here.
                if (privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_NONE
                        || privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE) {

                    //개인정보 위탁 동의 dialog 표시
                    showPersonalInformationConsignmentDialog();
                } else {
                    String currentTime = NXDateUtil.getCurrentTimeFormat(DATE_FORMAT_TYPE_A);
                    // Both sides are fourteen-digit DATE_FORMAT_TYPE_A values, so comparing them
                    // as longs orders them in time.
                    if (Long.valueOf(commonPrefCtl.getPhoneNumberSaveTime()) > Long.valueOf(currentTime)) {

                        if (isPhoneNumberCollection) {
                            showAlertDialog(localeManager.getString(R.string.npres_phone_collect_on_working), null);
                        } else {
                            showAlertDialog(localeManager.getString(R.string.npres_phone_collect_off_working), null);
                        }

                    } else {
                        //현재 핸드폰 번호 수집 여부 동의 상태를 판단 후, 번호 등록/삭제 처리
                        getPhoneNumber(new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {
                                if (result.errorCode == 0) {
                                    if (isPhoneNumberCollection) {
                                        validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_DELETE, phoneNumberCollectionListener);
                                    } else {
                                        validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_PUT, phoneNumberCollectionListener);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while any request is in flight, so pending callbacks still find the
                // dialog open.
                if (requestingCount == 0) {
                    dismiss();
                }
            }
        });

        // 통신사사업자번호(mnc)와 국가번호(mcc)가 모두 없거나 한국 사용자가 아닌 경우에는 push 만 제공하도록 처리
        displayPhoneNumberCollectionStatus();

        return dialog;
    }

    @Override
    public void onBackPressed() {
        // Back follows the same in-flight rule as the close button.
        if (requestingCount == 0) {
            super.onBackPressed();
        }
    }

    /**
     * Optional; every use below checks it for null first.
     */
    public void setResultListener(NPListener listener) {
        this.resultListener = listener;
    }

    /**
     * Decides whether the SMS row appears and what it shows. It shows the push row only when
     * neither mnc nor mcc is available, or when the locale country is not Korea. Otherwise it
     * fetches the terms policy list and records the consignment status. If the status is agree, it
     * reads the number and runs a GET validation to set isPhoneNumberCollection.
     */
    private void displayPhoneNumberCollectionStatus() {
        final Activity activity = getActivity();
        String mnc = NXTelephonyUtil.getMnc(activity.getApplicationContext());
        String mcc = NXTelephonyUtil.getMcc(activity.getApplicationContext());

        if (NXStringUtil.isNull(mnc) && NXStringUtil.isNull(mcc)) {
            dismissLoadingDialog(false);
        } else if (localeManager.getCountry() != NXLocale.COUNTRY.Korea) {
            dismissLoadingDialog(false);
        } else {
            //한국 사용자만 상태를 확인한다.
            requestingCount++;
            // A failed reply skips the policy scan, so privacyConsignedStatus stays -1 and the SMS
            // row stays hidden.
            account.getPolicy("terms", new NPListener() {
                @Override
                public void onResult(NXToyResult nxToyResult) {
                    requestingCount--;
                    if (nxToyResult.errorCode == 0) {
                        List<NXToyPolicy> policyList = ((NXToyPolicyResult) nxToyResult).result.policy;
                        if (policyList != null && policyList.size() != 0) {
                            // Only the first policy with the collection code is used, and the
                            // first entry of its terms supplies the id and title.
                            for (NXToyPolicy policy : policyList) {
                                if (policy.code == CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER) {
                                    personalInfoConsignmentId = policy.terms.get(0).termID;
                                    personalInfoConsignmentTitle = policy.terms.get(0).title;
                                    privacyConsignedStatus = policy.isTermsAgree;
                                    break;
                                }
                            }
                        }
                    }

                    //개인정보 위탁 동의 상태가 미 동의일때도 sms 항목을 표시한다.
                    if (privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_NONE || privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE) {
                        // Status 0 or 2 still shows the SMS row, so the user can open the
                        // consignment dialog from it. A status of -1 (no matching policy or a
                        // failed request) reaches the final else and shows only the push row.
                        dismissLoadingDialog(true);
                    } else if (privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_AGREE) {
                        //현재 핸드폰 번호 수집 여부 조회 요청 및 상태값 화면 표시
                        getPhoneNumber(new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {
                                if (result.errorCode == 0) {
                                    validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_GET, new NPListener() {
                                        @Override
                                        public void onResult(NXToyResult result) {
                                            // Balances the increment made in
                                            // validatePhoneNumberCollectionPolicy.
                                            requestingCount--;
                                            NXLog.debug("get collection phone number Policy result : " + result.toString());
                                            NXToyValidatePolicyResult validatePolicyResult = (NXToyValidatePolicyResult) result;

                                            if (validatePolicyResult.errorCode == 0) {
                                                int policyCode = validatePolicyResult.result.code;

                                                // Any other policy code leaves
                                                // isPhoneNumberCollection at its previous value,
                                                // which is false on first load.
                                                if (policyCode == CODE_POLICY_NONE_TARGET_USER) {
                                                    isPhoneNumberCollection = true;
                                                } else if (policyCode == CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER) {
                                                    isPhoneNumberCollection = false;
                                                }
                                                //정책이 있을경우, 수집 여부 상태를 체크하여 화면에 표시한다.
                                                setImageViewWithAgreementStatus(setSmsImageView.getId(), isPhoneNumberCollection);
                                                dismissLoadingDialog(true);
                                            } else {
                                                // When isAuthCrashError accepts the code, the result
                                                // goes to the caller's listener and both this dialog
                                                // and the loading dialog close, instead of showing
                                                // an error toast.
                                                if (account.isAuthCrashError(validatePolicyResult.errorCode)) {
                                                    if (resultListener != null) {
                                                        resultListener.onResult(validatePolicyResult);
                                                    }
                                                    progressDialog.dismiss();
                                                    dismiss();
                                                } else {
                                                    // Other errors keep the SMS row hidden and show a
                                                    // generic error toast.
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissLoadingDialog(false);
                                                            Toast.makeText(activity, localeManager.getString(R.string.npres_push_sms_error), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // The number could not be read, so the row is shown with its
                                    // current image and no GET is sent.
                                    dismissLoadingDialog(true);
                                }
                            }
                        });
                    } else {
                        dismissLoadingDialog(false);
                    }
                }
            });
        }
    }

    /**
     * Builds a non-cancelable consignment dialog on the UI thread, titled with
     * personalInfoConsignmentTitle. Agree or disagree stores the choice in privacyConsignedStatus
     * before sending it, so a later SMS click sees the new state. The underlined label opens the
     * term page in a web dialog.
     */
    final void showPersonalInformationConsignmentDialog() {
        final Activity activity = getActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LayoutInflater inflater = activity.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.personal_info_consignment_alert_dialog, null);
                TextView pensonalInfoTitle = (TextView) dialogView.findViewById(R.id.personal_info_consignment_title);
                Button pensonalInfoAgree = (Button) dialogView.findViewById(R.id.personal_info_consignment_agree);
                Button pensonalInfoDisagree = (Button) dialogView.findViewById(R.id.personal_info_consignment_disagree);
                TextView pensonalInfoViewContents = (TextView) dialogView.findViewById(R.id.personal_info_consignment_contents);

                //다이얼로그 타이틀 설정
                pensonalInfoTitle.setText(personalInfoConsignmentTitle);

                //다이얼로그 약관 보기 버튼 설정
                SpannableString content = new SpannableString(activity.getResources().getString(R.string.npres_privacy_information_consigment_contents_view_btn));
                // Underlines the whole label, from index 0 to its length, so it reads as a link.
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                pensonalInfoViewContents.setText(content);

                final AlertDialog.Builder builder_other = builder.setView(dialogView).setCancelable(false);
                builder_other.create();

                // The button listeners are attached after show(); the buttons belong to the
                // inflated view that the shown dialog now holds.
                final AlertDialog alertDialog = builder.show();

                pensonalInfoAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //개인정보 동의 확인 후 번호 등록 요청
                        privacyConsignedStatus = CODE_PERSONAL_INFO_CONSIGNMENT_AGREE;
                        setPersonalInformationConsignmentStatus();
                        alertDialog.dismiss();
                    }
                });

                pensonalInfoDisagree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //개인정보 미 동의 disagree 업데이트
                        privacyConsignedStatus = CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE;
                        setPersonalInformationConsignmentStatus();
                        alertDialog.dismiss();
                    }
                });

                pensonalInfoViewContents.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The address is the page server URL plus a fixed path and
                        // personalInfoConsignmentId, which stays -1 if the policy list had no
                        // matching entry.
                        String partialUrl = NXToyRequestType.getPageServerURL() + "/term/text/" + personalInfoConsignmentId;
                        NPWebDialogTitleBar dialog = NPWebDialogTitleBar.newInstance(personalInfoConsignmentTitle, partialUrl);
                        dialog.show(NPPushSettingDialog.this.getActivity().getFragmentManager(), "NPWebDialogTitleBar");
                    }
                });
            }
        });
    }

    /**
     * Sends the user's consignment choice with an empty phone and method put. When the reply
     * arrives, an agreement leads straight to the collection confirm dialog whatever the reply's
     * error code. A disagreement ends the flow here.
     */
    final void setPersonalInformationConsignmentStatus() {
        Map<String, Object> policyData = new HashMap<String, Object>();
        policyData.put("phone", "");
        policyData.put("method", "put");
        policyData.put("isTermsAgree", privacyConsignedStatus);

        requestingCount++;
        account.validatePolicy(CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, policyData, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                requestingCount--;
                // 개인정보 위탁 동의 확인 후 해당시점에서 바로 핸드폰 번호 수집 유알 확인 요청
                if (privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_AGREE) {
                    showPhoneNumberCollectionConfirmDialog();
                }
            }
        });
    }

    /**
     * Non-cancelable dialog whose confirm button reads the phone number and, on success, sends a
     * PUT handled by phoneNumberCollectionListener. The dialog closes once getPhoneNumber reports,
     * whether or not a number was found.
     */
    final void showPhoneNumberCollectionConfirmDialog() {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LayoutInflater inflater = activity.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.phone_number_collection_alert_dialog, null);
                Button btnPolicyConfirm = (Button) dialogView.findViewById(R.id.phone_number_collection_policy_confirm);

                final AlertDialog.Builder builder_other_dailog = builder.setView(dialogView).setCancelable(false);
                builder_other_dailog.create();

                final AlertDialog alertDialog = builder.show();

                btnPolicyConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPhoneNumber(new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {
                                if (result.errorCode == 0) {
                                    validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_PUT, phoneNumberCollectionListener);
                                } else {
                                    NXLog.debug("Disagree collection phone number or not found phone number.");
                                }
                                alertDialog.dismiss();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Asks for READ_PHONE_STATE through the permission manager and reports to listener in three
     * ways. When granted and a number is found, it reports errorCode 0 with the number. When
     * granted but the number is null or empty, it reports a nonzero code. When denied, it reports
     * a nonzero permission-denied result after the user clicks the denial alert.
     */
    final void getPhoneNumber(final NPListener listener) {
        final Activity activity = getActivity();
        String[] permissions = new String[]{permission.READ_PHONE_STATE};
        final NXRuntimePermissionManager permissionManager = NXRuntimePermissionManager.getInstance();
        // Message shown before the permission prompt, with the phone permission group name filled
        // into the localized template.
        String message = String.format(localeManager.getString(R.string.npres_runtime_permission_message_before), localeManager.getString(R.string.npres_runtime_permission_group_phone));

        requestingCount++;
        permissionManager.requestPermissions(activity, permissions, 100001, message, new NXRuntimePermissionListener() {
            @Override
            public void onResult(int code, String[] permissions, int[] grantResults) {
                requestingCount--;
                // An empty grant array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    NXToyPhoneNumberResult result;
                    String phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);
                    if (phoneNumber == null || phoneNumber.equals("")) {
                        NXLog.debug("Not found phone number");
                        if (listener != null) {
                            listener.onResult(new NXToyPhoneNumberResult(93001, "Not found phone number", ""));
                        }
                    } else {
                        result = new NXToyPhoneNumberResult(0, "success", "");
                        result.result.phoneNumber = phoneNumber;
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }
                } else {
                    // Raised again while the denial alert is open, so close and back stay blocked
                    // until the user answers it.
                    requestingCount++;
                    permissionManager.showPermissionAlert(activity, localeManager.getString(R.string.npres_runtime_permission_message_after), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestingCount--;
                            NXToyResult result = new NXToyResult();
                            result.errorCode = 92000;
                            result.errorText = localeManager.getString(R.string.npres_runtime_permission_denied_msg);
                            result.errorDetail = localeManager.getString(R.string.npres_runtime_permission_denied_msg);
                            NXLog.debug(result.toString());
                            if (listener != null) {
                                listener.onResult(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the phone number, read fresh from the device, with the given method under the Korea
     * collection policy code. It increments requestingCount but leaves the decrement to listener.
     */
    final void validatePhoneNumberCollectionPolicy(String methodType, NPListener listener) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("phone", NXTelephonyUtil.getPhoneNumber(getActivity()));
        param.put("method", methodType);

        requestingCount++;
        account.validatePolicy(CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, param, listener);
    }

    /**
     * Handles the reply to setPushAgreement. On success, the request tag picks the on or off text,
     * the createdAt time and the push image state, and a result alert forwards the result to
     * resultListener when confirmed or cancelled. On failure, errorText appears as a toast and
     * resultListener is not called. The push image is re-enabled after either outcome.
     */
    NPListener adPushAgreementListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {
            requestingCount--;
            NXLog.debug("agree push result : " + result.toString());
            final Activity activity = getActivity();
            int errorCode = result.errorCode;

            if (errorCode == 0) {
                String pushAgreementString = "";
                String pushOffCreatedAt = "";

                // A tag matching neither type leaves both strings empty and the image unchanged,
                // but the alert is still built and shown.
                if (result.requestTag == NXToyRequestType.OnPush.getCode()) {
                    pushAgreementString = localeManager.getString(R.string.npres_push_receive_on);
                    pushOffCreatedAt = ((NXToyOnPushResult) result).result.createdAt;
                    setImageViewWithAgreementStatus(setPushImageView.getId(), true);
                } else if (result.requestTag == NXToyRequestType.OffPush.getCode()) {
                    pushAgreementString = localeManager.getString(R.string.npres_push_receive_off);
                    pushOffCreatedAt = ((NXToyOffPushResult) result).result.createdAt;
                    setImageViewWithAgreementStatus(setPushImageView.getId(), false);
                }
                final String pushResultText = getAdPushAgreementResultText(errorCode, pushAgreementString, pushOffCreatedAt);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setView(NXUIUtil.makeTextView(activity, pushResultText, 0)).setCancelable(true)
                                .setPositiveButton(localeManager.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (resultListener != null) {
                                            resultListener.onResult(result);
                                        }
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (resultListener != null) {
                                    resultListener.onResult(result);
                                }
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.setCanceledOnTouchOutside(true);
                        alert.show();
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, result.errorText, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setPushImageView.setEnabled(true);
                }
            });
        }
    };

    /**
     * Handles PUT and DELETE replies. On success it flips isPhoneNumberCollection, updates the SMS
     * image and stores the save time that changeHour derives from now and DATE_HOUR_OF_DAY. It
     * then shows an alert whose confirm forwards the result to resultListener. Until the stored
     * time passes, SMS clicks only show the in-progress alert.
     */
    NPListener phoneNumberCollectionListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {
            requestingCount--;
            NXLog.debug("validate policy result : " + result.toString());

            if (result.errorCode == 0) {
                String dialogMessage = "";
                String currentTime = NXDateUtil.getCurrentTimeFormat(DATE_FORMAT_TYPE_A);
                // Computed before branching, so the same save time is stored whichever direction
                // succeeded.
                Long phoneNumberSaveTime = Long.valueOf(NXDateUtil.changeHour(currentTime, DATE_FORMAT_TYPE_A, DATE_HOUR_OF_DAY));

                if (isPhoneNumberCollection) {
                    isPhoneNumberCollection = false;
                    dialogMessage = localeManager.getString(R.string.npres_phone_collect_off_success);
                } else {
                    isPhoneNumberCollection = true;
                    dialogMessage = localeManager.getString(R.string.npres_phone_collect_on_success);
                }

                setImageViewWithAgreementStatus(setSmsImageView.getId(), isPhoneNumberCollection);
                commonPrefCtl.setPhoneNumberSaveTime(phoneNumberSaveTime);

                //등록/해지 정책 처리 상태 응답 받은 후, callback 을 호출한다.
                showAlertDialog(dialogMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (resultListener != null) {
                            resultListener.onResult(result);
                        }
                    }
                });

            } else {
                // A failed reply leaves the state and the image as they were and shows errorText
                // as a toast.
                final Activity activity = getActivity();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), result.errorText, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * Builds the push result text. For Korea, createdAt is shifted by UTC_KOREA hours via
     * changeHour and reformatted to DATE_FORMAT_TYPE_B, giving "[title] date" then the state on a
     * new line. Other countries get "[title]" then the state, with no date. A nonzero errorCode
     * returns the generic error text, though the caller here passes only 0.
     */
    final String getAdPushAgreementResultText(int errorCode, String agreementStat, String pushOffCreatedAt) {
        String message = "";
        if (errorCode == 0) {
            String serviceTitle = commonPrefCtl.getServiceTitle();
            if (localeManager.getCountry() == NXLocale.COUNTRY.Korea) {
                pushOffCreatedAt = NXDateUtil.changeHour(pushOffCreatedAt, DATE_FORMAT_TYPE_A, UTC_KOREA);
                message = String.format("[%s] %s\n%s", serviceTitle, NXDateUtil.formattedDate(pushOffCreatedAt, DATE_FORMAT_TYPE_A, DATE_FORMAT_TYPE_B), agreementStat);
            } else {
                message = String.format("[%s]\n%s", serviceTitle, agreementStat);
            }
        } else {
            message = localeManager.getString(R.string.npres_push_sms_error);
        }
        return message;
    }

    /**
     * Hides the loading dialog and always shows the push row. The SMS row is shown only when the
     * flag is true and is never hidden here, so a later false call leaves it as it was.
     */
    final void dismissLoadingDialog(final boolean hasPhoneNumberCollectionPolicy) {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                pushLinearLayout.setVisibility(View.VISIBLE);
                if (hasPhoneNumberCollectionPolicy) {
                    //정책이 있을경우에만 sms 푸시 레이아웃을 표시한다.
                    smsLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows a cancelable message alert on the UI thread. event runs when the confirm button is
     * pressed and may be null, in which case the button only closes the alert. Cancelling with
     * back or an outside touch runs no callback.
     */
    final void showAlertDialog(String message, DialogInterface.OnClickListener event) {
        final Activity activity = getActivity();

        final String alertMessage = message;
        final DialogInterface.OnClickListener onClickListener = event;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(NXUIUtil.makeTextView(activity, alertMessage, 0)).setCancelable(true)
                        .setPositiveButton(localeManager.getString(R.string.confirm), onClickListener);

                builder.create();
                builder.show().setCanceledOnTouchOutside(true);
            }
        });
    }

    /**
     * Picks the target view by comparing resourceId with each image view's id; an id matching
     * neither view changes nothing.
     */
    final void setImageViewWithAgreementStatus(final int resourceId, final boolean agreementStatus) {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resourceId == setPushImageView.getId()) {
                    if (agreementStatus) {
                        setPushImageView.setImageResource(RES_IMAGE_CHECK_ON);
                    } else {
                        setPushImageView.setImageResource(RES_IMAGE_CHECK_OFF);
                    }
                } else if (resourceId == setSmsImageView.getId()) {
                    if (agreementStatus) {
                        setSmsImageView.setImageResource(RES_IMAGE_CHECK_ON);
                    } else {
                        setSmsImageView.setImageResource(RES_IMAGE_CHECK_OFF);
                    }
                }
            }
        });
    }
}
