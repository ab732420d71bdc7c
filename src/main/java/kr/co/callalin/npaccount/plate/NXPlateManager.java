/*
 * Opens the baseplate screens as dialogs: customer service, plate tabs, terms list, account info
 * and game info. All of them share one lazily created instance. Most screens start an async server
 * request, and its completion callback either shows a dialog fragment with the result serialized
 * to JSON or shows an alert titled with the error text. Customer service info is written to common
 * prefs and always read back from there before display. Plate info is read from a per-locale pref
 * cache first, and the server is asked only on a miss.
 */
package kr.co.callalin.npaccount.plate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callalin.npaccount.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.baseplate.NPCustomerServiceDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPPlateDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPTermsListDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog;
import kr.co.callalin.toy.api.request.NXToyGetCustomerServiceInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetGameInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetPlateInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetTermsListRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.toy.api.result.NXToyGameInfoResult;
import kr.co.callalin.toy.api.result.NXToyPlateInfoResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyTermsListResult;
import kr.co.callalin.toy.api.result.model.NXToyBasePlate;

/** baseplate 페이지를 띄워주는 객체 */
public class NXPlateManager {
    /**
     * Set by getInstance and cleared by disposeOfInstance.
     */
    public static NXPlateManager instance;

    private NXToySessionManager sessionManager;
    NXToyLocaleManager localeManager;
    NPCommonPrefCtl commonPrefCtl;
    /**
     * One progress dialog kept across showCustomerService calls and rebuilt only when the owning
     * activity changes.
     */
    ProgressDialog csLoadDialog;

    /**
     * Overwritten by each showPlate call, so it holds the listener passed most recently.
     */
    private NPPlateListener plateListener;

    public NXPlateManager(Context context) {
        // The context is used only to obtain the session manager; the locale and pref singletons
        // take none.
        this.sessionManager = NXToySessionManager.getInstance(context);
        localeManager = NXToyLocaleManager.getInstance();
        commonPrefCtl = NPCommonPrefCtl.getInstance();
    }

    /**
     * After this, the next getInstance call builds a fresh manager with the context it is given.
     */
    public static void disposeOfInstance() {
        if(instance != null)
            instance = null;
    }

    /**
     * The context matters only on the call that creates the instance; later calls return the
     * existing manager and ignore it.
     */
    public static NXPlateManager getInstance(Context context) {
        if(instance == null) {
            synchronized (NXPlateManager.class) {
                if(instance == null)
                    instance = new NXPlateManager(context);
            }
        }

        return instance;
    }

    public void showCustomerService(final Activity activity) {
        showCustomerService(activity, null);
    }

    public void showCustomerService(final Activity activity, Map<String, Object> data) {
        showCustomerService(activity, data, null);
    }

