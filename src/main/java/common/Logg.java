/*
 * Forwards log messages to android.util.Log at error, debug, info or verbose level, but only while
 * the shared isLog flag is true, so by default nothing is written. Every method wraps its call in
 * a catch that discards any Exception, so an exception raised while logging does not reach the
 * caller.
 */
package common;

import android.util.Log;

import org.json.JSONObject;

public class Logg {

    /**
     * Global switch read on each call; set it to true to enable output.
     */
    public static boolean isLog = false;

    public static void e(String TAG,String msg){
        try {
            if (isLog){
                Log.e(TAG, msg);
            }
        }catch (Exception e){

        }
    }

    public static void e(String TAG,Boolean msg){
        try {
            if (isLog){
                Log.e(TAG, msg+"");
            }
        }catch (Exception e){

        }
    }

    public static void e(String TAG,JSONObject msg){
        try {
            if (isLog){
                // A null msg makes toString() throw; the catch swallows it, so nothing is logged.
                Log.e(TAG, msg.toString()+"");
            }
        }catch (Exception e){

        }

    }
    public static void e(String TAG,Integer msg){
        try {
            if (isLog){
                Log.e(TAG, msg+"");
            }
        }catch (Exception e){

        }

    }

    public static void d(String TAG,String msg){
        try {
            if (isLog){
                Log.d(TAG, msg);
            }
        }catch (Exception e){

        }
    }
    public static void i(String TAG,String msg){
        try {
            if (isLog){
                Log.i(TAG, msg);
            }
        }catch (Exception e){

        }
    }
    public static void v(String TAG,String msg){
        try {
            if (isLog){
                Log.v(TAG, msg);
            }
        }catch (Exception e){

        }
    }
}
