/*
 * Singleton that fetches, filters and shows full-screen starting banners and shows ending banners,
 * then turns clicks into click-count requests and landing actions. showBanner and showEndingBanner
 * store their listener in a field, and the later dismiss and click methods report through that
 * stored listener, so they act on whichever listener the last show call set. Banner lists come
 * from asynchronous server requests. Click counts are sent without waiting for a reply. The ending
 * banner's data is read from preferences instead.
 */
package kr.co.callalin.npaccount.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXDateUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.banner.NPEndingBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.api.request.NXToyGetBannerListRequest;
import kr.co.callalin.toy.api.request.NXToyIncrBannerClickCountRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.model.NXToyBanner;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.listener.NPListener;

public class NXBannerManager {
	/**
	 * reqFrom codes: the starting and ending sets reuse 0 and 1, and the ending set alone also
	 * picks the branch in clickEndingBanner.
	 */
	public static final int REQ_BANNER_CLICK_IMG = 0;
	public static final int REQ_BANNER_CLICK_BTN = 1;
	public static final int REQ_ENDINGBANNER_CLICK_IMG = 0;
	public static final int REQ_ENDINGBANNER_CLICK_BTN = 1;
	public static final int REQ_ENDINGBANNER_CLICK_END = 2;
	public static final int REQ_ENDINGBANNER_DISMISS = 3;

	private static NXBannerManager instance = null;
	NXToyLocaleManager localeManager;
	NPCommonPrefCtl commonPrefCtl;
	private NXToySessionManager sessionManager;
	private NPBannerListener bannerListener;
	private NPEndingBannerListener endingBannerListener;

	/**
	 * Group codes sent with click counts as strings; showBanner and getBanners take their group
	 * code as an int instead.
	 */
	public static final String BANNER_GROUPCODE_STARTING_BANNER = "1";
	public static final String BANNER_GROUPCODE_ENDING_BANNER = "0";

	/**
	 * The context is used only when the instance is first created; later calls return the existing
	 * instance and ignore their argument.
	 */
	public static NXBannerManager getInstance(Context context) {
		if (instance == null) {
			synchronized (NXBannerManager.class) {
				if (instance == null) {
					instance = new NXBannerManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Clearing the reference makes the next getInstance build a new manager with fresh session,
	 * preference and locale references.
	 */
	public static void disposeOfInstance() {
		if (instance != null)
			instance = null;
	}

	private NXBannerManager(Context context) {
		sessionManager = NXToySessionManager.getInstance(context);
		commonPrefCtl = NPCommonPrefCtl.getInstance();
		localeManager = NXToyLocaleManager.getInstance();
	}

	public void showBanner(final Activity activity, int groupCode, final NPBannerListener bannerListener) {
		this.bannerListener = bannerListener;
		NXToyGetBannerListRequest request = (NXToyGetBannerListRequest) NXToyRequestUtil.create(NXToyRequestType.GetBannerList, sessionManager);
		request.setListener(new NXToyRequestListener() {

			@Override
			public void onComplete(NXToyResult result) {
				// A server error goes straight to onFailed and no dialog is shown; the success
				// path never calls the listener, which is kept for the later dismiss and click
				// calls.
				if (result.errorCode != 0) {
					bannerListener.onFailed(result);
				} else {
					ArrayList<NXToyBanner> bannerList = new ArrayList<NXToyBanner>(((NXToyBannerListResult) result).result.bannerList);
					if (bannerList.size() == 0) {
						// 90001 means the server returned no banners and 90002 means every banner
						// was hidden for today; both carry the same message, so only the code
						// tells them apart.
						NXToyBannerListResult result2 = new NXToyBannerListResult(90001, localeManager.getString(R.string.npres_banner_not_registered));
						// The request tag is set by hand so this locally built result looks like
						// it came from a GetBannerList request.
						result2.requestTag = NXToyRequestType.GetBannerList.getCode();
						bannerListener.onFailed(result2);
					} else {
						ArrayList<NXToyBanner> filteredBannerList = new ArrayList<NXToyBanner>();
						// '오늘 안보기'가 설정된 배너는 출력하지 않음
						String todayString = NXDateUtil.getCurrentTimeFormat("yyyyMMdd");
						for (NXToyBanner banner : bannerList) {
							// The saved date is compared with today's yyyyMMdd string, so a banner
							// hidden yesterday shows again today because its stored date no longer
							// matches.
							if (!commonPrefCtl.getNotShowDateForBanner(banner.sn).equalsIgnoreCase(todayString))
								filteredBannerList.add(banner);
						}
						if (filteredBannerList.size() == 0) {
							NXToyBannerListResult result2 = new NXToyBannerListResult(90002, localeManager.getString(R.string.npres_banner_not_registered));
							result2.requestTag = NXToyRequestType.GetBannerList.getCode();
							bannerListener.onFailed(result2);
						} else {
							final NXToyBannerListResult.ResultSet result2 = ((NXToyBannerListResult) result).result;
							// The result's own set is given the filtered list in place of the one
							// the server returned before it is handed to the dialog.
							result2.bannerList = filteredBannerList;
							// Building and showing the dialog is posted to the activity's UI
							// thread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									NPFullBannerDialog bannerDialog = NPFullBannerDialog.newInstance();
									bannerDialog.setBannerInfoList(result2.bannerList);
									bannerDialog.show(activity.getFragmentManager(), "NPFullBannerDialog");
								}
							});
						}
					}
				}
			}
		});
		request.setGroupCode(groupCode);
		request.execAsync();
	}

	public void setNotShowDateForBanner(int bannerSn, String date) {
		commonPrefCtl.setNotShowDateForBanner(bannerSn, date);
	}

	public void dismissBannerDialog(Dialog dialog) {
		dialog.dismiss();

		if (bannerListener != null)
			bannerListener.onDismissBanner();
	}

	/**
	 * The request gets no listener, so a failed count is never reported and never stops the
	 * landing action.
	 */
	private void incrBannerClickCount(String groupCode, int bannerSn, int reqFrom) {
		NXToyIncrBannerClickCountRequest request = (NXToyIncrBannerClickCountRequest) NXToyRequestFactory.createRequest(NXToyRequestType.IncrBannerClickCount,
				sessionManager.getSession());
		request.set(groupCode, bannerSn, reqFrom);
		request.execAsync();
	}

	// landType: 0 = URL, 2 = no operation, 3 = board, otherwise handled by the listener
	public void clickBanner(Activity activity, NPFullBannerDialog bannerDialog, NXToyBanner banner, int reqFrom) {
		// For a URL landing, the count is sent before the intent is built, so it is recorded even
		// if the browser can't be opened; any failure is only logged and the dialog stays open.
		if (banner.landType == 0) {
			try {
				incrBannerClickCount(BANNER_GROUPCODE_STARTING_BANNER, banner.sn, reqFrom);
				Intent intent = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString(banner.landURL));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				NXLog.debug("FullBanner uri moving failed. exception:" + e.toString());
			}
		} else if (banner.landType == 2) {
			// no landing action
		} else if (banner.landType == 3) {
			incrBannerClickCount(BANNER_GROUPCODE_STARTING_BANNER, banner.sn, reqFrom);
			NXBoardManager.getInstance(activity.getApplicationContext()).showWebNotitle(activity, banner.landURL);
		} else {
			incrBannerClickCount(BANNER_GROUPCODE_STARTING_BANNER, banner.sn, reqFrom);
			bannerDialog.dismiss();
			if (bannerListener != null)
				bannerListener.onBannerClick(activity, banner.landInfo);
		}
	}

