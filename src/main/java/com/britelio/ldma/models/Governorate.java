/*
 * Gson model of a governorate that prints as its name. Equality looks only at id, not at
 * governorateId or any other field.
 */
package com.britelio.ldma.models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Governorate {

    @SerializedName("Id")
    public long id;
    @SerializedName("Name")
    public String name;
    @SerializedName("AreaCode")
    public String areaCode;
    /**
     * Bound to the JSON key "Govenorate" exactly as spelled; a key spelled any other way is not
     * read into this field.
     */
    @SerializedName("Govenorate")
    public String govenorate;
    @SerializedName("GovernorateId")
    public long governorateId;

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(@Nullable Object obj) {

        Governorate governorate = (Governorate) obj;

        return governorate.id == this.id;
    }
}
