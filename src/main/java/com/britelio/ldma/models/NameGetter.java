/*
 * Lets list rows of several types give names through getName and getARName.
 */
package com.britelio.ldma.models;

public interface NameGetter {

    String getName();

    String getARName();
}
