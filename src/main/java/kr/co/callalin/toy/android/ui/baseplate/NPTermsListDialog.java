/*
 * Shows a full-screen list of term titles and, when a row is tapped, opens that term's text page
 * in a titled web dialog. setTermsList fills termsList and the matching itemList of titles. It has
 * to be called before the dialog is created, because setLayout hands itemList to the adapter and
 * onItemClick indexes termsList with the adapter's position. setLayout builds the content for the
 * current orientation, and it runs again on every configuration change, replacing the whole view,
 * its listeners and the adapter.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

public class NPTermsListDialog extends NPDialogFragment implements NPPlateAdapter.ItemClickListener{
    public static final String TAG = "NPTermsListDialog";
    public static final String KEY_TITLE = "title";

    /**
     * Kept in the same order as itemList, so the adapter position of a tapped title selects the
     * term it came from.
     */
    private List<NXToyTerm> termsList;
    /**
     * Titles only, in termsList order; these are the strings the adapter displays.
     */
    private ArrayList<String> itemList = new ArrayList<>();

    public static NPTermsListDialog newInstance(String title) {
        NPTermsListDialog termsListDialog = new NPTermsListDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_TITLE, title);
        termsListDialog.setArguments(args);
        return termsListDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The orientation at creation time decides whether the portrait or the landscape layout is
        // used.
        setLayout(dialog, getActivity().getResources().getConfiguration().orientation);

        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The two orientations use different layout resources, so the content, click listeners and
        // adapter are all rebuilt for the new one.
        setLayout(getDialog(), newConfig.orientation);
    }

    @Override
    public void onItemClick(int position) {
        final NXToyTerm term = termsList.get(position);
        // For example, termID 7 gives the page server URL followed by /term/text/7.
        String url = NXToyRequestType.getPageServerURL() + "/term/text/" + term.termID;
        NPWebDialogTitleBar webDialog = NPWebDialogTitleBar.newInstance(term.title, url);
        // Shown through the activity's fragment manager, so it opens as a separate dialog on top
        // of this list.
        webDialog.show(getActivity().getFragmentManager(), "NPWebDialogTitleBar");
    }

    public void setTermsList(List<NXToyTerm> termsList) {
        // A null list leaves an empty term list and adds no titles, so no rows are shown.
        if (termsList != null) {
            this.termsList = termsList;
            for (NXToyTerm term : termsList) {
                itemList.add(term.title);
            }
        } else {
            this.termsList = new ArrayList<>();
        }
    }

    private void setLayout(Dialog dialog, int contentsOrientation) {
        if (contentsOrientation == Configuration.ORIENTATION_PORTRAIT) {
            dialog.setContentView(R.layout.plate_portrait);
        } else {
            dialog.setContentView(R.layout.plate_landscape);
        }
        // -1 is MATCH_PARENT for both width and height, so the dialog fills the window.
        dialog.getWindow().setLayout(-1, -1);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.closeBtn);


        // The title is read from the arguments on every rebuild, so it survives orientation
        // changes.
        title.setText(getArguments().getString(KEY_TITLE));
        backBtn.setVisibility(View.GONE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The adapter fills the views of the content just set on this dialog, and taps come back
        // through onItemClick.
        NPPlateAdapter adapter = new NPPlateAdapter(getActivity(), dialog, itemList);
        adapter.setOnItemClickListener(this);
        adapter.setBackground(Color.BLACK);
        adapter.showItem(contentsOrientation);
    }
}
