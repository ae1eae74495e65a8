/*
 * Backs a grid with a list of AppList entries: each position maps straight to the same list index,
 * and each cell is an item_app_exit layout whose text and image are filled from that entry, the
 * image fetched by Picasso.
 */
package app.work.screenrecorder.a_splash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.work.screenrecorder.R;
import app.work.screenrecorder.a_splash.model.AppList;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The exit screen's "more apps" grid: a cell shows the app's icon and name.
 */
public class AppList_AdapterExit extends BaseAdapter {
    private final Context context;
    private final ArrayList<AppList> appLists;

    public AppList_AdapterExit(Context context, ArrayList<AppList> appLists, boolean isExit) {
        this.context = context;
        this.appLists = appLists;
    }

    @Override
    public int getCount() {
        return appLists.size();
    }

    @Override
    public Object getItem(int position) {
        return appLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the grid offers no recycled cell; a recycled cell is refilled below,
        // so its text and icon are always overwritten for the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_exit, parent, false);
        }
        AppList app = appLists.get(position);
        ((TextView) convertView.findViewById(R.id.txtAppName)).setText(app.getAppName());
        // The ic_app placeholder shows while the icon loads, so a recycled cell never keeps the
        // icon from its previous position.
        Picasso.with(context).load(app.getAppIcon()).placeholder(R.drawable.ic_app)
                .into((ImageView) convertView.findViewById(R.id.imgAppIcon));
        return convertView;
    }
}
