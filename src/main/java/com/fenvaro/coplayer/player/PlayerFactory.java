/*
 * Builds players by looking up the class name registered for a type in PlayerRegistry and calling
 * that class's public no-argument constructor. Any failure returns null instead of throwing.
 */
package com.fenvaro.coplayer.player;

import java.lang.reflect.Constructor;

import playerkit.PlayerRegistry;

public abstract class PlayerFactory {

    public static Object newPlayerInstance(int type) {
        Object instance = null;
        try {
            Class playerClass = Class.forName(PlayerRegistry.getPlayerEntry(type).getClassName());
            Constructor<Object> constructor = playerClass.getConstructor();
            if (constructor != null) {
                instance = constructor.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public static BasePlayer createPlayer(int type) {
        BasePlayer player = null;
        try {
            Object instance = newPlayerInstance(type);
            // A class that loads but does not extend BasePlayer also yields null, so callers must
            // handle null both for failures and for the wrong class.
            if (instance != null && instance instanceof BasePlayer) {
                player = (BasePlayer) instance;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }
}
