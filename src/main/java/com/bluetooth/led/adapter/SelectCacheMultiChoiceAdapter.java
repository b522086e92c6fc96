/*
 * Shows one row per name with a checkbox, the name and a status text, building each row once and
 * keeping it by position, so every later getView for that position returns the same View. A row's
 * checkbox is enabled only when the cache entry at the same position has the same name; otherwise
 * it is disabled, unchecked and marked as not allowed. getCheckedItem reads the current checkbox
 * states back from those kept rows into the checkedItem array given to the constructor, writing
 * into that same array.
 */
package com.bluetooth.led.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bluetooth.led.R;
import com.bluetooth.led.bean.CacheDataBean;

import java.util.ArrayList;
import java.util.List;

public class SelectCacheMultiChoiceAdapter extends BaseAdapter {
    private String[] names;
    private boolean[] checkedItem;
    private LayoutInflater mInflater;
    private Context mContext;
    private List<CacheDataBean> mCacheDataList = new ArrayList<>();
    /**
     * Rows kept by position and never removed, so a row shows the data it had when first built.
     */
    private SparseArray<View> lmap = new SparseArray<>();

    public SelectCacheMultiChoiceAdapter(Context context, String[] names, boolean[] checkedItem,List<CacheDataBean> list) {
        this.mContext = context;
        this.names = names;
        this.checkedItem = checkedItem;
        this.mCacheDataList = list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count follows names, not the cache list, which may be shorter.
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getItemView(int position) {
        // Null for a position whose row has not been built yet.
        return lmap.get(position);
    }

    /**
     * 返回设置好的combox状态数据checkedItem
     */
    public boolean[] getCheckedItem() {


        // Because getView returns the kept row, this reads the checkbox the user actually tapped;
        // rows never shown are built here with their initial state.
        for (int i = 0; i < getCount(); i++) {
            View itemView = getView(i, null, null);
            CheckBox cb_button = (CheckBox) itemView.findViewById(R.id.cb_button);
            checkedItem[i] = cb_button.isChecked();
        }

        return checkedItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The passed-in convertView is ignored: the row is built once per position and reused from
        // lmap afterwards.
        if (lmap.get(position) == null) {
            convertView = mInflater.inflate(R.layout.dialog_select_cache_item, null);
            ViewHolder holder = new ViewHolder();
            holder.cb_button = (CheckBox) convertView.findViewById(R.id.cb_button);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);

            lmap.put(position, convertView);
            if (names != null && names.length > 0) {
                String name = names[position];
                holder.tv_name.setText(name);

                holder.cb_button.setChecked(checkedItem[position]);
                // 只有与已获取数据对应的条目才允许勾选
                if (position < mCacheDataList.size() && name.equals(mCacheDataList.get(position).name)) {
                    holder.cb_button.setEnabled(true);
                    holder.tv_status.setText(mCacheDataList.get(position).size);

                } else {
                    holder.cb_button.setEnabled(false);
                    // Unchecked even if checkedItem said true, so getCheckedItem later reports
                    // false for this row.
                    holder.cb_button.setChecked(false);
                    holder.tv_status.setText("不允许操作");
                }
            }

            convertView.setTag(holder);
        } else {
            convertView = lmap.get(position);
        }

        return convertView;
    }

    private class ViewHolder {
        public CheckBox cb_button;
        public TextView tv_name;

        public TextView tv_status;

    }

}
