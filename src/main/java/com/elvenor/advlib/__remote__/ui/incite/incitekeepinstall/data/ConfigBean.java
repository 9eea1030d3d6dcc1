package com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.data;

/**
 * The task's settings: the switch, the coin grant's scene, coins per app, their rate and the ad
 * server's address.
 */
public class ConfigBean {
    private boolean enable;
    private int addcoin_scene;
    private int coin_num;
    private int coin_rate;
    private String server;

    public boolean isEnable() {
        return enable;
    }

    public int getAddcoin_scene() {
        return addcoin_scene;
    }

    public int getCoin_num() {
        return coin_num;
    }

    public int getCoin_rate() {
        return coin_rate;
    }

    public String getServer() {
        return server;
    }
}
