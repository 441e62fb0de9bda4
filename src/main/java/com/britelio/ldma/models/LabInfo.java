/*
 * Lab details with a contact email and the privacy form, which getPrivacyForm returns.
 */
package com.britelio.ldma.models;

import com.britelio.ldma.parsers.BaseJSONParser;

public class LabInfo extends BaseJSONParser {

    public String email;
    public String privacyForm;

    public String getPrivacyForm() {
        return privacyForm;
    }
}
