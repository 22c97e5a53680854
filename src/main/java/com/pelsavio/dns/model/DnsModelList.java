package com.pelsavio.dns.model;

import com.google.b.a.c;

import java.util.List;

/**
 * Top-level type that DnsManager.loadServers builds from dns_servers.json.
 */
public class DnsModelList {

    @com.google.b.a.a_2
    @c(a = "modelList")
    private List<DnsModel> modelList;

    public List<DnsModel> getModelList() {
        return modelList;
    }
}
