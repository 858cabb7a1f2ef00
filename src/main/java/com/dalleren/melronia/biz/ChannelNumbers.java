package com.dalleren.melronia.biz;

import com.dalleren.melronia.entities.Canale;

/**
 * The channel number (LCN) as shown to the user.
 */
public class ChannelNumbers {

    // "" quando il canale non ha numero
    public static String getLcn(Canale c) {
        return c.getLcn() > 0 ? String.valueOf(c.getLcn()) : "";
    }
}
