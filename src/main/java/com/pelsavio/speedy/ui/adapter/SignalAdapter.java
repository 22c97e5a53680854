/*
 * Lists signal readings in numbered rows. Each item_signal row shows a spot label followed by its
 * 1-based position, and the reading's text with " .0 dBm" appended. The adapter reads the untyped
 * list it was given, and the row count follows that list's size.
 */
package com.pelsavio.speedy.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsavio.speedy.R;

import java.util.List;

public class SignalAdapter extends RecyclerView.Adapter<SignalAdapter.SignalViewHolder>{
    Context context;
    /**
     * Untyped list; binding uses only each element's toString.
     */
    List signals;

    public SignalAdapter(Context context, List signals) {
        this.context = context;
        this.signals = signals;
    }

    @Override
    public SignalViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(SignalViewHolder signalViewHolder, int position) {
        bindHolder(signalViewHolder, position);
    }

    public SignalViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_signal, parent, false);
        SignalViewHolder holder = new SignalViewHolder(view);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
            }
        });
        return holder;
    }

    public void bindHolder(@NonNull SignalAdapter.SignalViewHolder holder, int position) {
        // Positions are shown 1-based; for example, the first row gets the SignalTab_Spot text
        // followed by 1.
        holder.idView.setText(context.getResources().getString(R.string.SignalTab_Spot) + String.valueOf(position+1));
        // The suffix is added to the element's text as it is; for example, an Integer -67 shows as
        // -67.0 dBm.
        holder.levelView.setText(signals.get(position).toString() + ".0 dBm");
    }

    @Override
    public int getItemCount() {
        return signals.size();
    }

    /**
     * Holds the row's two text views so each bind only sets their text.
     */
    static class SignalViewHolder extends RecyclerView.ViewHolder{
        View root;
        TextView idView;
        TextView levelView;

        public SignalViewHolder(@NonNull View itemView) {
            super(itemView);
            this.root = itemView;
            idView = itemView.findViewById(R.id.item_signal_id);
            levelView = itemView.findViewById(R.id.item_signal_level);
        }
    }
}
