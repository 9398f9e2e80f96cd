/*
 * Adapter that renders timer rows, each a string map with keys such as mode, type, icon, expand,
 * title, timer, details and extras. getView copies a row's values under a lock on the shared list,
 * inflates or reuses a row view, and sets the title, formatted timer, category icon and button
 * visibilities; expanded rows also get details, stamps and action buttons. Button clicks go back
 * to the owning fg_chrono through onTimerAction with the row index and an action name.
 */
package com.jaldalia.cronome.frag.fg_chrono;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldalia.cronome.R;

import app.util.DrawableUtil;
import app.util.StringUtils;
import app.util.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimerListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    public final fg_chrono fragment;
    /**
     * Raw list shared with the fragment; each element is read as a HashMap<String,String>, and
     * reads here synchronize on this list object.
     */
    public final ArrayList timers;
    
    public TimerListAdapter(fg_chrono fragment, List timers) {
            super();
            this.fragment = fragment;
            // The cast needs the caller to pass an ArrayList; any other List type throws
            // ClassCastException here.
            this.timers = (ArrayList) timers;
            // The inflater comes from the fragment's host activity, so that activity must be
            // available when the adapter is built.
            this.inflater = (LayoutInflater) fragment.getHostActivity()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return timers.size();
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
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup viewGroup) {
            View currentView = convertView;
	
            String mode;
            String type;
            String icon;
            String expand;
            String title;
            String timer;
            String details;
            String extras;
            // All values are copied while holding the list's lock, so code that changes the list
            // under the same lock cannot interleave with these reads; the view is built after the
            // lock is released.
            synchronized (timers) {
                // mode, type, icon and expand are dereferenced on every row, and details and
                // extras when expand is "on"; a missing key there gives null and a
                // NullPointerException below.
                HashMap<String,String> hashMap = (HashMap<String,String>)timers.get(position);

                mode = hashMap.get("mode");
                type = hashMap.get("type");
                icon = hashMap.get("icon");

                expand = hashMap.get("expand");
                title = hashMap.get("title");
                timer = hashMap.get("timer");
                details = hashMap.get("details");
                extras = hashMap.get("extras");
            }
		
        // Reuses the recycled row when one is passed in; otherwise inflates without attaching,
        // since the list view adds the row itself.
        if(currentView == null) {
            currentView = inflater.inflate(R.layout.list_item_main_row, viewGroup,false);
        }
	
        TextView labelTitle =  currentView.findViewById(R.id.list_item_main_text);
        TextView labelTimer = currentView.findViewById(R.id.list_item_sec_timer);
        ImageView btnRestart = currentView.findViewById(R.id.ic_restart);
        ImageView btnPause = currentView.findViewById(R.id.ic_select);
        ImageView iconCategory = currentView.findViewById(R.id.main_row_icon);
        LinearLayout cardParentLayout = currentView.findViewById(R.id.main_card_parent_layout);
        LinearLayout cardLayoutMain = currentView.findViewById(R.id.list_item_card_layout);
        LinearLayout cardLayoutDetails = currentView.findViewById(R.id.card_detail_layout);

        labelTitle.setText(title);
        labelTimer.setText(StringUtils.fromHtml(timer));

        // An empty icon falls back to the clock image: "" gives categ_clock and "work" gives
        // categ_work.
        final int drawId = DrawableUtil.getMipmapId("categ_" + (icon.isEmpty() ? "clock":icon));
        iconCategory.setImageResource(drawId);

        // Each branch sets visibility both ways because a recycled view keeps whatever the
        // previous row left.
        if(mode.equals("running")) {
            btnPause.setVisibility(View.GONE);
        }else {
            btnPause.setVisibility(View.VISIBLE);
        }

        if(type.equals("count_down")) {
            btnRestart.setVisibility(View.VISIBLE);
        }else {
                btnRestart.setVisibility(View.GONE);
        }

        // A value other than "on" or "off" leaves the card's visibility and background as the
        // recycled view had them.
        if (expand.equals("off")) {
            cardLayoutMain.setVisibility(View.GONE);
            cardParentLayout.setBackground(null);
        }
        if (expand.equals("on")) {
            cardLayoutMain.setVisibility(View.VISIBLE);

            TextView labelDetails = currentView.findViewById(R.id.txt_view_details);
            ImageButton btnReset = currentView.findViewById(R.id.list_item_card_reset);
            ImageButton btnDelete = currentView.findViewById(R.id.list_item_card_delete);
            ImageButton btnPlayPause = currentView.findViewById(R.id.list_item_card_pause);
            ImageButton btnEdit = currentView.findViewById(R.id.list_item_card_edit);
            ImageButton btnCdown = currentView.findViewById(R.id.list_item_card_cdown);

            labelDetails.setText(details);

            // pause icon while running, play icon otherwise
            if(mode.equals("running")) {
                btnPlayPause.setImageResource(R.drawable.ic_pause);
            }else {
                btnPlayPause.setImageResource(R.drawable.ic_play);
            }
            ThemeManager.shadeImage(btnPlayPause);

            if(type.equals("count_down")) {
                btnRestart.setVisibility(View.VISIBLE);
            }else {
                btnRestart.setVisibility(View.GONE);
            }
            View divider_line = currentView.findViewById(R.id.list_item_card_line);
            // Empty details hide both the text and its divider line.
            if(details.isEmpty()) {
                labelDetails.setVisibility(View.GONE);
                divider_line.setVisibility(View.GONE);
            }else {
                divider_line.setVisibility(View.VISIBLE);
                labelDetails.setVisibility(View.VISIBLE);
            }

            TextView stamps_text_view = currentView.findViewById(R.id.txt_view_stamps);

            //stamps
            if(extras.isEmpty()) {
                stamps_text_view.setVisibility(View.GONE);
            }else {
                stamps_text_view.setText(extras);
                stamps_text_view.setVisibility(View.VISIBLE);
            }

            // row action listeners
            // Listeners carry the index, not the map, so the fragment resolves the row when the
            // click happens.
            btnReset.setOnClickListener(new RowActionListener(position,"reset"));
            btnDelete.setOnClickListener(new RowActionListener(position,"delete"));
            btnPlayPause.setOnClickListener(new RowActionListener(position,"mode"));
            btnEdit.setOnClickListener(new RowActionListener(position,"edit"));
            btnCdown.setOnClickListener(new RowActionListener(position,"cdown"));
        }

        // Applied to the whole row, including views hidden above, before the expanded card
        // receives its gradient.
        ThemeManager.applyThemeTree(currentView);

		if(expand.equals("on")) {
            // The mask keeps the text colour's RGB and limits its alpha to bits of 0x50, so an
            // opaque text colour (alpha 0xFF) becomes alpha 0x50, about 31% opacity.
            cardLayoutDetails.setBackground(ThemeManager.getCustomCardGradient(ThemeManager.textColor & 0x50ffffff,6));
        }

        return currentView;
    }
    
    /**
     * Fixes the row index and action name at bind time; a click passes them, together with the
     * clicked view, to fg_chrono.onTimerAction.
     */
    class RowActionListener implements View.OnClickListener {
            final int position;
            final String action;
            
            public RowActionListener (int position, String action ) {
                    this.position = position;
                    this.action = action;
            }
    
            @Override
            public void onClick(View v) {
                fragment.onTimerAction(action, position ,v);
            }
    }
}
