/*
 * Adds one tappable text button per title into an already inflated plate dialog layout and reports
 * taps back as list positions. showItem lays the titles out in one column in portrait, or
 * alternates them between left and right columns otherwise. It then re-centres the container when
 * the computed content height fits the screen. addDSItem creates each button and stores its
 * position as the view tag, and the shared click listener reads that tag and forwards it to the
 * registered ItemClickListener.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NPPlateAdapter {

    private Activity activity;
    private Dialog dialog;
    ItemClickListener itemClickListener;
    private ArrayList<String> itemList;
    /**
     * Assigned only on the non-portrait branch of showItem, which is also the only branch that
     * resizes it.
     */
    private LinearLayout contentLayout;

    /**
     * Every item button shares this listener. The Integer tag set in addDSItem gives the position,
     * and taps made before a listener is registered are dropped.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick((Integer) view.getTag());
            }
        }
    };

    public NPPlateAdapter(Activity activity, Dialog dialog, ArrayList<String> itemList) {
        this.activity = activity;
        this.dialog = dialog;
        this.itemList = itemList;
    }

    /**
     * The dialog's current layout must contain the plate_terms view. The argument is a color int,
     * not a resource id.
     */
    public void setBackground(int background){
        View plateLayout = dialog.findViewById(R.id.plate_terms);
        plateLayout.setBackgroundColor(background);
    }

    public void showItem(final int orientation) {

        int size = itemList.size();
        LinearLayout itemLayout;

        // Portrait puts every item in one 283 dp column. Otherwise even indices go left and odd
        // indices go right, so five items split as 0, 2 and 4 on the left and 1 and 3 on the
        // right.
        if( orientation == Configuration.ORIENTATION_PORTRAIT ){
            itemLayout = (LinearLayout) dialog.findViewById(R.id.plate_item);
            for (int i = 0; i < size; i++) {
                addDSItem(itemLayout, NXGraphicUtil.dipToPix(activity,283), itemList.get(i), i, true);
            }
        }else{

            itemLayout = (LinearLayout) dialog.findViewById(R.id.plate_item_left);
            LinearLayout subItemLayout = (LinearLayout) dialog.findViewById(R.id.plate_item_right);
            contentLayout = (LinearLayout) dialog.findViewById(R.id.contentLayout);

            for (int i = 0; i < size; i++) {
                if(i%2 == 0){
                    addDSItem(itemLayout, (int)activity.getResources().getDimension(R.dimen.plate_item_width), itemList.get(i), i, false);
                }else{
                    addDSItem(subItemLayout, (int)activity.getResources().getDimension(R.dimen.plate_item_width), itemList.get(i), i, false);
                }
            }
        }

        // The sizing step below reads the activity's current configuration orientation rather than
        // the orientation argument.
        int screenHeight = NXDeviceUtil.getScreenHeight(activity.getWindowManager());

        if( activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
            int cnt_margin = 20;
            int top_bottom_margin = 45;
            // Each item counts as 72 dp, its 52 dp height plus its 20 dp bottom margin, and 45 dp
            // plus 20 dp of margin is added on top. Four items therefore need more than 65 + 288 =
            // 353 dp of screen height, in pixels, before the column is re-centred.
            int cntHeght = NXGraphicUtil.dipToPix(activity,72)*size;
            int marginHeight = NXGraphicUtil.dipToPix(activity,top_bottom_margin)+NXGraphicUtil.dipToPix(activity,cnt_margin);

            if(screenHeight > (marginHeight+cntHeght)) {
                FrameLayout.LayoutParams param =
                        new FrameLayout.LayoutParams(
                                NXGraphicUtil.dipToPix(activity,283),
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                Gravity.CENTER
                        );

                itemLayout.setLayoutParams(param);
            }
        }else {
            int cnt_margin = 20;
            int top_bottom_margin = 45;
            // Rows round half up. Five items give 2.5, which rounds to 3 rows, matching the left
            // column's three items.
            int row = Math.round(((float)size)/2);
            int cntHeght = NXGraphicUtil.dipToPix(activity,72)*row;
            int marginHeight = NXGraphicUtil.dipToPix(activity,top_bottom_margin)+NXGraphicUtil.dipToPix(activity,cnt_margin);

            if(screenHeight > (marginHeight+cntHeght)) {
                FrameLayout.LayoutParams param =
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                Gravity.CENTER
                        );

                contentLayout.setLayoutParams(param);
            }
        }
    }

    /**
     * Builds one centered gray text button, 52 dp high, at the given width. The first item of each
     * column gets a 20 dp top margin and every item gets a 20 dp bottom margin. That is why
     * positions 0 and 1 both get the top margin in two-column mode.
     */
    private void addDSItem(LinearLayout layout, int width, String title, int position, boolean fullWidth) {

        TextView item = new TextView(activity);

        LinearLayout.LayoutParams param =
                new LinearLayout.LayoutParams(
                        width,
                        NXGraphicUtil.dipToPix(activity, 52)
                );

        if(fullWidth){
            if(position == 0) {
                param.setMargins(0, NXGraphicUtil.dipToPix(activity,20), 0, NXGraphicUtil.dipToPix(activity,20));
            }else{
                param.setMargins(0,0,0,NXGraphicUtil.dipToPix(activity,20));
            }
        }else {
            if (position == 0 || position == 1) {
                param.setMargins(0, NXGraphicUtil.dipToPix(activity, 20), 0, NXGraphicUtil.dipToPix(activity, 20));
            } else {
                param.setMargins(0, 0, 0, NXGraphicUtil.dipToPix(activity, 20));
            }
        }
        param.gravity = Gravity.CENTER;
        item.setBackgroundResource(R.drawable.btn_dashboard_n);
        item.setOnClickListener(onSwallowClickListener);
        // The shared click listener casts this position tag back to Integer.
        item.setTag(position);
        item.setGravity(Gravity.CENTER);
        item.setText(title);
        item.setTextColor(Color.parseColor("#A6A6A6"));
        item.setTextSize(18);
        layout.addView(item, param);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * This can be called before or after showItem, since the listener field is read only at tap
     * time.
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
