/*
 * Binds each ContentItem into a content_row view and attaches a click handler that either
 * navigates or opens an image. Navigation works only when the adapter's context is MainActivity,
 * through its static history list. In other contexts a click goes straight to the image check.
 */
package com.valmetro.pitrupaksha.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valmetro.pitrupaksha.DeeplinkContentActivity;
import com.valmetro.pitrupaksha.MainActivity;
import com.valmetro.pitrupaksha.PrintActivity;
import com.valmetro.pitrupaksha.R;
import com.valmetro.pitrupaksha.model.ContentItem;

import java.util.ArrayList;

/**
 * A row per item, in the font size of the screen that holds it. On MainActivity a tap on an item
 * with children opens its children; a tap on an item with an image opens it in PrintActivity.
 */
public class ContentAdapter extends ArrayAdapter<ContentItem> {

    public ContentAdapter(Context context, ArrayList<ContentItem> items) {
        super(context, R.layout.content_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has its texts, sizes and click listener reset, so nothing from its
        // previous item remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.content_row, parent, false);
        final ContentItem item = getItem(position);
        // Any context other than MainActivity takes DeeplinkContentActivity's size.
        int fontSize = getContext() instanceof MainActivity ? MainActivity.fontSize : DeeplinkContentActivity.fontSize;
        TextView title = row.findViewById(R.id.rowTitle);
        TextView content = row.findViewById(R.id.rowContent);
        title.setText(item.title);
        content.setText(item.content);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // Sizes are in pixels, and the body text is 0.8 of the title: a size of 65 gives 52.
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * 0.8f);
        row.setOnClickListener(v -> open(item));
        return row;
    }

    private void open(ContentItem item) {
        if (item.childCount > 0 && getContext() instanceof MainActivity) {
            MainActivity screen = (MainActivity) getContext();
            // The last history entry is the list being shown; an empty history would throw here.
            String current = MainActivity.navigationHistory.get(MainActivity.navigationHistory.size() - 1);
            // Keeps everything up to and including the last "/list/" and appends id/groupId:
            // ".../list/12/3" with id 40 and groupId 7 becomes ".../list/40/7".
            String url = current.substring(0, current.lastIndexOf("/list/") + "/list/".length()) + item.id + "/" + item.groupId;
            screen.addToHistory(url);
            screen.loadRecords(url);
        } else if ("internal".equals(item.param2) || "external".equals(item.param2)) {
            Intent print = new Intent(getContext(), PrintActivity.class);
            print.putExtra("IMAGE", item.param1);
            print.putExtra("IMAGESOURCE", item.param2);
            print.putExtra("IMAGETITLE", item.title);
            getContext().startActivity(print);
        }
    }
}
