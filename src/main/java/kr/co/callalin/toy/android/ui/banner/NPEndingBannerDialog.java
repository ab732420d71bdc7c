/*
 * Shows a single ending banner in a dialog and reports each user action to NXBannerManager. The
 * banner arrives as a JSON string in the fragment arguments, and onCreateDialog turns it into an
 * NXToyBanner with Gson. Any field that is missing, or the whole banner if none was given, is
 * filled from localized strings and a bundled image. The image, the go button, the quit layout and
 * the back key each call clickEndingBanner with their own code: 0, 1, 2 and 3.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.banner.NXBannerManager;
import kr.co.callalin.toy.api.result.model.NXToyBanner;

public class NPEndingBannerDialog extends NPDialogFragment {
    public static final String TAG = "NPEndingBannerDialog";

    public static final String KEY_ENDING_BANNER_DATA = "endingBannerData";
    /**
     * A landType equal to this value means the button has no action of its own, so the default
     * button text and landing URL replace it.
     */
    private static final int WORK_ON_BTN_TYPE_NONE = 2;

    NXBannerManager bannerManager;

    /**
     * Null until setEnddingBannerData parses a JSON string; onCreateDialog always replaces a null
     * value with a default banner.
     */
    NXToyBanner endingBanner;

    /**
     * The theme goes under the "android:theme" key, and the JSON goes under
     * KEY_ENDING_BANNER_DATA, where onCreateDialog reads it.
     */
    public static NPEndingBannerDialog newInstance(String endingBannerData) {
        NPEndingBannerDialog dialogFragment = new NPEndingBannerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        bundle.putString(KEY_ENDING_BANNER_DATA, endingBannerData);

        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so that the click listeners installed later in onCreateDialog have a manager to
        // call.
        bannerManager = NXBannerManager.getInstance(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.endingbanner);

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        String bannerData = getArguments().getString(KEY_ENDING_BANNER_DATA);

        // Parsing has to happen before the views are filled, since every branch below reads
        // endingBanner.
        setEnddingBannerData(bannerData);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.npendingbanner_img);
        Button goButton = (Button) dialog.findViewById(R.id.npendingbanner_custom_btn);
        LinearLayout goLayout = (LinearLayout) dialog.findViewById(R.id.npendingbanner_endgame_btn);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.npendingbanner_go_text_tv);

        cancelButton.setText(localeManager.getString(R.string.quit_game));

        // No usable JSON was given, so every field comes from localized defaults, with landType
        // and imgLandType set to 0.
        if(endingBanner  == null) {
            endingBanner = new NXToyBanner();

            endingBanner.buttonText = localeManager.getString(R.string.npendingbanner_btn_text);
            endingBanner.imgLandType = 0;
            endingBanner.imgLandURL = localeManager.getString(R.string.npendingbanner_img_landurl);
            endingBanner.imgURL = "";
            endingBanner.landType = 0;
            endingBanner.landURL = localeManager.getString(R.string.npendingbanner_btn_landurl);

            imageView.setImageResource(R.drawable.endingbanner_default_72);
            goButton.setText(endingBanner.buttonText);
        }
        else {
            // With no image URL, the bundled drawable and the default image landing URL are used,
            // while the server's button fields are kept.
            if(!NXStringUtil.isNotNull(endingBanner.imgURL)) {
                endingBanner.imgLandType = 0;
                endingBanner.imgLandURL = localeManager.getString(R.string.npendingbanner_img_landurl);
                endingBanner.imgURL = "";

                imageView.setImageResource(R.drawable.endingbanner_default_72);
            } else {
                // The shared ImageLoader is destroyed and set up again, so that this dialog's
                // configuration with disc caching is the one in use.
                if(ImageLoader.getInstance().isInited()){
                    ImageLoader.getInstance().destroy();
                }
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
                ImageLoaderConfiguration imageloaderConfiguration = new ImageLoaderConfiguration.Builder(getActivity()).defaultDisplayImageOptions(options).build();
                ImageLoader.getInstance().init(imageloaderConfiguration);
                ImageLoader.getInstance().displayImage(endingBanner.imgURL, imageView, options);
            }

            // The server's button is replaced when its text is empty or its landType marks it as
            // having no action; for example, landType 2 with the text "Play" still shows the
            // default text.
            if(!NXStringUtil.isNotNull(endingBanner.buttonText) || endingBanner.landType == WORK_ON_BTN_TYPE_NONE) {
                endingBanner.landType = 0;
                endingBanner.buttonText = localeManager.getString(R.string.npendingbanner_btn_text);
                endingBanner.landURL = localeManager.getString(R.string.npendingbanner_btn_landurl);
                goButton.setText(endingBanner.buttonText);
            } else {
                goButton.setText(endingBanner.buttonText);
            }
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerManager.clickEndingBanner(getDialog().getOwnerActivity(), NPEndingBannerDialog.this, endingBanner, 0);
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                bannerManager.clickEndingBanner(getDialog().getOwnerActivity(), NPEndingBannerDialog.this, endingBanner, 1);
            }
        });

        goLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Code 2 is the quit path; it is the only listener that also closes the dialog
                // itself.
                bannerManager.clickEndingBanner(getDialog().getOwnerActivity(), NPEndingBannerDialog.this, endingBanner, 2);
                dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onBackPressed() {
        // The manager is told about the back press with code 3 before the default back handling
        // runs.
        bannerManager.clickEndingBanner(getDialog().getOwnerActivity(), NPEndingBannerDialog.this, endingBanner, 3);
        super.onBackPressed();
    }

    private void setEnddingBannerData(String endingBannerJson) {
        NXLog.debug("endingBannerJson:" + endingBannerJson);
        // JSON that NXStringUtil.isNotNull rejects is skipped and leaves endingBanner unchanged,
        // so the default-banner branch then takes over.
        if(NXStringUtil.isNotNull(endingBannerJson)) {
            Gson gson = new Gson();
            endingBanner = gson.fromJson(endingBannerJson, NXToyBanner.class);
        }
    }
}
