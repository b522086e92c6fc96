package com.bluetooth.led.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.led.R;
import com.bluetooth.led.bean.CacheDataBean;
import com.bluetooth.led.util.ScreenUtil;

import java.util.List;

/**
 * Multiple choice dialog for the cache folders: a title, one checkbox row per item (built by
 * SelectCacheMultiChoiceAdapter) and a positive and a negative button.
 */
public class SelectCacheMultiChoiceDialog extends Dialog {

    public SelectCacheMultiChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String[] items;
        private boolean[] checkedItems;
        private DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private List<CacheDataBean> dataList;
        private String positiveButtonText;
        private DialogInterface.OnClickListener positiveButtonListener;
        private String negativeButtonText;
        private DialogInterface.OnClickListener negativeButtonListener;
        private SelectCacheMultiChoiceAdapter adapter;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * @param items                  row names
         * @param checkedItems           initial state of each row, at least as long as items
         * @param listener               told when a row tap toggles its checkbox; may be null
         * @param cancelable             whether the back key closes the dialog
         * @param canceledOnTouchOutside whether a touch outside closes the dialog
         * @param list                   sizes shown beside the rows whose name matches
         */
        public Builder setMultiChoiceItems(String[] items, boolean[] checkedItems,
                                           DialogInterface.OnMultiChoiceClickListener listener,
                                           boolean cancelable, boolean canceledOnTouchOutside,
                                           List<CacheDataBean> list) {
            this.items = items;
            this.checkedItems = checkedItems;
            this.multiChoiceClickListener = listener;
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            this.dataList = list;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonListener = listener;
            return this;
        }

        public SelectCacheMultiChoiceDialog create() {
            final SelectCacheMultiChoiceDialog dialog = new SelectCacheMultiChoiceDialog(context, R.style.MyDialogStyle);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_select_cache, null);
            dialog.setContentView(layout);

            ((TextView) layout.findViewById(R.id.tv_dialog_title)).setText(title);

            adapter = new SelectCacheMultiChoiceAdapter(context, items, checkedItems, dataList);
            ListView listView = (ListView) layout.findViewById(R.id.lv_dialog_list);
            listView.setAdapter(adapter);
            // A tap on the row (beside the checkbox) toggles an enabled checkbox too.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CheckBox cb_button = (CheckBox) view.findViewById(R.id.cb_button);
                    if (cb_button.isEnabled()) {
                        cb_button.toggle();
                        if (multiChoiceClickListener != null) {
                            multiChoiceClickListener.onClick(dialog, position, cb_button.isChecked());
                        }
                    }
                }
            });

            Button btn_positive = (Button) layout.findViewById(R.id.btn_dialog_positive);
            btn_positive.setText(positiveButtonText);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    dialog.dismiss();
                }
            });

            Button btn_negative = (Button) layout.findViewById(R.id.btn_dialog_negative);
            btn_negative.setText(negativeButtonText);
            btn_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeButtonListener != null) {
                        negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // Four fifths of the screen width, like the app's other dialogs.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = ScreenUtil.getScreenWidth(context) * 4 / 5;
            dialog.getWindow().setAttributes(lp);
            return dialog;
        }

        /**
         * The state of every row's checkbox, read back by the adapter.
         */
        public boolean[] getCheckedItems() {
            return adapter.getCheckedItem();
        }
    }
}
