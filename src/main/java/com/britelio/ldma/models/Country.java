/*
 * Gson model of a country with its area code, expected mobile and phone number lengths and a
 * customer service number. It prints as its name, and it equals another country whose boxed
 * Integer id is equal by equals.
 */
package com.britelio.ldma.models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Country {

    @SerializedName("Id")

    public Integer id;
    @SerializedName("Name")

    public String name;
    @SerializedName("AreaCode")

    public String areaCode;
    @SerializedName("MobileNumberLength")
    public Integer mobileNumberLength;

    @SerializedName("PhoneNumberLength")
    public Integer phoneNumberLength;

    @SerializedName("CustomerServiceNumber")
    public String customerServiceNumber;

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(@Nullable Object obj) {

        Country country = (Country) obj;

        return country.id.equals(this.id);
    }
}
