/*
 * Shows a settings-style plate dialog whose buttons come from a JSON plate description and either
 * open account screens or report results to a plate listener. onCreate parses the plate
 * description and an extra parameter map from the arguments. onCreateDialog copies the item titles
 * into itemList and calls setLayout, which inflates the portrait or landscape layout and hands the
 * titles to a new NPPlateAdapter. Taps come back through onItemClick as positions into
 * plateInfo.items, and each item's code selects which NPAccount screen or local handler runs.
 * Rotation reruns setLayout on the same dialog with the new orientation.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Map;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.plate.result.NXToyPlateActionPerformedResult;
import kr.co.callalin.toy.android.ui.board.NPNCSDialog;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.model.NXToyBasePlate;
import kr.co.callalin.toy.api.result.model.NXToyPlateInfo;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONObject;

public class NPPlateDialog extends NPDialogFragment implements NPPlateAdapter.ItemClickListener {

    /**
     * Parsed from a JSON object string into a plain Map. It is passed on to the help-center screen
     * and turned back into JSON for the help-site dialog.
     */
    private Map<String, Object> params;
    private NXToyBasePlate plateInfo;
    private NPAccount account;
    private ArrayList<String> itemList;
    /**
     * Must be set through setPlateListener before a meta_js, backup, restore or push_sms item is
     * tapped, because those paths call it without a null check.
     */
    NPPlateListener plateListener;

    public final static String TAG = "NPPlateDialog";

    public final static String KEY_PLATE_INFO = "plateInfo";
    public static final String KEY_PARAM_DATA = "params";

    /**
     * Both arguments are JSON strings kept in the arguments bundle and parsed in onCreate.
     */
    public static NPPlateDialog newInstance(String plateInfo, String data) {
        NPPlateDialog dlg = new NPPlateDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_PLATE_INFO, plateInfo);
        args.putString(KEY_PARAM_DATA, data);
        dlg.setArguments(args);

        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = NPAccount.getInstance();
        plateInfo = new Gson().fromJson(getArguments().getString(KEY_PLATE_INFO), NXToyBasePlate.class);
        // Parsing into a raw Map leaves values as Gson's generic types, for example JSON numbers
        // become Double.
        params = new Gson().fromJson(getArguments().getString(KEY_PARAM_DATA), Map.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // itemList keeps the order of plateInfo.items, so the position the adapter reports indexes
        // straight back into plateInfo.items in onItemClick.
        itemList = new ArrayList<>();

        for (NXToyPlateInfo item : plateInfo.items) {
            itemList.add(item.title);
        }

        int screenOrientation = getActivity().getResources().getConfiguration().orientation;
        setLayout(dialog, screenOrientation);

        return dialog;
    }

    /**
     * Rebuilds the content for the new orientation. setContentView in setLayout replaces the old
     * views and the same itemList is reused, so items are not added twice.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final Dialog dialog = getDialog();
        setLayout(dialog, newConfig.orientation);
    }

    /**
     * Codes are compared ignoring case. A code that matches none of these branches does nothing,
     * and this method never dismisses the dialog itself.
     */
    @Override
    public void onItemClick(int position) {
        Activity activity = getActivity();

        NXToyPlateInfo data = plateInfo.items.get(position);
        String code = data.code;

        if (code.equalsIgnoreCase("notice")) {
            account.showNotice(activity);
        } else if (code.equalsIgnoreCase("faq")) {
            account.showFAQ(activity);
        } else if (code.equalsIgnoreCase("terms")) {
            account.showTermsList(activity, data.title);
        } else if (code.equalsIgnoreCase("account")) {
            account.showMyAccount(activity, data.title);
        } else if (code.equalsIgnoreCase("gameinfo")) {
            account.showGameInfo(activity);
        } else if (code.equalsIgnoreCase("cc")) {
            account.showHelpCenter(activity,params);
        } else if (code.equalsIgnoreCase("url")) {
            handleURL(data);
        } else if (code.equalsIgnoreCase("url_extern")) {
            handleURLExtern(data);
        } else if (code.equalsIgnoreCase("meta_js")) {
            handleMeta(data);
        } else if (code.equalsIgnoreCase("forum")) {
            handleForum(data);
        } else if (code.equalsIgnoreCase("game_data_migration_backup")) {
            handleDataBackup(data);
        } else if (code.equalsIgnoreCase("game_data_migration_restore")) {
            handleDataRestore(data);
        } else if (code.equalsIgnoreCase("push_sms")) {
            handlePushSetting(data);
        } else if (code.equalsIgnoreCase("today")) {
            int group = plateInfo.group;
            account.showToday(activity,group);
        }
    }

    public void setPlateListener(NPPlateListener plateListener) {
        this.plateListener = plateListener;
    }

    /**
     * Called on first creation and after every rotation. Each call inflates a fresh layout,
     * rewires the close button and creates a new adapter with this dialog as its item listener.
     */
    private void setLayout(Dialog dialog, int screenOrientation){

        if( screenOrientation == Configuration.ORIENTATION_PORTRAIT ){
            dialog.setContentView(R.layout.plate_portrait);
        }else {
            dialog.setContentView(R.layout.plate_landscape);
        }
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView titleText = (TextView) dialog.findViewById(R.id.title);
        RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        // Uses the same "Setting" fallback as the game info dialog when the plate title fails
        // isNotNull.
        if(NXStringUtil.isNotNull(plateInfo.title)){
            titleText.setText(plateInfo.title);
        }else{
            titleText.setText("Setting");
        }

        backBtn.setVisibility(View.GONE);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NPPlateDialog.this.dismiss();
            }
        });

        NPPlateAdapter adapter = new NPPlateAdapter(getActivity(), dialog, itemList);
        adapter.setOnItemClickListener(this);
        adapter.showItem(screenOrientation);
    }

    /**
     * Builds the target from meta: the url entry, then "?" plus the query entry if present. So url
     * "a/b" with query "x=1" gives "a/b?x=1", and a query with no url gives "?x=1".
     */
    private void handleURL(NXToyPlateInfo data) {
        String url = "";

        if (!data.meta.isEmpty() && data.meta.containsKey("url")) {
            url = data.meta.get("url").toString();
        }

        if (data.meta.containsKey("query")) {
            url += "?" + data.meta.get("query").toString();
        }

        Gson gson = new Gson();
        // Only the help-site dialog below uses this JSON, which it receives alongside the URL.
        String paramString = gson.toJson(params, Map.class);

        // URLs containing this host open in NPNCSDialog along with the parameter JSON. Every other
        // URL goes to the generic web screen.
        if (url.contains("support.callalin.com")) {
            NXLog.debug(url);
            NPNCSDialog dlg = NPNCSDialog.newInstance(data.title, url, paramString);
            dlg.show(getActivity().getFragmentManager(), "NPNCSDialog");
        } else {
            account.showWeb(getActivity(), data.title, url);
        }
    }
    /**
     * Opens the meta url outside the app through an ACTION_VIEW intent. FLAG_ACTIVITY_NEW_TASK
     * starts it as a new task.
     */
    public void handleURLExtern(NXToyPlateInfo data){
        String url = "";
        if(data.meta.containsKey("url")){
            url = data.meta.get("url").toString();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }
    /**
     * Reports the item's meta map back as a JSON string, in a result with code 0 and the
     * plate-button request tag. When meta is null the result string is empty instead. The plate
     * closes in both cases.
     */
    public void handleMeta(NXToyPlateInfo data){
        NXToyPlateActionPerformedResult result = new NXToyPlateActionPerformedResult(0, "", "");
        result.requestTag = NXToyRequestType.PlateButtonClick.getCode();

        if(null != data.meta){
            NXLog.debug("meta " + data.meta.toString());
            result.result = new JSONObject(data.meta).toString();
            plateListener.onActionPerformedResult(result);
            this.dismiss();
        }else{
            result.result = "";
            plateListener.onActionPerformedResult(result);
            this.dismiss();
        }
    }

    public void handleForum(NXToyPlateInfo data){
        // showForum gets -1 when meta has no forumId entry. Otherwise the entry's string form is
        // parsed as an integer.
        int forumId = -1;
        if(data.meta.containsKey("forumId")){
            forumId = Integer.valueOf(data.meta.get("forumId").toString());
        }

        account.showForum(getActivity(), forumId);
    }

    /**
     * Backup, restore and push settings all forward whatever result their screen returns to
     * plateListener and then close this plate.
     */
    public void handleDataBackup(NXToyPlateInfo data) {
        account.showDataBackup(getActivity(), data.title, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                plateListener.onActionPerformedResult(result);
                NPPlateDialog.this.dismiss();
            }
        });
    }

    private void handleDataRestore(NXToyPlateInfo data) {
        account.showDataRestore(getActivity(), data.title, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                plateListener.onActionPerformedResult(result);
                NPPlateDialog.this.dismiss();
            }
        });
    }

    /**
     * A missing push_label or phone_label entry leaves that label empty rather than failing.
     */
    private void handlePushSetting(NXToyPlateInfo data) {
        String pushTitle = "";
        String smsTitle = "";

        if (!data.meta.isEmpty() && data.meta.containsKey("push_label")) {
            pushTitle = data.meta.get("push_label").toString();
        }
        if (!data.meta.isEmpty() && data.meta.containsKey("phone_label")) {
            smsTitle = data.meta.get("phone_label").toString();
        }

        account.showPushNSmsSetting(getActivity(), data.title, pushTitle, smsTitle, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                plateListener.onActionPerformedResult(result);
                NPPlateDialog.this.dismiss();
            }
        });
    }
}
