/*
 * Creates a playback backend chosen by API level. On Jelly Bean and later it builds ExoPlayerImp,
 * gives it clientConfig and initialises it. On older levels it loads the ijk wrapper by class
 * name, so this class compiles and runs without that extension, and falls back to
 * AndroidMediaPlayerImp if loading or creating it fails. The static flag records which path the
 * latest call took.
 */
package com.quadeno.zalo.zmediaplayer;

import android.content.Context;
import android.os.Build;

import com.quadeno.zalo.zmediaplayer.control.Config;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;

public final class PlayerFactory {

    /**
     * Process-wide and set by each newPlayerInstance call; false before the first call.
     */
    private static boolean isIjkPlayer;
    public static boolean isIjkPlayer(){
        return isIjkPlayer;
    }

    /**
     * Evaluated once, when the class loads.
     */
    public static boolean isJellyBeanLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    /**
     * Creates an exo-player on Jelly Bean and later; otherwise tries the ijk-player
     * extension and falls back to the Android media player.
     *
     * @param context
     * @param clientConfig
     * @return the new player
     */
    public static Player newPlayerInstance(final Context context, final Config clientConfig) {
        Player newInstancePlayer;

        LogHelper.d("PlayerFactory","version: 1.0.3.0");
        if (isJellyBeanLater) {
            newInstancePlayer = new ExoPlayerImp();
            // Only this branch receives clientConfig; the ijk and Android media player instances
            // are initialised without it.
            newInstancePlayer.setAppConfig(clientConfig);
            newInstancePlayer.initPlayer(context);
            isIjkPlayer = false;
            return newInstancePlayer;

        } else {
            try {
                // Throws ClassNotFoundException when the extension is not on the classpath.
                Class<?> playerClass = Class.forName("com.quadeno.zalo.zmediaplayer.extension_ijk.IjkWrapperImp");

                try {
                    // Needs an accessible no-argument constructor; the two caught failures fall
                    // through to the Android media player.
                    newInstancePlayer = (Player) playerClass.newInstance();
                    newInstancePlayer.initPlayer(context);
                    isIjkPlayer = true;
                    return newInstancePlayer;
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            // Reached when the ijk class is missing or cannot be instantiated.
            newInstancePlayer = new AndroidMediaPlayerImp();
            newInstancePlayer.initPlayer(context);
            isIjkPlayer = false;
            return newInstancePlayer;
        }
    }
}
