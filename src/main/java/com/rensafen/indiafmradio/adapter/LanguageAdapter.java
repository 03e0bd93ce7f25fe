/*
 * Backs a list of language checkboxes in which the entry whose language is "all" acts as a
 * select-all toggle. Each row writes checkbox changes straight into the Language objects of the
 * shared list, and getLanguageList hands that same list back to the caller. Toggling "all" sets
 * every entry to its state. Toggling any other entry recomputes whether all non-"all" entries are
 * checked and writes the result to index 0, so the select-all state always lands on the first
 * element.
 */
package com.rensafen.indiafmradio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rensafen.indiafmradio.R;
import com.rensafen.indiafmradio.model.Language;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {
    private Context context;
    private List<Language> languageList;

    public LanguageAdapter(Context context, List<Language> languageList) {
        this.context = context;
        this.languageList = languageList;
    }

    @Override
    public int getCount() {
        return languageList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated with no parent. Because each position has its own view type, a recycled
            // convertView only ever returns for the position it was built for.
            convertView = LayoutInflater.from(context).inflate(R.layout.language, null);
        }
        CheckBox chkBox = convertView.findViewById(R.id.languageCheckbox);
        TextView displayTxt = convertView.findViewById(R.id.languageDisplayName);
        displayTxt.setText(languageList.get(position).getDisplayLanguage());

        //if item in listview is checked set checkbox state checked

        // The row's old listener is removed first, so setting the state here fires no listener.
        chkBox.setOnCheckedChangeListener(null);
        if (languageList.get(position).isChecked()) {
            chkBox.setChecked(true);
        } else {
            chkBox.setChecked(false);
        }

        // The listener captures this row's position, so it changes only the entries it owns or,
        // for "all", every entry.
        chkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (languageList.get(position).getLanguage().equals("all")) {
                for (int i = 0; i < languageList.size(); i++) {
                    languageList.get(i).setChecked(isChecked);
                }
                notifyDataSetChanged();

            } else {
                if (isChecked) {
                    languageList.get(position).setChecked(true);
                } else {
                    languageList.get(position).setChecked(false);
                }

                // For example, with entries all, Hindi and Tamil where Hindi is checked, checking
                // Tamil makes selectedAll true and ticks index 0. Unchecking either one later
                // unticks it again.
                boolean selectedAll = true;
                for (int i = 0; i < languageList.size(); i++) {
                    if (!languageList.get(i).getLanguage().equals("all") && !languageList.get(i).isChecked()) {
                        selectedAll = false;
                        break;
                    }
                }
                if (selectedAll)
                    languageList.get(0).setChecked(true);
                else
                    languageList.get(0).setChecked(false);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per row, paired with getItemViewType returning the position itself, so
        // ListView never reuses one row's view for another position.
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public List<Language> getLanguageList() {
        return this.languageList;
    }
}