    /**
     * For global sessions this defers to showPlate with group 0. Otherwise it fetches the info and
     * shows it, and plateListener is used only in the global case.
     */
    public void showCustomerService(final Activity activity, final Map<String, Object> data, NPPlateListener plateListener) {
        String dataStr = null;
        if(data != null && data.size() > 0) {
            Gson gson = new Gson();
            try {
                dataStr = gson.toJson(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // dataStr is used only for this log line; the dialogs get data serialized again on their
        // own.
        NXLog.debug(""+dataStr);

        if(sessionManager.getSession().isGlobal()) {
            showPlate(activity, 0, data, plateListener);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // One progress dialog is kept and reused across calls from the same activity. It
                    // is shown only if not already visible, so repeated calls do not stack it.
                    if(csLoadDialog == null || csLoadDialog.getOwnerActivity() != activity) {
                        csLoadDialog = new ProgressDialog(activity);
                        csLoadDialog.setOwnerActivity(activity);
                    }
                    if(!csLoadDialog.isShowing()) csLoadDialog.show();
                }
            });
            // The cast relies on the factory returning this request class for GetSvcInfoForCS.
            NXToyGetCustomerServiceInfoRequest request = (NXToyGetCustomerServiceInfoRequest) NXToyRequestUtil.create(NXToyRequestType.GetSvcInfoForCS, sessionManager);
            request.setListener(new NXToyRequestListener() {
                @Override
                public void onComplete(final NXToyResult result) {
                    // The callback posts to the UI thread so it can dismiss the progress dialog
                    // and build the dialogs.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(csLoadDialog != null && csLoadDialog.isShowing()) csLoadDialog.dismiss();

                            // On success, the result set is stored as JSON, replacing any earlier
                            // stored value before it is read back below.
                            if(result.errorCode == 0) {
                                NXToyCustomerServiceInfoResult.ResultSet resultSet = ((NXToyCustomerServiceInfoResult) result).result;
                                commonPrefCtl.setCustomerService(new Gson().toJson(resultSet, NXToyCustomerServiceInfoResult.ResultSet.class));

                            } else {
                                NXLog.error(result.toString());
                            }

                            // The stored pref is shown, so a failed request still shows the info an
                            // earlier success stored.
                            if(commonPrefCtl.getCustomerService().equals("")) {
                                // The pref holds nothing stored, so there is no info to show, and
                                // the request's error text becomes the alert title.
                                new AlertDialog.Builder(activity)
                                        .setTitle(result.errorText)
                                        .setNegativeButton(localeManager.getString(R.string.confirm), null)
                                        .create().show();
                            } else {
                                String str = commonPrefCtl.getCustomerService();
                                // The dialog gets the request data as JSON (null data serializes
                                // to "null") and the stored info string.
                                NPCustomerServiceDialog.newInstance(
                                        new Gson().toJson(data),
                                        str
                                ).show(activity.getFragmentManager(), "NPCustomerServiceDialog");
                            }
                        }
                    });
                }
            });
            request.execAsync();
        }
    }

    public void showPlate(final Activity activity, Map<String, Object> data) {
        // Group 0 and no listener are the defaults for the shorter overloads.
        showPlate(activity, 0, data, null);
    }

    public void showPlate(final Activity activity, int group, Map<String, Object> data) {
        showPlate(activity, group, data, null);
    }

    public void showPlate(final Activity activity, final int group, final Map<String, Object> data, final NPPlateListener plateListener) {
        // The field is updated before any cache or server lookup.
        this.plateListener = plateListener;

        String dataStr = null;
        if(data != null && data.size() > 0) {
            Gson gson = new Gson();
            try {
                dataStr = gson.toJson(data);
            } catch (Exception e) {

            }
        } else {
            // Empty or null data is logged as "{}"; if serialization fails, dataStr stays null and
            // only the log shows it.
            dataStr = "{}";
        }

        NXLog.debug(""+dataStr);

        // 저장된 플레이트 정보가 있으면 그것을 쓰고, 없으면 서버에 요청한다.
        String tabInfo;
        // The cache key is the current locale code, so after a locale switch the lookup misses
        // until plates for that locale are stored.
        tabInfo = commonPrefCtl.getBasePlate(localeManager.getLocale().getLocaleCode());
        if (NXStringUtil.isNotNull(tabInfo)) {
            // The TypeToken keeps the generic element type, so the JSON list comes back as
            // NXToyBasePlate objects.
            Type listType = new TypeToken<ArrayList<NXToyBasePlate>>() {}.getType();
            List<NXToyBasePlate> tabBasePlates = (List<NXToyBasePlate>) NXJsonUtil.fromObject(tabInfo, listType);
            // The first plate whose group matches wins. For cached groups [0, 1, 1] and a request
            // for group 1, the plate at index 1 is shown.
            for (int i = 0; i < tabBasePlates.size(); i++) {
                NXToyBasePlate tabBasePlate = tabBasePlates.get(i);

                if (tabBasePlate.group == group) {
                    NPPlateDialog dialog
                            = NPPlateDialog.newInstance(new Gson().toJson(tabBasePlate), new Gson().toJson(data));
                    dialog.setPlateListener(plateListener);
                    dialog.show(activity.getFragmentManager(), "NPPlateDialog");

                    // Returning here skips the server request below.
                    return;
                }
            }
        }
        // Reached when nothing is cached or no cached plate has the requested group.
        {
            // The listener and the group must both be set before execAsync sends the request.
            NXToyGetPlateInfoRequest request = (NXToyGetPlateInfoRequest) NXToyRequestUtil.create(NXToyRequestType.GetPlateInfo, sessionManager);
            request.setListener(new NXToyRequestListener() {
                @Override
                public void onComplete(final NXToyResult result) {
                    if(result.errorCode == 0) {
                        NXToyPlateInfoResult.ResultSet resultSet = ((NXToyPlateInfoResult) result).result;

                        // The result is wrapped in an NXToyBasePlate so the dialog gets the same
                        // JSON shape as in the cached path, with the requested group copied in.
                        NXToyBasePlate basePlate = new NXToyBasePlate();
                        basePlate.group = group;
                        basePlate.items = resultSet.items;
                        basePlate.title = resultSet.title;
                        NPPlateDialog dialog
                                = NPPlateDialog.newInstance(new Gson().toJson(basePlate), new Gson().toJson(data));
                        dialog.setPlateListener(plateListener);
                        dialog.show(activity.getFragmentManager(), "NPPlateDialog");
                    } else {
                        NXLog.error(result.toString());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(activity)
                                        .setTitle(result.errorText)
                                        .setPositiveButton(localeManager.getString(R.string.confirm), null)
                                        .create().show();
                            }
                        });

                    }
                }
            });
            request.setGroup(group);
            request.execAsync();
        }
    }

    public void showTermsList(final Activity activity, final String title) {
        // The list dialog's title comes from the caller, and the terms come from the server
        // result.
        NXToyGetTermsListRequest request = (NXToyGetTermsListRequest) NXToyRequestUtil.create(NXToyRequestType.GetTermsList, sessionManager);
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {
                if(result.errorCode == 0) {
                    NXToyTermsListResult.ResultSet resultSet = ((NXToyTermsListResult) result).result;

                    NPTermsListDialog dialog = NPTermsListDialog.newInstance(title);
                    dialog.setTermsList(resultSet.terms);
                    dialog.show(activity.getFragmentManager(), "NPTermsListDialog");
                } else {
                    NXLog.error(result.toString());

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(activity)
                                    .setTitle(result.errorText)
                                    .setPositiveButton(localeManager.getString(R.string.confirm), null)
                                    .create().show();
                        }
                    });

                }
            }
        });
        // The terms method is fixed to "baseplate" for every call.
        request.setTermsMethod("baseplate");
        request.execAsync();
    }


    public void showMyAccount(Activity activity, final String title) {
        // Nothing is shown when the session type is -1. Otherwise the type is passed to the dialog
        // along with the title, and no server request is made.
        if(sessionManager.getSession().getType() != -1) {
                NPUserInfoDialog.newInstance(
                        title, sessionManager.getSession().getType())
                        .show(activity.getFragmentManager(), "NPUserInfoDialog");
        }
    }

    public void showGameInfo(final Activity activity) {
        // The whole game info result set is serialized to JSON and handed to the dialog; on
        // failure an alert with the error text is posted to the UI thread.
        NXToyGetGameInfoRequest request = (NXToyGetGameInfoRequest) NXToyRequestUtil.create(NXToyRequestType.GetGameInfo, sessionManager);
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {
                if(result.errorCode == 0) {
                    NXToyGameInfoResult.ResultSet resultSet = ((NXToyGameInfoResult) result).result;
                    NPGameInfoDialog.newInstance(new Gson().toJson(resultSet)).show(activity.getFragmentManager(), "NPGameInfoDialog");
                } else {
                    NXLog.error(result.toString());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(activity)
                                    .setTitle(result.errorText)
                                    .setPositiveButton(localeManager.getString(R.string.confirm), null)
                                    .create().show();
                        }
                    });
                }
            }
        });
        request.execAsync();
    }
}
