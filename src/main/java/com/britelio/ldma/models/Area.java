/*
 * Gson model of an area, bound to the server's field names. It prints as its name, and two areas
 * are equal when their ids match, whatever their other fields hold.
 */
package com.britelio.ldma.models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Area {

    @SerializedName("Id")
    public long id;
    @SerializedName("Name")
    public String name;
    @SerializedName("Governorate")
    public String governorate;
    @SerializedName("City")
    public String city;
    @SerializedName("CityId")
    public Long cityId;

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(@Nullable Object obj) {

        Area area = (Area) obj;

        return area.id == this.id;
    }
}
