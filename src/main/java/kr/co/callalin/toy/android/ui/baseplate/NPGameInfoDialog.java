/*
 * Shows a full-screen dialog describing a game, built from a JSON string passed through the
 * fragment arguments. newInstance stores the JSON with a dialog theme. onCreateDialog parses it
 * with Gson, fills the title, recolors and fills the info table through setGrbRating according to
 * the numeric rating value, and adds one icon per field entry to a horizontal row. The parsed
 * object is kept in the gameInfo field, which setGrbRating reads, so setGrbRating only works after
 * onCreateDialog has parsed a non-null value.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.api.result.NXToyGameInfoResult;

public class NPGameInfoDialog extends NPDialogFragment {

    public final static String TAG = "NPGameInfoDialog";

    public final static String KEY_GAME_INFO = "gameInfo";
    /**
     * Set only inside onCreateDialog. It stays null when the argument string fails
     * NXStringUtil.isNotNull, and then the rating and icon sections are skipped.
     */
    private NXToyGameInfoResult.ResultSet gameInfo;
    /**
     * Puts the theme and the raw JSON text in the arguments bundle, so the data is still there
     * when the fragment is recreated and is parsed again in onCreateDialog.
     */
    public static NPGameInfoDialog newInstance(String data) {
        NPGameInfoDialog dlg = new NPGameInfoDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_GAME_INFO, data);
        dlg.setArguments(args);

        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setContentView(R.layout.game_info);
        // Stretches the dialog window to fill the screen in both directions instead of keeping the
        // theme's default size.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final Activity activity = getActivity();
        NXToyLocaleManager i18n = NXToyLocaleManager.getInstance();

        LinearLayout gameGrbInfoLayout = (LinearLayout) dialog.findViewById(R.id.gameGrbInfo);
        TextView titleText = (TextView) dialog.findViewById(R.id.title);
        ImageView ratingIcon = (ImageView) dialog.findViewById(R.id.imgAgeRating);

        RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        // This is the raw JSON placed by newInstance. Parsing is skipped when it fails
        // NXStringUtil.isNotNull, leaving gameInfo unchanged.
        String data = getArguments().getString(KEY_GAME_INFO);

        if(NXStringUtil.isNotNull(data)){
            Gson gson = new Gson();
            gameInfo = gson.fromJson(data, NXToyGameInfoResult.ResultSet.class);
        }

        // Falls back to the literal "Setting" when nothing was parsed or the parsed title fails
        // the isNotNull check.
        if(gameInfo != null && NXStringUtil.isNotNull(gameInfo.title)){
            titleText.setText(gameInfo.title);
        }else{
            titleText.setText("Setting");
        }

        // This dialog uses only the close button, so the back button is hidden.
        backBtn.setVisibility(View.GONE);

        // Each recognised rating value (0, 12, 15, 18 or 99) picks a table background, line, text
        // and label colors, a localized rating label and an icon. Any other value leaves the
        // layout's defaults in place.
        if(gameInfo == null){
            // No info was parsed, so the layout keeps its default colors and icon.
        }else if(gameInfo.grbRating == 0){
            // The argument order is background, line, rating label, text color, label color.
            // Values 0 and 99 share the same colors and differ only in label and icon.
            setGrbRating(dialog,"#005500", "#003c00", i18n.getString(R.string.npres_grbrating_all), "#ffffff", "#80aa80");
            ratingIcon.setImageResource(R.drawable.icon_all_72);
        }else if(gameInfo.grbRating == 12){
            setGrbRating(dialog,"#000077", "#000056", i18n.getString(R.string.npres_grbrating_12), "#ffffff", "#8080bb");
            ratingIcon.setImageResource(R.drawable.icon_12_72);
        }else if(gameInfo.grbRating == 15){
            setGrbRating(dialog,"#ffcc00", "#cca300", i18n.getString(R.string.npres_grbrating_15), "#000000", "#7f6600");
            ratingIcon.setImageResource(R.drawable.icon_15_72);
        }else if(gameInfo.grbRating == 18){
            setGrbRating(dialog,"#440000", "#360000", i18n.getString(R.string.npres_grbrating_18), "#ffffff", "#a28080");
            ratingIcon.setImageResource(R.drawable.icon_18_72);
        }else if(gameInfo.grbRating == 99){
            setGrbRating(dialog,"#005500", "#003c00", i18n.getString(R.string.npres_grbrating_test), "#ffffff", "#80aa80");
            ratingIcon.setImageResource(R.drawable.icon_test_72);
        }

        // This is zero when nothing was parsed, so the loop below adds no icons.
        int gridCnt = (gameInfo == null) ? 0 : gameInfo.grbField.size();


        for(int i=0;i<gridCnt;i++){
            ImageView img = new ImageView(activity);
            // Every icon but the last gets a 5 dp right margin, so no gap trails the row. With
            // three entries, indices 0 and 1 get 5 dp and index 2 gets 0.
            int margin = (i == (gridCnt-1)) ? 0 : 5;
            // Each icon slot is 50 by 58 dp, converted to pixels for this activity's density.
            LinearLayout.LayoutParams param =
                    new LinearLayout.LayoutParams(
                            NXGraphicUtil.dipToPix(activity, 50),
                            NXGraphicUtil.dipToPix(activity, 58)
                    );

            param.setMargins(0,0, NXGraphicUtil.dipToPix(activity, margin), 0);
            img.setLayoutParams(param);

            // Entries are matched against the field names localized for the current locale, so the
            // text must equal the resource string exactly. An entry that matches none of them
            // still adds an empty ImageView slot to the row.
            if(gameInfo.grbField.get(i).equals(i18n.getString(R.string.npres_grbfield_sexuality))){
                img.setImageResource(R.drawable.icon_sexuality_72);
            }else if(gameInfo.grbField.get(i).equals(i18n.getString(R.string.npres_grbfield_violence))){
                img.setImageResource(R.drawable.icon_violence_72);
            }else if(gameInfo.grbField.get(i).equals(i18n.getString(R.string.npres_grbfield_drug))){
                img.setImageResource(R.drawable.icon_drug_72);
            }else if(gameInfo.grbField.get(i).equals(i18n.getString(R.string.npres_grbfield_horror))){
                img.setImageResource(R.drawable.icon_horror_72);
            }else if(gameInfo.grbField.get(i).equals(i18n.getString(R.string.npres_grbfield_crime))){
                img.setImageResource(R.drawable.icon_crime_72);
            }else if(gameInfo.grbField.get(i).equals(i18n.getString(R.string.npres_grbfield_language))){
                img.setImageResource(R.drawable.icon_language_72);
            }else if(gameInfo.grbField.get(i).equals(i18n.getString(R.string.npres_grbfield_gambling))){
                img.setImageResource(R.drawable.icon_gambling_72);
            }
            gameGrbInfoLayout.addView(img);
        }


        // Closing dismisses the fragment, which also takes down its dialog.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NPGameInfoDialog.this.dismiss();
            }
        });


        return dialog;
    }

    /**
     * Applies one color scheme to the info table and fills its text from gameInfo. The nine
     * divider lines take lineColor, the table container takes bgColor, the rating, title, company
     * and company-number values take textColor, and the four label views take textMenuColor. Every
     * color goes through Color.parseColor, which throws on a string it cannot parse, so callers
     * pass #rrggbb values.
     */
    public void setGrbRating(Dialog dialog, String bgColor, String lineColor, String rating, String textColor, String textMenuColor) {

        TextView grbRating = (TextView) dialog.findViewById(R.id.ageRating);
        LinearLayout gameCompanyContent = (LinearLayout) dialog.findViewById(R.id.customerservice_table);

        int[] grbLineIds = {R.id.grbLine1, R.id.grbLine2, R.id.grbLine3, R.id.grbLine4, R.id.grbLine5, R.id.grbLine6, R.id.grbLine7, R.id.grbLine8, R.id.grbLine9};

        for (int grbLineId : grbLineIds) {
            dialog.findViewById(grbLineId).setBackgroundColor(Color.parseColor(lineColor));
        }

        gameCompanyContent.setBackgroundColor(Color.parseColor(bgColor));
        grbRating.setText(rating);
        grbRating.setTextColor(Color.parseColor(textColor));

        TextView serviceTitle = (TextView) dialog.findViewById(R.id.serviceTitle);
        // Reads the gameInfo field directly, which is why callers invoke this only in branches
        // where gameInfo is non-null.
        serviceTitle.setText(gameInfo.title);
        serviceTitle.setTextColor(Color.parseColor(textColor));

        TextView companyName = (TextView) dialog.findViewById(R.id.companyName);
        companyName.setText(gameInfo.company);
        companyName.setTextColor(Color.parseColor(textColor));

        TextView companyNo = (TextView) dialog.findViewById(R.id.companyNo);
        companyNo.setText(gameInfo.companyNo);
        companyNo.setTextColor(Color.parseColor(textColor));

        TextView serviceTitleMenu = (TextView) dialog.findViewById(R.id.serviceTitleMenu);
        serviceTitleMenu.setTextColor(Color.parseColor(textMenuColor));

        TextView companyNameMenu = (TextView) dialog.findViewById(R.id.companyNameMenu);
        companyNameMenu.setTextColor(Color.parseColor(textMenuColor));

        TextView ageRatingMenu = (TextView) dialog.findViewById(R.id.ageRatingMenu);
        ageRatingMenu.setTextColor(Color.parseColor(textMenuColor));

        TextView companyNoMenu = (TextView) dialog.findViewById(R.id.companyNoMenu);
        companyNoMenu.setTextColor(Color.parseColor(textMenuColor));
    }
}
