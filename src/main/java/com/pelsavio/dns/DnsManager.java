/*
 * Keeps one shared instance that checks whether DNSService is running, starts that service with a
 * chosen server entry, posts a DnsEvent on the default EventBus, and parses the bundled server
 * list from assets with Gson. The usual path is to pick a DnsModel from loadServers and pass it to
 * startDnsService; isServiceRunning and postDnsEvent work on their own.
 */
package com.pelsavio.dns;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.example.dnschanger.R;
import com.google.gson.Gson;
import com.pelsavio.dns.event.DnsEvent;
import com.pelsavio.dns.model.DnsModel;
import com.pelsavio.dns.model.DnsModelList;
import com.pelsavio.dns.services.DNSService;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DnsManager {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final DnsManager instance = new DnsManager();

    Gson gson;

    List<DnsModel> serverList;

    public static DnsManager getInstance() {
        return instance;
    }

    private DnsManager() {
        gson = new Gson();
    }

    public boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String className = DNSService.class.getName();
        // Scans every running service the system reports and matches on the fully qualified class
        // name; returns false when none matches.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void postDnsEvent() {
        EventBus.getDefault().post(new DnsEvent());
    }

    public void startDnsService(Context context, DnsModel dnsModel) {
        Intent intent = new Intent(context, DNSService.class);
        // DnsModel is Parcelable, so it can travel inside the Intent under this key, and the
        // receiving service must read it with the same key.
        intent.putExtra("DNSModelIntent", dnsModel);
        intent.putExtra("APP_NAME",context.getResources().getString(R.string.app_name));
        context.startService(intent);
    }

    public List<DnsModel> loadServers(Context context) {
        // Returns the cached list when it is set; otherwise the asset file is read and parsed on
        // this call.
        if (serverList != null) {
            return serverList;
        }
        try {
            InputStream is = context.getAssets().open("dns_servers.json");
            // The value of available() is taken as the whole file size, and a single read is
            // expected to fill the buffer.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String json = new String(buffer, "UTF-8");
            DnsModelList dnsModelList = gson.fromJson(json, DnsModelList.class);
            return dnsModelList.getModelList();
        } catch (IOException ex) {
            ex.printStackTrace();
            // On an I/O failure callers get null rather than an empty list, so they must check for
            // it.
            return null;
        }
    }
}
