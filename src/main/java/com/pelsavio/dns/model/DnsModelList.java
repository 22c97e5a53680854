/*
 * Gson target for the top-level object of the asset JSON; its "modelList" array becomes the list
 * of DnsModel entries.
 */
package com.pelsavio.dns.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DnsModelList {

    @com.google.gson.annotations.Expose
    @SerializedName("modelList")
    private List<DnsModel> modelList;

    public List<DnsModel> getModelList() {
        return modelList;
    }
}
