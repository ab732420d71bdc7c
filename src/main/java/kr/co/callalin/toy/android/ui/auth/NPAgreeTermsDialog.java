/*
 * Shows a full-screen dialog where the user reviews and agrees to terms before starting, then
 * reports the outcome through an NPListener. The terms are fetched asynchronously when the dialog
 * is built, and the reply arrives in onComplete. In Korea, terms from one policy are added as
 * optional items. The kept terms are drawn as rows whose check boxes change the isAgree field of
 * the NXToyTerm objects held in requiredTermsList and optionalTermsList. Agreeing either sends
 * those same objects to the account's agree call, or, when saveTermsListFlag is set, returns them
 * directly to the listener without a server call.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXToast;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXDateUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyGetTermsListRequest;
import kr.co.callalin.toy.api.request.NXToyGetTermsRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyAgreeTermResult;
import kr.co.callalin.toy.api.result.NXToyPolicyResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyTermResult;
import kr.co.callalin.toy.api.result.NXToyTermsListResult;
import kr.co.callalin.toy.api.result.model.NXToyPolicy;
import kr.co.callalin.toy.api.result.model.NXToyTerm;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.listener.NPListener;

public class NPAgreeTermsDialog extends NPDialogFragment implements NXToyRequestListener {
    public static final String TAG = "NPAgreeTermsDialog";
    public static final String DATE_FORMAT_TYPE_A = "yyyyMMddHHmmss";
    public static final String DATE_FORMAT_TYPE_B = "yyyy-MM-dd";
    /**
     * Hour offset passed to NXDateUtil.changeHour when the agreement time is shown in Korea.
     */
    public static final int UTC_KOREA = 9;
    private static final String KEY_ADDITIONAL_TERMS_LIST = "additionalTermsList";
    /**
     * Policy code whose unagreed terms are added to the list as optional items; only applies when
     * the country is Korea.
     */
    private static final int CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER = 2505;

    private LinearLayout termsListLayout;
    private NPLoadingDialog progressDialog;

    private View rootView;

    Button agreeButton;
    NPListener resultListener;
    NXToyLocaleManager localeManager;
    NPAccount account;
    private NXToySessionManager sessionManager;

    /**
     * When true, backing out while required terms are still unchecked asks for confirmation first;
     * cleared once the user confirms.
     */
    boolean cancelConfirmFlag = false;
    /**
     * Set by getAllowTermsList when any shown term's type contains "toast"; it enables the
     * push-agreement toast after agreeing in Korea.
     */
    boolean viewToastFlag = false;
    /**
     * When true, onAgreeBtnClick hands the terms to the listener instead of calling the agree API.
     */
    private boolean saveTermsListFlag = false;

    List<NXToyTerm> requiredTermsList;    //필수 약관 리스트
    List<NXToyTerm> optionalTermsList;    //선택 약관 리스트
    /**
     * True only when every shown term has an isOptional value other than -1; back then declines
     * the optional terms and submits instead of failing.
     */
    private boolean isOnlyOptionalTerms = false;

    /**
     * The caller must pass an ArrayList, since the list is cast before being stored in the
     * arguments; a null list means every required term is shown.
     */
    public static NPAgreeTermsDialog newInstance(List<Integer> allowTermsIdList) {

        NPAgreeTermsDialog toyAgreeTermsDialog = new NPAgreeTermsDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putIntegerArrayList(KEY_ADDITIONAL_TERMS_LIST, (ArrayList<Integer>) allowTermsIdList);
        toyAgreeTermsDialog.setArguments(args);

        return toyAgreeTermsDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The account, session, locale and loading dialog are set up here because onCreateDialog
        // uses them right away.
        final Activity activity = getActivity();

        account = NPAccount.getInstance();
        sessionManager = NXToySessionManager.getInstance(activity);
        localeManager = NXToyLocaleManager.getInstance();
        progressDialog = new NPLoadingDialog(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setContentView(R.layout.npterms);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.rootView = dialog.findViewById(R.id.terms_layout);

        TextView titleTxt = (TextView) dialog.findViewById(R.id.npterms_title);
        Button agreeAllBtn = (Button) dialog.findViewById(R.id.npterms_agree);
        RelativeLayout closeLayout = (RelativeLayout) dialog.findViewById(R.id.agree_terms_close_btn);
        this.agreeButton = (Button) dialog.findViewById(R.id.npterms_disagree);
        this.termsListLayout = (LinearLayout) dialog.findViewById(R.id.npterms_terms);

        // Shown before the request starts, and dismissed in onComplete on the UI thread whether
        // the request succeeds or fails.
        this.progressDialog.show();

        titleTxt.setText(this.localeManager.getString(R.string.npterms_terms_header));
        agreeAllBtn.setText(this.localeManager.getString(R.string.npterms_agree_all_and_start_btn));
        this.agreeButton.setText(this.localeManager.getString(R.string.npterms_start_btn));

        // Agree-all also checks every optional term before taking the same path as the start
        // button. Its checks still go through isAgreeAllTerms, which only looks at required terms.
        agreeAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (NXToyTerm term : requiredTermsList) {
                    term.isAgree = 1;
                }
                for (NXToyTerm term : optionalTermsList) {
                    term.isAgree = 1;
                }
                onAgreeBtnClick();
            }
        });
        this.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAgreeBtnClick();
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDisagreeBtnClick(view);
            }
        });

        // Both request types report back to onComplete through this fragment as listener; global
        // accounts use the terms-list request with method "app", others the plain terms request.
        if (this.account.isGlobal()) {
            NXToyGetTermsListRequest request = (NXToyGetTermsListRequest) NXToyRequestFactory.createRequest(NXToyRequestType.GetTermsList, sessionManager.getSession());
            request.setTermsMethod("app");
            request.setListener(NPAgreeTermsDialog.this);
            request.execAsync();
        } else {
            NXToyGetTermsRequest request = (NXToyGetTermsRequest) NXToyRequestFactory.createRequest(NXToyRequestType.GetTerms, sessionManager.getSession());
            request.setListener(NPAgreeTermsDialog.this);
            request.execAsync();
        }

        return dialog;
    }

    final void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Back is ignored while loading. Otherwise there are three outcomes: ask for confirmation,
     * report success with code 0, or, when not every shown term was optional, report code 10006
     * with the login-failed text and close.
     */
    @Override
    public void onBackPressed() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            return;
        }

        // With the confirm flag set, unchecked required terms open the alert. Confirming it clears
        // the flag and calls back again, so the second pass takes the else branch.
        if (this.cancelConfirmFlag) {
            if (!isAgreeAllTerms()) {
                showCancelConfirmAlert();
            } else {
                this.resultListener.onResult(new NXToyResult(0, "", "", NXToyRequestType.AgreeTerms.getCode()));
                super.onBackPressed();
            }

        } else {
            // When all shown terms are optional, backing out submits them as declined through
            // onAgreeBtnClick rather than failing the flow.
            if (this.isOnlyOptionalTerms) {
                for (NXToyTerm term : optionalTermsList) {
                    term.isAgree = 0;
                }
                onAgreeBtnClick();
                return;
            }

            String error = localeManager.getString(R.string.npres_loginfailed);
            this.resultListener.onResult(new NXToyResult(10006, error, error, NXToyRequestType.AgreeTerms.getCode()));
            super.onBackPressed();
        }
    }

    public void setResultListener(NPListener listener) {
        this.resultListener = listener;
    }

    public void setSaveTermsListFlag(boolean flag) {
        this.saveTermsListFlag = flag;
    }

    /**
     * Required terms are passed with their isAgree as set by the user. Each optional term gets
     * isOptional 1 if agreed and 2 if not. For example, an unchecked optional term with isAgree 0
     * is sent with isOptional 2.
     */
    public void onAgreeBtnClick() {
        final Activity activity = getActivity();
        List<NXToyTerm> currentTermList = new ArrayList<NXToyTerm>();

        currentTermList.addAll(requiredTermsList);

        for (NXToyTerm term : optionalTermsList) {
            if (term.isAgree == 1) {
                term.isOptional = 1;
            } else {
                term.isOptional = 2;
            }
        }
        currentTermList.addAll(optionalTermsList);
        NXLog.debug("currentTermList : " + currentTermList);

        // The list is built first, so optional terms already have their isOptional value even when
        // the toast stops the flow here.
        if (!isAgreeAllTerms()) {
            Toast.makeText(activity, this.localeManager.getString(R.string.need_terms_agree), Toast.LENGTH_LONG).show();
            return;
        }

        // Local path: the same term objects are wrapped in a success result with error code 0, and
        // their contents and title are blanked before the listener receives them.
        if (this.saveTermsListFlag == true) {
            NXToyTermResult toyTermResult = new NXToyTermResult();
            toyTermResult.errorCode = 0;
            toyTermResult.errorText = "";
            toyTermResult.errorDetail = "";

            toyTermResult.result.terms = currentTermList;

            for (NXToyTerm term : toyTermResult.result.terms) {
                term.contents = "";
                term.title = "";
            }

            if (this.localeManager.getCountry() == NXLocale.COUNTRY.Korea) {
                if (this.viewToastFlag) {
                    // An empty date makes showToastOfPushAgreement use today's date, because no
                    // server agreement time exists on this path.
                    String todayDate = "";
                    showToastOfPushAgreement(todayDate);
                }
            }

            this.resultListener.onResult(toyTermResult);
            getDialog().dismiss();
            return;
        }

        // The server path keeps the dialog open with a loading indicator. On error it only shows
        // the result text, so the user can try again.
        this.progressDialog.show();

        this.account.agree(activity, currentTermList, new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                // The agree callback may arrive off the main thread, so UI work is posted to the
                // activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        if (result.errorCode == 0) {
                            // A zero error code is assumed to come with an NXToyAgreeTermResult,
                            // whose agreeAt feeds the push toast date.
                            NXToyAgreeTermResult termResult = (NXToyAgreeTermResult) result;

                            if (localeManager.getCountry() == NXLocale.COUNTRY.Korea) {
                                if (viewToastFlag) {
                                    // agreeAt is shifted to Korean time before formatting
                                    String date = NXDateUtil.formattedDate(NXDateUtil.changeHour(termResult.result.agreeAt, DATE_FORMAT_TYPE_A, UTC_KOREA), DATE_FORMAT_TYPE_A, DATE_FORMAT_TYPE_B);
                                    showToastOfPushAgreement(date);
                                }
                            }

                            resultListener.onResult(termResult);
                            getDialog().dismiss();
                        } else {
                            Toast.makeText(activity, result.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    public void setIsCancelConfirmFlag(boolean flag) {
        this.cancelConfirmFlag = flag;
    }

    /**
     * The close control reuses the back-press logic, so confirmation and failure reporting are the
     * same for both.
     */
    public void onDisagreeBtnClick(View view) {
        onBackPressed();
    }

    /**
     * Filters required terms by the allowed ID list. For example, required IDs 1, 2, 3 with
     * allowed [2] marks 1 and 3 as agreed and returns only term 2. With a null list all required
     * terms are returned unchanged.
     */
    private List<NXToyTerm> getAllowTermsList(List<Integer> allowTermsidList) {
        List<NXToyTerm> allowTermsList = new ArrayList<NXToyTerm>();

        for (NXToyTerm term : this.requiredTermsList) {
            if (allowTermsidList != null) {
                boolean isAdd = false;
                for (int i = 0; i < allowTermsidList.size(); i++) {
                    if (term.termID == allowTermsidList.get(i).intValue()) {
                        isAdd = true;
                    }
                }
                if (!isAdd) {
                    term.isAgree = 1;
                } else {
                    allowTermsList.add(term);
                }
            } else {
                allowTermsList.add(term);
            }
        }

        // Only the returned, visible terms are checked for a "toast" type. The first match sets
        // the flag.
        for (NXToyTerm term : allowTermsList) {
            if (term.type.contains("toast")) {
                this.viewToastFlag = true;
                break;
            }
        }

        return allowTermsList;
    }

    final void showTermList(List<NXToyTerm> allowTermsList) {
        final Activity activity = getActivity();

        // An empty list means nothing needs the user, so the required terms are agreed silently
        // and the dialog closes once the server answers.
        if (!allowTermsList.isEmpty()) {

            // The loop breaks on the first term with isOptional -1. For example, values [0, 0]
            // leave the flag true, while [0, -1, 0] leave it false.
            for (NXToyTerm term : allowTermsList) {
                if (term.isOptional != -1) {
                    this.isOnlyOptionalTerms = true;
                } else {
                    this.isOnlyOptionalTerms = false;
                    break;
                }
            }

            this.rootView.setVisibility(View.VISIBLE);

            // The start button starts unclickable when a required term is unchecked. Check-box
            // clicks in makeTermsItem later switch it on and off.
            if (!isAgreeAllTerms()) {
                this.agreeButton.setClickable(false);
            } else {
                this.agreeButton.setBackgroundResource(R.drawable.btn_b01_n);
            }

            // Each row is added in list order, so required terms come before any policy terms
            // added in onComplete.
            for (NXToyTerm term : allowTermsList) {
                this.termsListLayout.addView(makeTermsItem(term));

                View loginView = findViewById(R.id.nplogin_box);
                loginView.setVisibility(View.VISIBLE);
            }
        } else {
            for (NXToyTerm term : this.requiredTermsList) {
                term.isAgree = 1;
            }

            // The callback does not touch views directly; it forwards the server result as is,
            // even on error, and then closes the dialog.
            this.account.agree(activity, this.requiredTermsList, new NPListener() {
                @Override
                public void onResult(final NXToyResult result) {
                    if (resultListener != null) {
                        resultListener.onResult(result);
                    }

                    dismiss();
                }
            });
        }
    }

    /**
     * Builds one row bound to a single term. The term is stored as the view tag, so the click
     * handlers change that same object in the shared lists.
     */
    private View makeTermsItem(NXToyTerm term) {
        final Activity activity = getActivity();

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.npterms_item, null, false);

        LinearLayout checkBoxLayout = (LinearLayout) view.findViewById(R.id.npterms_agree_checkbox);
        TextView termsTitleText = (TextView) view.findViewById(R.id.npterms_item_title);
        LinearLayout itemViewLayout = (LinearLayout) view.findViewById(R.id.npterms_item_view);

        // Outside Korea there is no prefix. In Korea, isOptional 0 gives the optional label and
        // any other value the required label.
        String optionalStr = this.localeManager.getCountry() == NXLocale.COUNTRY.Korea ?
                (term.isOptional == 0 ? String.format("(%s)", getActivity().getResources().getString(R.string.npterms_optional))
                        : String.format("(%s)", getActivity().getResources().getString(R.string.npterms_required))) : "";
        String termsTitle = optionalStr + term.title;

        termsTitleText.setText(termsTitle);
        checkBoxLayout.setTag(term);
        checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LinearLayout checkLayout = (LinearLayout) view;
                ImageView check = (ImageView) checkLayout.getChildAt(0);

                final NXToyTerm term = (NXToyTerm) checkLayout.getTag();

                // Toggles between 0 and 1. A term whose isAgree holds another value is treated as
                // agreed and becomes 0 on its first tap.
                if (term.isAgree == 0) {
                    check.setImageResource(R.drawable.check_t);
                    term.isAgree = 1;
                } else {
                    check.setImageResource(R.drawable.check_n);
                    term.isAgree = 0;
                }

                // The button state is recomputed after every tap, because isAgreeAllTerms checks
                // only required terms and ignores optional ones.
                if (isAgreeAllTerms()) {
                    agreeButton.setClickable(true);
                    agreeButton.setBackgroundResource(R.drawable.btn_b01_n);
                } else {
                    agreeButton.setClickable(false);
                    agreeButton.setBackgroundResource(R.drawable.btn_b03_n);
                }
            }
        });

        itemViewLayout.setTag(term);
        itemViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final NXToyTerm term = (NXToyTerm) view.getTag();

                // Global accounts load the term page by termID from the page server. Others show
                // the contents text already received with the term.
                if (account.isGlobal()) {
                    String url = NXToyRequestType.getPageServerURL() + "/term/text/" + term.termID;

                    NPWebDialogTitleBar.newInstance(term.title, url)
                            .show(getActivity().getFragmentManager(), "NPWebDialogTitleBar");
                } else {
                    NPTermsViewDialog.newInstance(term.title, term.contents)
                            .show(getActivity().getFragmentManager(), "NPTermsViewDialog");
                }
            }
        });

        return view;
    }

    /**
     * Does nothing when the account options skip the push agreement. The text is the service title
     * in brackets, the date, then the localized push-on message on a new line.
     */
    final void showToastOfPushAgreement(String pushAgreeDate) {
        if (this.account.getOptions().isSkipPushAgree() == true) {
            return;
        }

        // Callers pass an empty string when no server agreement time exists; today's date in
        // yyyy-MM-dd is used instead.
        if (pushAgreeDate.equals("")) {
            pushAgreeDate = NXDateUtil.getTodayDateString("yyyy-MM-dd");
        }

        String receiveText = String.format("[%s] %s \n%s", NPCommonPrefCtl.getInstance().getServiceTitle(), pushAgreeDate, this.localeManager.getString(R.string.npres_push_receive_on));
        NXToast.makeText(getActivity(), receiveText, 0, 0).show();
    }

    private void showCancelConfirmAlert() {
        String msg = localeManager.getString(R.string.npres_term_cancel_confirm_msg);
        String confirmText = localeManager.getString(R.string.confirm);
        String cancelText = localeManager.getString(R.string.npres_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the user must pick a button. The negative button just closes the
        // alert and leaves the terms dialog open.
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cancelConfirmFlag = false;
                        onBackPressed();
                    }
                }).setNegativeButton(cancelText, null);
        builder.create().show();
    }

    /**
     * Only required terms count. An empty list returns true, and any isAgree value other than 0
     * counts as agreed.
     */
    final boolean isAgreeAllTerms() {
        if (requiredTermsList.isEmpty()) {
            return true;
        }

        for (NXToyTerm term : requiredTermsList) {
            if (term.isAgree == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on the request's callback thread, so every path that touches views posts to the UI
     * thread.
     */
    @Override
    public void onComplete(final NXToyResult result) {
        if (result.errorCode == 0) {
            // Both lists are recreated on each successful reply. Optional terms come only from the
            // Korean policy lookup below.
            this.requiredTermsList = new ArrayList<NXToyTerm>();
            this.optionalTermsList = new ArrayList<NXToyTerm>();

            if (account.isGlobal() == true) {
                NXToyTermsListResult.ResultSet requiredTermsResultSet = ((NXToyTermsListResult) result).result;
                this.requiredTermsList.addAll(requiredTermsResultSet.terms);
            } else {
                NXToyTermResult requiredTermsResult = (NXToyTermResult) result;
                this.requiredTermsList.addAll(requiredTermsResult.result.terms);
            }

            Bundle bundle = getArguments();
            // The allowed IDs come from the fragment arguments set in newInstance.
            List<Integer> additionalTermsIdList = bundle.getIntegerArrayList(KEY_ADDITIONAL_TERMS_LIST);
            final List<NXToyTerm> allowTermsList = getAllowTermsList(additionalTermsIdList);

            NXLog.debug("termsList :" + allowTermsList);

            if (this.localeManager.getCountry() == NXLocale.COUNTRY.Korea) {
                // The policy lookup runs even when the terms list is empty. Its terms are added to
                // the list object that showTermList will read, so they appear once the UI runnable
                // runs.
                this.account.getPolicy("terms", new NPListener() {
                    @Override
                    public void onResult(final NXToyResult result) {
                        if (result.errorCode == 0) {
                            NXToyPolicyResult toyPolicyResult = (NXToyPolicyResult) result;
                            List<NXToyPolicy> policyList = toyPolicyResult.result.policy;
                            if (policyList != null && policyList.size() != 0) {
                                for (NXToyPolicy policy : policyList) {
                                    if (policy.terms != null) {
                                        // Only the phone-number collection policy that the user
                                        // has not agreed to yet adds terms, and each is marked
                                        // isOptional 0 so it is labelled optional.
                                        if (policy.code == CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER && policy.isTermsAgree == 0) {
                                            for (NXToyTerm term : policy.terms) {
                                                term.isOptional = 0;
                                            }
                                            optionalTermsList.addAll(policy.terms);
                                            allowTermsList.addAll(policy.terms);
                                        }
                                    }
                                }
                            }
                        }

                        // The term list is shown whether the policy request succeeded or not; a
                        // failed lookup just adds no optional terms.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showTermList(allowTermsList);
                            }
                        });
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showTermList(allowTermsList);
                    }
                });
            }
        } else {
            // On a failed terms request the error result goes to the listener unchanged and the
            // dialog closes without showing any terms.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    if (resultListener != null) {
                        resultListener.onResult(result);
                    }
                    dismiss();
                }
            });
        }
    }
}
