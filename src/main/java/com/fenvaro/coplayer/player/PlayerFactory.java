package com.fenvaro.coplayer.player;

import java.lang.reflect.Constructor;

import playerkit.PlayerRegistry;

public abstract class PlayerFactory {

    /**
     * Looks up the registered class name and calls its public no-argument constructor. Any
     * failure, including an unknown type, yields null.
     */
    public static Object newPlayerInstance(int type) {
        Object obj = null;
        try {
            Class clazz = Class.forName(PlayerRegistry.getPlayerEntry(type).getClassName());
            Constructor<Object> cons = clazz.getConstructor();
            if (cons != null) {
                obj = cons.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Returns null unless the instance is a BasePlayer.
     */
    public static BasePlayer createPlayer(int type) {
        BasePlayer player = null;
        try {
            Object obj = newPlayerInstance(type);
            if (obj != null && obj instanceof BasePlayer) {
                player = (BasePlayer) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }
}
