/*
 * Shared frame for the account-menu dialogs: a borderless, transparent dialog with a title bar,
 * back and close buttons, and skinnable images and colors. Subclasses call onCreate, then
 * setContentView with a layout holding the frame's view ids, then setFrame, and later
 * setOnClickListener. setFrame fills the view fields that setTitle, disableBackBtn and the click
 * setup rely on. Images come from app assets and text colors from optional app string resources,
 * and each is skipped when missing. Every frame button tap goes through isClickable, and the close
 * path reports a cancel result before dismissing.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.view.dialog.NXDialog;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

public abstract class NPAccountMenuDialogBase extends NXDialog {

    // Layout Frame
    private RelativeLayout background, titleBackground, backBtn, closeBtn;
    private ImageView backBtnImg, closeBtnImg;

    /**
     * Names of optional string resources in the host app; each holds a color string that
     * Color.parseColor must accept, such as "#RRGGBB", or the parse throws.
     */
    private String STR_ACCOUNT_MENU_TITLE_COLOR = "toy_account_menu_title_color";
    private String STR_ACCOUNT_MENU_TEXT_COLOR = "toy_account_menu_text_color";
    private String STR_ACCOUNT_MENU_BUTTON_TEXT_COLOR = "toy_account_menu_btn_text_color";

    protected Activity mActivity;
    protected String titleColor, textColor, btnTextColor;
    protected NPListener listener;
    protected NPAccount npAccount;
    protected NXToyLocaleManager localeManager;
    protected NXToySessionManager sessionManager;
    protected int loginType;

    // IMG_RES_FOLDER_PATH
    private String IMAGE_RES_FOLDER_PATH = "toy/custom/res/drawable/";
    // Files Names
    private String BACKGROUND_IMG_NAME = IMAGE_RES_FOLDER_PATH + "custom_background.png";
    private String BACKGROUND_TITLE_IMG_NAME = IMAGE_RES_FOLDER_PATH + "custom_title_background.png";

    private String BACK_IMG_NAME = IMAGE_RES_FOLDER_PATH + "custom_back_button.png";
    private String CLOSE_IMG_NAME = IMAGE_RES_FOLDER_PATH + "custom_close_button.png";
    // BUTTON
    public final String BUTTON_IMG_NAME = IMAGE_RES_FOLDER_PATH + "custom_button.png";

    // 조작 가능 시간 설정
    private static final long MIN_CLICK_INTERVAL = 1000;
    private long mLastClickTime;
    /**
     * When true, back presses and the close button do nothing; subclasses own this flag.
     */
    protected boolean isProcessing = false;
    private TextView titleText;

    public NPAccountMenuDialogBase(Activity activity, NPListener listener) {
        super(activity);
        this.mActivity = activity;

        npAccount = NPAccount.getInstance();
        localeManager = NXToyLocaleManager.getInstance();
        // loginType is read once here and is not refreshed while the dialog is open.
        sessionManager = NXToySessionManager.getInstance(mActivity);

        this.listener = listener;
        this.loginType = npAccount.getLoginType();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView, which is why subclasses call super.onCreate first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Outside taps cannot dismiss the dialog, so the caller only gets a result through the
        // buttons or back.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        if(!isProcessing){
            super.onBackPressed();
        }
    }

    public void onBackBtnClick(){
        onBackPressed();
    }

    public void onCloseBtnClick(){
        if( !isProcessing ){
            // Cancellation is reported with code 99999 and the localized cancel text under the
            // ShowAccountMenu request, then the dialog closes.
            listener.onResult(new NXToyResult(99999, localeManager.getString(R.string.npres_cancel), "", NXToyRequestType.ShowAccountMenu.getCode()));
            onDismiss();
        }
    }

    /**
     * Subclasses close through this hook when moving to the next dialog.
     */
    public void onDismiss(){
        dismiss();
    }

    /**
     * Requires setFrame to have run, since titleText is null before that.
     */
    public void setTitle(String title){
        titleText.setText(title);
    }

    public void setListener(NPListener listener) {
        this.listener = listener;
    }

    protected void disableBackBtn(boolean flag) {
        if(flag){
            backBtn.setVisibility(View.VISIBLE);
        }else{
            backBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Must follow setContentView, since every lookup here reads the inflated layout.
     */
    protected void setFrame(){
        titleText = (TextView)findViewById(R.id.account_menu_titleText);
        background = (RelativeLayout) findViewById(R.id.account_menu_background);
        titleBackground = (RelativeLayout) findViewById(R.id.title_background);
        backBtn = (RelativeLayout) findViewById(R.id.account_menu_backBtn);
        closeBtn = (RelativeLayout) findViewById(R.id.account_menu_closeBtn);
        backBtnImg = (ImageView) findViewById(R.id.account_menu_back_img);
        closeBtnImg = (ImageView) findViewById(R.id.account_menu_close_img);

        setImage(background, BACKGROUND_IMG_NAME);
        setImage(titleBackground, BACKGROUND_TITLE_IMG_NAME);
        setImage(backBtnImg, BACK_IMG_NAME);
        setImage(closeBtnImg, CLOSE_IMG_NAME);

        // getIdentifier returns 0 for a missing resource, which leaves that color null so the
        // layout default is kept.
        int titleRid = getStringResourceId(STR_ACCOUNT_MENU_TITLE_COLOR);
        int textRid = getStringResourceId(STR_ACCOUNT_MENU_TEXT_COLOR);
        int btnTextRid = getStringResourceId(STR_ACCOUNT_MENU_BUTTON_TEXT_COLOR);

        if(titleRid != 0){
            titleColor = mActivity.getString(titleRid);
        }
        if(textRid != 0){
            textColor = mActivity.getString(textRid);
        }
        if(btnTextRid != 0){
            btnTextColor = mActivity.getString(btnTextRid);
        }
        if(NXStringUtil.isNotNull(titleColor)){
            titleText.setTextColor(Color.parseColor(titleColor));
        }
    }

    /**
     * Needs setFrame first, since backBtn and closeBtn are bound there.
     */
    protected void setOnClickListener(){
        // backBtn Click Listener
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickable()) {
                    onBackBtnClick();
                }
            }
        });

        // closeBtn Click Listener
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickable()) {
                    onCloseBtnClick();
                }
            }
        });
    }

    protected boolean isClickable() {
        long currentTime = SystemClock.uptimeMillis();
        long elapsedTime = currentTime - mLastClickTime;
        // The time is stored even when the tap is rejected, so continued tapping stays blocked:
        // taps at 5000, 5600 and 6300 ms give true, false, false, since each later gap is under
        // 1000 ms from the tap before it.
        mLastClickTime = currentTime;

        if (elapsedTime < MIN_CLICK_INTERVAL) {
            return false;
        } else {
            return true;
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void setImage(View objBg, String imgName) {
        Drawable dr = null;
        BitmapFactory.Options options = null;

        try{
            options = new BitmapFactory.Options();
            // Declares the asset as drawn for 240 dpi so it is scaled to the device's density; on
            // a 480 dpi screen a 100-pixel image draws at 200 pixels.
            options.inDensity = 240;

            InputStream is = mActivity.getAssets().open(imgName);
            try{
                dr = Drawable.createFromResourceStream(mActivity.getResources(), null, is, null, options);
            }finally{
                is.close();
            }
            // setBackground exists from API 16; older devices use setBackgroundDrawable.
            if(NXDeviceUtil.isHighApiLevel(mActivity, 16)){
                objBg.setBackground(dr);
            }else{
                objBg.setBackgroundDrawable(dr);
            }
        }catch (Exception ex){
            NXLog.debug("load file error : " + ex.getMessage());
        }
    }

    private int getStringResourceId(String key){
        String packageName = mActivity.getPackageName();
        int resId = mActivity.getResources().getIdentifier(key, "string", packageName);

        return resId;
    }
}
