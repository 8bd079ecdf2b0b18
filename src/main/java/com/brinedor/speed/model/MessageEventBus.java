/*
 * A plain mutable event with no constructor, so the sender sets receiveName and type after
 * creating it and before posting.
 */
package com.brinedor.speed.model;

/**
 * The event posted on EventBus: receiveName names what happened (e.g. "ReceiveWifiWallFB" when
 * the wifi wall's Facebook ad is ready); the ad walls act on type 0.
 */
public class MessageEventBus {

    public String receiveName;

    public int type;
}
