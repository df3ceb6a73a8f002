/*
 * Static entry points that schedule and cancel notifications by editing DateTimeService's list.
 * Each call first starts the service so its time receiver is registered, then sets the service's
 * path and adds or removes an entry; the receiver does the showing later. Fixed ids 101 to 104
 * name four kinds of message, and since adding an existing id is ignored, a kind already queued
 * keeps its old time until it is stopped.
 */
package com.privoria.push.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;
import java.util.Locale;

public class PushManager {
    public static void initPushService(Context context){
        context.getApplicationContext().startService(new Intent(context,DateTimeService.class));
    }

    /**
     * Starting the service is asynchronous, so path is assigned here instead of waiting for
     * onStartCommand. seconds becomes an absolute due time in milliseconds, and repeat is also
     * converted to milliseconds, the unit the receiver adds to the due time.
     */
    public static void showPush(Context context, int id, int seconds, int repeat, int times, String icon, String title, String message)
    {
        context.getApplicationContext().startService(new Intent(context,DateTimeService.class));
        DateTimeService.path = context.getCacheDir().getPath();
        DateTimeService.addInfoSet(new PushInfo((new Date()).getTime() + seconds*1000L,id,title,message,icon,times,repeat*1000L));
    }

    public static void stopPushId(Context context, int id)
    {
        context.getApplicationContext().startService(new Intent(context,DateTimeService.class));
        DateTimeService.path = context.getCacheDir().getPath();
        DateTimeService.delInfoSet(id);
    }

    public static void StartAllPushes(Activity activity){
        String language = Locale.getDefault().getLanguage();

        final String ICON_NAME = "notify_icon";
        final int DAY = 24 * 60 * 60;
        final int RAND_TIME = 4 * 60 * 60;
        final int DIFF_TIME_MIN = 2 * DAY;

        // Both values come from epoch milliseconds, so they are the UTC hour and minute, not local
        // time.
        int hour = (int)((new Date().getTime() / 1000 / 60 / 60) % 24);
        int minute = (int)((new Date().getTime() / 1000 / 60) % 60);
        int notifyHour = 17;
        // Minutes until 17:00 by that clock. Example: at 15:30 it is 2*60-30 = 90; at 18:10 it is
        // -70, wrapped to 1370.
        int timeToNotify = (notifyHour - hour) * 60 - minute;
        if (timeToNotify < 0){
            timeToNotify += 24*60;
        }
        // Only the Russian language code picks the Russian texts; every other locale gets English.
        switch (language){
            case "ru":
                // The first delay is the time to 17:00 plus up to four random hours; the second
                // adds two more days with its own random offset. Both repeat every four days and
                // pass times 0.
                showPush(activity, 101, (int)(Math.random() * RAND_TIME) + timeToNotify * 60, 4*DAY, 0, ICON_NAME, "Jelly Monsters", "Желейная страна очень скучает! Сыграй прямо сейчас!");
                showPush(activity, 102, (int)(Math.random() * RAND_TIME) + (timeToNotify * 60 +  DIFF_TIME_MIN), 4*DAY, 0, ICON_NAME, "Jelly Monsters", "Заходи в гости к желейным монстрам!");
                break;
            default:
                showPush(activity, 101, (int)(Math.random() * RAND_TIME) + timeToNotify * 60, 4*DAY, 0, ICON_NAME, "Jelly Monsters", "Play with Jelly Monsters right now!");
                showPush(activity, 102, (int)(Math.random() * RAND_TIME) + (timeToNotify * 60 +  DIFF_TIME_MIN), 4*DAY, 0, ICON_NAME, "Jelly Monsters", "Hey, Jelly Country is waiting for you!");
                break;
        }
    }

    public static void ShowPushLifes(final Activity activity, final int time){
        // Posting to the UI thread keeps the work on the main thread, where the receiver also
        // works on the shared static collections.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                String language = Locale.getDefault().getLanguage();
                final String ICON_NAME = "notify_icon";
                Log.d("Push", "Push start time:" + time);
                switch (language){
                    case "ru":
                        // time is seconds from now; times 1 requests a single showing.
                        showPush(activity, 103, time, 60,1, ICON_NAME, "Jelly Monsters", "Энергия восстановлена! Давай сыграем прямо сейчас!");
                        break;
                    default:
                        showPush(activity, 103, time, 60,1, ICON_NAME, "Jelly Monsters", "Energy is full! Let's play right now!");
                        break;
                }

                Log.d("Push", "Push sucsesful create");
            }
        });
    }

    public static void ShowPushGates(final Activity activity, final int gatesTime){
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                String language = Locale.getDefault().getLanguage();
                final String ICON_NAME = "notify_icon";
                Log.d("Push", "Gates Push start time:" + gatesTime);
                switch (language){
                    case "ru":
                        showPush(activity, 104, gatesTime, 60,1, ICON_NAME, "Jelly Monsters", "Ворота открыты! ");
                        break;
                    default:
                        showPush(activity, 104, gatesTime, 60,1, ICON_NAME, "Jelly Monsters", "Gates were opened!");
                        break;
                }

                Log.d("Push", "Gates Push successful create");
            }
        });
    }

    /**
     * Removes only queued entries; notifications already on screen stay.
     */
    public static void StopAllPushes(final Activity activity)
    {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                stopPushId(activity, 101);
                stopPushId(activity, 102);
                stopPushId(activity, 103);
                stopPushId(activity, 104);
            }
        });
    }
}
