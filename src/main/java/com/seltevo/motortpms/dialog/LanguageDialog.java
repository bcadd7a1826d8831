/*
 * Lets the user pick one of ten app languages. A tap stores the language code under "language",
 * applies it to the application through LanguageHelper, posts a CommonEvent on the default
 * EventBus for subscribers elsewhere, and dismisses. The inner adapter marks the row whose code
 * matches the stored preference.
 */
package com.seltevo.motortpms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltevo.motortpms.FTApplication;
import com.seltevo.motortpms.R;
import com.seltevo.motortpms.bean.LanguageBean;
import com.seltevo.motortpms.event.CommonEvent;
import com.seltevo.motortpms.utils.LanguageHelper;
import com.seltevo.motortpms.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LanguageDialog extends Dialog {
    private ListView mLv;
    private LanguageAdapter mAdapter;
    private List<LanguageBean> mData;
    private Context mContext;

    public LanguageDialog(Context context) {
        super(context, R.style.customDialog);
        // Tapping outside closes the dialog without changing the language.
        setCanceledOnTouchOutside(true);
        mContext = context;
        setContentView(R.layout.dialog_language);

        mLv = findViewById(R.id.lv_language_dialog);

        // The list order defines the row positions, and the click handler indexes this same list
        // by position; the codes stored here are the exact strings later compared in the adapter.
        mData = new ArrayList<LanguageBean>();
        mData.add(new LanguageBean(context.getString(R.string.language_english), "en"));
        mData.add(new LanguageBean(context.getString(R.string.language_chinese), "zh-rCN"));
        mData.add(new LanguageBean(context.getString(R.string.language_chinese_traditional), "zh-rTW"));
        mData.add(new LanguageBean(context.getString(R.string.language_japanese), "ja"));
        mData.add(new LanguageBean(context.getString(R.string.language_german), "de"));
        mData.add(new LanguageBean(context.getString(R.string.language_french), "fr"));
        mData.add(new LanguageBean(context.getString(R.string.language_italian), "it"));
        mData.add(new LanguageBean(context.getString(R.string.language_russian), "ru"));
        mData.add(new LanguageBean(context.getString(R.string.language_portuguese), "pt"));
        mData.add(new LanguageBean(context.getString(R.string.language_spanish), "es"));
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String language = mData.get(position).getLanguage();
                // Saved first, so the next attachBaseContext, as in SplashActivity, reads the new
                // code.
                PreferencesUtil.put(mContext,"language",language);
                LanguageHelper.setLanguage(FTApplication.sInstance,language);
                // Posts a CommonEvent built with value 1; handling is up to the subscribers.
                EventBus.getDefault().post(new CommonEvent(1));
                dismiss();
            }
        });
        mAdapter = new LanguageAdapter(context, mData);
        mLv.setAdapter(mAdapter);
    }

    /**
     * Builds one row per language with its name and a selected or unselected icon.
     */
    class LanguageAdapter extends BaseAdapter{
        private Context mContext;
        private List<LanguageBean> mData;
        /**
         * Read once at construction, so a row marks the language stored when the dialog opened; an
         * empty default marks no row.
         */
        private String mLanguage;

        public LanguageAdapter(Context context,List<LanguageBean> data){
            this.mData=data;
            this.mContext=context;
            mLanguage = (String) PreferencesUtil.get(mContext,"language","");
        }
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // The click handler reads mData by position directly, so it does not need getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_language,parent,false);
            TextView tv = view.findViewById(R.id.tv_language);
            ImageView iv = view.findViewById(R.id.iv_language);
            String language = mData.get(position).getLanguage();
            tv.setText(mData.get(position).getName());
            // For example, a stored "ja" gives the fourth row the selected icon, and every other
            // row gets the unselected one.
            if(mLanguage.equals(language)){
                iv.setImageResource(R.mipmap.language_btn_select);
            }else{
                iv.setImageResource(R.mipmap.language_btn_not_selected);
            }
            return view;
        }
    }
}
