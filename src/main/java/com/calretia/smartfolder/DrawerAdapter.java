/*
 * Adapts a list of AppCategory objects to drawer rows, each showing the category title, its
 * current app count and a small icon looked up by a name built from the key. ArrayAdapter keeps
 * the constructor's list as its backing store, so getData returns that list and updateData clears
 * and refills it before telling the view to redraw.
 */
package com.calretia.smartfolder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalnonex.smartfoler.R;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<AppCategory> {
    private static final String TAG = "DrawerAdapter";

    List<AppCategory> mList;
    Context mContext;
    PackageManager mPackageManager;
    LayoutInflater mInflater;

    public DrawerAdapter(Context context, int textViewResourceId, List<AppCategory> objects) {
        super(context, textViewResourceId, objects);
        mList = objects;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPackageManager = mContext.getPackageManager();
    }

    public List<AppCategory> getData() {
        return mList;
    }

    @SuppressLint("NewApi")
    public void updateData(List<AppCategory> catList) {
        // Clearing empties the list that getData returns; catList is copied in afterwards, so
        // passing that same list would leave the adapter empty.
        clear();
        addAll(catList);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView category;
        TextView counter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         ViewHolder holder;
         View v = null;

         // Rows are inflated once and their TextViews cached in a ViewHolder tag; recycled rows
         // reuse them.
         if (convertView == null) {
                 v = mInflater.inflate(R.layout.drawer_list_item, null);

                 holder = new ViewHolder();
                 holder.category = (TextView)v.findViewById(R.id.textView_category);
                 holder.counter = (TextView)v.findViewById(R.id.textView_counter);

                 v.setTag(holder);
         } else {
                 v = convertView;
                 holder = (ViewHolder)v.getTag();
         }

         AppCategory cat = getItem(position);
         holder.category.setText(cat.getTitle());
         holder.counter.setText(String.valueOf(cat.getAppInfoList().size()));

         // For key SYSTEM the drawable name is ic_system_small, placed left of the title.
         String resname = "ic_" + cat.getKey().toLowerCase() + "_small";

         int id = Utils.Resource.getResources(mContext, "drawable", resname);
         holder.category.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);

         return v;
    }
}
