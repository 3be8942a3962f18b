/*
 * Builds one swipeable card per gas station for a ViewPager shown over the map activity. Each card
 * shows the station's logo, name, address, discount text and distance from the activity's current
 * position. instantiateItem inflates a card, binds it from the station at that position and adds
 * it to the container; destroyItem removes it, and the card view itself is the page key. The card
 * body opens the QR capture screen once the activity's canScan callback allows it. The navigate
 * area opens navigation to the station, and a third button opens a date popup anchored to the map
 * view.
 */
package com.weltelor.chenaxiu.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.activity.NavigationActivity;
import com.weltelor.chenaxiu.activity.OilListActivity;
import com.weltelor.chenaxiu.activity.OilMapActivity;
import com.weltelor.chenaxiu.base.BaseApplication;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.weltelor.chenaxiu.model.GasStation;
import com.weltelor.chenaxiu.qrcode.CaptureActivity;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.weltelor.chenaxiu.widget.SelectDatePopupWindow;

import java.util.List;

public class OilMapAdapter extends PagerAdapter {
    private OilMapActivity context;
    private List<GasStation> gasstations;
    private BitmapHelp bitmapUtils;
    private BaseApplication application;
    private View mapView;
    // 这个变量来调用使用的年、月、日
    int current_year, current_month, current_day, current_hour,
            current_minute;

    private StringBuffer timeStr = new StringBuffer();
    AlertDialog alertDialog = null;


    /**
     * Keeps the station list by reference. getCount reads its size on every call, so after the
     * caller changes the list it must call notifyDataSetChanged before the pager sees the new
     * count.
     */
    public OilMapAdapter(List<GasStation> gasstations, OilMapActivity context, View mapView) {
        this.gasstations = gasstations;
        this.context = context;
        bitmapUtils = BitmapHelp.getBitmapUtils(context, false, false);
        application = BaseApplication.getInstance();
        this.mapView = mapView;
    }

    @Override
    public int getCount() {
        return gasstations.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with no parent so the pager's own LayoutParams can be set next; the view is
        // attached to the container only at the end of the method.
        View view = View.inflate(context, R.layout.item_oil_layout, null);
        ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
        layoutParams.height = ViewPager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);

        ImageView logo = (ImageView) view.findViewById(R.id.oil_icon);
        TextView name = (TextView) view.findViewById(R.id.txt_oil_name);
        TextView address = (TextView) view.findViewById(R.id.txt_oil_address);
        TextView distance = (TextView) view.findViewById(R.id.txt_oil_distance);
        LinearLayout layout_oil_navigate = (LinearLayout) view.findViewById(R.id.layout_oil_navigate);
        // position is captured, so the click reads gasstations.get(position) at tap time and uses
        // whichever station then sits at that index.
        view.findViewById(R.id.txt_oil_right_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarDialog(gasstations.get(position));
            }
        });
        TextView txt_oil_discount = (TextView) view.findViewById(R.id.txt_oil_discount);

        // A null rate, or one whose string form is exactly "1", shows the grey no-discount text.
        // Any other rate drops its first two characters and shows in red: 0.85 gives "0.85", then
        // "85", then "85折>", and 0.9 gives "9折>".
        txt_oil_discount.setText("");

        if (gasstations.get(position).getDiscountRate() != null) {
            if (gasstations.get(position).getDiscountRate().toString().equals("1")) {
                txt_oil_discount.setText("暂无优惠");
                txt_oil_discount.setTextColor(Color.parseColor("#666666"));
            } else {
                txt_oil_discount.setText(gasstations.get(position).getDiscountRate().toString().substring(2, gasstations.get(position).getDiscountRate().toString().length()) + "折>");
                txt_oil_discount.setTextColor(Color.RED);
            }
        } else {
            txt_oil_discount.setText("暂无优惠");
            txt_oil_discount.setTextColor(Color.parseColor("#666666"));
        }

        txt_oil_discount = (TextView) view.findViewById(R.id.txt_oil_discount);

        // The logo URL is the station's image prefix, then its logo path, then the fixed
        // "!w128h128" suffix. With an empty logo path, name or address, that view keeps what the
        // layout inflated.
        if (!StringUtils.isEmpty(gasstations.get(position).getLogoUrl()))
            bitmapUtils.display(logo, gasstations.get(position).getImgPrefix() + gasstations.get(position).getLogoUrl() + "!w128h128");
        if (!StringUtils.isEmpty(gasstations.get(position).getName()))
            name.setText(gasstations.get(position).getName());
        if (!StringUtils.isEmpty(gasstations.get(position).getAddress()))
            address.setText(gasstations.get(position).getAddress());
        double dis;
        if (gasstations.get(position).getLocation() != null && gasstations.get(position).getLocation().split(",").length == 2) {
            // Location is "longitude,latitude": str[0] is paired with currentLongitude here and
            // sent as toLong below. The distance is in km with two decimals, so 3.456 shows as
            // "距离3.46km". With no location, or one not in two parts, the distance text is left as inflated.
            String[] str = gasstations.get(position).getLocation().split(",");
            // The current coordinates are read from the activity at bind time, so a card already
            // built keeps its distance until the pager rebuilds it.
            dis = StringUtils.getDistance(Double.valueOf(str[0]),
                    Double.valueOf(str[1]), context.currentLongitude,
                    context.currentLatitude);
            distance.setText("距离" + String.format("%.2f", dis) + "km");
        }

        // The capture screen starts, with the station as the "gasStation" extra, only when the
        // canScan listener receives true; otherwise the tap does nothing.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                context.canScan(new OilListActivity.CanScanListener() {

                    @Override
                    public void scan(boolean intentScan) {
                        if (intentScan) {
                            Intent intent = new Intent(context,
                                    CaptureActivity.class);
                            intent.putExtra("gasStation", gasstations.get(position));
                            context.startActivity(intent);
                        }
                    }
                });
            }
        });

        layout_oil_navigate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation needs a non-null station, address and location, and a location that
                // splits into exactly two parts; any failed check makes the tap do nothing. Parts
                // that are not numbers make Double.valueOf throw NumberFormatException.
                if (gasstations.get(position) != null
                        && gasstations.get(position).getAddress() != null
                        && gasstations.get(position).getLocation() != null) {
                    String str[] = gasstations.get(position).getLocation().split(",");
                    if (str.length == 2) {
                        Intent intent = new Intent(context,
                                NavigationActivity.class);
                        // The second part becomes toLat and the first toLong, matching the
                        // longitude-first order used for the distance above.
                        intent.putExtra("toLat", Double.valueOf(str[1]));
                        intent.putExtra("toLong", Double.valueOf(str[0]));
                        intent.putExtra("name", gasstations.get(position).getName());
                        intent.putExtra("address", gasstations.get(position).getAddress());
                        intent.putExtra("category", "oil");
                        context.startActivity(intent);
                    }
                }
            }
        });

        // The same view is removed in destroyItem when the page leaves the pager's kept range.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Shows the date picker for this station's id, anchored to the bottom centre of the map view
     * passed in at construction.
     */
    public void calendarDialog(GasStation gasStation) {
        SelectDatePopupWindow menuWindow = new SelectDatePopupWindow(context, gasStation.getStationId());
        menuWindow.showAtLocation(mapView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
