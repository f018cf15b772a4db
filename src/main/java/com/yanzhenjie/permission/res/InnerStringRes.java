/*
 * Holds fixed English display names for the permission groups, kept as string constants instead of
 * Android resources. There is one name for each group, from calendar to storage, and the sensors
 * group is shown as Body Sensors.
 */
package com.yanzhenjie.permission.res;

public class InnerStringRes {
    public static final String permission_name_calendar = "Calendar";
    public static final String permission_name_camera = "Camera";
    public static final String permission_name_contacts = "Contacts";
    public static final String permission_name_location = "Location";
    public static final String permission_name_microphone = "Microphone";
    public static final String permission_name_phone = "Phone";
    public static final String permission_name_sensors = "Body Sensors";
    public static final String permission_name_sms = "SMS";
    public static final String permission_name_storage = "Storage";
}
