/*
 * Keeps every installed app in one list and the rows on screen in a second list that a text search
 * narrows. filter() rebuilds the shown rows from the full list with a lowercase substring match on
 * name or package. updateAppList() swaps in a new full list and applies the query again. Each
 * bound row reads from the shown list by position. Flipping a row's switch sets that AppInfo's
 * flag and then passes the change to the listener given at construction.
 */
package com.cyrovio.lockerapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of installed apps with a block switch each. filter() narrows the shown rows to the apps
 * whose name or package contains the query.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {

    /**
     * Called only from a user toggle, after the AppInfo's own flag has already been set to the new
     * value.
     */
    public interface OnBlockChangedListener {
        void onBlockChanged(AppInfo appInfo, boolean isBlocked);
    }

    /**
     * The caller's list is held as given, not copied, and updateAppList replaces it; every filter
     * pass reads from it.
     */
    private List<AppInfo> allApps;
    /**
     * This list alone backs positions and the item count, so it must be rebuilt before
     * RecyclerView is notified.
     */
    private final List<AppInfo> shownApps = new ArrayList<>();
    private final OnBlockChangedListener listener;

    public AppAdapter(List<AppInfo> apps, OnBlockChangedListener listener) {
        this.allApps = apps;
        this.listener = listener;
        // Starts unfiltered, the same as filter("") would leave it.
        shownApps.addAll(apps);
    }

    public void filter(String query) {
        // Locale.ROOT keeps lowercasing the same on every device language. An empty query matches
        // every app, because every string contains "". For example, "jOT" becomes "jot", which
        // matches the label "Jotter".
        String needle = query.toLowerCase(Locale.ROOT);
        shownApps.clear();
        for (AppInfo app : allApps) {
            if (app.getAppName().toLowerCase(Locale.ROOT).contains(needle) ||
                    app.getPackageName().toLowerCase(Locale.ROOT).contains(needle)) {
                shownApps.add(app);
            }
        }
        // The whole set is redrawn, since one query change can add and drop rows anywhere in the
        // list.
        notifyDataSetChanged();
    }

    /**
     * Applying the caller's current query keeps a reload from showing rows that the search had
     * hidden.
     */
    public void updateAppList(List<AppInfo> apps, String query) {
        allApps = apps;
        filter(query);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions index the filtered list, not allApps.
        AppInfo app = shownApps.get(position);
        holder.appIcon.setImageDrawable(app.getIcon());
        holder.appName.setText(app.getAppName());
        holder.appPackage.setText(app.getPackageName());
        // The old listener is removed first, so setting a recycled row's state reports nothing.
        holder.blockSwitch.setOnCheckedChangeListener(null);
        holder.blockSwitch.setChecked(app.isBlocked());
        // The lambda captures this position's app, so a recycled holder reports changes for the
        // app it now shows.
        holder.blockSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            app.setBlocked(isChecked);
            listener.onBlockChanged(app, isChecked);
        });
    }

    @Override
    public int getItemCount() {
        return shownApps.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView appIcon;
        final TextView appName;
        final TextView appPackage;
        final CompoundButton blockSwitch;

        ViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            appPackage = itemView.findViewById(R.id.appPackage);
            blockSwitch = itemView.findViewById(R.id.blockSwitch);
        }
    }
}
