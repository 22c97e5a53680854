/*
 * Shows WifiDevice entries in a RecyclerView, one item_wifilist row per device with its name, IP,
 * MAC and brand. onCreateViewHolder and onBindViewHolder hand off to createHolder and bindHolder.
 * The row count is the size of the list passed to the constructor, which the adapter keeps and
 * reads directly, so later changes to that list show once the adapter is notified.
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

import com.pelsavio.speed.model.WifiDevice;
import com.pelsavio.speedy.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

    /**
     * The initial empty list is replaced by the constructor's list; the constructor does not keep
     * the context argument.
     */
    private List<WifiDevice> devices = new ArrayList<>();

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder deviceViewHolder, int position) {
        bindHolder(deviceViewHolder, position);
    }


    public DeviceAdapter(Context context, List<WifiDevice> deviceList) {
        this.devices = deviceList;
    }

    /**
     * Inflates the row without attaching it to parent, since RecyclerView attaches it itself; the
     * holder finds the child views once here.
     */
    public DeviceViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifilist, parent, false);
        DeviceViewHolder holder = new DeviceViewHolder(view);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                WifiDevice managedDevice = devices.get(position);
            }
        });
        return holder;
    }


    public void bindHolder(@NonNull DeviceViewHolder holder, int position) {
        WifiDevice managedDevice = devices.get(position);
        // The first row gets the iphone icon and every other row the category icon. Both branches
        // set it because holders are reused; for example, a holder first bound at position 0 and
        // later at position 3 must switch icons.
        if (position == 0) {
            holder.imageView.setImageResource(R.mipmap.iphone);
        } else {
            holder.imageView.setImageResource(R.mipmap.category);
        }
        holder.nameView.setText(managedDevice.getName());
        holder.ipView.setText(managedDevice.getIp());
        holder.macView.setText(managedDevice.getMac());
        holder.brandView.setText(managedDevice.getBrand());
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Caches the row's child views so binding only sets values instead of searching the layout
     * again.
     */
    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView nameView;
        TextView ipView;
        TextView macView;
        TextView brandView;
        ImageView imageView;

        public DeviceViewHolder(View root) {
            super(root);
            this.root = root;
            nameView = root.findViewById(R.id.tv_deviceName);
            ipView = root.findViewById(R.id.tv_ip);
            macView = root.findViewById(R.id.tv_mac);
            brandView = root.findViewById(R.id.tv_brand);
            imageView = root.findViewById(R.id.image_item);

        }
    }
}
