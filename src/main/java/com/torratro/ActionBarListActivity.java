package com.torratro;

import android.support.v7.app.ActionBarActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ActionBarActivity whose content holds a list with the id @android:id/list.
 */
public class ActionBarListActivity extends ActionBarActivity {

    protected ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }
}
