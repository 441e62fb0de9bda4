/*
 * A sub-category row with a service name and its details text.
 */
package com.britelio.ldma.models;

public class TestListSubCategories {

    public String serviceName;
    public String details;
}
