/*
 * A dialog that lists the login types the user can switch or link to as a grid of icons and runs
 * the chosen account change. Tapping an icon calls npAccount.changeAccount with loginListener,
 * which handles each result code on the UI thread: it can start user recovery, resolve an
 * already-linked account, show a channeling guide, confirm success, or show a toast. The
 * isProcessing flag is shared with the base class and with both listeners; it blocks new icon taps
 * and the back-to-menu path while a request is running. onCreate registers loginListener and
 * onStop unregisters it, so results only arrive while the dialog is active.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;
import kr.co.callalin.toy.session.NXToySession;

import org.json.JSONException;
import org.json.JSONObject;

public class NPAccountMenuChangeDialog extends NPAccountMenuDialogBase
{
    private LinearLayout accountMenuLoginIcon;

    private TextView accountMenuLinkAccountDesc;

    /**
     * Parallel lists: the same index holds an icon resource and the login type it stands for, and
     * drawAccountIcon reads both by one index.
     */
    private List<Integer> accountTypeImgList = new ArrayList<Integer>();
    private List<Integer> accountTypeTagList = new ArrayList<Integer>();
    /**
     * Starts at 4 per row, but drawAccountIcon lowers it to 3 for three or fewer icons or for
     * exactly six.
     */
    private int defaultImageCountPerLine = 4;

    // 계정 변경 결과 처리
    private NPListener loginListener = new NPListener()
    {
        @Override
        public void onResult(final NXToyResult result)
        {
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // 탈퇴 사용자 복구 다이얼로그 팝업 처리
                    if (result.errorCode == 1301)
                    {
                        NXToyLoginResult loginResult = (NXToyLoginResult) result;
                        NXToySessionManager sessionManager = NXToySessionManager.getInstance(getContext());
                        NXToySession session = sessionManager.getSession();
                        if (session.getTempUserLoginInfo() != null)
                        {
                            session.getTempUserLoginInfo().put("withdrawExpiresIn",
                                    loginResult.result.withdrawExpiresIn);
                        }
                        recoverUser();
                    }
                    // 이미 연동된 계정인 경우
                    else if (result.errorCode == 1202)
                    {
                        resolveAlreadyLoginUser();
                    }
                    // 채널링 안내 팝업 처리
                    else if (result.errorCode == 2091)
                    {
                        showChannelingGuideAlert(result);
                    }

                    else if (result.errorCode == 0)
                    {
                        isProcessing = false;
                        // loginType이 9999 또는 -1이면 알림창 없이 종료
                        if (loginType == 9999 || loginType == -1)
                        {
                            listener.onResult(result);
                            onDismiss();
                        }
                        else
                        {
                            loginSuccessAlertDialog(result);
                        }
                    }
                    else
                    {
                        isProcessing = false;
                        String msg = result.errorText + "(" + result.errorCode + ")";
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    };

    // 계정 복구 결과 처리
    private NPListener npRecoverUserListener = new NPListener()
    {
        @Override
        public void onResult(final NXToyResult result)
        {
            isProcessing = false;
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (result.errorCode == 0)
                    {
                        loginSuccessAlertDialog(result);
                    }
                    else
                    {
                        String msg = result.errorText + "(" + result.errorCode + ")";
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    };

    private String title;

    public NPAccountMenuChangeDialog(Activity activity, NPListener listener)
    {
        super(activity, listener);

        // Only loginType 9999 uses the link-account label; every other value uses the
        // change-account label.
        if (loginType == 9999)
        {
            title = localeManager.getString(R.string.npres_account_menu_link_account_btn);
        }
        else
        {
            title = localeManager.getString(R.string.npres_account_menu_change_account_btn);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setLayout, because setLayout looks up views by id.
        setContentView(R.layout.account_menu_change_account);

        setFrame();
        setLayout();
        setOnClickListener();

        npAccount.registerResultListener(loginListener);
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        if (isProcessing == false)
        {
            NPAccountMenuDialog dialog = new NPAccountMenuDialog(mActivity, listener);
            dialog.show();
        }
    }

    @Override
    public void onBackBtnClick()
    {
        super.onBackBtnClick();
    }

    @Override
    public void onCloseBtnClick()
    {
        super.onCloseBtnClick();
    }

    private void setLayout()
    {
        setTitle(title);

        accountMenuLoginIcon = (LinearLayout) findViewById(R.id.account_menu_login_icon);
        accountMenuLinkAccountDesc = (TextView) findViewById(R.id.account_menu_link_account_desc);

        String desc;
        // The 9998 branch and the else branch load the same common text, so only 9999 gets the
        // guest text.
        if (loginType == 9998)
        {
            desc = localeManager.getString(R.string.npres_account_menu_link_account_common);
        }
        else if (loginType == 9999)
        {
            desc = localeManager.getString(R.string.npres_account_menu_link_account_guest);
        }
        else
        {
            desc = localeManager.getString(R.string.npres_account_menu_link_account_common);
        }

        accountMenuLinkAccountDesc.setText(desc);

        // Text color is applied only when the inherited textColor string is set; Color.parseColor
        // throws on a string it cannot parse.
        if(NXStringUtil.isNotNull(textColor))
            accountMenuLinkAccountDesc.setTextColor(Color.parseColor(textColor));

        setAccountTypeDisplayInfo();
        drawAccountIcon();
    }


    @Override
    protected void setOnClickListener()
    {
        super.setOnClickListener();
    }

    @Override
    public void onStop()
    {
        npAccount.unregisterResultListener(loginListener);
        super.dismiss();
    }

    private void setAccountTypeDisplayInfo()
    {
        // Clearing first keeps repeated calls from duplicating icons.
        accountTypeImgList.clear();
        accountTypeTagList.clear();

        List<Integer> list = null;
        NPCommonPrefCtl instance = NPCommonPrefCtl.getInstance();
        if (instance != null)
            list = instance.getDefaultLoginTypeList();

        // A missing pref controller or list gives an empty list, and then no icons are drawn.
        if (list == null)
            list = new ArrayList<Integer>();

        // The loop variable shadows the field, so this.loginType is the current login and
        // loginType is the candidate. The current type and 9999 are never offered.
        for (Integer loginType : list)
        {
            if ((loginType == this.loginType) || (loginType == 9999))
            {
                continue;
            }
            // 구글 로그인 우선 정책 사용 시, 구글(103) 로그인 상태에서는 9998 유형을 표시하지 않음
            if (npAccount.getOptions().isGoogleSignInInsteadOfGcidLogin() && this.loginType == 103 && loginType == 9998)
            {
                continue;
            }
            // Types whose icon lookup returns -1 are left out of both lists, which keeps them the
            // same length.
            int img = NPLoginUIUtil.loginIconType(loginType);
            if (img != -1)
            {
                accountTypeImgList.add(img);
                accountTypeTagList.add(loginType);
            }

        }
    }


    private void drawAccountIcon()
    {
        NXLog.debug("Line Count : " + accountTypeImgList.size());

        int width = 0;
        int height = 0;
        // Size rules: up to 3 icons give one row of 3-wide cells at 70dp; exactly 6 gives two rows
        // of 3 at 55dp; 4, 5, 7 or 8 give rows of 4 at 55dp; 9 or more give rows of 4 at 45dp.
        if (accountTypeImgList.size() <= 3)
        {
            defaultImageCountPerLine = 3;
            width = NXGraphicUtil.dipToPix(mActivity.getApplicationContext(), 70);
            height = NXGraphicUtil.dipToPix(mActivity.getApplicationContext(), 70);
        }
        else if (accountTypeImgList.size() == 6)
        {
            defaultImageCountPerLine = 3;
            width = NXGraphicUtil.dipToPix(mActivity.getApplicationContext(), 55);
            height = NXGraphicUtil.dipToPix(mActivity.getApplicationContext(), 55);
        }
        else if (accountTypeImgList.size() <= 8)
        {
            width = NXGraphicUtil.dipToPix(mActivity.getApplicationContext(), 55);
            height = NXGraphicUtil.dipToPix(mActivity.getApplicationContext(), 55);
        }
        else
        {
            width = NXGraphicUtil.dipToPix(mActivity.getApplicationContext(), 45);
            height = NXGraphicUtil.dipToPix(mActivity.getApplicationContext(), 45);
        }

        // This is ceiling division. Seven icons at 4 per row give (7-1)/4+1 = 2 rows. With no
        // icons, Java's integer division gives (0-1)/3+1 = 1, so one empty row is added.
        int lineCount = (accountTypeImgList.size() - 1) / defaultImageCountPerLine + 1;
        int iconIndex = 0;
        for (int i = 0; i < lineCount; i++)
        {
            LinearLayout layout = new LinearLayout(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);

            // Rows after the first get a 10dp top margin to space them vertically.
            if (i > 0)
            {
                params.topMargin = NXGraphicUtil.dipToPix(mActivity, 10);
            }

            // Only the last row can be short, so iconIndex can advance by the full row width each
            // time.
            int imageCountPerLine = getImageCountPerLine(i);

            for (int j = 0; j < imageCountPerLine; j++)
            {
                ImageView imageView = new ImageView(mActivity);
                imageView.setBackgroundResource(accountTypeImgList.get(j + iconIndex));

                LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(width, height, 0);

                // Every icon except the last in its row gets a 10dp right margin, which keeps each
                // row centered without trailing space.
                if (j != (imageCountPerLine - 1))
                {
                    imageParam.rightMargin = NXGraphicUtil.dipToPix(mActivity, 10);
                }

                imageView.setLayoutParams(imageParam);
                layout.addView(imageView);
                // The tag is the login type, which onClickLoginIcon reads back to choose the
                // account to change to.
                imageView.setTag(accountTypeTagList.get(j + iconIndex));

                imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // isClickable comes from the base class and adds a second gate before the
                        // isProcessing check.
                        if (isClickable())
                        {

                            onClickLoginIcon(v);
                        }
                    }
                });
            }

            accountMenuLoginIcon.addView(layout);

            iconIndex += defaultImageCountPerLine;
        }

    }


    /**
     * Returns how many icons go on the given row. With 7 icons at 4 per row, row 0 gets 4 and row
     * 1 gets 7-4*1 = 3.
     */
    private int getImageCountPerLine(int lineCount)
    {

        if (lineCount == 0)
        {
            if (accountTypeImgList.size() <= defaultImageCountPerLine)
            {
                return accountTypeImgList.size();
            }
            else
            {
                return defaultImageCountPerLine;
            }
        }
        else
        {
            int size = accountTypeImgList.size() - defaultImageCountPerLine * lineCount;
            if (size > defaultImageCountPerLine)
            {
                return defaultImageCountPerLine;
            }
            else
            {
                return size;
            }
        }
    }

    final void onClickLoginIcon(View view)
    {
        NXLog.debug("isProcessing:"+isProcessing);
        if (isProcessing == false)
        {
            // The cast assumes the tag set in drawAccountIcon, which is always an Integer login
            // type.
            int tag = (Integer) view.getTag();
            // The listed types set isProcessing and then fall through with no break into the same
            // changeAccount call. Any other tag also calls changeAccount, but leaves the flag
            // unset.
            switch (tag)
            {
                case 3:
                case 8:
                case 101:
                case 102:
                case 103:
                case 104:
                case 106:
                case 9998:
                case 9999:
                    isProcessing = true;
                default:
                    npAccount.changeAccount(mActivity, tag, loginListener);
                    break;

            }
        }
    }


    final void recoverUser()
    {
        // The recovery outcome goes to npRecoverUserListener, not loginListener.
        npAccount.recoverUser(mActivity, npRecoverUserListener);
    }

    //채널링 안내 정보가 있으면 팝업 표시
    final void showChannelingGuideAlert(NXToyResult result)
    {
        try
        {
            NXLog.debug("showChannelingGuideAlert :" + result.toString());
            // errorDetail is expected to be JSON. getString throws JSONException when either key
            // is missing, and that ends in the catch block's toast.
            JSONObject jsonObject = new JSONObject(result.errorDetail);
            final String channelingErrorMessage = jsonObject.getString("channelingErrorMessage");  // 게임 유저에게 표시될 메세지
            final String channelingUrl = jsonObject.getString("channelingUrl");  //해당항목의 게임이 제공하는 url

            if (NXStringUtil.isNotNull(channelingErrorMessage) && NXStringUtil.isNotNull(channelingUrl))
            {
                NXLog.debug("channelingErrorMessage & channelingUrl not null");

                final String closeText = localeManager.getString(R.string.alert);
                final String alertOkText = localeManager.getString(R.string.npres_channeling_agree_btn);
                final String alertCancelText = localeManager.getString(R.string.npres_cancel);
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mActivity);
                alert_confirm.setTitle(closeText).setMessage(channelingErrorMessage)
                        .setPositiveButton(alertOkText, new DialogInterface.OnClickListener()
                        {
                            // OK opens the game's channeling URL with ACTION_VIEW and then closes
                            // this dialog.
                            public void onClick(DialogInterface dialog, int which)
                            { // 확인 버튼 클릭시 설정
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(channelingUrl));
                                mActivity.startActivity(intent);
                                onDismiss();
                            }

                        }).setNegativeButton(alertCancelText, new DialogInterface.OnClickListener()
                {
                    // Cancel only dismisses the alert, so this dialog stays open and the user can
                    // pick another type.
                    public void onClick(DialogInterface dialog, int which)
                    { // 취소 버튼 클릭시 설정
                    }
                });

                AlertDialog alert = alert_confirm.create();
                alert.show();
            }
            else //에러처리(string이 null) - 게임메세지 표시
            {
                NXLog.debug("channelingErrorMessage or channelingUrl is null");
                Toast.makeText(mActivity, result.errorText, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e)
        {
            NXLog.debug("exception e:" + e.toString());
            Toast.makeText(mActivity, result.errorText, Toast.LENGTH_SHORT).show();
        }
        // Runs after every path, including the JSON failure, so icon taps work again.
        isProcessing = false;
    }


    //계정 로그인 성공시 알럿 팝업으로 알려주기
    final void loginSuccessAlertDialog(final NXToyResult result)
    {
        AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
        // Not cancelable, so the result reaches the caller's listener only when the confirm button
        // is pressed.
        b.setCancelable(false);

        final String positiveButtonText = localeManager.getString(R.string.confirm);
        final String title = localeManager.getString(R.string.npres_account_menu_desc_login_success);
        b.setMessage(title);
        final DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The outer listener gets the result first and the dialog closes afterward.
                listener.onResult(result);
                onDismiss();
            }
        };

        b.setPositiveButton(positiveButtonText, buttonClickListener);
        AlertDialog dialog = b.create();
        dialog.show();
    }


    final void resolveAlreadyLoginUser()
    {
        //로컬 로그인일때
        if (npAccount.getLoginType() == 9999)
        {
            npAccount.resolveAlreadyLoginedUser(mActivity, false, loginListener);
        }
        else
        {
            npAccount.resolveAlreadyLoginedUser(mActivity, true, loginListener);
        }
    }
}
