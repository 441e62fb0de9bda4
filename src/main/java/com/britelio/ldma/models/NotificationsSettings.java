/*
 * Holds one notification setting type id as an int.
 */
package com.britelio.ldma.models;

public class NotificationsSettings {

    public int NotificationSettingTypeId;
}
