package com.velsavio.notifications;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification's texts, with the notifications grouped under it.
 */
public class VelsavioNotification {
    public CharSequence contentText = "";
    public CharSequence bigContentTitle = "";
    public String summaryText = "";
    public List<VelsavioNotification> grouped = new ArrayList<>();
}
