/*
 * Shows a caller-owned list of RingtoneItem as checkable rows, one CheckedTextView each. A tap
 * reports the row position to the listener. Changing the selection is up to the listener: it
 * updates isSelected on the items and notifies the adapter, since binding only reads that flag.
 */
package com.garneza.alarm.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garneza.alarm.R;
import com.garneza.alarm.model.RingtoneItem;
import com.garneza.alarm.utills.RVClickListener;

import java.util.List;

/**
 * Rows of the app ringtone list: the tone's name, checked when it is the selected one.
 */
public class AlarmRingtoneAdapter extends RecyclerView.Adapter<AlarmRingtoneAdapter.ViewHolder> {

    private final List<RingtoneItem> items;
    private final Context context;
    private final RVClickListener listener;

    public AlarmRingtoneAdapter(List<RingtoneItem> items, Context context, RVClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires the root of item_ringtone to be a CheckedTextView itself, not a layout
        // wrapping one. Otherwise it throws ClassCastException.
        return new ViewHolder((CheckedTextView) LayoutInflater.from(context).inflate(R.layout.item_ringtone, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.name.setText(items.get(position).getName());
        // Every bind sets the check state, so recycled rows never keep a stale tick.
        holder.name.setChecked(items.get(position).isSelected());
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time.
                listener.recyclerViewClicked(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The whole row is the text view, so it is both the click target and the checked indicator.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        ViewHolder(CheckedTextView view) {
            super(view);
            name = view;
        }
    }
}