	/**
	 * Unlike showBanner, the raw result goes to the caller with no empty check and no
	 * today-filter; with a null listener the request still runs and its result is dropped.
	 */
	public void getBanners(int groupCode, final NPListener listener) {
		NXToyGetBannerListRequest request = (NXToyGetBannerListRequest) NXToyRequestUtil.create(NXToyRequestType.GetBannerList, sessionManager);
		request.setListener(new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				if (listener != null)
					listener.onResult(result);
			}
		});
		request.setGroupCode(groupCode);
		request.execAsync();
	}

	public void clickEndingBanner(Activity activity, NPEndingBannerDialog endingBannerDialog, NXToyBanner banner, int reqFrom) {
		// Image and button clicks send a count first, even for land type 2, unlike clickBanner,
		// which skips the count for type 2. Here type 3 has no board branch and falls to the
		// listener case.
		if (reqFrom == REQ_ENDINGBANNER_CLICK_IMG) {
			incrBannerClickCount(BANNER_GROUPCODE_ENDING_BANNER, banner.sn, reqFrom);
			if (banner.imgLandType == 0) {
				// A null URL skips the intent without any error; an empty one gets past this check
				// and fails in the try block instead.
				if (banner.imgLandURL != null) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString(banner.imgLandURL));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						NXLog.debug("endingBanner image uri moving failed. exception:" + e.toString());
					}
				}
			} else if (banner.imgLandType == 2) {
				// no landing action
			} else {
				endingBannerDialog.dismiss();
				// Relies on showEndingBanner having set endingBannerListener earlier.
				endingBannerListener.onBannerClick(activity, banner.imgLandInfo);
			}
		} else if (reqFrom == REQ_ENDINGBANNER_CLICK_BTN) {
			incrBannerClickCount(BANNER_GROUPCODE_ENDING_BANNER, banner.sn, reqFrom);
			if (banner.landType == 0) {
				if (banner.landURL != null) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString(banner.landURL));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						NXLog.debug("endingBanner button uri moving failed. exception:" + e.toString());
					}
				}
			} else if (banner.landType == 2) {
				// no landing action
			} else {
				endingBannerDialog.dismiss();
				endingBannerListener.onBannerClick(activity, banner.landInfo);
			}
		} else if (reqFrom == REQ_ENDINGBANNER_CLICK_END) {
			endingBannerListener.onExit(activity);
		} else if (reqFrom == REQ_ENDINGBANNER_DISMISS) {
			endingBannerListener.onDismissBanner();
		}
	}

	public void showEndingBanner(Activity activity, NPEndingBannerListener bannerListener) {
		this.endingBannerListener = bannerListener;
		// The dialog is built from the ending banner saved in preferences, with no network
		// request.
		NPEndingBannerDialog endingBannerDialog = NPEndingBannerDialog.newInstance(commonPrefCtl.getEndingBanner());
		endingBannerDialog.show(activity.getFragmentManager(), "NPEndingBannerDialog");
	}

	public Uri parseUriFromUrlString(String urlString) {
		Uri uri = null;
		// Null or empty input is logged and gives a null Uri. A whitespace-only string passes this
		// check and is parsed as an empty string after trimming.
		if ((urlString == null) || (urlString.isEmpty())) {
			NXLog.debug("In parseUriFromUrlString, url is emtpy string:[" + urlString + "]");
		} else {
			uri = Uri.parse(urlString.trim());
		}
		return uri;
	}
}
