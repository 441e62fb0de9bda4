/*
 * A test's English and Arabic names and descriptions.
 */
package com.britelio.ldma.models;

public class StandardService {

    public String testEnglishName;
    public String testArabicName;
    public String englishDiscreption;
    public String arabicDiscreption;
}
