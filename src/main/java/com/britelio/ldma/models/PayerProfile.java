/*
 * A payer's account: name, apply and expiry dates, contact details, currency and allowed credit.
 */
package com.britelio.ldma.models;

public class PayerProfile {

    public String name;
    public String applyDate;
    public String expiryDate;
    public String email;
    public String currency;
    public String telephone;
    public String faxNo;
    public String contactPerson;
    public double allowedCredit;
}
