/*
 * Displays speed-test records as item_report rows. Each row shows the connection type with its
 * icon and colour, the record time split into a date and a time, the ping, and download and upload
 * speeds cut to at most four characters. It reads the list passed to its constructor, the same
 * list ReportActivity removes entries from. The row count and binding therefore follow those
 * removals once the activity notifies the adapter.
 */
package com.pelsavio.speedy.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.speedy.R;
import com.pelsavio.speedy.model2.SpeedRecord;
import com.pelsavio.speedy.util.DateFormatUtils;
import com.pelsavio.speedy.widget.MarqueeTextView;

import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {

    private List<SpeedRecord> records;
    /**
     * Used to resolve colour resources while binding.
     */
    private Context context;

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder reportViewHolder, int position) {
        bindHolder(reportViewHolder, position);
    }


    public ReportAdapter(Context context, List<SpeedRecord> records) {
        this.context = context;
        this.records = records;
    }


    public ReportViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report, parent, false);
        ReportViewHolder holder = new ReportViewHolder(view);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION when the row has been removed or the data
                // changed before the next layout, so the lookup is skipped then.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                SpeedRecord speedRecord = records.get(position);
            }
        });
        return holder;
    }

    public void bindHolder(@NonNull ReportViewHolder holder, int position) {
        SpeedRecord record = records.get(position);
        holder.nameView.setText(record.getType());

        // Type "Cellular" gets its own icon and name colour; a reused holder gets the others' back.
        if(record.getType().equals("Cellular")){
            holder.typeView.setImageResource(R.mipmap.cellular);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.his_cellular));
        } else {
            holder.typeView.setImageResource(R.drawable.tab_wifi_on);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
        }

        // Both views format the same timestamp through DateFormatUtils, one as a date and one as a
        // time of day.
        holder.dayView.setText(DateFormatUtils.formatDate(record.getTime()));
        holder.secondView.setText(DateFormatUtils.formatTime(record.getTime()));
        holder.pingView.setText(String.valueOf(record.getPing()));

        // Speeds are cut to the first four characters of their text, not rounded. For example, a
        // value printed as 12.3456 shows as 12.3, 123.45 shows as 123., and 9.5 stays 9.5.
        if (String.valueOf(record.getDownloadSpeed()).length() > 4) {
            holder.downloadView.setText(String.valueOf(record.getDownloadSpeed()).substring(0, 4));
        } else {
            holder.downloadView.setText(String.valueOf(record.getDownloadSpeed()));
        }
        if (String.valueOf(record.getUploadSpeed()).length() > 4) {
            holder.uploadView.setText(String.valueOf(record.getUploadSpeed()).substring(0, 4));
        } else {
            holder.uploadView.setText(String.valueOf(record.getUploadSpeed()));
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }


    /**
     * Child views are found once per holder, so bindHolder only has to set values.
     */
    static class ReportViewHolder extends RecyclerView.ViewHolder {

        View root;
        MarqueeTextView nameView;
        TextView dayView;
        TextView secondView;
        TextView pingView;
        TextView downloadView;
        TextView uploadView;
        ImageView typeView;

        public ReportViewHolder(View root) {
            super(root);
            this.root = root;
            nameView = root.findViewById(R.id.tv_name);
            dayView = root.findViewById(R.id.tv_time_day);
            secondView = root.findViewById(R.id.tv_time_second);
            pingView = root.findViewById(R.id.tv_ping);
            downloadView = root.findViewById(R.id.tv_download);
            uploadView = root.findViewById(R.id.tv_upload);
            typeView = root.findViewById(R.id.img_type);
        }
    }
}
