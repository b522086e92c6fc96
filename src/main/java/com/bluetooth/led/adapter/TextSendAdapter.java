/*
 * Lists stored texts with single-choice selection and a delete button behind a confirm dialog.
 * currentSelect holds the chosen position, or -1 for none; tapping a row's select area toggles it,
 * and notifyDataSetChanged redraws every row so only that one appears checked. Confirming a delete
 * removes the record through TextProvider and from the list, then moves currentSelect so it still
 * points at the same text, or clears it.
 */
package com.bluetooth.led.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluetooth.led.R;
import com.bluetooth.led.database.TextProvider;
import com.bluetooth.led.database.TextSqlBean;
import com.bluetooth.led.dialog.TipDialog;

import java.util.List;

public class TextSendAdapter extends BaseAdapter {

    private List<TextSqlBean> data;
    private Context ctx;
    /**
     * Public so callers can read which text is chosen; -1 means none.
     */
    public int currentSelect = -1;

    public TextSendAdapter(Context ctx, List<TextSqlBean> data) {
        // With null data ctx also stays unset, but getCount returns 0 so no row is built.
        if (data != null) {
            this.ctx = ctx;
            this.data = data;
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {

        Holder mHolder;
        // Recycled rows carry their Holder in the tag, so views are looked up only once per
        // inflated row.
        if (view == null) {
            view = View.inflate(ctx, R.layout.item_text_send, null);
            mHolder = new Holder();
            mHolder.layout_data = (LinearLayout) view.findViewById(R.id.layout_data);
            mHolder.layout_select = (LinearLayout) view.findViewById(R.id.layout_select);
            mHolder.cb_select = (CheckBox) view.findViewById(R.id.cb_select);
            mHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            mHolder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        // Set on every bind because a recycled row keeps the checked state of whatever position it
        // showed before.
        if (currentSelect == pos) {
            mHolder.cb_select.setChecked(true);
        } else {
            mHolder.cb_select.setChecked(false);
        }

        final CheckBox cb_select_temp = mHolder.cb_select;
        // Listeners are reassigned on each bind so they capture this row's pos rather than the
        // recycled row's old one.
        mHolder.layout_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the checked row clears the choice; tapping another row takes it, and the
                // redraw unchecks the previous one.
                if (cb_select_temp.isChecked()) {
                    currentSelect = -1;
                    cb_select_temp.setChecked(false);
                } else {
                    currentSelect = pos;
                    cb_select_temp.setChecked(true);
                }
                notifyDataSetChanged();
            }
        });

        // String concatenation turns null content into the text "null" rather than throwing.
        mHolder.tv_content.setText("" + data.get(pos).getContent());
        mHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TipDialog(ctx, new TipDialog.TipInterface() {
                    @Override
                    public void cancelClick() {
                    }

                    @Override
                    public void okClick() {
                        // Removes the database row first, then the list entry; positions after pos
                        // shift down by one, and so does the chosen one.
                        TextProvider.delete(data.get(pos));
                        data.remove(pos);
                        // Deleting the chosen row itself leaves nothing chosen.
                        if (currentSelect == pos) {
                            currentSelect = -1;
                        } else if (currentSelect > pos) {
                            // Example: chosen 3, delete 1, the same text is now at 2.
                            currentSelect--;
                        }
                        notifyDataSetChanged();
                    }
                }).setTip(ctx.getString(R.string.confirm_delete_this_data)).show();
            }
        });

        return view;
    }

    class Holder {
        public ImageView iv_delete;
        public CheckBox cb_select;
        public LinearLayout layout_select;
        public LinearLayout layout_data;
        public TextView tv_content;
    }
}
