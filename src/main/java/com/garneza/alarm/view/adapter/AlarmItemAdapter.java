/*
 * Binds each AlarmItem of a caller-owned list to one home-list row. Row, switch and delete clicks
 * are passed to one RVClickListener as the row position, and the listener decides what each means.
 * The adapter keeps no copy of the list, so the owner must call notify methods after changing it.
 */
package com.garneza.alarm.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garneza.alarm.R;
import com.garneza.alarm.model.AlarmItem;
import com.garneza.alarm.utills.RVClickListener;

import java.util.List;

/**
 * Rows of the home list: time, days, an on/off switch and a delete button. The switch reports
 * clicks only, so setting its state while binding calls nobody.
 */
public class AlarmItemAdapter extends RecyclerView.Adapter<AlarmItemAdapter.ViewHolder> {

    private final Context context;
    private final RVClickListener listener;
    /**
     * Kept by reference. Adding or removing items only shows after the owner notifies the adapter.
     */
    private final List<AlarmItem> items;

    public AlarmItemAdapter(Context context, RVClickListener listener, List<AlarmItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_alarm, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Reads the list at the bound position, so the list must not shrink between a notify and
        // the rebind.
        AlarmItem item = items.get(position);
        holder.time.setText(item.getTime());
        holder.days.setText(item.getDays());
        // setChecked runs before this row's click listeners are reset. Only clicks are listened
        // to, so this programmatic state change reaches no listener.
        holder.active.setChecked(item.getActive());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time. If items move without a rebind,
                // clicks report the old index.
                listener.recyclerViewClicked(v, position);
            }
        });
        // Listens to clicks, not checked changes. So only a user tap reports the toggle, and the
        // switch has already flipped when the listener runs.
        holder.active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.recyclerActiveClicked(v, position);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.recyclerViewDeleteClicked(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks its views up once per inflated row, so rebinding a recycled row does no findViewById
     * work.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView time, days;
        final SwitchCompat active;
        final ImageButton delete;

        ViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.tv_time);
            days = view.findViewById(R.id.tv_days);
            active = view.findViewById(R.id.sw_active);
            delete = view.findViewById(R.id.btn_delete);
        }
    }
}
