/*
 * Holds one DNS server entry, with a display name and primary and secondary addresses. Gson fills
 * it from the JSON keys named in its annotations, and it is passed between components as a
 * Parcelable.
 */
package com.pelsavio.dns.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DnsModel implements Parcelable {
    @SerializedName("name")
    private String name;

    @SerializedName("firstDNS")
    private String firstDNS;

    @SerializedName("secondDNS")
    private String secondDNS;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstDNS() {
        return firstDNS;
    }

    public void setFirstDNS(String firstDNS) {
        this.firstDNS = firstDNS;
    }

    public String getSecondDNS() {
        return secondDNS;
    }

    public void setSecondDNS(String secondDNS) {
        this.secondDNS = secondDNS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order name, firstDNS, secondDNS. The Parcel constructor must
        // read them in exactly this order, or values land in the wrong fields.
        dest.writeString(this.name);
        dest.writeString(this.firstDNS);
        dest.writeString(this.secondDNS);
    }

    public DnsModel() {
    }

    protected DnsModel(Parcel in) {
        this.name = in.readString();
        this.firstDNS = in.readString();
        this.secondDNS = in.readString();
    }

    /**
     * Android uses this creator to rebuild single instances and arrays when a Parcel, such as an
     * Intent extra, is unpacked.
     */
    public static final Parcelable.Creator<DnsModel> CREATOR = new Parcelable.Creator<DnsModel>() {
        @Override
        public DnsModel createFromParcel(Parcel source) {
            return new DnsModel(source);
        }

        @Override
        public DnsModel[] newArray(int size) {
            return new DnsModel[size];
        }
    };
}
