/*
 * Shows the wake-up durations from a resource array as a tappable list. A tap stores the row's
 * position and dismisses the dialog, and the caller reads getSelectedIndex once it is gone; a
 * dismissal without a tap leaves -1.
 */
package com.brasanex.bt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brasanex.application.R;

/**
 * Lists the wake-up durations; a tap records the chosen index and dismisses the dialog.
 */
public class DurationDialog extends Dialog {

    /**
     * Nothing resets this when the dialog is shown again, so a reused dialog keeps its last
     * choice.
     */
    private int selectedIndex = -1;

    public DurationDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_duration);
        setContentView(R.layout.dialog_duration);
        ListView list = (ListView) findViewById(R.id.duration_list);
        list.setAdapter(ArrayAdapter.createFromResource(getContext(), R.array.wake_up_durations,
                android.R.layout.simple_list_item_1));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows follow the array's order, so the position is the duration's index. It is
                // stored before dismiss() so that a dismiss listener already sees it.
                selectedIndex = position;
                dismiss();
            }
        });
    }

    /**
     * Index into the durations 10, 20, 30, 60, 90 minutes; -1 while nothing was chosen.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }
}
